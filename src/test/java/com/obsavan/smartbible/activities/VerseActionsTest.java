/*
 * Covers each action in the reader's selection mode: the selection count, copy, sharing as text or
 * image, favourites, bookmarks, highlights and adding to notes. Every test starts from freshly
 * installed data with the reader opened by BibleData.openReader. Verses are selected by adapter
 * position, with a long press and then taps. The helpers idle after each click so that selection
 * state, dialogs and toasts are ready. After an action completes, the bottom navigation must
 * return to its normal menu. Positions are zero-based while verse ids start at 1, so position 2 is
 * verse 3.
 */
package com.obsavan.smartbible.activities;

import static com.obsavan.smartbible.BibleData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.BibleData;
import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.model.VerseHighlight;
import com.obsavan.smartbible.others.ShareImage;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The selection-mode actions of the reader, each started by selecting verses in Genesis 1. */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    private Application app;
    private ChapterActivity activity;
    private RecyclerView list;

    @Before
    public void openGenesis1() {
        app = RuntimeEnvironment.getApplication();
        BibleData.install();
        activity = BibleData.openReader(1, 1, 1);
        list = activity.findViewById(R.id.list);
    }

    private View row(int position) {
        // Idles first so that any pending rebind is applied before the row is read.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A long press starts selection mode with that row, and later taps add or remove rows.
     */
    private void longPress(int position) {
        row(position).findViewById(R.id.card).performLongClick();
        idle();
    }

    private void tap(int position) {
        row(position).findViewById(R.id.card).performClick();
        idle();
    }

    private BottomNavigationView nav() {
        return activity.findViewById(R.id.btmnav);
    }

    /**
     * Items are clicked through their views in btmnav, so the item must be in the menu currently
     * shown.
     */
    private void clickNav(int id) {
        nav().findViewById(id).performClick();
        idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Matches the whole label, including its numbering prefix, and fails the test if no entry has
     * it.
     */
    private void pick(String label) {
        ListView items = dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(label)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private void save() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * copy is only in the selection menu and nav_next only in the normal one, so together they
     * show that selection mode has ended.
     */
    private void assertNormalToolbar() {
        assertNull(nav().getMenu().findItem(R.id.copy));
        assertNotNull(nav().getMenu().findItem(R.id.nav_next));
    }

    @Test
    public void selectVerses_showsCountAndSelectMenu_backClears() {
        longPress(0);
        Toolbar toolbar = activity.findViewById(R.id.tlb_chapter);
        // With one verse selected the subtitle is Chapter 1; with two it becomes the book and
        // chapter.
        assertEquals("1 Verses", toolbar.getTitle().toString());
        assertEquals("Chapter 1", toolbar.getSubtitle().toString());
        tap(2);
        assertEquals("2 Verses", toolbar.getTitle().toString());
        assertEquals("Genesis 1", toolbar.getSubtitle().toString());
        assertNotNull(nav().getMenu().findItem(R.id.favverse));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.selected).getVisibility());

        // Tapping a row that is already selected removes it, taking the count from 2 back to 1.
        tap(0);
        assertEquals("1 Verses", toolbar.getTitle().toString());

        // With a selection active, back clears it instead of finishing the reader.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, row(2).findViewById(R.id.selected).getVisibility());
        assertNormalToolbar();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void copy_putsBookChapterAndVersesOnClipboard() {
        longPress(0);
        tap(1);
        clickNav(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a heading with book, chapter and version, then each verse as [vs: n]
        // followed by two spaces. Verses are separated by blank lines, with nothing after the last
        // one.
        assertEquals("Genesis 1 [KJV]\n\n[vs: 1]  In the beginning God created the heaven and the earth.\n\n"
                        + "[vs: 2]  And the earth was without form, and void; and darkness was upon the face of the deep. "
                        + "And the Spirit of God moved upon the face of the waters.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Successfully:", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsText_whatsAppChoiceSendsMarkdownToWhatsApp() {
        longPress(0);
        clickNav(R.id.action_share_verse);
        pick("1. WhatsApp");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        // The WhatsApp form bolds with asterisks and writes [vs:1] with no space. Unlike copy, it
        // ends with a blank line.
        assertEquals("*Genesis 1 [KJV]*\n\n*[vs:1]* In the beginning God created the heaven and the earth.\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAsImage_editorChangesAndSharesPicture() {
        longPress(0);
        clickNav(R.id.action_share_verse);
        pick("3. Share As Image");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), started.getComponent().getClassName());
        // ShareImage is built from the intent the reader started, so it receives the selected
        // verse text.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, started).setup().get();
        jp.wasabeef.richeditor.RichEditor editor = share.findViewById(R.id.txtsharevs);
        assertTrue(editor.getHtml().contains("[vs: 1]  In the beginning God created"));

        SeekBar size = share.findViewById(R.id.descreteseek);
        // No real drag happens, so the test calls onStopTrackingTouch itself and then expects
        // font-size:30px in the HTML.
        size.setProgress(30);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        share.findViewById(R.id.fonta).performClick();
        share.findViewById(R.id.cl2).performClick();
        share.findViewById(R.id.htcl1).performClick();
        share.findViewById(R.id.action_bold).performClick();
        share.findViewById(R.id.action_italic).performClick();
        share.findViewById(R.id.action_underline).performClick();
        String html = editor.getHtml();
        for (String css : new String[]{"fonts/coves.otf", "font-size:30px;", "color:#e65100;", "font-weight: bold;",
                "font-style: italic;", "text-decoration: underline;"}) {
            assertTrue(css + " in " + html, html.contains(css));
        }
        assertEquals(app.getResources().getColor(R.color.color2),
                ((ColorDrawable) share.findViewById(R.id.jk).getBackground()).getColor());

        // Activities started earlier are cleared, so the reads below see only what the share
        // button starts.
        shadowOf(share).clearNextStartedActivities();
        share.findViewById(R.id.share_btn_).performClick();
        // Request code 100 links the request to onRequestPermissionsResult. After a denial, the
        // only started activity is the permission request itself, so nothing is shared.
        assertEquals(100, shadowOf(share).getLastRequestedPermission().requestCode);
        share.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot share Image: Please Allow permission", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(share).getNextStartedActivity().getAction());
        assertNull(shadowOf(share).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The resolver is primed so that the image insert resolves to the registered URI, and the
        // stream for that URI collects the bytes written.
        shadowOf(share.getContentResolver()).setNextDatabaseIdForInserts(0);
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(share.getContentResolver()).registerOutputStream(stored, picture);
        share.findViewById(R.id.share_btn_).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] bytes = picture.toByteArray();
        assertTrue(bytes.length > 8);
        // Bytes 1 to 3 of a PNG file spell PNG, so this checks the picture was written as PNG and
        // not just that some bytes were written.
        assertEquals("PNG", new String(Arrays.copyOfRange(bytes, 1, 4)));
    }

    @Test
    public void favourite_togglesSelectedVersesAndMarksRows() {
        longPress(0);
        tap(2);
        // Favouriting positions 0 and 2 stores verse ids 1 and 3, marks those rows and ends
        // selection mode.
        clickNav(R.id.favverse);
        BibleDbHelper db = new BibleDbHelper(app);
        assertEquals(Arrays.asList(1, 3), db.getFavoriteVerseIds());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.favrt).getVisibility());
        assertNormalToolbar();

        // Favouriting again toggles: verse 1, the only one selected, is removed and verse 3 stays.
        longPress(0);
        clickNav(R.id.favverse);
        assertEquals(Arrays.asList(3), db.getFavoriteVerseIds());
        assertEquals(View.GONE, row(0).findViewById(R.id.favrt).getVisibility());
    }

    @Test
    public void bookmark_saveModifyAndClear() {
        longPress(1);
        clickNav(R.id.more_select);
        // The comment and colour picked in this dialog are stored against verse id 2, the verse at
        // position 1.
        pick(">> Bookmark Verse");
        ((TextView) dialog().findViewById(R.id.txtcomment)).setText("Earth without form");
        dialog().findViewById(R.id.bkcl2).performClick();
        save();
        BibleDbHelper db = new BibleDbHelper(app);
        Bookmark bookmark = db.getBookmark(2);
        assertEquals("Earth without form", bookmark.getComment());
        assertEquals("#FF006064", bookmark.getBkcolor());
        TextView comment = row(1).findViewById(R.id.txtbkmkcoment);
        assertEquals("Earth without form", comment.getText().toString());
        assertEquals(0xFF006064, comment.getCurrentTextColor());
        assertNormalToolbar();

        // Reopening the dialog pre-fills the saved comment. The new text and colour replace the
        // stored ones, and getBookmark(2) still returns a single bookmark.
        longPress(1);
        clickNav(R.id.more_select);
        pick(">> Bookmark Verse");
        TextView edit = dialog().findViewById(R.id.txtcomment);
        assertEquals("Earth without form", edit.getText().toString());
        edit.setText("Formless earth");
        dialog().findViewById(R.id.bkcl5).performClick();
        save();
        assertEquals("Formless earth", db.getBookmark(2).getComment());
        assertEquals("#FFE00B59", db.getBookmark(2).getBkcolor());
        assertNormalToolbar();

        longPress(1);
        clickNav(R.id.more_select);
        pick(">> Bookmark Verse");
        // Clear followed by save leaves the bookmark's colour null and hides the row's comment.
        dialog().findViewById(R.id.btnclear).performClick();
        save();
        assertNull(db.getBookmark(2).getBkcolor());
        assertEquals(View.GONE, row(1).findViewById(R.id.txtbkmkcoment).getVisibility());
    }

    @Test
    public void highlight_partOfVerseThenClear() {
        longPress(2);
        clickNav(R.id.more_select);
        pick(">> HighLight Verse");
        TextView text = dialog().findViewById(R.id.httext);
        // Selection 4 to 7 in the dialog text is stored as start and stop, and the row's
        // BackgroundColorSpan covers the same range, which the test expects to read God.
        Selection.setSelection((Spannable) text.getText(), 4, 7);
        dialog().findViewById(R.id.htcl1).performClick();
        save();
        BibleDbHelper db = new BibleDbHelper(app);
        VerseHighlight highlight = db.getVerseHighlight(3, "KJV");
        assertEquals("#cd6155", highlight.getColor());
        assertEquals(4, highlight.getStartPosition());
        assertEquals(7, highlight.getStopPosition());
        Spanned shown = (Spanned) ((TextView) row(2).findViewById(R.id.verse_text)).getText();
        BackgroundColorSpan span = shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0];
        assertEquals("God", shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString());
        assertNormalToolbar();

        // An NIV highlight for the same verse is added directly. Recolouring the KJV highlight
        // must then leave the NIV colour alone.
        VerseHighlight niv = new VerseHighlight();
        niv.setVid(3);
        niv.setBibleVersion("NIV");
        niv.setColor("#5dade2");
        niv.setStopPosition(3);
        db.addVerseHighlight(niv);
        longPress(2);
        clickNav(R.id.more_select);
        pick(">> HighLight Verse");
        dialog().findViewById(R.id.htcl2).performClick();
        save();
        assertEquals("#16a085", db.getVerseHighlight(3, "KJV").getColor());
        assertEquals("#5dade2", db.getVerseHighlight(3, "NIV").getColor());

        longPress(2);
        clickNav(R.id.more_select);
        pick(">> HighLight Verse");
        // Clear followed by save stores a null KJV colour, and the row then has no background
        // span.
        dialog().findViewById(R.id.htclear).performClick();
        save();
        assertNull(db.getVerseHighlight(3, "KJV").getColor());
        shown = (Spanned) ((TextView) row(2).findViewById(R.id.verse_text)).getText();
        assertEquals(0, shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length);
    }

    @Test
    public void addToNote_newNoteOrAppendToExisting() {
        Note note = new Note();
        note.setNoteTitle("Sermon");
        note.setNoteBody("Creation");
        // DateCreated is the value getNote looks the note up by below.
        note.setDateCreated("1700000000000");
        new NotesDatabaseHelper(app).insertNote(note);

        longPress(0);
        clickNav(R.id.add_to_note);
        RecyclerView notes = dialog().findViewById(R.id.mylist);
        // measure(0, 0) is UNSPECIFIED in both directions, and layout then gives a fixed 480 by
        // 800 area so that the dialog's rows are created.
        notes.measure(0, 0);
        notes.layout(0, 0, 480, 800);
        // A New Note entry comes first, followed by one row per stored note, so one note gives 2.
        assertEquals(2, notes.getAdapter().getItemCount());
        View newNote = notes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New Note", ((TextView) newNote.findViewById(R.id.custom_list_title)).getText().toString());
        // New Note starts NewSmartNote with an empty DateCreated and the selected verse in Body.
        newNote.findViewById(R.id.customlist).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSmartNote.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("DateCreated"));
        assertTrue(started.getStringExtra("Body").contains("In the beginning God created"));

        View existing = notes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sermon", ((TextView) existing.findViewById(R.id.custom_list_title)).getText().toString());
        // Choosing an existing note appends the verse to its stored body, keeping the old text
        // first. Save then closes the dialog and ends selection mode.
        existing.findViewById(R.id.customlist).performClick();
        String body = new NotesDatabaseHelper(app).getNote("1700000000000").getNoteBody();
        assertTrue(body, body.startsWith("Creation") && body.contains("In the beginning God created"));
        save();
        assertNormalToolbar();
    }
}
