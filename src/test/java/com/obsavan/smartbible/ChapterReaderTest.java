/*
 * Tests ChapterActivity opened through BibleData.openReader. It checks the chapter shown and the
 * scroll to the requested verse, moves across book ends and the history they record, and version
 * changes by dialog and by swipe. It also checks font changes, night mode and the toolbar actions.
 * Helpers reach rows through the list's view holders and drive the bottom navigation and its More
 * options dialog. The tests check the outcome both in the views and in AppPreferences.
 */
package com.obsavan.smartbible;

import static com.obsavan.smartbible.BibleData.openReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.others.TypefaceCache;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.HistoryDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chapter reader, opened with its Intent extras. */
@RunWith(RobolectricTestRunner.class)
public class ChapterReaderTest {

    /**
     * Expected first verses of Genesis 1 in KJV and NIV, used to tell which version a row shows.
     */
    private static final String KJV_GEN_1_1 = "In the beginning God created the heaven and the earth.";
    private static final String NIV_GEN_1_1 = "In the beginning, God created the heavens and the earth.";

    @Before
    public void install() {
        BibleData.install();
    }

    private static View row(ChapterActivity reader, int position) {
        RecyclerView list = reader.findViewById(R.id.list);
        list.scrollToPosition(position);
        BibleData.idle();
        // Scrolls and idles so the holder for the position exists; it returns null for rows not
        // laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView verseText(ChapterActivity reader, int position) {
        return row(reader, position).findViewById(R.id.verse_text);
    }

    private static Toolbar toolbar(ChapterActivity reader) {
        return reader.findViewById(R.id.tlb_chapter);
    }

    private static void bottomNav(ChapterActivity reader, int id) {
        reader.findViewById(R.id.btmnav).findViewById(id).performClick();
        BibleData.idle();
    }

