// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
