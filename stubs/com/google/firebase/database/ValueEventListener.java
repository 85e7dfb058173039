// Stand-in for Firebase Realtime Database (not served by any registry here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot s);

    void onCancelled(DatabaseError e);
}
