// Stand-in for Firebase Realtime Database's error; the in-process tree never reports one.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
