// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json. An error here means the data file could not be read or parsed.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    /**
     * Holds a message only, no error code.
     */
    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
