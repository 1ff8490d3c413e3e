// Stand-in for Firebase Authentication: accounts kept in memory, every call completes at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // accounts by email
    static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || user.password == null) {
            // The library fails with FirebaseAuthInvalidUserException; here it is a plain
            // Exception, also for accounts made through Google sign-in.
            return Task.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Task.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        currentUser = user;
        return Task.forResult(user);
    }

    public synchronized Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Task.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        // A null password gives a failed task here; the library throws IllegalArgumentException
        // for a null or empty password.
        if (password == null || password.length() < 6) {
            return Task.forException(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (accounts.containsKey(email)) {
            return Task.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, password);
        accounts.put(email, user);
        currentUser = user;
        return Task.forResult(user);
    }

    // No mail is sent; it succeeds for a known email
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            // Same plain Exception where the library throws FirebaseAuthInvalidUserException.
            return Task.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Task.forResult(null);
    }

    // The Google account's user, made on its first sign-in
    public synchronized Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.email);
        if (user == null) {
            user = new FirebaseUser(newUid(), credential.email, null);
            user.displayName = credential.displayName;
            accounts.put(credential.email, user);
        }
        user.emailVerified = true;
        currentUser = user;
        return Task.forResult(user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // For tests: no accounts, nobody signed in.
    public static void reset() {
        synchronized (INSTANCE) {
            accounts.clear();
            INSTANCE.currentUser = null;
        }
    }

    static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
