// Stand-in for Firebase Authentication's Google provider: turns a Google id token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    // The stand-in Google sign-in's id token is "<email>\n<display name>".
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is ignored.
        int cut = idToken.indexOf('\n');
        return cut < 0 ? new AuthCredential(idToken, null)
                : new AuthCredential(idToken.substring(0, cut), idToken.substring(cut + 1));
    }
}
