// Stand-in for Firebase Authentication's weak password exception (obfuscated name kept).
package com.google.firebase.auth;

public class o extends Exception {
    public o(String message) {
        super(message);
    }
}
