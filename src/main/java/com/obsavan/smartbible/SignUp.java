/*
 * Runs the account screen either for sign-up or, when Firebase already has a user with a phone
 * number, for updating that user. Email sign-up validates the form in attemptSignUp. It then
 * creates the user, or changes the current user's email, and on success sets the display name,
 * sends a verification email and calls saveUserProfile. Google sign-in goes through the sign-in
 * intent, onActivityResult and a Firebase credential, then reaches the same saveUserProfile.
 * saveUserProfile merges the NewStructure/<uid>/Profile record with the "State" preferences; then
 * onSignUpSuccess starts DataInitTask, opens Profile and finishes. inProgress and progressDialog
 * are shared by both paths.
 */
package com.obsavan.smartbible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.model.UserProfile;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

public class SignUp extends AppCompatActivity {

    // UI references.
    private boolean signUpMode = true;
    private AutoCompleteTextView mNameView;
    private AutoCompleteTextView mEmailView;
    private TextInputEditText mPasswordView;
    private Button signUpButton;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private TextView errorText, loginLink, txtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Set up the login form.
        mNameView = findViewById(R.id.signup_name);
        mEmailView = findViewById(R.id.signup_mail);
        mPasswordView = findViewById(R.id.password);
        Button gmailBtn =  findViewById(R.id.signup_gmail);
        errorText = findViewById(R.id.signup_error);
        errorText.setVisibility(View.GONE);
        loginLink = findViewById(R.id.txt_already);
        // Each listener is a method reference to a private handler below.
        loginLink.setOnClickListener(this::onLoginLinkClicked);
        mPasswordView.setOnEditorActionListener(this::onEditorAction);
        signUpButton = findViewById(R.id.signup_btn);
        signUpButton.setOnClickListener(this::onSignUpClicked);

        gmailBtn.setOnClickListener(this::onGoogleSignInClicked);

        //For Google
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // requestIdToken in these options is what lets signInWithGoogle read account.getIdToken()
        // for the Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // txtPhone, signUpButton and loginLink must all be found before populateUpdateForm runs
        // below, because update mode changes each of them.
        txtPhone = findViewById(R.id.txtphonen);

        mAuth = FirebaseAuth.getInstance();

