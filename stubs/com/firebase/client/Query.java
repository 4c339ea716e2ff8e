/* Stand-in for the Firebase client, see Firebase.java: reads one location of the document. */
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;

public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /**
     * Returns this same query and never orders; the real client returns a new query whose children
     * are ordered by key.
     */
    public Query orderByKey() {
        return this;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = null;
        FirebaseError error = null;
        boolean connectedPath = path.equals(List.of(".info", "connected"));
        try {
            Object node = Firebase.readDocument();
            for (String segment : connectedPath ? List.<String>of() : path) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
            }
            value = connectedPath ? Boolean.TRUE : node;
        } catch (Exception e) {
            if (connectedPath) value = Boolean.FALSE;
            else error = new FirebaseError(FirebaseError.DISCONNECTED, e.getMessage());
        }
        final DataSnapshot snapshot = new DataSnapshot(value);
        final FirebaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) listener.onDataChange(snapshot);
                else listener.onCancelled(failure);
            }
        });
    }
}
