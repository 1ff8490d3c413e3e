// Stand-in for Firebase Authentication's user collision (email already in use) exception.
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthException.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
