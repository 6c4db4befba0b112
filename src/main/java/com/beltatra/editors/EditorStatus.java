/*
 * The three presence states of an editor, set by Editor from the API status string.
 */
package com.beltatra.editors;

public enum EditorStatus {
    ONLINE(1),
    IDLE(2),
    OFFLINE(3);

    EditorStatus(int status) {

    }
}
