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

    // getUid
    public String a() {
        return uid;
    }

    // getDisplayName
    public String g() {
        return displayName;
    }

    // getEmail
    public String h() {
        return email;
    }

    // getPhoneNumber: accounts here have none
    public String i() {
        return null;
    }

    // reload
    public Task<Void> k() {
        return Task.forResult(null);
    }

    // isEmailVerified
    public boolean r() {
        return emailVerified;
    }

    // sendEmailVerification: no mail is sent
    public Task<Void> l() {
        return Task.forResult(null);
    }

    // updateProfile
    public Task<Void> a(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Task.forResult(null);
    }

    // updateEmail
    public Task<Void> a(String newEmail) {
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
