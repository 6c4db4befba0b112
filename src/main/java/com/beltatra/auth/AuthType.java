/*
 * Lists the sign-in providers, each with the code sent to the server and the name used in
 * analytics events.
 */
package com.beltatra.auth;

public enum AuthType {
    BELTATRA(0, "KR", "Orbit"),
    FACEBOOK(2, "FB", "Facebook");

    public final String code;
    public final String displayName;

    AuthType(int value, String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
