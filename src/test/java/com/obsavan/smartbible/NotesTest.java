/*
 * Exercises storing notes and the screens that show them. Tests either seed rows straight into
 * NotesDatabaseHelper and check what the Welcome notes tab, NotesActivity, NewSmartNote and
 * ActivityNote display, or they write through those screens and read the result back from the same
 * helper. A note is keyed by its creation-date string, so OLD and NEW serve both as ids and,
 * through their order, as the sort key. Moving between screens goes through next, which builds the
 * target activity from the intent the previous screen started, so each hop must follow a click
 * that really starts an activity.
 */
package com.obsavan.smartbible;

import static com.obsavan.smartbible.BibleData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavan.smartbible.activities.ActivityNote;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.activities.NewSmartNote;
import com.obsavan.smartbible.activities.NotesActivity;
import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** The notes jobs: list, write, edit, read and delete, from the Notes tab, NotesActivity and the note page. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Creation-date keys for the two seeded notes; the newest-first list shows NEW's note before
     * OLD's.
     */
    private static final String OLD = "01 02, 2024 10:00 00 AM";
    private static final String NEW = "03 04, 2024 11:30 15 AM";
    private Context context;
    private NotesDatabaseHelper store;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BibleData.install();
        // A single helper per test, used both to seed rows and to read back what the screens
        // saved.
        store = new NotesDatabaseHelper(context);
    }

    /**
     * The created and modified dates are both set to date, which is also the key that getNote
     * takes; an empty preacher or location lets tests check that those rows are hidden.
     */
    private void seed(String date, String title, String body, String preacher, String location) {
        Note note = new Note();
        note.setNoteTitle(title);
        note.setNoteBody(body);
        note.setDateCreated(date);
        note.setDateModified(date);
        note.setNotePreacher(preacher);
        note.setNoteLocation(location);
        note.setSyncState("NotSynchronized");
        store.insertNote(note);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Asserts that the last started activity has the given type and builds it from that same
     * intent so its extras arrive; if nothing was started, started is null and the next line
     * throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Idles first so the tab's list has finished loading before it is read.
     */
    private RecyclerView notesTab(Welcome welcome) {
        idle();
        return welcome.findViewById(R.id.rclnoteslist);
    }

    @Test
    public void notesTabListsNotesNewestFirst() {
        seed(OLD, "Sermon A", "Love is patient", "Pastor Ben", "Main Hall");
        seed(NEW, "Sermon B", "The Lord is my shepherd", "", "");
        RecyclerView list = notesTab(Robolectric.buildActivity(Welcome.class).setup().get());

        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds NEW's note and position 1 holds OLD's, because the list is ordered by
        // creation date with the newest first.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sermon B", text(first, R.id.txttitle));
        // Sermon B was seeded with an empty preacher, so that row is GONE rather than blank.
        assertEquals(View.GONE, first.findViewById(R.id.txtpreacher).getVisibility());
        assertEquals("Sermon A", text(second, R.id.txttitle));
        assertEquals("Love is patient", text(second, R.id.txt_note));
        assertEquals("Pastor Ben", text(second, R.id.txtpreacher));
        assertEquals("Main Hall", text(second, R.id.txtlocation));
    }

    @Test
    public void writeNoteWithVerseFromNotesListAndListsReload() {
        // Welcome is paused while a note is written on other screens and resumed at the end, to
        // show that the tab reloads on resume.
        ActivityController<Welcome> main = Robolectric.buildActivity(Welcome.class).setup();
        idle();
        main.pause();
        ChapterActivity reader = BibleData.openReader(1, 1, 0);
        reader.findViewById(R.id.btmnav).findViewById(R.id.nav_notes).performClick();
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        NotesActivity notes = controller.get();
        idle();
        // With no rows stored, the screen shows the no_notes_yet text.
        assertEquals(context.getString(R.string.no_notes_yet), text(notes.getWindow().getDecorView(), R.id.noNotes));

        // The preacher name stored in State preferences is the one that appears in brackets after
        // the inserted verse reference; it is separate from the preacher typed later in the
        // editor's dialog, which is saved on the note.
        context.getSharedPreferences("State", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.prefs_preacher_name), "Pastor Ann").commit();
        click(notes, R.id.fabnotes);
        // NotesActivity is paused before the editor opens so that controller.resume later has to
        // reload the list.
        controller.pause();
        NewSmartNote editor = next(notes, NewSmartNote.class);
        ((EditText) editor.findViewById(R.id.title)).setText("Creation");
        ((RichEditor) editor.findViewById(R.id.body)).setHtml("Day one");
        click(editor, R.id.action_bold);

        click(editor, R.id.insertvs);
        Dialog picker = ShadowDialog.getLatestDialog();
        idle();
        ((EditText) picker.findViewById(R.id.txtselchap)).setText("1");
        ((EditText) picker.findViewById(R.id.txtselverse)).setText("1");
        // The first press fetches the verse and shows it in the picker; the second press inserts
        // it into the note body.
        picker.findViewById(R.id.btnvsadd).performClick();
        // the reader's version (KJV by default), not the NIV table
        assertEquals("In the beginning God created the heaven and the earth.", text(picker.getWindow().getDecorView(), R.id.txtfetchedverse));
        picker.findViewById(R.id.btnvsadd).performClick();
        picker.dismiss();

        click(editor, R.id.nav_prchr);
        AlertDialog preacher = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) preacher.findViewById(R.id.txtinput)).setText("Pastor Ben");
        preacher.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(editor, R.id.nav_location);
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) location.findViewById(R.id.txtinput)).setText("Main Hall");
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing back is what saves the note; no save button is pressed.
        editor.onBackPressed();
        idle();

        List<String> dates = store.getDateCreatedList();
        assertEquals(1, dates.size());
        Note saved = store.getNote(dates.get(0));
        assertEquals("Creation", saved.getNoteTitle());
        assertEquals("Pastor Ben", saved.getNotePreacher());
        assertEquals("Main Hall", saved.getNoteLocation());
        // The typed text comes first, followed by a line break and then the inserted verse; the
        // message argument prints the whole body if the check fails.
        assertTrue(saved.getNoteBody(), saved.getNoteBody().startsWith("Day one<br/>"));
        assertTrue(saved.getNoteBody().contains("Genesis 1 [Pastor Ann]"));
        assertTrue(saved.getNoteBody().contains("In the beginning God created the heaven and the earth."));

        // On resume the notes screen reloads and shows the note that was just saved.
        controller.resume();
        idle();
        RecyclerView list = notes.findViewById(R.id.rcl_notes);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Creation", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txttitle));
        main.resume();
        assertEquals(1, notesTab(main.get()).getAdapter().getItemCount());
    }

    @Test
    public void titleMadeFromTheBodyOutlastsTheAutosave() {
        NewSmartNote editor = Robolectric.buildActivity(NewSmartNote.class).setup().get();
        RichEditor body = editor.findViewById(R.id.body);
        // Calls the editor's WebViewClient with a callback URL by hand, so the body text reaches
        // the activity without a running web page.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "re-callback://Love is patient, love is kind");
        // Moves the main looper 31 seconds ahead so that the delayed autosave runs; one row exists
        // before the screen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, store.getNoteCount());
        editor.onBackPressed();
        // On leaving, the title is taken from the first 20 characters of the body, and the
        // autosaved row keeps it: "Love is patient, lov" is exactly 20 characters.
        assertEquals("Love is patient, lov", store.getNote(store.getDateCreatedList().get(0)).getNoteTitle());
    }

    @Test
    public void searchBoxFiltersTheNotesScreen() {
        seed(OLD, "Morning service", "Love is patient", "", "");
        seed(NEW, "Sermon B", "Evening prayer", "", "");
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        idle();
        SearchView search = (SearchView) ((Toolbar) notes.findViewById(R.id.notes_tlb)).getMenu()
                .findItem(R.id.action_search_note).getActionView();
        RecyclerView list = notes.findViewById(R.id.rcl_notes);
        // The list filters as the query changes, without a submit; "evening" matches Sermon B
        // through its body text regardless of case.
        search.setQuery("evening", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("Morning", false);
        idle();
        assertEquals("Morning service", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txttitle));
        // An empty query brings back both notes.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void backLeavesTheNotesScreenBeforeItsListIsShown() {
        seed(OLD, "Sermon A", "Love is patient", "", "");
        // An executor that drops every task keeps the list load from running, so back is pressed
        // while the screen is still loading.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        NotesActivity loading = Robolectric.buildActivity(NotesActivity.class).setup().get();
        loading.onBackPressed();
        assertTrue(loading.isFinishing());

        // The dropping executor is replaced before the second screen is built, so that screen's
        // work does run.
        BibleData.runTasksInline();
        // With the Synchronizing flag set, the screen shows the syncing text in place of the list.
        context.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putBoolean("Synchronizing", true).commit();
        NotesActivity syncing = Robolectric.buildActivity(NotesActivity.class).setup().get();
        idle();
        assertEquals(context.getString(R.string.syncing), text(syncing.getWindow().getDecorView(), R.id.noNotes));
        syncing.onBackPressed();
        assertTrue(syncing.isFinishing());
    }

    @Test
    public void legacyNoteWithNoBodyIsMigrated() {
        // Builds the older SmartBNotes database with a NewSmartNotes table and one row whose body
        // is NULL, then checks that migrateLegacyNotes makes that row readable through the helper
        // under its creation date.
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SmartBNotes"), null);
        legacy.execSQL("CREATE TABLE NewSmartNotes (id INTEGER PRIMARY KEY, noteTitle VARCHAR, noteBody VARCHAR,"
                + " dateCreated VARCHAR, lastModified VARCHAR, preacher VARCHAR, theLocation VARCHAR, noteColor VARCHAR)");
        legacy.execSQL("INSERT INTO NewSmartNotes (noteTitle, noteBody, dateCreated) VALUES ('Old sermon', NULL, ?)", new String[]{OLD});
        // Closed here so that only the helper holds the file open during the migration.
        legacy.close();

        store.migrateLegacyNotes();
        assertEquals("Old sermon", store.getNote(OLD).getNoteTitle());
    }

    @Test
    public void editNoteFromNotesTab() {
        seed(OLD, "Sermon A", "Love is patient", "Pastor Ben", "Main Hall");
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Tapping a row's notepad opens ActivityNote for that note.
        notesTab(welcome).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notepad).performClick();
        ActivityNote page = next(welcome, ActivityNote.class);

        click(page, R.id.edit);
        NewSmartNote editor = next(page, NewSmartNote.class);
        EditText title = editor.findViewById(R.id.title);
        assertEquals("Sermon A", title.getText().toString());
        title.setText("Sermon A, revised");
        // Back saves the edit; the count stays at 1 and the body and preacher are unchanged, so
        // the row keyed by OLD is updated in place and no new row is added.
        editor.onBackPressed();

        Note saved = store.getNote(OLD);
        assertEquals("Sermon A, revised", saved.getNoteTitle());
        assertEquals("Love is patient", saved.getNoteBody());
        assertEquals("Pastor Ben", saved.getNotePreacher());
        assertEquals(1, store.getNoteCount());
    }

    @Test
    public void readNotesPrevNextFontShareAndDelete() {
        // The body holds HTML character references, which must reach the WebView unchanged.
        seed(OLD, "Sermon A", "Love is patient &#34;always&#34;", "Pastor Ben", "Main Hall");
        seed(NEW, "Sermon B", "The Lord is my shepherd", "", "");
        ActivityNote page = Robolectric.buildActivity(ActivityNote.class,
                new Intent(context, ActivityNote.class).putExtra("DateCreated", OLD)).setup().get();
        View root = page.getWindow().getDecorView();
        WebView web = page.findViewById(R.id.web_note);

        assertEquals("Sermon A", text(root, R.id.txttitle));
        assertEquals("By Pastor Ben", text(root, R.id.txtpreacher));
        assertEquals("At Main Hall", text(root, R.id.txtlocation));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Love is patient &#34;always&#34;</body>"));

        // This page runs from OLD to NEW, the reverse of the newest-first list, so prev on OLD
        // gives the "First" toast and next from NEW gives the "Last" toast.
        click(page, R.id.nav_prev);
        assertEquals("This is the First", ShadowToast.getTextOfLatestToast());
        click(page, R.id.nav_next);
        assertEquals("Sermon B", text(root, R.id.txttitle));
        assertEquals(View.GONE, root.findViewById(R.id.txtpreacher).getVisibility());
        click(page, R.id.nav_next);
        assertEquals("This is the Last", ShadowToast.getTextOfLatestToast());
        click(page, R.id.nav_prev);
        assertEquals("Sermon A", text(root, R.id.txttitle));
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtpreacher).getVisibility());

        // Picking a font in the dialog changes only the notes font; the verse font keeps deffont,
        // and the page reloads with the new font file.
        click(page, R.id.change_font_menu_item);
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        fonts.findViewById(R.id.rdpuritan).performClick();
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AppPreferences prefs = new AppPreferences(context);
        assertEquals("puritan.otf", prefs.getNotesFont());
        assertEquals("deffont", prefs.getVerseFont());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("fonts/puritan.otf"));

        click(page, R.id.action_share_note);
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sermon A", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Love is patient"));

        // Deleting needs the confirm button; afterwards only NEW remains, the page finishes, and
        // isLoadNotes is set so that lists reload.
        shadowOf(page).clickMenuItem(R.id.delete_note);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(NEW, store.getDateCreatedList().get(0));
        assertEquals(1, store.getNoteCount());
        assertTrue(page.isFinishing());
        assertTrue(new AppPreferences(context).isLoadNotes());
    }

    @Test
    public void selectAndDeleteNotesInNotesTab() {
        seed(OLD, "Sermon A", "Love is patient", "", "");
        seed(NEW, "Sermon B", "The Lord is my shepherd", "", "");
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        RecyclerView list = notesTab(welcome);
        // A long click starts selection mode, and the toolbar title then counts the selected
        // notes.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notepad).performLongClick();
        idle();
        Toolbar toolbar = welcome.findViewById(R.id.toolbar);
        assertEquals("1 Notes", toolbar.getTitle().toString());

        // Row 0 is NEW's note, so deleting the selection leaves OLD's, and the title goes back to
        // SmartBible when selection ends.
        toolbar.getMenu().performIdentifierAction(R.id.delete_note, 0);
        idle();

        assertEquals(1, store.getNoteCount());
        assertEquals(OLD, store.getDateCreatedList().get(0));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sermon A", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txttitle));
        assertEquals("SmartBible", toolbar.getTitle().toString());
    }
}