        // Signed-in user: show the form in update mode
        if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getPhoneNumber() != null) {
            // Both checks must pass; a signed-in user without a phone number still gets the
            // sign-up form.
            signUpMode = false;
            populateUpdateForm();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay the content out behind the system bars
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //set navigation bar color to bg_screen2
            getWindow().setNavigationBarColor(getResources().getColor(R.color.bg_screen2));
        }
    }
    /**
     * Runs runInit on a background thread after a successful sign-up. The returned 1 carries no
     * information, and the completion and progress hooks are empty.
     */
    private class DataInitTask extends AsyncTask<Integer, Integer, Integer> {

        NotesDatabaseHelper dataManager;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            runInit(params);
            return 1;
        }

        protected Integer runInit(Integer... params){
            dataManager = new NotesDatabaseHelper(getBaseContext());
            // The FavoritesManager is built and then discarded, so only the work done in its
            // constructor matters here.
            new FavoritesManager(getBaseContext());

            // Unsynced local notes are pushed first, then settings are initialised, then the
            // user's remote notes are pulled, in that fixed order.
            dataManager.pushUnsyncedNotes();
            dataManager.initSettings();
            dataManager.pullRemoteNotesForUser();

            // called on a background thread

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onInitComplete(result);
        }

        // finished with running queries
        protected void onInitComplete(Integer result){
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // runInit never calls publishProgress, so neither this method nor onInitProgress runs.
            onInitProgress(values);
        }

        // running queries
        protected void onInitProgress(Integer ... progress){
        }

    } // end of DataInitTask (Async Task) class

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Action id 100 or EditorInfo.IME_NULL submits the form. Returning true consumes the
        // event; any other action is left to the default handling.
        if (id == 100 || id == EditorInfo.IME_NULL) {
            attemptSignUp();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code that launchGoogleSignInIntent passes to startActivityForResult;
        // other codes are left to the superclass call above.
        if (requestCode == 9001) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                final GoogleSignInAccount account = task.getResult(ApiException.class);
                // Signed in successfully, authenticate with Firebase.
                if(account != null)
                    signInWithGoogle(account);
                else
                    dismissProgress();
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Toast.makeText(SignUp.this,"Login Failed", Toast.LENGTH_SHORT).show();
                // dismissProgress checks for null, because on this path no dialog may have been
                // shown yet.
                dismissProgress();
            }

        }
    }

    private void onGoogleSignInClicked(View view) {
        startGoogleSignIn();
    }

    private void startGoogleSignIn() {

        // Any earlier error message is hidden before a new attempt.
        errorText.setVisibility(View.GONE);

        // inProgress is set only in signUpWithEmail, so this guard blocks Google sign-in only
        // while an email request is pending.
        if(inProgress)
            return;

        launchGoogleSignInIntent();

    }

    private void launchGoogleSignInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);
    }

    private void signInWithGoogle(GoogleSignInAccount account) {
        // The spinner is shown before the credential is built, so the catch below must close it
        // again.
        showProgress();
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // Passing this as the activity scopes the completion listener to this activity's
            // lifecycle; onGoogleAuthResult receives the outcome.
            mAuth.signInWithCredential(credential).addOnCompleteListener(this, this::onGoogleAuthResult);
        } catch (Exception e) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(e.getMessage());
            dismissProgress();
            Toast.makeText(SignUp.this,e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onGoogleAuthResult(Task<?> task){
        if(task.isSuccessful()){
            Toast.makeText(SignUp.this,"Success", Toast.LENGTH_SHORT).show();
            // fromGoogle true makes a new profile take the Google display name rather than the
            // name field. The spinner then closes while the database read in saveUserProfile is
            // still pending.
            saveUserProfile(true);
            dismissProgress();
        }else {
            dismissProgress();
            Toast.makeText(SignUp.this,"Login Failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Set true when an email request starts and false when its result arrives; attemptSignUp and
     * startGoogleSignIn return early while it is true.
     */
    private boolean inProgress = false;
    /**
     * Holds the dialog from the most recent showProgress call; it is null until the first one.
     */
    private AlertDialog progressDialog;
    private void onSignUpClicked(View view) {
        attemptSignUp();
    }

    /**
     * Validates password, then email, then name. Each failing field gets an error, and the last
     * failing one receives focus, e.g. a blank email with a short password focuses the email
     * field.
     */
    private void attemptSignUp() {
        errorText.setVisibility(View.GONE);
        if(inProgress)
            return;
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mNameView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String userName = mNameView.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || isTooShort(password)) {
            mPasswordView.setError("Invalid password");
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError("Field required");
            focusView = mEmailView;
            cancel = true;
        } else if (!isValidEmail(email)) {
            mEmailView.setError("Invalid Email Address");
            focusView = mEmailView;
            cancel = true;
        }

        if (TextUtils.isEmpty(userName)) {
            mNameView.setError("Field required");
            focusView = mNameView;
            cancel = true;
        }else if(userName.trim().isEmpty()) {
            mNameView.setError("Invalid Name");
            focusView = mNameView;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            signUpWithEmail(userName, email, password);
        }

    }

    /**
     * In update mode the password was validated but is not sent; updateEmail relies on the user
     * that onCreate found.
     */
    private void signUpWithEmail(String name, String email, String password) {
        showProgress();
        inProgress = true;
        if (signUpMode) {
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(SignUp.this,
                    task -> onEmailAuthResult(mAuth, name, task)
            );
        } else {
            // Update mode: the signed-in user takes the entered email
            mAuth.getCurrentUser().updateEmail(email).addOnCompleteListener(SignUp.this,
                    task -> onEmailAuthResult(mAuth, name, task)
            );
        }
    }

    /**
     * The mAuth parameter is the same instance as the field; both lambdas in signUpWithEmail pass
     * it.
     */
    private void onEmailAuthResult(FirebaseAuth mAuth, String name, Task<?> task){
        if (task.isSuccessful()) {
            // Sign in success, get and update the users profile information
            FirebaseUser user = mAuth.getCurrentUser();
            // With a null user no profile is saved and no navigation happens, but the spinner
            // still closes.
            if (user != null) {
                user.updateProfile(
                        new UserProfileChangeRequest.Builder()
                                .setDisplayName(name)
                                .build()
                )
                .addOnCompleteListener(this::onProfileUpdateResult);
                // The verification email, the display-name change and saveUserProfile all start
                // together; only saveUserProfile leads on to the next screen.
                user.sendEmailVerification().addOnCompleteListener(this::onVerificationSent);
                saveUserProfile(false);
            }
            inProgress = false;
            // progressDialog is non-null here, since signUpWithEmail called showProgress first.
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            inProgress = false;
            errorText.setVisibility(View.VISIBLE);
            // If sign in fails, display a message to the user.
            try {
                // Rethrowing sorts the failure by type in the catches below. A null exception
                // would throw a NullPointerException, which the last catch handles.
                throw task.getException();
            }
            catch (FirebaseAuthWeakPasswordException weakPassword) {
                mPasswordView.setError("Error: Weak Password");
                mPasswordView.requestFocus();
                errorText.setText(R.string.wek_password);
            }
            catch (FirebaseAuthInvalidCredentialsException badCredentials) {
                mEmailView.setError("Error: Invalid Email Or Password");
                mEmailView.requestFocus();
                errorText.setText(badCredentials.toString());
            }
            catch (FirebaseAuthUserCollisionException existEmail) {
                mEmailView.setError("Error: Account Already Exists: Login Instead");
                mEmailView.requestFocus();
                errorText.setText(R.string.account_exists);
            }
            catch (Exception e) {
                errorText.setText(R.string.for_some_reason);
            }
        }
    }

    private void saveUserProfile(boolean fromGoogle){
        // With no current user nothing is read, and onSignUpSuccess is never reached.
        if(mAuth.getCurrentUser() != null){
            FirebaseUser user = mAuth.getCurrentUser();
            String uid = user.getUid();
            DatabaseReference fbDbReference = FirebaseDatabase.getInstance()
                    .getReference("NewStructure")
                    .child(uid)
                    .child("Profile");

            // Reads the profile record once; the listener is not kept for later changes.
            fbDbReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    UserProfile storedProfile = dataSnapshot.getValue(UserProfile.class);

                    SharedPreferences state = getSharedPreferences("State", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    // Existing record: the stored phone, email and name replace the local
                    // preferences.
                    if(storedProfile != null){
                        //user exists

                        editor = state.edit();
                        editor.putString(getResources().getString(R.string.prefs_phone_number), storedProfile.getPhone());
                        editor.putString(getResources().getString(R.string.prefs_email), storedProfile.getEmail());
                        editor.putString(getResources().getString(R.string.prefs_name), storedProfile.getUserName());
                        String prefsStat = state.getString(getResources().getString(R.string.prefs_status), "Free");
                        // A local "Paid" status is written back to the database with a fixed key.
                        // For example, local Paid with remote Free makes both Paid, while local
                        // Free with remote Paid leaves prefs Paid, because the stored status wins
                        // below.
                        if(prefsStat.equals("Paid")){
                            String cstat = "Paid"; // Customer Status
                            storedProfile.setStatus(cstat);
                            fbDbReference.child("status").setValue((Object) cstat);
                            fbDbReference.child("key").setValue((Object) "IN-APP-BILL18");
                        }

                        // Written after any Paid override above, so the preferences get the merged
                        // status.
                        editor.putString(getResources().getString(R.string.prefs_status), storedProfile.getStatus());
                        editor.putString(getResources().getString(R.string.prefs_key), storedProfile.getKey());
                        editor.putString(getResources().getString(R.string.prefs_user_id), storedProfile.getUserId());
                        editor.putString(getResources().getString(R.string.prefs_migrated), "true");
                        editor.putString(getResources().getString(R.string.prefs_rated_app), storedProfile.getRatedApp());
                        editor.putInt(getResources().getString(R.string.prefs_times_opened), storedProfile.getTimesOpened());

                        editor.apply();
                    }else {
                        //setup a new user
                        String phone, key, status;
                        // New record: the phone, key and status already in the preferences carry
                        // over, with status defaulting to "Free" and the others to an empty
                        // string.
                        phone = state.getString(getResources().getString(R.string.prefs_phone_number), "");
                        key = state.getString(getResources().getString(R.string.prefs_key), "");
                        status = state.getString(getResources().getString(R.string.prefs_status), "Free");

                        UserProfile userProfile = new UserProfile();
                        userProfile.setEmail(user.getEmail());
                        userProfile.setPhone(phone);
                        // The Google display name is used after a Google sign-in, and the name
                        // field after an email sign-up.
                        userProfile.setUserName(fromGoogle ? user.getDisplayName() : mNameView.getText().toString());
                        userProfile.setKey(key);
                        userProfile.setUserId(uid);
                        userProfile.setStatus(status);
                        userProfile.setMigrated("true");
                        userProfile.setRatedApp("false");
                        userProfile.setTimesOpened(0);
                        userProfile.setShowPromoted("true");
                        // save profile
                        fbDbReference.setValue(userProfile);

                        // save profile to SharedPreferences
                        editor = state.edit();
                        editor.putString(getResources().getString(R.string.prefs_phone_number), userProfile.getPhone());
                        editor.putString(getResources().getString(R.string.prefs_email), userProfile.getEmail());
                        editor.putString(getResources().getString(R.string.prefs_name), userProfile.getUserName());
                        editor.putString(getResources().getString(R.string.prefs_status), userProfile.getStatus());
                        editor.putString(getResources().getString(R.string.prefs_key), userProfile.getKey());
                        editor.putString(getResources().getString(R.string.prefs_user_id), userProfile.getUserId());
                        editor.putString(getResources().getString(R.string.prefs_migrated), "true");
                        editor.putString(getResources().getString(R.string.prefs_rated_app), userProfile.getRatedApp());
                        editor.putInt(getResources().getString(R.string.prefs_times_opened), userProfile.getTimesOpened());

                        editor.apply();
                    }
                    // Reached from both branches, so a record that existed and a record that was
                    // just created both lead to Profile.
                    onSignUpSuccess();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read leaves the user on this screen with a generic error and no
                    // navigation.
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.for_some_reason);
                }
            });

        }
    }

    private void onVerificationSent(Task<Void> task) {
        // A successful send gets a longer toast that names the current user's email.
        Toast.makeText(SignUp.this, task.isSuccessful() ?
                "Verification email sent to " + mAuth.getCurrentUser().getEmail() :
                "Failed to send verification email.",
                task.isSuccessful() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT
        ).show();
    }

    private void onProfileUpdateResult(Task<Void> task) {
        Toast.makeText(SignUp.this, task.isSuccessful() ?
                "Update Successfully." :
                "Profile Update Failed."
                , Toast.LENGTH_SHORT).show();
    }

    private boolean isValidEmail(String email) {
        // Only the presence of "@" is checked, so "@" alone passes.
        return email.contains("@");
    }

    private boolean isTooShort(String password) {
        return password.length() <= 5;
    }

    private void showProgress() {
        // Each call builds a new dialog and replaces the reference, so dismiss calls close only
        // the most recent one.
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_progress, null);
        dialogBuilder.setView(view);
        progressDialog = dialogBuilder.show();
    }

    private void dismissProgress() {
        if(progressDialog != null )
            progressDialog.dismiss();
    }




    private void onLoginLinkClicked(View view) {
        // finish() removes this screen, so pressing back from Login does not return here.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    private void populateUpdateForm(){
        // Repeats the caller's check, so calling this in sign-up mode leaves the form untouched.
        if(!signUpMode){
            SharedPreferences state = getSharedPreferences("State", Context.MODE_PRIVATE);
            String name, email;
            name = state.getString(getResources().getString(R.string.prefs_name), "");
            email = state.getString(getResources().getString(R.string.prefs_email), "");

            // Update mode shows the phone text, relabels the button, fills name and email from the
            // preferences and hides the login link.
            txtPhone.setVisibility(View.VISIBLE);
            signUpButton.setText(R.string.update);
            mNameView.setText(name);
            mEmailView.setText(email);
            loginLink.setVisibility(View.GONE);
        }
    }

    private void onSignUpSuccess(){
        // Initialise the local data in the background
        new DataInitTask().execute(1);
        startActivity(new Intent(this, Profile.class));
        finish();
    }
}
