// Stand-in for Google Sign-In's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    // The stand-in token is "<email>\n<display name>"
    public String getIdToken() {
        return email + "\n" + (displayName == null ? "" : displayName);
    }
}
