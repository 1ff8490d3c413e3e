/*
 * Builds the "More" screen, a grid of cards that open the app's other activities, share or rate
 * the app, and manage ad removal through an activation key. Each time the fragment resumes,
 * updateAdsVisibility starts a one-shot Firebase read of the signed-in user's profile, which
 * rewrites the "State" SharedPreferences file. It then hides cards based on the "Status" value
 * already stored there. submitKey writes a key as "Pending" to the database and, for email users,
 * to the same preferences. The prefs field is set in onCreateView and read later by submitKey, so
 * views and preferences must exist before any card is clicked.
 */
package com.obsavan.smartbible.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obsavan.smartbible.About;
import com.obsavan.smartbible.AdManagement;
import com.obsavan.smartbible.Bookmarks;
import com.obsavan.smartbible.ContactUs;
import com.obsavan.smartbible.Login;
import com.obsavan.smartbible.Profile;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.VersionManager;
import com.obsavan.smartbible.activities.FavoritesActivity;
import com.obsavan.smartbible.activities.HistoryActivity;
import com.obsavan.smartbible.activities.VerseLists;
import com.obsavan.smartbible.model.UserProfile;

public class MoreFragment extends Fragment {

    /**
     * Kept as fields, unlike the other cards, because updateAdsVisibility hides them after the
     * view is built; both are assigned in onCreateView.
     */
    private CardView adsCard, activateCard;
    /**
     * Shared text sent by every share path, whether through a fixed app package or the generic
     * chooser.
     */
    private final String shareMessage = "Hi, do you use SmartBible in your phone? You need to! Download it here:\n https://goo.gl/nd915e";
    private FirebaseAuth auth;//object of firebase auth to track user's login info
    private FirebaseDatabase database;
    /**
     * Overwritten by both syncProfile and loadProfile; it only holds the reference for the latest
     * one-shot read, so nothing is detached later.
     */
    private DatabaseReference profileRef;
    /**
     * Points at the private "State" preferences file; it is assigned in onCreateView and
     * reassigned on every updateAdsVisibility call.
     */
    private SharedPreferences prefs;

