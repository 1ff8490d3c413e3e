// Stand-in for Firebase Authentication's user collision (email already in use) exception (obfuscated name kept).
package com.google.firebase.auth;

public class n extends Exception {
    public n(String message) {
        super(message);
    }
}
