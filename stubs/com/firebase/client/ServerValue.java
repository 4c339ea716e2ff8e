/* Stand-in for the Firebase client, see Firebase.java. */
package com.firebase.client;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Stored as the current time. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
