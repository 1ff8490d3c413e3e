// Stand-in for Firebase Authentication's invalid credentials (wrong password, badly formatted email) exception.
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthException.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
