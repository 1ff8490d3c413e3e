// Stand-in for Firebase Authentication's user: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private String email;
    final String password;
    String displayName;
    boolean emailVerified;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    // Accounts here have no phone number
    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> reload() {
        return Task.forResult(null);
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    // No mail is sent
    public Task<Void> sendEmailVerification() {
        return Task.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // An unset display name clears the name here; the library leaves it unchanged.
        displayName = request.displayName;
        return Task.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (FirebaseAuth.getInstance()) {
            if (!FirebaseAuth.isEmail(newEmail)) {
                return Task.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
            }
            FirebaseUser other = FirebaseAuth.accounts.get(newEmail);
            if (other != null && other != this) {
                return Task.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
            }
            FirebaseAuth.accounts.remove(email);
            email = newEmail;
            FirebaseAuth.accounts.put(email, this);
            emailVerified = false;
            return Task.forResult(null);
        }
    }
}
