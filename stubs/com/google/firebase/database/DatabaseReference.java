// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json. A reference is a slash-separated path into that file's JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseReference {
    private final FirebaseDatabase database;
    /** Path from the root without leading or trailing slashes; "" is the root. */
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        if (name == null) {
            throw new NullPointerException("Child name must not be null");
        }
        StringBuilder sb = new StringBuilder(path);
        // Splits on slashes and drops empty segments but rejects no characters; the real client
        // throws DatabaseException for '.', '#', '$', '[' or ']'.
        for (String part : name.split("/")) {
            if (part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(part);
            }
        }
        return new DatabaseReference(database, sb.toString());
    }

    /**
     * Reads the value at this path and delivers it once on the main thread, or reports a failure to
     * read the data file through onCancelled. The data never changes, so there are no later calls.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            final DataSnapshot snapshot = new DataSnapshot(resolve(database.getRoot()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Cannot read database.json: " + e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
        }
        return listener;
    }

    /** Walks the path through the JSON tree; a missing key or index gives null. */
    private Object resolve(Object node) {
        if (path.length() == 0) {
            return node;
        }
        for (String key : path.split("/")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(key);
            } else if (node instanceof JSONArray) {
                try {
                    node = ((JSONArray) node).opt(Integer.parseInt(key));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
            if (node == null || node == JSONObject.NULL) {
                return null;
            }
        }
        return node;
    }

    @Override
    public String toString() {
        // The real reference prints its full database URL instead.
        return "database.json:/" + path;
    }
}
