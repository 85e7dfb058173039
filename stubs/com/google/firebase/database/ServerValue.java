// Stand-in for Firebase Realtime Database (not served by any registry here).
package com.google.firebase.database;

import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Map.of(".sv", "timestamp");
}
