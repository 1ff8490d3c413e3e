/*
 * Tests the Books tab of Welcome. It checks the 66 book rows with their testament headers and end
 * card, and how tapping a book opens chapters, in three ways that depend on the chapter count. A
 * book with one chapter opens the reader directly, a small book expands an inline chapter grid,
 * and a large book opens a bottom-sheet dialog. Each check of what opened reads the next Intent
 * that Welcome started.
 */
package com.obsavan.smartbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.adapters.BookAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Books tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays out the row. Without that,
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(position);
        BibleData.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.bookbg).performClick();
        // The click only marks the row. Calling row() again idles the looper so the re-bind that
        // applies the expansion runs.
        row(list, position); // the expansion runs in the next bind
    }

    private static void assertOpens(Welcome welcome, int book, int chapter) {
        Intent opened = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), opened.getComponent().getClassName());
        // Missing extras read as 0, so a wrong Intent fails here instead of passing by default.
        assertEquals(book, opened.getIntExtra("ChapterActivity.book_id", 0));
        assertEquals(chapter, opened.getIntExtra("ChapterActivity.chapter", 0));
    }

    @Test
    public void booksTabOpensChapters() {
        BibleData.install();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(1);
        BibleData.idle();
        RecyclerView books = welcome.findViewById(R.id.booklist);
        assertEquals(66, books.getAdapter().getItemCount());
        assertEquals("Genesis", ((TextView) row(books, 0).findViewById(R.id.book_name)).getText().toString());
        assertEquals("Old Testament", ((TextView) row(books, 0).findViewById(R.id.testament_name)).getText().toString());
        assertEquals("New Testament", ((TextView) row(books, 39).findViewById(R.id.testament_name)).getText().toString());
        assertEquals(View.VISIBLE, row(books, 65).findViewById(R.id.endl).getVisibility());
        // the end card's row, recycled for a testament header, shows no end card
        BookAdapter adapter = (BookAdapter) books.getAdapter();
        // Binds one holder first as the last book and then as the first New Testament book. This
        // checks that the second bind hides the end card left by the first.
        BookAdapter.BookViewHolder recycled = adapter.createViewHolder(books, 0);
        adapter.bindViewHolder(recycled, 65);
        adapter.bindViewHolder(recycled, 39);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.endl).getVisibility());

        // Adapter positions are 0-based and book ids are 1-based, so position 30 opens book 31 at
        // its only chapter.
        tap(books, 30); // Obadiah, one chapter
        assertOpens(welcome, 31, 1);
        // Tapping the same book twice must open it again, not toggle it closed.
        tap(books, 30); // back from the reader, the same book opens again
        assertOpens(welcome, 31, 1);

        tap(books, 7); // Ruth, 4 chapters: inline grid
        assertEquals(View.VISIBLE, row(books, 7).findViewById(R.id.chapsbg).getVisibility());
        RecyclerView grid = row(books, 7).findViewById(R.id.chaprecycler);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Grid position 2 is chapter 3, so the reader opens book 8, chapter 3.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpens(welcome, 8, 3);

        tap(books, 18); // Psalms, 150 chapters: bottom sheet
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView chapters = sheet.findViewById(R.id.chaprcldlg);
        assertEquals(150, chapters.getAdapter().getItemCount());
        // Sheet position 22 is chapter 23 of book 19; picking it also dismisses the sheet.
        chapters.findViewHolderForAdapterPosition(22).itemView.performClick();
        assertOpens(welcome, 19, 23);
        assertFalse(sheet.isShowing());
        tap(books, 18); // the same book again: its sheet opens again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
