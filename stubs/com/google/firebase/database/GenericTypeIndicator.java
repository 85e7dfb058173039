// Stand-in for Firebase Realtime Database (not served by any registry here).
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
