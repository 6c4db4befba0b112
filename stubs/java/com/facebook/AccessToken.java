// Stand-in for the Facebook SDK: the access token of the signed-in account. It also keeps that
// account's profile (the stand-in has no server to ask), which Graph /me answers with.
package com.facebook;

public class AccessToken
{
    private static AccessToken currentAccessToken;

    private final String token;
    final String userId;
    final String email;
    final String firstName;
    final String lastName;

    public AccessToken(String token, String userId, String email, String firstName, String lastName)
    {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        currentAccessToken = accessToken;
    }

    public String getToken()
    {
        return token;
    }
}
