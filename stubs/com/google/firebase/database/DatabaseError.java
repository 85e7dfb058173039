// Stand-in for Firebase Realtime Database (not served by any registry here).
package com.google.firebase.database;

public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("cancelled");
    }
}
