// Stand-in for Google Sign-In's client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    // Whoever answers it returns the account in the result Intent
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        // Nothing is cleared; it just succeeds.
        return Task.forResult(null);
    }
}
