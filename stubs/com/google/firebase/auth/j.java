// Stand-in for Firebase Authentication's invalid credentials (wrong password, badly formatted email) exception (obfuscated name kept).
package com.google.firebase.auth;

public class j extends Exception {
    public j(String message) {
        super(message);
    }
}
