/*
 * Lets a signed-in Firebase user change their display name and email. onCreate fills the two
 * fields from the current user, attemptUpdate validates them, and updateProfile sends the name
 * change and the email change as two separate requests. Only the email result decides what happens
 * next: success opens Profile, a clash or a bad address keeps the form open with an error, and any
 * other failure signs the user out and opens Login. inProgress and progressDialog block repeat
 * submissions while a request is pending.
 */
package com.obsavan.smartbible;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

public class UpdateProfile extends AppCompatActivity {

    // UI references.
    private AutoCompleteTextView mNameView;
    private AutoCompleteTextView mEmailView;
    private AlertDialog progressDialog;

    private TextView errorText;
    private FirebaseAuth mAuth;
    /**
     * Set true when updateProfile starts and reset only on failure; on success the activity
     * finishes instead.
     */
    private boolean inProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        Toolbar toolbar = findViewById(R.id.tlbupdtp);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(this::onBackClicked);
            }
        }

        mAuth = FirebaseAuth.getInstance();
        // Set up the login form.
        mNameView = findViewById(R.id.updtp_signup_name);
        mEmailView = findViewById(R.id.updtp_signup_mail);
        errorText = findViewById(R.id.updtp_signup_error);
        errorText.setVisibility(View.GONE);

        // With no current user the fields stay empty, and a later submit ends in updateProfile's
        // "Logout and login again" toast.
        if(mAuth.getCurrentUser() != null){
            mNameView.setText(mAuth.getCurrentUser().getDisplayName());
            mEmailView.setText(mAuth.getCurrentUser().getEmail());
        }

        Button updateButton =  findViewById(R.id.updtp_btn);
        updateButton.setOnClickListener(this::onUpdateClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
    private void onUpdateClicked(View view) {
        attemptUpdate();
    }

    /**
     * Uses the same rules as sign-up without a password: email needs "@" and name must not be
     * blank after trimming. Name is checked last, so it takes focus when both fail.
     */
    private void attemptUpdate() {
        errorText.setVisibility(View.GONE);
        if(inProgress)
            return;
        // Reset errors.
        mEmailView.setError(null);
        mNameView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String userName = mNameView.getText().toString();


        boolean cancel = false;
        View focusView = null;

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

        if (cancel) {
            // There was an error; don't attempt the update and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and update the user's profile.
            updateProfile(userName, email);
        }

    }

    private void updateProfile(String name, String email) {
        // The spinner and the flag are set before the null check, so the else branch has a dialog
        // to dismiss.
        showProgress();
        inProgress = true;
        final FirebaseUser user = mAuth.getCurrentUser();

        if (user != null) {
            // The two requests run at the same time with no ordering; a failed name change does
            // not stop the email change.
            user.updateProfile(
                    new UserProfileChangeRequest.Builder()
                            .setDisplayName(name)
                            .build()
            )
            .addOnCompleteListener(this::onNameUpdated);

            user.updateEmail(email)
            .addOnCompleteListener(this::onUpdateResult);

        }else{
            progressDialog.dismiss();
            inProgress = false;
            Toast.makeText(UpdateProfile.this,"Error: Kindly Logout and login again", Toast.LENGTH_SHORT).show();
        }
    }

    private void onUpdateResult(Task<Void> task){
        Intent intent = null;
        // Success leaves inProgress true, but the screen finishes right after starting Profile.
        if (task.isSuccessful()) {
            Toast.makeText(UpdateProfile.this,"Updated:", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            intent = new Intent(this, Profile.class);

        } else {
            progressDialog.dismiss();
            inProgress = false;

            errorText.setVisibility(View.VISIBLE);
            // If the update fails, display a message to the user.
            try {
                // Rethrowing sorts the failure by type. A null exception becomes a
                // NullPointerException and falls into the last catch.
                throw task.getException();
            }
            catch (FirebaseAuthUserCollisionException existEmail) {
                mEmailView.setError("Error: Account Already Exists");
                mEmailView.requestFocus();
                errorText.setText(R.string.already_being_used);
            }
            catch (FirebaseAuthInvalidCredentialsException badEmail) {
                mEmailView.setError("Invalid Email Address");
                mEmailView.requestFocus();
                errorText.setText(badEmail.getMessage());
            }
            catch (Exception e) {
                // Any other failure, such as a recent-login requirement, signs the user out and
                // sends them to Login.
                Toast.makeText(UpdateProfile.this,"Email Not Updated: Login First" , Toast.LENGTH_SHORT).show();

                mAuth.signOut();
                intent = new Intent(this, Login.class);
            }
        }

        // A null intent means the error stays on this screen for another try.
        if(intent!=null){
            startActivity(intent);
            finish();
        }
    }

    private void onNameUpdated(Task<Void> task) {
        // The name result only produces a toast; navigation depends on onUpdateResult alone.
        Toast.makeText(UpdateProfile.this, task.isSuccessful() ?
                        "Name Updated:" :
                        "Failed to update Name"
                , Toast.LENGTH_SHORT).show();
    }

    private boolean isValidEmail(String email) {
        // Only "@" is required, so "x@" passes.
        return email.contains("@");
    }

    private boolean isTooShort(String password) {
        return password.length() <= 5;
    }

    private void showProgress() {
        // Each call creates a new dialog and keeps only the latest in progressDialog.
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_progress, null);
        dialogBuilder.setView(view);
        progressDialog = dialogBuilder.show();
    }
}
