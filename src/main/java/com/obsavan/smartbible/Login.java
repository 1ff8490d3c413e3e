/*
 * Signs a user in through Firebase Auth, with either email and password or a Google account. It
 * then loads or creates the user's profile under NewStructure/<uid>/Profile in the Realtime
 * Database and copies it into the "State" SharedPreferences before opening Profile. Email attempts
 * run attemptLogin, signInWithEmail, then onEmailSignInComplete. Google attempts run
 * signInWithGoogle, onActivityResult, firebaseAuthWithGoogle, then onSignInComplete. Both paths
 * end in saveUserProfile and then openProfile. The signingIn flag blocks overlapping email
 * attempts, every flow that shows a spinner shares progressDialog, and a password-reset dialog
 * sends a Firebase reset email on its own path.
 */
package com.obsavan.smartbible;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.model.UserProfile;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

/**
 * Deprecation warnings are silenced for the whole activity, which calls deprecated APIs such as
 * Resources.getColor(int) and AsyncTask.
 */
@SuppressWarnings("deprecation")
public class Login extends AppCompatActivity {
    /**
     * Request code that tags the Google sign-in intent, so onActivityResult can tell its result
     * apart from any other.
     */
    private static final int GOOGLE_CODE = 9001;

    private FirebaseAuth auth;
    /**
     * True from the moment an email sign-in is sent until its completion handler runs.
     * attemptLogin and signInWithGoogle return early while it is set, and only the email path ever
     * sets it.
     */
    private boolean signingIn = false;
    private AutoCompleteTextView emailField;
    private TextInputEditText passwordField;
    private TextView errorText;
    /**
     * Spinner from the latest showProgress call. Each call replaces the reference, so only the
     * most recent dialog can be dismissed through it.
     */
    private AlertDialog progressDialog;
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        errorText = findViewById(R.id.txtlogin_error);

        TextView txtCreateAccount = findViewById(R.id.txtcreate_account);
        TextView txtForgotPassword = findViewById(R.id.txt_forgot_pwd);
        txtCreateAccount.setOnClickListener(v -> onCreateAccountClick(v));
        txtForgotPassword.setOnClickListener(v -> onForgotPasswordClick(v));

        // Set up the login form.
        emailField = findViewById(R.id.email);

        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        Button signInButton = findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(v -> onSignInClick(v));

        Button googleSignIn = findViewById(R.id.login_gmail);
        googleSignIn.setOnClickListener(v -> onGoogleSignInClick(v));

        // Asks Google for an ID token tied to the web client id, which firebaseAuthWithGoogle
        // turns into a Firebase credential, and for the email address.
        GoogleSignInOptions opts = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build();

        googleSignInClient = GoogleSignIn.getClient(this, opts);

        auth = FirebaseAuth.getInstance();

        // Clears any cached Google account on each creation, so the sign-in intent asks the user
        // to pick an account again.
        googleSignInClient.signOut();

