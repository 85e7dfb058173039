// Stand-in for Firebase Realtime Database (not served by any registry here): a location in the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, Integer.MAX_VALUE);
    }

    public DatabaseReference push() {
        return new DatabaseReference(path + FirebaseDatabase.pushKey() + "/");
    }

    /**
     * Returns nothing here; Firebase returns a Task.
     */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }
}