    /**
     * to retrieve user data from the database
     */
    private void syncProfile() {

        // With no signed-in user there is no uid to build the path from, so the sync is skipped
        // and the stored preferences stay as they are.
        if (auth.getCurrentUser() == null)
            return;
        database = FirebaseDatabase.getInstance();
        // Profile data for email users lives at NewStructure/<uid>/Profile; submitKey writes
        // status and key to this same node.
        profileRef = database.getReference("NewStructure").child(auth.getCurrentUser().getUid()).child("Profile");
        // A single-value listener fires once with the current data and then detaches, so later
        // remote changes are picked up only when this method runs again.
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when nothing is stored at the path, so a user with no
                // profile node leaves preferences untouched.
                UserProfile profile = dataSnapshot.getValue(UserProfile.class);
                //write user profile to SharedPreferences file
                if (getActivity() != null) {
                    if (profile != null) {
                        // The "State" file is the same one updateAdsVisibility reads, and the
                        // getActivity check above guards against the callback arriving after the
                        // fragment is detached.
                        SharedPreferences pref = getActivity().getSharedPreferences("State", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(getResources().getString(R.string.prefs_phone_number), profile.getPhone());
                        editor.putString(getResources().getString(R.string.prefs_email), profile.getEmail());
                        editor.putString(getResources().getString(R.string.prefs_name), profile.getUserName());
                        editor.putString(getResources().getString(R.string.prefs_status), profile.getStatus());
                        editor.putString(getResources().getString(R.string.prefs_key), profile.getKey());
                        editor.putString(getResources().getString(R.string.prefs_user_id), profile.getUserId());
                        // The migrated flag is written as "true" whenever a profile is found,
                        // whatever the profile holds.
                        editor.putString(getResources().getString(R.string.prefs_migrated), "true");
                        editor.putString(getResources().getString(R.string.prefs_rated_app), profile.getRatedApp());
                        editor.putInt(getResources().getString(R.string.prefs_times_opened), profile.getTimesOpened());
                        // apply commits in the background, so a read right after this may still
                        // see the old values in memory only briefly; the in-memory map is updated
                        // at once.
                        editor.apply();
                    }
                }
            }

            // Read failures are ignored, so the screen keeps using whatever status was stored
            // before.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Does nothing itself; an AlertDialog button click already dismisses the dialog, so the
     * "Close" button still closes it.
     */
    private static void closeDialog(DialogInterface dialog, int which) { }

    private void openBlog(View view) {
        // Unlike rateApp, no ActivityNotFoundException fallback is attempted here.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scripture-reader.example/p/blog-page_21.html"));
        startActivity(browserIntent);
    }

    /**
     * Submit the activation key entered by the user
     */
    private void submitKey(EditText input, DialogInterface dialog, int which) {
        // Upper-casing makes "abc" and "ABC" the same stored key; no trimming is done, so spaces
        // count toward the length.
        String enteredKey = input.getText().toString().toUpperCase();

        // Only length is checked: "abc123" (6 characters) shows "Invalid Key", while "abcdefghij"
        // becomes "ABCDEFGHIJ" and goes on.
        if (enteredKey.length() < 10) {
            Toast.makeText(getContext(), "Invalid Key", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth user = FirebaseAuth.getInstance();

        // Returns with no message when signed out; showActivateDialog already sends signed-out
        // users to Login, so this is reached only if the session ends while the dialog is open.
        if (user.getCurrentUser() == null)
            return;

        FirebaseUser firebaseUser = user.getCurrentUser();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // Email users and phone-only users keep their profile under different root nodes, so the
        // user kind decides where the key is written.
        if (firebaseUser.getEmail() != null) {

            // Each setValue is an independent write, so status and key are not stored atomically.
            DatabaseReference ref = firebaseDatabase.getReference("NewStructure").child(firebaseUser.getUid()).child("Profile");
            ref.child("status").setValue("Pending");//paid mark as pending
            ref.child("key").setValue(enteredKey);

            // A second copy under PaidUsers/<uid>, with the email stored under the child name
            // "Email:" exactly as written.
            DatabaseReference currentUserDB = firebaseDatabase.getReference("PaidUsers").child(firebaseUser.getUid());
            currentUserDB.child("Email:").setValue(firebaseUser.getEmail());
            currentUserDB.child("status").setValue("Pending");//paid mark as pending
            currentUserDB.child("key").setValue(enteredKey);

            Toast.makeText(getContext(), "Ads Hidden: Verification in progress", Toast.LENGTH_SHORT).show();
            // Marking "Pending" locally makes the next updateAdsVisibility hide the ads card
            // before any remote verification.
            SharedPreferences.Editor editor = prefs.edit();//write data to shared preference
            editor.putString("Status", "Pending");
            editor.apply();

        } else if (firebaseUser.getPhoneNumber() != null) {
            // Phone users' profiles are rooted at their phone number, matching the path
            // loadProfile reads; only the database is written in this branch, not the preferences.
            DatabaseReference ref = firebaseDatabase.getReference(firebaseUser.getPhoneNumber()).child("Profile");
            ref.child("status").setValue("Pending");//paid mark as pending
            ref.child("key").setValue(enteredKey);
        }
        else
            Toast.makeText(getContext(), "Login First", Toast.LENGTH_SHORT).show();


    }

    /**
     * Reads <databaseName>/Profile once and copies it into "State" under literal keys such as
     * "Status"; updateAdsVisibility passes the phone number as databaseName for users without an
     * email.
     */
    private void loadProfile(String databaseName) {
        database = FirebaseDatabase.getInstance();
        profileRef = database.getReference(databaseName).child("Profile");
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserProfile profile = dataSnapshot.getValue(UserProfile.class);
                //write user profile to SharedPreferences file
                if (getActivity() != null) {
                    if (profile != null) {
                        SharedPreferences pref = getActivity().getSharedPreferences("State", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("PhoneNumber", profile.getPhone());
                        editor.putString("Email", profile.getEmail());
                        editor.putString("Name", profile.getUserName());
                        editor.putString("Status", profile.getStatus());
                        editor.putString("Key", profile.getKey());
                        editor.putString("UserID", profile.getUserId());
                        editor.apply();
                    }
                }
            }

            // As in syncProfile, a cancelled read leaves the preferences unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Update the visibility of the card to indicate the ad status of the user
     */
    private void updateAdsVisibility() {

        // Reloaded each call because onResume can run with a new activity instance.
        prefs = getActivity().getSharedPreferences("State", Context.MODE_PRIVATE);//get data from shared preference

        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null) {

            if (currentUser.getEmail() != null) {
                // Both sync paths are asynchronous, so the status read below is the one stored by
                // an earlier call; fresh remote values show on the next resume.
                syncProfile();
            }
            else
                loadProfile(currentUser.getPhoneNumber());
        }

        // A missing "Status" defaults to "Free", which matches no case below and leaves both cards
        // visible.
        String status = prefs.getString("Status", "Free");

        // "Paid" falls through into "Pending": "Paid" hides both the activate and ads cards,
        // "Pending" hides only the ads card, and any other value hides nothing. Cards are never
        // made visible again here.
        switch (status)
        {
            case "Paid":
                activateCard.setVisibility(View.GONE);
            case "Pending"://user has already paid, verification in progress
                adsCard.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Used by the Cancel button to close the activation dialog without submitting.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void rateApp(View view) {
        //get user to rate us
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack once left, and MULTIPLE_TASK lets it
        // open as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The market: scheme needs an installed store app; without one, the catch opens the same
        // details page over http in a browser.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }
    /**
     * Shows activation dialog
     */
    private void showActivateDialog() {
        // Signed-out users get a toast and the Login screen instead of the dialog.
        if (auth.getCurrentUser() == null) {
            Toast.makeText(getContext(), "Sign In First",Toast.LENGTH_SHORT).show();
            getContext().startActivity(new Intent(getContext(), Login.class));
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Enter KEY");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null parent because the dialog supplies its own container when
            // shown.
            final View d = inflater.inflate(R.layout.inputbox, null);
            EditText txtInput = (EditText) d.findViewById(R.id.txtinput);
            builder.setView(d);
            txtInput.requestFocus();
            // The lambda captures txtInput, so submitKey reads whatever text is in the box when
            // "Activate" is pressed.
            builder.setPositiveButton("Activate", (dialog, which) -> submitKey(txtInput, dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));
            builder.show();
        }

        // Runs as soon as the dialog is shown, not after a key is submitted, so it reflects the
        // Status stored before this dialog.
        updateAdsVisibility();
    }

    private void shareApp(View view) {
        //share app with friends
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Smart Bible");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
        startActivity(Intent.createChooser(intent, "Share SmartBible"));
    }


    /**
     * Shows dialog that allows users to share to WhatsApp, Facebook, Twitter, and other social networks.
     */
    private void showShareDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Spread the Love");

        // Uses the fragment's inflater, while showActivateDialog uses the activity's; both inflate
        // a view with no parent.
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.spread_love, null);
        CardView whatsappCard = dialogView.findViewById(R.id.crdwhatsapp);
        CardView facebookCard = dialogView.findViewById(R.id.crdfacebook);
        CardView twitterCard = dialogView.findViewById(R.id.crdtwitter);
        CardView othersCard = dialogView.findViewById(R.id.crdothers);
        CardView ratingCard = dialogView.findViewById(R.id.crdrateus);
        CardView thankDeveloperCard = dialogView.findViewById(R.id.crdthankdev);

        // Each share card targets one app package; the "others" card uses the generic chooser
        // instead.
        whatsappCard.setOnClickListener(v -> shareOnWhatsApp(v));
        facebookCard.setOnClickListener(v -> shareOnFacebook(v));
        twitterCard.setOnClickListener(v -> shareOnTwitter(v));

        builder.setView(dialogView);

        othersCard.setOnClickListener(v -> shareApp(v));
        ratingCard.setOnClickListener(v -> rateApp(v));
        thankDeveloperCard.setOnClickListener(v -> openBlog(v));

        // The dialog has only a positive button, and it simply closes the dialog.
        builder.setPositiveButton("Close", (dialog, which) -> closeDialog(dialog, which));
        builder.show();

    }

    /**
     * Share the app on the twitter social network
     */
    private void shareOnTwitter(View view) {
        //share on twitter
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");

        // setPackage limits the intent to one app, so startActivity throws
        // ActivityNotFoundException when that app is missing.
        tweetIntent.setPackage("com.twitter.android");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        try {
            // When the targeted app is missing, the catch falls back to the same chooser that
            // shareApp shows.
            getContext().startActivity(tweetIntent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Share SmartBible"));
        }
    }

    /**
     * Share the app on Facebook
     */
    private void shareOnFacebook(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.setPackage("com.facebook.katana");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        try {
            // Same pattern as shareOnTwitter: try the fixed package, otherwise offer the chooser.
            getContext().startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Share SmartBible"));
        }
    }

    /**
     * Share the app on the WhatsApp social network
     */
    private void shareOnWhatsApp(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        try {
            // Unlike the other share paths, a missing app only shows a toast and never falls back
            // to the chooser.
            getContext().startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openContactUs(View view) {
        Intent intent = new Intent(getContext(),ContactUs.class);
        getContext().startActivity(intent);
    }

    private void openAbout(View view) {
        Intent intent = new Intent(getContext(),About.class);
        getContext().startActivity(intent);
    }

    private void onActivateClick(View view) {
        //open activate dialog
        showActivateDialog();
    }

    private void onShareClick(View view) {
        showShareDialog();
    }

    private void openAdManagement(View view) {
        Intent intent = new Intent(getContext(),AdManagement.class);
        getContext().startActivity(intent);
    }

    /**
     * Open profile
     */
    private void openProfile(View view) {
        Intent intent;
        // Checked on each click, so signing in or out elsewhere changes where the profile card
        // leads next time.
        FirebaseUser currentUser = auth.getCurrentUser();

        //if user not logged in, go to login page
        if (currentUser == null)
            intent = new Intent(getContext(), Login.class);
        else
            intent = new Intent(getContext(), Profile.class);//open profile

        // Uses the fragment's context, so the target is started from the host activity.
        getContext().startActivity(intent);
    }

    /**
     * Open the verse lists
     */
    private void openVerseLists(View view) {
        Intent intent = new Intent(getContext(),VerseLists.class);
        getContext().startActivity(intent);
    }

    /**
     * Open versions
     */
    private void openVersionManager(View view) {
        Intent intent = new Intent(getContext(),VersionManager.class);
        getContext().startActivity(intent);
    }

    /**
     * Open History Activity
     */
    private void openHistory(View view) {
        Intent intent = new Intent(getContext(),HistoryActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Open Bookmarks
     */
    private void openBookmarks(View view) {
        Intent intent = new Intent(getContext(),Bookmarks.class);
        getContext().startActivity(intent);
    }

    /**
     * Open Favorites
     */
    private void openFavorites(View view) {
        Intent intent = new Intent(getContext(),FavoritesActivity.class);
        getContext().startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        auth = FirebaseAuth.getInstance();

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_smart_more, container, false);
        CardView cardBookmarks = v.findViewById(R.id.crdbookmarks);
        CardView cardFavorites = v.findViewById(R.id.crdfavs);
        CardView historyCard = v.findViewById(R.id.crdhistory);
        CardView profileCard = v.findViewById(R.id.crdmyprofile);
        adsCard = v.findViewById(R.id.crdads);
        activateCard = v.findViewById(R.id.crdactivate);
        CardView aboutCard = v.findViewById(R.id.crdabout);
        CardView contactCard = v.findViewById(R.id.crdcontact);
        CardView shareCard = v.findViewById(R.id.showlove);
        CardView versionCard = v.findViewById(R.id.crdversions);
        CardView savelistCard = v.findViewById(R.id.crdverselist);

        // Enables vector drawables inflated from resources on older platforms; it is a global
        // setting, not limited to this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        cardFavorites.setOnClickListener(view -> openFavorites(view));

        cardBookmarks.setOnClickListener(view -> openBookmarks(view));

        historyCard.setOnClickListener(view -> openHistory(view));

        versionCard.setOnClickListener(view -> openVersionManager(view));

        savelistCard.setOnClickListener(view -> openVerseLists(view));

        profileCard.setOnClickListener(view -> openProfile(view));

        adsCard.setOnClickListener(view -> openAdManagement(view));

        shareCard.setOnClickListener(view -> onShareClick(view));

        activateCard.setOnClickListener(view -> onActivateClick(view));

        aboutCard.setOnClickListener(view -> openAbout(view));

        contactCard.setOnClickListener(view -> openContactUs(view));

        // Set here so submitKey can write to prefs even before updateAdsVisibility has run.
        prefs = getContext().getSharedPreferences("State", Context.MODE_PRIVATE);

        return v;
    }

    @Override
    public void onResume() {
        // Rechecked on every resume so the cards reflect any status written while another screen
        // was open, including the pending status saved by submitKey.
        updateAdsVisibility();
        super.onResume();
    }
}
