// Stand-in for Google Sign-In's options; the stand-in sign-in ignores them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    // DEFAULT_SIGN_IN
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        // requestIdToken
        public Builder a(String serverClientId) {
            return this;
        }

        // requestEmail
        public Builder b() {
            return this;
        }

        // build
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
