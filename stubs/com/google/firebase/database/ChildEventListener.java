// Stand-in for Firebase Realtime Database (not served by any registry here).
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot s, String prev);

    void onChildChanged(DataSnapshot s, String prev);

    void onChildRemoved(DataSnapshot s);

    void onChildMoved(DataSnapshot s, String prev);

    void onCancelled(DatabaseError e);
}
