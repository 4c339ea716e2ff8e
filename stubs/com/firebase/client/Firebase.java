/* Stand-in for the Firebase realtime database client (its server cannot be had here). The database
 * is the JSON document named by the system property freemous.firebase.document: a URL's path is the
 * path in that document, .info/connected is true while the document can be read, and callbacks
 * arrive on the main thread. */
package com.firebase.client;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Firebase extends Query {
    public static final String DOCUMENT_SETTING = "freemous.firebase.document";

    public Firebase(String url) {
        this(segments(url.replaceFirst("^[a-z]+://[^/]*", "")));
    }

    private Firebase(List<String> path) {
        super(path);
    }

    /** The document is read from the file system, so the context is not needed. */
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String childPath) {
        List<String> childSegments = new ArrayList<>(path);
        childSegments.addAll(segments(childPath));
        return new Firebase(childSegments);
    }

    /** Stores the value at this location; ServerValue.TIMESTAMP stores the current time. */
    public void setValue(Object value) {
        Object stored = value == ServerValue.TIMESTAMP ? (Object) System.currentTimeMillis() : value;
        synchronized (Firebase.class) {
            try {
                JSONObject document = readDocument();
                JSONObject parent = document;
                for (String segment : path.subList(0, path.size() - 1)) {
                    if (parent.optJSONObject(segment) == null) parent.put(segment, new JSONObject());
                    parent = parent.getJSONObject(segment);
                }
                parent.put(path.get(path.size() - 1), stored);
                Files.write(documentFile().toPath(), document.toString(2).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // Like an offline client, the write is lost while the document cannot be had.
            }
        }
    }

    static JSONObject readDocument() throws IOException, JSONException {
        synchronized (Firebase.class) {
            return new JSONObject(new String(Files.readAllBytes(documentFile().toPath()), StandardCharsets.UTF_8));
        }
    }

    private static File documentFile() throws IOException {
        String path = System.getProperty(DOCUMENT_SETTING);
        if (path == null) throw new IOException("no database document: set " + DOCUMENT_SETTING);
        return new File(path);
    }

    private static List<String> segments(String path) {
        List<String> result = new ArrayList<>(Arrays.asList(path.split("/")));
        result.removeIf(String::isEmpty);
        return result;
    }
}
