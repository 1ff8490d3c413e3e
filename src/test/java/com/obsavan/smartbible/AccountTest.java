/*
 * Runs the account screens under Robolectric by clicking views, then checks the next started
 * activity, toasts, error texts, the cloud tree read through cloud(path), and the State
 * preferences. FirebaseAuth and FirebaseDatabase are reset around every test, so each test starts
 * with no users and no cloud data. Work that the screens push onto AsyncTask or BibleData is
 * drained by finishBackgroundWork before any assertion that depends on it, and again in tearDown.
 */
package com.obsavan.smartbible;

import static com.obsavan.smartbible.BibleData.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.obsavan.smartbible.activities.ActivityNote;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.model.UserProfile;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The account jobs: sign in, Google sign-in, reset mail, sign up, profile, edit, notes' cloud copy. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Context ctx;

    @Before
    public void setUp() {
        // Reset before any screen calls getInstance, so no user or cloud value carries over from
        // an earlier test.
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Draining first stops a late task from writing into the instances the next test starts
        // with.
        finishBackgroundWork();
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
    }

    @Test
    public void signInWithEmailFromMyProfileCard() {
        // No display name is given, so the account ends up signed out and the profile card must
        // lead to Login.
        String uid = account("ann@example.com", "secret1", null);
        // commit writes synchronously, so Login sees these values when it builds the profile.
        state().edit().putString("Status", "Pending").putString("Key", "KEY0000001").commit();

        Intent intent = openMyProfileCard();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        // Both fields are wrong at once, to show that each gets its own error instead of the check
        // stopping at the first.
        type(email, "ann"); type(password, "12345");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Invalid Email Address", email.getError().toString());
        assertEquals("Invalid password", password.getError().toString());

        // Well-formed input passes the local checks and fails at sign-in, which shows login_error
        // instead of a field error.
        type(email, "ann@example.com"); type(password, "wrong12");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.login_error), text(login, R.id.txtlogin_error));

        // Only the password is retyped; the email field keeps the correct address.
        type(password, "secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        // A first sign-in writes the cloud profile at NewStructure/<uid>/Profile, from the local state.
        UserProfile profile = cloud("NewStructure/" + uid + "/Profile").getValue(UserProfile.class);
        assertEquals("ann@example.com", profile.getEmail());
        assertEquals("Pending", profile.getStatus());
        assertEquals("KEY0000001", profile.getKey());
        // The signed-in uid is also saved locally under UserID.
        assertEquals(uid, state().getString("UserID", null));
    }

    @Test
    public void signInWithGoogleReadsTheCloudProfile() {
        // Signing in once creates the Google user, so its uid is known for seeding the profile.
        // Signing out then makes Login's Google flow start from no current user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("gil@example.com\nGil Moss", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        UserProfile stored = new UserProfile();
        stored.setEmail("gil@example.com");
        stored.setUserName("Gil Moss");
        stored.setStatus("Paid");
        stored.setKey("KEY-GIL-42");
        // The seeded cloud values differ from the empty local State, so the later checks prove the
        // values were read from the cloud.
        FirebaseDatabase.getInstance().getReference("NewStructure").child(uid).child("Profile").setValue(stored);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_gmail).performClick();
        // receiveResult hands Login the result for the picker it started, carrying email and
        // displayName extras.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("email", "gil@example.com").putExtra("displayName", "Gil Moss"));

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        // Status, Key and Name in State come from the cloud profile, not the other way round.
        assertEquals("Paid", state().getString("Status", null));
        assertEquals("KEY-GIL-42", state().getString("Key", null));
        assertEquals("Gil Moss", state().getString("Name", null));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        account("ann@example.com", "secret1", null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // A malformed address gets the invalid-address toast; the idle call in resetPassword lets
        // the toast post before it is read.
        resetPassword(login, "ann@x");
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        resetPassword(login, "ann@example.com");
        assertEquals("Reset link send to Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpMakesTheAccountAndItsCloudProfile() {
        // Because this account already exists, the first sign-up attempt hits the account_exists
        // error.
        account("taken@example.com", "secret1", null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txtcreate_account).performClick();
        SignUp signUp = Robolectric.buildActivity(SignUp.class, nextStarted()).setup().get();

        type(signUp.findViewById(R.id.signup_name), "Sam Reed");
        type(signUp.findViewById(R.id.signup_mail), "taken@example.com");
        type(signUp.findViewById(R.id.password), "secret1");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(signUp.getString(R.string.account_exists), text(signUp, R.id.signup_error));

        // Only the email changes; the name and password stay from the first attempt.
        type(signUp.findViewById(R.id.signup_mail), "sam@example.com");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals("Verification email sent to sam@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        // Sign-up leaves the new user signed in, with the typed name as the display name.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Sam Reed", user.getDisplayName());
        UserProfile profile = cloud("NewStructure/" + user.getUid() + "/Profile").getValue(UserProfile.class);
        assertEquals("Sam Reed", profile.getUserName());
        assertEquals("sam@example.com", profile.getEmail());

        // This SignUp is built without an intent and only checks that txt_already leads to Login.
        SignUp again = Robolectric.buildActivity(SignUp.class).setup().get();
        again.findViewById(R.id.txt_already).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileShowsResendsEditsAndSignsOut() {
        // This account exists only so that the later email change has a taken address to clash
        // with.
        account("taken@example.com", "secret1", null);
        account("pat@example.com", "secret1", "Pat Lowe");
        // Not migrated yet: a user with an email still sees the profile.
        Profile legacy = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Pat Lowe", text(legacy, R.id.nameas));
        assertEquals("pat@example.com", text(legacy, R.id.mailad));
        assertEquals(legacy.getString(R.string.basic), text(legacy, R.id.txtmember));
        // Setting Migrated switches the card and the screen to the migrated view, which shows the
        // key and the pending status.
        state().edit().putString("Migrated", "true").putString("Status", "Pending").putString("Key", "KEY0000009").commit();

        Intent intent = openMyProfileCard();
        assertEquals(Profile.class.getName(), intent.getComponent().getClassName());
        Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        assertEquals("Pat Lowe", text(profile, R.id.nameas));
        assertEquals("pat@example.com", text(profile, R.id.mailad));
        assertEquals("KEY0000009", text(profile, R.id.txtky));
        assertEquals(profile.getString(R.string.pending), text(profile, R.id.txtmember));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.srdg).getVisibility());

        // The resend goes to the current user's email.
        profile.findViewById(R.id.txtresend).performClick();
        assertEquals("Verification email sent to pat@example.com", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.txtedifprofile).performClick();
        UpdateProfile update = Robolectric.buildActivity(UpdateProfile.class, nextStarted()).setup().get();
        assertEquals("Pat Lowe", text(update, R.id.updtp_signup_name));
        type(update.findViewById(R.id.updtp_signup_name), "Patricia Lowe");
        type(update.findViewById(R.id.updtp_signup_mail), "taken@example.com");
        update.findViewById(R.id.updtp_btn).performClick();
        assertEquals(update.getString(R.string.already_being_used), text(update, R.id.updtp_signup_error));
        // With a free address the update goes through and returns to Profile.
        type(update.findViewById(R.id.updtp_signup_mail), "patricia@example.com");
        update.findViewById(R.id.updtp_btn).performClick();
        assertEquals("Updated:", ShadowToast.getTextOfLatestToast());
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Patricia Lowe", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("patricia@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // The original Profile screen is still live. Its sgnin control signs out and closes the
        // screen, after which the card leads to Login again.
        profile.findViewById(R.id.sgnin).performClick();
        assertTrue(profile.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), openMyProfileCard().getComponent().getClassName());
    }

    @Test
    public void notesCloudCopyRoundTripsThroughSignIn() throws Exception {
        String uid = account("ann@example.com", "secret1", null);
        // Two notes are set up: the cloud note, already synchronized under key -cloud1, and the
        // local note, not yet uploaded. Their dateCreated values 1000 and 2000 tell them apart.
        FirebaseDatabase.getInstance().getReference("NewStructure/" + uid + "/Notes/-cloud1")
                .setValue(note("Cloud note", "1000", "-cloud1", "Synchronized"));
        NotesDatabaseHelper notes = new NotesDatabaseHelper(ctx);
        notes.insertNote(note("Local note", "2000", null, "NotSynchronized"));

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login.findViewById(R.id.email), "ann@example.com");
        type(login.findViewById(R.id.password), "secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in starts the download and upload in the background, and both must finish before
        // the local and cloud rows are checked.
        finishBackgroundWork();

        assertEquals("Cloud note", notes.getNote("1000").getNoteTitle());
        // The upload gives the local note a new cloud key, which is read back here to find its
        // cloud copy.
        String key = notes.getNote("2000").getUniQueKEy();
        Map<?, ?> up = (Map<?, ?>) cloud("NewStructure/" + uid + "/Notes/" + key).getValue();
        assertEquals("Local note", up.get("noteTitle"));
        assertEquals("Synchronized", notes.getNote("2000").getSyncState());

        ActivityNote reader = Robolectric.buildActivity(ActivityNote.class,
                new Intent(ctx, ActivityNote.class).putExtra("DateCreated", "2000")).setup().get();
        // Deleting from the note screen and confirming the dialog removes only that note's cloud
        // copy; the other cloud note stays.
        shadowOf(reader).clickMenuItem(R.id.delete_note);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BibleData.idle();
        assertNull(cloud("NewStructure/" + uid + "/Notes/" + key).getValue());
        assertEquals("Cloud note", ((Map<?, ?>) cloud("NewStructure/" + uid + "/Notes/-cloud1").getValue()).get("noteTitle"));
    }

    // An account in the sign-in stand-in, signed out unless it has a display name to keep signed in.
    private static String account(String email, String password, String name) {
        // createUserWithEmailAndPassword leaves the new user signed in, which is why
        // getCurrentUser is non-null right after it. The uid is returned so that tests can build
        // cloud paths.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        String uid = auth.getCurrentUser().getUid();
        if (name == null) {
            auth.signOut();
        } else {
            auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
        return uid;
    }

    /**
     * Clicks the profile card on the More tab from BibleData and returns the intent that click
     * started, for the caller to check.
     */
    private Intent openMyProfileCard() {
        BibleData.moreTab().findViewById(R.id.crdmyprofile).performClick();
        return nextStarted();
    }

    private void resetPassword(Login login, String email) {
        login.findViewById(R.id.txt_forgot_pwd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.txtinput), email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's work finish, so its toast is posted before the caller reads it.
        BibleData.idle();
    }

    /**
     * The body is derived from the title, and the modified date equals the created date. The key
     * may be null, as for a note that was never uploaded.
     */
    private static Note note(String title, String date, String key, String syncState) {
        Note note = new Note();
        note.setNoteTitle(title);
        note.setNoteBody(title + " body");
        note.setDateCreated(date);
        note.setDateModified(date);
        note.setUniQueKEy(key);
        note.setSyncState(syncState);
        return note;
    }

    // Waits for the background tasks the screens started (they run one after another).
    private static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countDown runs only after
        // every task queued before it. The 20-second wait fails the test if those tasks hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        BibleData.idle();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order and return null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private SharedPreferences state() {
        // The same preferences file the screens use for their account values, such as UserID after
        // sign-in.
        return ctx.getSharedPreferences("State", Context.MODE_PRIVATE);
    }

    /**
     * Only EditText views may be passed; any other view fails the cast.
     */
    private static void type(View field, String value) {
        ((EditText) field).setText(value);
    }

    /**
     * The view must be a TextView or a subclass of it, such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
