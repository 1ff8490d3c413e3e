/*
 * Shows the signed-in user's name, email, membership key and tier, and redirects when the account
 * state requires it. onCreate sends users without a Firebase session to Login. If the "Migrated"
 * preference is not "false", it reloads the user to show or hide the email verification card.
 * Otherwise, a phone-only account goes to SignUp and every other account sees the profile. Display
 * values come from Firebase Auth and from the "State" SharedPreferences written at login. A
 * GoogleApiClient stays connected between onStart and onStop.
 */
package com.obsavan.smartbible;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class Profile extends AppCompatActivity {
    private TextView memberText;
    private TextView nameText;
    private TextView emailText;
    private TextView keyText;
    private FirebaseAuth auth;
    private AlertDialog progressDialog;
    /**
     * Built anew in every onStart, and disconnected in onStop and on sign-out.
     */
    GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.tblprof);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.chapters_toolbar);

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(v -> onBackClick(v));
            }
        }

        nameText = findViewById(R.id.nameas);
        emailText = findViewById(R.id.mailad);
        keyText = findViewById(R.id.txtky);
        memberText = findViewById(R.id.txtmember);

        Button signOutButton = findViewById(R.id.sgnin);
        TextView txtResend = findViewById(R.id.txtresend);


        TextView txtEditProfile = findViewById(R.id.txtedifprofile);
        txtEditProfile.setOnClickListener(v -> onEditProfileClick(v));

        auth = FirebaseAuth.getInstance();

        signOutButton.setOnClickListener(v -> onSignOutClick(v));
        txtResend.setOnClickListener(v -> onResendClick(v));

        SharedPreferences pref = getSharedPreferences("State", 0);
        // Read with a literal key. A missing value counts as "false", which leads to the phone and
        // email check below.
        String migrated = pref.getString("Migrated", "false");

        // With no session, the user goes to Login and this screen closes; none of the profile
        // setup runs.
        if (auth.getCurrentUser() == null) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        } else {
            if (!migrated.equals("false")) {
                CardView verificationCard = findViewById(R.id.srdg);
                final FirebaseUser user = auth.getCurrentUser();
                // reload refreshes the cached user, so isEmailVerified sees a verification done
                // elsewhere. The card shows only while the address is unverified, and the details
                // are filled in both cases once the reload completes.
                user.reload().addOnCompleteListener(this, task -> {
                    if (user.isEmailVerified()) {
                        verificationCard.setVisibility(View.GONE);
                        showMembershipStatus();
                    } else {
                        showMembershipStatus();
                        verificationCard.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                String phone = "";
                if (auth.getCurrentUser().getPhoneNumber() != null) {
                    phone = auth.getCurrentUser().getPhoneNumber();
                }
                String email = "";
                if (auth.getCurrentUser().getEmail() != null) {
                    email = auth.getCurrentUser().getEmail();
                }
                // A phone number with no email goes to SignUp. When both are empty, or an email
                // exists, the profile is shown instead.
                if (!phone.equals("") && email.equals("")) {
                    Intent intent = new Intent(this, SignUp.class);
                    startActivity(intent);
                    finish();
                } else {
                    showMembershipStatus();
                }

            }
        }

    }

    /**
     * Fills the views from the current user and from the State preferences. "Paid" maps to premium
     * and "Pending" to pending; anything else, including a missing value, maps to basic.
     */
    private void showMembershipStatus() {
        if (auth.getCurrentUser() != null) {

            SharedPreferences pref = getSharedPreferences("State", 0);
            String key = pref.getString("Key", "");
            String status = pref.getString("Status", "Free");

            nameText.setText(auth.getCurrentUser().getDisplayName());
            emailText.setText(auth.getCurrentUser().getEmail());
            keyText.setText(key);

            switch (status) {
                case "Paid":
                    memberText.setText(R.string.premiun);
                    break;
                case "Pending":
                    memberText.setText(R.string.pending);
                    break;
                default:
                    memberText.setText(R.string.basic);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        // The client is rebuilt and connected on each start, pairing with the disconnect in
        // onStop.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onResendClick(View v) {
        sendVerificationEmail();
    }

    /**
     * Signs out of Firebase, disconnects the Google client while ignoring any failure there, and
     * closes the screen.
     */
    private void onSignOutClick(View v) {
        auth.signOut();
        try {
            googleApiClient.disconnect();
        } catch (Exception ex) {

        }
        finish();

    }

    /**
     * Opens UpdateProfile and finishes this screen, so going back from there does not return here.
     */
    private void onEditProfileClick(View v) {

        openUpdateProfile();
        finish();
    }

    private void openUpdateProfile() {
        Intent intent = new Intent(this, UpdateProfile.class);
        startActivity(intent);
    }

    /**
     * Shows the spinner before sending. With no signed-in user, the spinner is removed at once.
     */
    private void sendVerificationEmail() {
        showProgress();

        final FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            user.sendEmailVerification()
                    .addOnCompleteListener(this, task -> onVerificationEmailResult(user, task));
        } else {
            hideProgress();
        }
    }

    /**
     * Success names the recipient in a long toast, and failure gives a short generic one. Either
     * way, the spinner from sendVerificationEmail is dismissed.
     */
    private void onVerificationEmailResult(FirebaseUser user, Task<Void> task) {
        String message;
        int length;

        if (task.isSuccessful()) {
            message = "Verification email sent to " + user.getEmail();
            length = Toast.LENGTH_LONG;
        } else {
            message = "Failed to send verification email.";
            length = Toast.LENGTH_SHORT;
        }

        // Inform user of progress
        Toast.makeText(Profile.this,  message, length).show();
        hideProgress();
    }

    private void showProgress() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Profile.this);

        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.custom_progress, null));

        progressDialog = builder.show();
    }

    /**
     * Dismisses the dialog from the most recent showProgress; it is only called after one was
     * shown.
     */
    private void hideProgress() {
        progressDialog.dismiss();
    }
}
