// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json, a class-path resource next to this class.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The parsed data file; null until it has been read successfully. */
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        // Needs no prior FirebaseApp.initializeApp, unlike the real client, which throws
        // IllegalStateException without a default app.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Returns the whole data tree (org.json values), reading database.json on first use. A failed
     * read is not cached, so a later call tries again.
     */
    synchronized Object getRoot() throws IOException, JSONException {
        if (root == null) {
            InputStream in = FirebaseDatabase.class.getResourceAsStream("database.json");
            if (in == null) {
                throw new IOException("database.json not found on the class path");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                root = new JSONTokener(new String(out.toByteArray(), "UTF-8")).nextValue();
            } finally {
                in.close();
            }
        }
        return root;
    }
}
