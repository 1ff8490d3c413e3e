/*
 * Tests the Bookmarks, Favorites and History screens. It seeds rows through the app's own
 * BibleDbHelper, FavoritesManager and HistoryDbHelper and then builds each activity. The tests
 * check that each row shows its verse reference, text and extra detail, and that tapping a row
 * opens ChapterActivity at the matching book, chapter and verse. They also check that a swiped
 * bookmark can be undone before its delete runs.
 */
package com.obsavan.smartbible;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.activities.FavoritesActivity;
import com.obsavan.smartbible.activities.HistoryActivity;
import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.model.Highlight;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.HistoryDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bookmarks, Favorites and History screens. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BibleData.install();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so the adapter's rows are laid out. The child index matches the position
        // only while the list shows from its top.
        BibleData.idle();
        return list.getChildAt(position);
    }

    private static void assertOpensReaderAt(Intent intent, int book, int chapter, int verse) {
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("ChapterActivity.book_id", 0));
        assertEquals(chapter, intent.getIntExtra("ChapterActivity.chapter", 0));
        assertEquals(verse, intent.getIntExtra("ChapterActivity.verse", 0));
    }

    private void addBookmark(int vid, String comment) {
        Bookmark bookmark = new Bookmark();
        // The id is a verse id counted through the Bible, so 3 is Genesis 1:3. The colour string
        // sets the comment's text colour, 0xFFE00B59.
        bookmark.setBkmkid(vid);
        bookmark.setComment(comment);
        bookmark.setBkcolor("#FFE00B59");
        new BibleDbHelper(context).addBookmark(bookmark);
    }

    @Test
    public void bookmarksShowVerseCommentAndOpenTheReader() {
        addBookmark(3, "Light first");
        Bookmarks activity = Robolectric.buildActivity(Bookmarks.class).setup().get();
        View row = row(activity.findViewById(R.id.rclbookmarks), 0);
        assertEquals("Genesis 1:3", text(row, R.id.bookmark_book));
        assertEquals("And God said, Let there be light: and there was light.", text(row, R.id.bookmark_verse));
        assertEquals("Light first", text(row, R.id.bookmark_comment));
        assertEquals(0xFFE00B59, ((TextView) row.findViewById(R.id.bookmark_comment)).getCurrentTextColor());

        // Tapping the card opens the reader at book 1, chapter 1, verse 3.
        row.findViewById(R.id.card).performClick();
        assertOpensReaderAt(shadowOf(activity).getNextStartedActivity(), 1, 1, 3);
    }

    @Test
    public void aSwipedBookmarkCanBeUndoneElseItIsDeleted() {
        addBookmark(1, "Beginning");
        RecyclerView list = Robolectric.buildActivity(Bookmarks.class).setup().get().findViewById(R.id.rclbookmarks);

        BibleData.swipe(list, row(list, 0), -1);
        // A left swipe shows the undo layer in place of the card.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.swipeLayout).getVisibility());
        row(list, 0).findViewById(R.id.undo).performClick();
        // Four seconds pass after undo, so any pending delete would already have run. The bookmark
        // is still stored and its card shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.card).getVisibility());
        assertEquals(1, new BibleDbHelper(context).getBookmarks().size());

        BibleData.swipe(list, row(list, 0), -1);
        // Without undo, four seconds later the bookmark is gone from both the database and the
        // adapter.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(new BibleDbHelper(context).getBookmarks().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void favoritesShowTheVerseAndOpenTheReader() {
        new FavoritesManager(context).addFavorite(1);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        View row = row(activity.findViewById(R.id.rclbookmarks), 0);
        assertEquals("Genesis 1:1", text(row, R.id.bookmark_book));
        assertEquals("In the beginning God created the heaven and the earth.", text(row, R.id.bookmark_verse));
        // no_bookmarks, the empty-list view, is hidden once a favorite exists.
        assertEquals(View.GONE, activity.findViewById(R.id.no_bookmarks).getVisibility());

        row.findViewById(R.id.card).performClick();
        assertOpensReaderAt(shadowOf(activity).getNextStartedActivity(), 1, 1, 1);
    }

    @Test
    public void historyListsChaptersNewestFirstWithTheirDates() {
        long now = System.currentTimeMillis();
        HistoryDbHelper history = new HistoryDbHelper(context);
        // Verse id 1 falls in Genesis 1 and verse id 32 in Genesis 2, since Genesis 1 has 31
        // verses. The times are 3 hours and 5 minutes before now.
        history.addHistory(new Highlight("a", 1, String.valueOf(now - 3 * 3600_000L)));
        history.addHistory(new Highlight("b", 32, String.valueOf(now - 5 * 60_000L)));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_h);
        // The row added most recently in time shows first, with its age in words, such as "5
        // minutes ago".
        View newest = row(list, 0);
        assertEquals("Genesis", text(newest, R.id.book_name_history));
        assertEquals("Chapter 2", text(newest, R.id.chapter_history));
        assertEquals("5 minutes ago", text(newest, R.id.date_history));
        assertEquals("Chapter 1", text(row(list, 1), R.id.chapter_history));
        assertEquals("3 hours ago", text(row(list, 1), R.id.date_history));

        newest.findViewById(R.id.reg_layout_).performClick();
        // Tapping it opens the reader at the first verse of that chapter, Genesis 2:1.
        assertOpensReaderAt(shadowOf(activity).getNextStartedActivity(), 1, 2, 1);
    }
}