    /**
     * Opens More options from the bottom navigation and picks a list item by index. It then
     * returns whatever dialog that item opened, after idling so the dialog is showing.
     */
    private static AlertDialog moreOptions(ChapterActivity reader, int item) {
        bottomNav(reader, R.id.more_options);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        BibleData.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void readsTheChapterAtTheVerseAsked() {
        ChapterActivity reader = openReader(1, 1, 5);
        assertEquals("Genesis", toolbar(reader).getTitle());
        assertEquals("Chapter 1 [KJV]", toolbar(reader).getSubtitle());
        RecyclerView list = reader.findViewById(R.id.list);
        assertEquals(31, list.getAdapter().getItemCount());
        // Verse 5 is adapter position 4, so the reader scrolls with that position as the first one
        // visible.
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("5", ((TextView) row(reader, 4).findViewById(R.id.vnum)).getText().toString());
        assertTrue(verseText(reader, 4).getText().toString().startsWith("And God called the light Day"));
        String last = verseText(reader, 30).getText().toString();
        assertTrue(last.startsWith("And God saw every thing that he had made"));
        // The footnotes are appended to the text of the chapter's last verse, position 30 of 31.
        assertTrue(last.contains("Foot Notes [KJV]") && last.contains("firmament: Heb. expansion"));
    }

    @Test
    public void nextAndPreviousCrossBookEndsAndRecordHistory() {
        ChapterActivity first = openReader(1, 1, 0);
        bottomNav(first, R.id.nav_prev);
        // Going back from Genesis 1 stays put and shows a toast instead of opening a chapter.
        assertEquals("Beginning", ShadowToast.getTextOfLatestToast());

        ChapterActivity reader = openReader(63, 1, 0);
        // Going forward from book 63's only chapter crosses into the first chapter of the next
        // book.
        bottomNav(reader, R.id.nav_next);
        assertEquals("3 John", toolbar(reader).getTitle());
        assertEquals("Chapter 1 [KJV]", toolbar(reader).getSubtitle());
        assertTrue(verseText(reader, 0).getText().toString().startsWith("The elder unto the wellbeloved Gaius"));
        bottomNav(reader, R.id.nav_prev);
        assertEquals("2 John", toolbar(reader).getTitle());
        assertEquals("Chapter 1 [KJV]", toolbar(reader).getSubtitle());
        try (Cursor history = new HistoryDbHelper(reader).getReadableDatabase().rawQuery("SELECT verseid FROM historyTable", null)) {
            // The history table holds two rows after these opens and moves.
            assertEquals(2, history.getCount());
        }

        ChapterActivity last = openReader(66, 22, 0);
        bottomNav(last, R.id.nav_next);
        assertEquals("This is the Last Book", ShadowToast.getTextOfLatestToast());
        // Going forward from the last chapter of book 66 shows a toast and leaves the subtitle
        // unchanged.
        assertEquals("Chapter 22 [KJV]", toolbar(last).getSubtitle());
    }

    @Test
    public void changesTheBibleVersion() {
        ChapterActivity reader = openReader(1, 1, 0);
        AlertDialog dialog = moreOptions(reader, 0);
        RecyclerView versions = dialog.findViewById(R.id.mylist);
        // Item 0 of More options is the version list. It shows four rows, and the last one opens
        // VersionManager instead of selecting a version.
        assertEquals(4, versions.getAdapter().getItemCount());
        View kjv = versions.findViewHolderForAdapterPosition(0).itemView;
        // actionb is visible on the row of the current version, KJV.
        assertEquals(View.VISIBLE, kjv.findViewById(R.id.actionb).getVisibility());
        versions.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The choice is applied only on the positive button, which saves NIV and reloads the
        // chapter in it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BibleData.idle();
        assertEquals("NIV", new AppPreferences(reader).getCurrentVersion());
        assertEquals("Chapter 1 [NIV]", toolbar(reader).getSubtitle());
        assertEquals(NIV_GEN_1_1, verseText(reader, 0).getText().toString());

        RecyclerView again = moreOptions(reader, 0).findViewById(R.id.mylist);
        again.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(VersionManager.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeShowsAVerseInTheNextVersionAndBack() {
        ChapterActivity reader = openReader(1, 1, 0);
        // Swiping left shows that verse in the next installed version, NIV, and shows the
        // versionsic marker. Swiping right brings the row back to KJV and hides the marker.
        BibleData.swipe(reader.findViewById(R.id.list), row(reader, 0), -1);
        assertEquals(NIV_GEN_1_1, verseText(reader, 0).getText().toString());
        assertEquals(View.VISIBLE, row(reader, 0).findViewById(R.id.versionsic).getVisibility());
        BibleData.swipe(reader.findViewById(R.id.list), row(reader, 0), 1);
        assertEquals(KJV_GEN_1_1, verseText(reader, 0).getText().toString());
        assertEquals(View.GONE, row(reader, 0).findViewById(R.id.versionsic).getVisibility());
    }

    @Test
    public void fontDialogPreviewsRestoresAndSaves() {
        ChapterActivity reader = openReader(1, 1, 0);
        shadowOf(reader).clickMenuItem(R.id.change_font_menu_item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.change_font_seekbar)).setProgress(10);
        // The seekbar previews at once, and a progress of 10 shows as size 22. The negative button
        // restores the size from before, 14.
        assertEquals(22f, verseText(reader, 0).getTextSize(), 0.01);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(14f, verseText(reader, 0).getTextSize(), 0.01);

        shadowOf(reader).clickMenuItem(R.id.change_font_menu_item);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.change_font_seekbar)).setProgress(10);
        dialog.findViewById(R.id.rdgaramond).performClick();
        // The positive button saves both the size and the font. The rdgaramond choice is stored as
        // slabreg.ttf, and the text uses the cached Typeface instance for that file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BibleData.idle();
        AppPreferences preferences = new AppPreferences(reader);
        assertEquals(22, preferences.getVerseFontSize());
        assertEquals("slabreg.ttf", preferences.getVerseFont());
        assertSame(TypefaceCache.getTypeface(reader, "slabreg.ttf"), verseText(reader, 0).getTypeface());

        ChapterActivity next = openReader(1, 2, 0);
        // A newly opened reader reads the saved size and font from AppPreferences.
        assertEquals(22f, verseText(next, 0).getTextSize(), 0.01);
        assertSame(TypefaceCache.getTypeface(next, "slabreg.ttf"), verseText(next, 0).getTypeface());
        shadowOf(next).clickMenuItem(R.id.change_font_menu_item);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rddefault).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default choice falls back to Typeface.DEFAULT.
        assertSame(Typeface.DEFAULT, verseText(next, 0).getTypeface());
    }

    @Test
    public void nightModeOnAndOff() {
        ChapterActivity reader = openReader(1, 1, 0);
        // More options item 2 turns night mode on, and the verse text turns white. The nightmode
        // menu item turns it off again, and the text returns to black.
        moreOptions(reader, 2);
        assertTrue(new AppPreferences(reader).isNightMode());
        assertEquals(0xFFFFFFFF, verseText(reader, 0).getCurrentTextColor());
        shadowOf(reader).clickMenuItem(R.id.nightmode);
        BibleData.idle();
        assertFalse(new AppPreferences(reader).isNightMode());
        assertEquals(0xFF000000, verseText(reader, 0).getCurrentTextColor());
    }

    @Test
    public void toolbarOpensSearchAndUpgrades() {
        ChapterActivity reader = openReader(1, 1, 0);
        shadowOf(reader).clickMenuItem(R.id.action_search_verse);
        assertEquals("com.obsavan.smartbible.activities.SearchResultsActivity", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        shadowOf(reader).clickMenuItem(R.id.chap_upgrade);
        // The upgrade item starts AdManagement.
        assertEquals(AdManagement.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
