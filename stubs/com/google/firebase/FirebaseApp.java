// Stand-in for the Firebase Realtime Database client (not served here). The database it opens
// serves its data from database.json; this app object only marks that initialisation happened.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Returns the single app object; the context is not needed by this stand-in. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // Never null here, unlike the real call without configuration resources.
            instance = new FirebaseApp();
        }
        return instance;
    }
}
