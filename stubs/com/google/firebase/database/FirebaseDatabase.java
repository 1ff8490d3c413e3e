// Stand-in for Firebase Realtime Database: an in-process tree of values, no server.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    // the whole database; nodes are TreeMaps, leaves are String, Long, Double or Boolean
    static final Map<String, Object> root = new TreeMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Accepts '.', '#', '$', '[' and ']' in paths, which Firebase rejects with an exception.
        return new DatabaseReference(null).child(path);
    }

    // For tests: empties the database.
    public static void reset() {
        synchronized (root) {
            root.clear();
        }
    }
}
