/*
 * Covers the verse search screen, reached the way a user gets there: setUp opens the reader, picks
 * the search menu item and builds SearchResultsActivity from the intent that was started. The
 * search helper presses a mode button, optionally a scope button, types the words and presses
 * rlsearch. Passing 0 as the scope keeps whatever scope was chosen before, so tests rely on the
 * order of their earlier calls. Rows are read only after the results list is forced through
 * measure and layout, and each row is flattened into "book|verse" so tests can check prefixes.
 */
package com.obsavan.smartbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.activities.SearchResultsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search jobs: search, choose books, open a result, select and copy/share, show/hide the controls. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Context context;
    private SearchResultsActivity search;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BibleData.install();
        ChapterActivity reader = BibleData.openReader(1, 1, 1);
        shadowOf(reader).clickMenuItem(R.id.action_search_verse);
        Intent opened = shadowOf(reader).getNextStartedActivity();
        search = Robolectric.buildActivity(SearchResultsActivity.class, opened).setup().get();
    }

    private void click(int id) {
        search.findViewById(id).performClick();
        BibleData.idle();
    }

    /**
     * A scope of 0 skips the scope click and leaves the current scope in force.
     */
    private void search(int mode, int scope, String text) {
        click(mode);
        if (scope != 0) click(scope);
        ((TextView) search.findViewById(R.id.txtword)).setText(text);
        click(R.id.rlsearch);
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 20000 pixels so the RecyclerView attaches
     * its rows; the tall height leaves room for every row in these small result sets, and
     * getChildCount counts only attached rows.
     */
    private RecyclerView list() {
        RecyclerView list = search.findViewById(R.id.rclresult);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** "<book label>|<verse text>" of each shown row. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.result_book) + "|" + text(row, R.id.result_verse_text));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Toolbar toolbar() {
        return search.findViewById(R.id.resultbar);
    }

    @Test
    public void searchShowsMarkedHitsOfTheChosenVersionAndMode() {
        Spinner versions = search.findViewById(R.id.srcspinner);
        // Three versions are offered, and KJV is selected at the start.
        assertEquals(3, versions.getCount());
        assertEquals("KJV", versions.getSelectedItem());

        // A two-letter query is refused: the field shows an error and no search runs.
        search(R.id.srcallwords, R.id.srcallbooks, "so");
        assertEquals("Too Short", ((TextView) search.findViewById(R.id.txtword)).getError().toString());

        // All-words mode matches both words in any order: "again born" finds John 3:3 and 3:7, and
        // the subtitle gives the count.
        search(R.id.srcallwords, R.id.srcallbooks, "again born");
        assertEquals("again born", toolbar().getTitle().toString());
        assertEquals("2 verses found", toolbar().getSubtitle().toString());
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("John 3:3|Jesus answered"));
        assertTrue(rows.get(1), rows.get(1).startsWith("John 3:7|Marvel not"));
        // Each matched word is marked with its own ForegroundColorSpan, so the spans in John 3:7
        // cover exactly "again" and "born".
        Spanned marked = (Spanned) ((TextView) list().getChildAt(1).findViewById(R.id.result_verse_text)).getText();
        List<String> words = new ArrayList<>();
        for (ForegroundColorSpan span : marked.getSpans(0, marked.length(), ForegroundColorSpan.class)) {
            words.add(marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());
        }
        assertEquals(2, words.size());
        assertTrue(words.toString(), words.contains("again") && words.contains("born"));

        // Exact-phrase mode needs the words in the typed order, and the verses read "born again",
        // so nothing is found and the title suggests the advanced search.
        search(R.id.srcexactphrase, 0, "again born");
        assertEquals("Try Advanced Search", toolbar().getTitle().toString());
        assertEquals("No verses found.", toolbar().getSubtitle().toString());

        versions.setSelection(1); // KJV has "charity" where NIV has "love"
        search(R.id.srcallwords, 0, "love kind");
        assertEquals("1 verses found", toolbar().getSubtitle().toString());
        assertTrue(rows().get(0), rows().get(0).startsWith("1 Corinthians 13:4|Love is patient"));
    }

    @Test
    public void anyWordSearchKeepsEveryWordInTheScope() {
        // "light" is in Genesis 1 and the New Testament, "shepherd" only in Psalm 23
        search(R.id.srcanyword, R.id.srcnewtestament, "light shepherd");
        // The New Testament scope removes the Genesis and Psalms hits even though each word occurs
        // there; the first remaining hit is John 3:19.
        List<String> rows = rows();
        assertTrue(rows.get(0), rows.get(0).startsWith("John 3:19|"));
        for (String row : rows) {
            assertTrue(row, !row.startsWith("Genesis") && !row.startsWith("Psalms"));
        }
    }

    @Test
    public void chosenBooksLimitTheSearch() {
        click(R.id.srcallwords);
        click(R.id.rdselectbks);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView books = dialog.findViewById(R.id.search_selected_books_list);
        // Position 42 of the dialog list is checked to be John before it is clicked.
        assertEquals("John", books.getItemAtPosition(42).toString());
        // performItemClick needs a row view, so one is built with the adapter's getView.
        books.performItemClick(books.getAdapter().getView(42, null, books), 42, 42);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BibleData.idle();

        search(R.id.srcallwords, 0, "light");
        List<String> rows = rows();
        // With only John chosen, "light" finds three verses, starting at John 3:19.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("John 3:19|"));
    }

    @Test
    public void bookDialogClosedWithoutDoneStillSearches() {
        // Confirming with no book chosen and then cancelling a second dialog still leaves a search
        // that runs and reports that no verses were found.
        click(R.id.rdselectbks);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.rdselectbks);
        ShadowDialog.getLatestDialog().cancel();
        search(R.id.srcallwords, 0, "light");
        assertEquals("No verses found.", toolbar().getSubtitle().toString());
    }

    @Test
    public void resultOpensTheReaderAtItsVerse() {
        search(R.id.srcanyword, R.id.srcallbooks, "shepherd");
        // Tapping a result's card starts ChapterActivity with the book id, chapter, verse and
        // title of that hit in its extras.
        list().getChildAt(0).findViewById(R.id.card).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(19, started.getIntExtra("ChapterActivity.book_id", 0));
        assertEquals(23, started.getIntExtra("ChapterActivity.chapter", 0));
        assertEquals(1, started.getIntExtra("ChapterActivity.verse", 0));
        assertEquals("Psalms", started.getStringExtra("ChapterActivity.title"));
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, started).setup().get();
        assertEquals("Psalms", reader.getTitle().toString());
    }

    @Test
    public void eachSearchScreenKeepsItsOwnResults() {
        search(R.id.srcallwords, R.id.srcallbooks, "again born");
        SearchResultsActivity first = search;
        // A second screen built without an intent runs its own search, and the first screen's
        // adapter still holds its two hits, so the results are not shared between screens.
        search = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        search(R.id.srcallwords, 0, "light");
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.rclresult)).getAdapter().getItemCount());
    }

    @Test
    public void selectedResultsAreCopiedOrShared() {
        search(R.id.srcallwords, R.id.srcallbooks, "again born");
        // A long click starts selection mode: the title counts the selected verses and the bottom
        // bar appears.
        list().getChildAt(0).findViewById(R.id.card).performLongClick();
        View bottomNav = search.findViewById(R.id.result_btmnav);
        assertEquals("1 Verses", toolbar().getTitle().toString());
        assertEquals(View.VISIBLE, bottomNav.getVisibility());

        bottomNav.findViewById(R.id.favrt).performClick(); // select all
        assertEquals("2 Verses", toolbar().getTitle().toString());
        // The copied text joins each hit as its reference, a space and a newline, followed by its
        // text; copying also ends selection, which resets the title and hides the bar.
        bottomNav.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("John 3:3 \nJesus answered"));
        assertTrue(copied, copied.contains("\nJohn 3:7 \nMarvel not that I said unto thee, Ye must be born again."));
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("Search Results", toolbar().getTitle().toString());
        assertEquals(View.GONE, bottomNav.getVisibility());

        // A tap now starts a fresh selection holding only John 3:7, so the shared text contains
        // just that verse.
        list().getChildAt(1).findViewById(R.id.result_num).performClick(); // the badge selects too
        bottomNav.findViewById(R.id.action_share_verse).performClick();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("John 3:7 \nMarvel not that I said unto thee, Ye must be born again.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchWithoutHitsEndsTheSelection() {
        search(R.id.srcallwords, R.id.srcallbooks, "again born");
        list().getChildAt(0).findViewById(R.id.card).performLongClick();
        // A search that finds no verses also ends the selection and hides the bottom bar.
        search(R.id.srcallwords, 0, "no such words");
        assertEquals(View.GONE, search.findViewById(R.id.result_btmnav).getVisibility());
    }

    @Test
    public void toggleShowsAndHidesTheAdvancedControls() {
        View controls = search.findViewById(R.id.advcontrols);
        ImageView icon = search.findViewById(R.id.tglbtn);
        // The controls start out visible, so the first toggle hides them and switches the icon to
        // the down arrow; the second toggle reverses both.
        click(R.id.rltoggle);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(R.drawable.ic_action_down, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.rltoggle);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(R.drawable.ic_action_up, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
