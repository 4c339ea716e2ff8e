/* Stand-in for the Firebase client, see Firebase.java. */
package com.firebase.client;

/**
 * Holds an error code and message but offers no getCode or getMessage, unlike the Firebase
 * client's FirebaseError.
 */
public class FirebaseError {
    public static final int DISCONNECTED = -4;
    private final int code;
    private final String message;

    FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FirebaseError " + code + ": " + message;
    }
}
