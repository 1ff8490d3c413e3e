// Stand-in for Firebase Authentication's credential: the Google account it signs in.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String displayName;

    AuthCredential(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }
}
