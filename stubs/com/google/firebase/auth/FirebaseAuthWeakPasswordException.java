// Stand-in for Firebase Authentication's weak password exception.
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthInvalidCredentialsException.
 */
public class FirebaseAuthWeakPasswordException extends Exception {
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