        // On Lollipop and later, the layout is drawn behind the status bar and the navigation bar
        // is tinted with bg_screen1. Both calls need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.bg_screen1);
            getWindow().setNavigationBarColor(color);
        }
    }

    private void onGoogleSignInClick(View v) {
        signInWithGoogle();
    }

    /**
     * Starts a login when the keyboard action id is 100 or IME_NULL, and returns true to consume
     * the event. Any other id returns false and keeps its default handling.
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == 100 || id == EditorInfo.IME_NULL) {
            attemptLogin();
            return true;
        }
        return false;
    }

    private void onSignInClick(View v) {
        attemptLogin();
    }

    private void onCreateAccountClick(View v) {
        Intent intent = new Intent(this, SignUp.class);
        startActivity(intent);
        finish();
    }

    private void onForgotPasswordClick(View v) {
        showResetPasswordDialog();
    }

    /**
     * Starts the background sync of notes, bookmarks and highlights, then switches to Profile and
     * finishes this activity. The task is not awaited, so Profile can open before the sync ends.
     */
    private void openProfile() {
        new PrepareDataTask().execute(1);

        Intent intent = new Intent(this, Profile.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only looks for an '@' anywhere, so "a@" passes and "user.example.com" fails.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * Needs six or more characters: "abcdef" passes and "abcde" fails.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 5;
    }

    /**
     * Clears the old error banner, and does nothing more while an email sign-in is already
     * running. Otherwise it validates both fields, marks each bad field with an error, and starts
     * the email sign-in only when both pass.
     */
    private void attemptLogin() {
        errorText.setVisibility(View.GONE);

        if (signingIn) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isValidPassword(password)) {
            passwordField.setError("Invalid password");
            cancel = true;
            focusView = passwordField;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError("Field required");
            cancel = true;
            focusView = emailField;
        } else if (!isValidEmail(email)) {
            emailField.setError("Invalid Email Address");
            focusView = emailField;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is never null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and start the sign-in.
            signInWithEmail(email, password);
        }
    }

    /**
     * Marks a sign-in as running and shows the spinner before the asynchronous Firebase call. The
     * listener is bound to this activity, so Firebase drops it if the activity stops before the
     * result arrives.
     */
    private void signInWithEmail(String email, String password) {
        signingIn = true;

        showProgress();

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> onEmailSignInComplete(task));
    }

    /**
     * Hands control to Google's account picker, and the outcome returns through onActivityResult
     * with GOOGLE_CODE. No spinner is shown yet; firebaseAuthWithGoogle shows one once an account
     * comes back.
     */
    private void signInWithGoogle() {
        errorText.setVisibility(View.GONE);

        if (signingIn) {
            return;
        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_CODE);
    }

    /**
     * On success it dismisses the spinner, clears signingIn and loads the profile. On failure the
     * task's exception is rethrown so the catch clauses can sort it: invalid credentials mark the
     * password field, and anything else shows a general message. Both failure branches clear
     * signingIn and dismiss the spinner so another attempt can start.
     */
    private void onEmailSignInComplete(Task task) {
        if (task.isSuccessful()) {
            progressDialog.dismiss();

            signingIn = false;

            saveUserProfile();
        } else {
            errorText.setVisibility(View.VISIBLE);

            try {
                throw task.getException();

            } catch (FirebaseAuthInvalidCredentialsException badPassword) {
                passwordField.setError(" Wrong Password");
                errorText.setText(R.string.login_error);
                signingIn = false;
                progressDialog.dismiss();
            } catch (Exception ex1) {
                errorText.setText(R.string.for_some_reason);
                signingIn = false;
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reads the profile node once. An existing profile is copied into State preferences. When none
     * exists, a new one is built from the Firebase user and the values already saved on the
     * device, then written to the database and copied into preferences. Both branches then call
     * openProfile. A database error only shows the error text and leaves the user on this screen.
     * Nothing happens when no user is signed in.
     */
    private void saveUserProfile() {
        if (auth.getCurrentUser() != null) {
            // Load the stored profile of the signed-in user
            final FirebaseUser user = auth.getCurrentUser();
            final String userId = user.getUid();
            DatabaseReference profileRef = FirebaseDatabase.getInstance()
                    .getReference("NewStructure").child(auth.getCurrentUser().getUid()).child("Profile");
            profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserProfile prof = dataSnapshot.getValue(UserProfile.class);

                    SharedPreferences preferences = getBaseContext()
                            .getSharedPreferences("State", 0);

                    if (prof != null) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(getResources().getString(R.string.prefs_phone_number),
                                prof.getPhone());
                        editor.putString(getResources().getString(R.string.prefs_email), prof.getEmail());
                        editor.putString(getResources().getString(R.string.prefs_name), prof.getUserName());
                        // A local Paid status wins over the stored profile. The profile object and
                        // the database's status and key children are upgraded before the
                        // preferences are written, so prefs_status stays Paid.
                        String status = preferences.getString(getResources()
                                .getString(R.string.prefs_status), "Free");
                        if (status.equals("Paid")) {
                            prof.setStatus("Paid");
                            profileRef.child("status").setValue((Object) "Paid");
                            profileRef.child("key").setValue((Object) "IN-APP-BILL18");
                        }
                        editor.putString(getResources().getString(R.string.prefs_status), prof.getStatus());
                        editor.putString(getResources().getString(R.string.prefs_key), prof.getKey());
                        editor.putString(getResources().getString(R.string.prefs_user_id), prof.getUserId());
                        // prefs_migrated is set to "true" whatever the stored profile holds.
                        editor.putString(getResources().getString(R.string.prefs_migrated), "true");
                        editor.putString(getResources().getString(R.string.prefs_rated_app),
                                prof.getRatedApp());
                        editor.putInt(getResources().getString(R.string.prefs_times_opened),
                                prof.getTimesOpened());
                        editor.apply();

                    } else {
                        // With no stored profile, phone, key and status fall back to what this
                        // device already saved, defaulting to "" and "Free". A new record
                        // therefore keeps any earlier local status.
                        String phone = preferences.getString(getResources()
                                .getString(R.string.prefs_phone_number), "");
                        String key = preferences.getString(getResources()
                                .getString(R.string.prefs_key), "");
                        String status = preferences.getString(getResources()
                                .getString(R.string.prefs_status), "Free");

                        // New records start as not yet rated, with zero opens and promotions
                        // shown.
                        UserProfile profile = new UserProfile();
                        profile.setEmail(user.getEmail());
                        profile.setPhone(phone);
                        profile.setUserName(user.getDisplayName());
                        profile.setKey(key);
                        profile.setUserId(userId);
                        profile.setStatus(status);
                        profile.setMigrated("true");
                        profile.setRatedApp("false");
                        profile.setTimesOpened(0);
                        profile.setShowPromoted("true");

                        // The write is not awaited; preferences are filled from the same object
                        // right away.
                        profileRef.setValue(profile);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(getResources().getString(R.string.prefs_phone_number),
                                profile.getPhone());
                        editor.putString(getResources().getString(R.string.prefs_email), profile.getEmail());
                        editor.putString(getResources().getString(R.string.prefs_name), profile.getUserName());
                        editor.putString(getResources().getString(R.string.prefs_status), profile.getStatus());
                        editor.putString(getResources().getString(R.string.prefs_key), profile.getKey());
                        editor.putString(getResources().getString(R.string.prefs_user_id), profile.getUserId());
                        editor.putString(getResources().getString(R.string.prefs_migrated), "true");
                        editor.putString(getResources().getString(R.string.prefs_rated_app),
                                profile.getRatedApp());
                        editor.putInt(getResources().getString(R.string.prefs_times_opened),
                                profile.getTimesOpened());
                        editor.apply();
                    }
                    // Runs only after the single read returns, so the preferences Profile reads
                    // are already in place when it opens.
                    openProfile();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.for_some_reason);
                }
            });
        }
    }

    /**
     * Shows a spinner built from custom_progress and keeps it in progressDialog. Each call creates
     * a new dialog and replaces the stored reference.
     */
    private void showProgress() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Login.this);

        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.custom_progress, null));

        progressDialog = builder.show();
    }

    /**
     * Checks for null because the Google path can call this before any spinner was shown, for
     * example when the picker returns no account.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for an address in a small input dialog. The positive button passes the field to
     * sendPasswordReset, and the negative button only closes the dialog.
     */
    private void showResetPasswordDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Login.this);
        builder.setTitle("Enter Email Address");

        LayoutInflater inflater;
        inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.inputbox, null);
        EditText txtInput;
        txtInput = view.findViewById(R.id.txtinput);
        txtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(view);

        txtInput.requestFocus();

        builder.setPositiveButton("Reset Password",
                (dialog, which) -> sendPasswordReset(txtInput, dialog, which));

        builder.setNegativeButton("Cancel",
                (dialog, which) -> dismissDialog(dialog, which));

        builder.show();
    }

    private void sendPasswordReset(EditText txtInput, DialogInterface dialog, int which) {
        String email = txtInput.getText().toString();

        if (!email.contains("@") || email.length() < 7) {
            Toast.makeText(Login.this,  "Invalid Email Address", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();

        FirebaseAuth.getInstance()
                .sendPasswordResetEmail(email)
                .addOnCompleteListener(task -> onPasswordResetComplete(task));
    }

    /**
     * Both outcomes dismiss the spinner that sendPasswordReset showed and report the result in a
     * toast.
     */
    private void onPasswordResetComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Toast.makeText(Login.this,  "Reset link send to Email",
                    Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();

            Toast.makeText(Login.this, "Check your Email address and try again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handles only results tagged GOOGLE_CODE. getResult throws ApiException when sign-in fails or
     * the user cancels, and that case is reported as a failed login. A returned account goes on to
     * Firebase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Is this result from Google Sign-in?
        if (requestCode == GOOGLE_CODE) {
            // Get the result object
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // Get the Account info
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // If account isn't null, sign in
                if (account != null) {
                    firebaseAuthWithGoogle(account);
                } else {
                    // Hide the progress
                    hideProgress();
                }
            } catch (ApiException e) {
                // We got an error. Inform the user
                Toast.makeText(Login.this,  "Login Failed",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }
    }

    /**
     * Swaps the Google ID token for a Firebase credential, with no access token, and signs in with
     * it. Any exception while building or starting the call shows a generic error and removes the
     * spinner.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        showProgress();

        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(
                    account.getIdToken(),
                    null
            );

            auth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> onSignInComplete(task));
        } catch (Exception ex) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.an_error_occured);
            hideProgress();
        }
    }

    /**
     * On success it starts the profile load and removes the spinner at once, without waiting for
     * the database read that ends in openProfile.
     */
    private void onSignInComplete(Task task) {
        // If the task was successful, start the activity
        if (task.isSuccessful()) {
            Toast.makeText(Login.this,  "Success", Toast.LENGTH_SHORT).show();

            saveUserProfile();
            hideProgress();
        } else {
            // If not, dismiss the progress view
            hideProgress();

            // Inform user
            Toast.makeText(Login.this,  "Login Failed",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background work started by openProfile. It builds the notes helper and a FavoritesManager
     * from the base context, pushes local notes not yet synced, pulls the user's remote notes,
     * then loads bookmarks and highlights, in that order. The returned 1 and the empty callbacks
     * carry no information.
     */
    private class PrepareDataTask extends AsyncTask<Integer, Integer, Integer> {
        NotesDatabaseHelper dataLoader;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            dataLoader = new NotesDatabaseHelper(getBaseContext());
            new FavoritesManager(getBaseContext());
            dataLoader.pushUnsyncedNotes();
            dataLoader.pullRemoteNotesForUser();
            dataLoader.loadBookmarks();
            dataLoader.loadHighlights();

            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {

        }
    }
}
