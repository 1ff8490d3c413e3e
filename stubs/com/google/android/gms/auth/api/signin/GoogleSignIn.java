// Stand-in for Google Sign-In: no account picker; the account is the one the result Intent carries.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Activity and options are ignored; every call returns a fresh client.
        return new GoogleSignInClient();
    }

    // The result Intent carries the account as the String extras "email" and "displayName";
    // without an email the sign-in counts as cancelled.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Task.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        return Task.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName")));
    }
}
