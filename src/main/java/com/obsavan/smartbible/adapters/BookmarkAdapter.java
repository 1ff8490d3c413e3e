package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows one bookmark. A swipe first puts the row into an undo state. The bookmark is
 * deleted from the list and the database only if no undo comes within the delay.
 */
public class BookmarkAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Created with no Looper argument, so it posts to the thread that built the adapter; delayed
     * removals run there too.
     */
    private final Handler handler = new Handler();
    /**
     * Bookmark ids, not positions, whose rows are in the undo state. Ids stay valid while earlier
     * rows are removed and positions shift.
     */
    private final List<Integer> pendingUndo;
    /**
     * Keyed by bookmark id, so an undo can cancel exactly the removal it belongs to.
     */
    private final SparseArray<Runnable> pendingRunnables = new SparseArray<>();
    private List<Bookmark> bookmarks;

    public BookmarkAdapter(Context context, List<Bookmark> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.pendingUndo = new ArrayList<>();
    }

    /**
     * Read on every bind, so a changed "C_Version" shows on the next rebind; "NIV" is used when
     * none is stored.
     */
    private String getVersion() {
        return context.getSharedPreferences("State", Context.MODE_PRIVATE).getString("C_Version", "NIV");
    }

    /**
     * Undo click handler
     * {@link View.OnClickListener}
     *
     * @param bkmk bookmark
     * @param view view
     */
    private void onUndoClick(final Bookmark bkmk, final View view) {
        cancelRemoval(bkmk.getBkmkid());
    }

    /**
     * @param bookTitle book title
     * @param bookId     book id
     * @param chapter    chapter number
     * @param verse      verse number
     */
    private void openChapter(String bookTitle, int bookId, int chapter, int verse) {
        // The extra verse number is what separates this from a plain chapter open.
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("ChapterActivity.title", bookTitle);
        intent.putExtra("ChapterActivity.book_id", bookId);
        intent.putExtra("ChapterActivity.chapter", chapter);
        intent.putExtra("ChapterActivity.verse", verse);
        context.startActivity(intent);
    }

    private void onVerseClick(final String bookTitle, final Verse verse, final View view) {
        openChapter(bookTitle, verse.bookId, verse.chapter, verse.getNumber());
    }

    /**
     * Remove a Bookmark from the list and the database
     *
     * @param position position of the bookmark to remove
     */
    private void removeBookmark(int position) {
        // Takes a list position, not a bookmark id. Any exception, including an index of -1, ends
        // the call with nothing removed.
        try {
            int bkmkid = bookmarks.get(position).getBkmkid();
            // Goes through indexOf so remove(int) drops the element by index; calling remove with
            // the int id would treat it as an index.
            if (pendingUndo.contains(bkmkid))
                pendingUndo.remove(pendingUndo.indexOf(bkmkid));
            if (!bookmarks.contains(findBookmark(bkmkid)))
                return;
            // Removes the bookmark from memory before deleting it from the database; a database
            // failure is swallowed and the row stays removed.
            bookmarks.remove(bookmarks.indexOf(findBookmark(bkmkid)));
            BibleDbHelper bible = new BibleDbHelper(context);
            bible.removeBookmark(bkmkid);
            // Notifies by position, so later rows move up without a full rebind.
            notifyItemRemoved(position);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Get A bookmark by matching ID params
     *
     * @param id Bookmark ID
     * @return A bookmark with a similar id.
     */
    private Bookmark findBookmark(int id) {
        // Linear scan that returns the first match, or null when the id is absent; indexOf of that
        // null gives -1.
        for (Bookmark bk : bookmarks) {
            if (bk.getBkmkid() == id)
                return bk;
        }
        return null;
    }

    /**
     * @param bkmkid Bookmark id to remove
     *               {@link Handler#postDelayed(Runnable, long)}
     *               {@link #removeBookmark(int)}
     */
    private void onRemoveTimeout(final int bkmkid) {
        // Looks the position up again when the timer fires, because rows may have moved in the 3
        // seconds since the swipe. An id no longer in the list gives -1, which removeBookmark
        // absorbs.
        removeBookmark(bookmarks.indexOf(findBookmark(bkmkid)));
    }
    //End Section


    /**
     * Inflates a bookmark row
     *
     * @param parent   ViewGroup
     * @param viewType Type of the View Object
     * @return A viewholder Item
     * @see BookmarkViewHolder
     */
    public BookmarkViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
        return new BookmarkViewHolder(v);
    }

    /**
     * Add a Bookmark to a temporary queue
     *
     * @param position Bookmark position
     */
    public void scheduleRemoval(final int position) {
        // The id is read now because the runnable must not hold a position that can change before
        // it runs.
        final int bkmkid = bookmarks.get(position).getBkmkid();
        // A second swipe on a row already pending is ignored, so only one timer exists per
        // bookmark.
        if (!pendingUndo.contains(bkmkid)) {
            pendingUndo.add(bkmkid);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the bookmark
            Runnable pendingRemovalRunnable = () -> onRemoveTimeout(bkmkid);
            // 3000 ms is the undo window; after it the bookmark is deleted for good.
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRunnables.put(bkmkid, pendingRemovalRunnable);
        }
    }

    /**
     * Binds a bookmark to its row.
     * If the item is pending removal, the undo row is shown;
     * otherwise the user will see the bookmark
     *
     * @param holder   Bookmark
     * @param position Verse Position in the list
     * @see BookmarkAdapter#isPendingRemoval(int)
     * @see BookmarkAdapter#cancelRemoval(int)
     * @see BookmarkAdapter#removeBookmark(int)
     */
    public void bindHolder(final BookmarkViewHolder holder, final int position) {
        Bookmark item = bookmarks.get(position);
        // The bookmark id is used as the verse key. Two provider queries run on the binding thread
        // for each row.
        Verse verse = BibleQueries.getVerseByKey(context.getContentResolver(), item.getBkmkid(), getVersion());
        String book = BibleQueries.getBook(context.getContentResolver(), verse.bookId).name;
        final String title = book + " " + verse.chapter + ":" + verse.number;
        String verseText = verse.getLang1();

        holder.card.setOnClickListener(view -> onVerseClick(title, verse, view));

        // The badge number is position + 1 (row 0 shows "1"). Color.parseColor throws on a
        // malformed colour string, which fails the bind.
        TextDrawable drawable = TextDrawable.builder().round().build(String.valueOf(position + 1), Color.parseColor(item.getBkcolor()));
        holder.bkmkNumber.setImageDrawable(drawable);

        // Visibility is set in both branches because recycled holders keep whatever the previous
        // row left.
        if (pendingUndo.contains(item.getBkmkid())) {
            holder.card.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            holder.undo.setOnClickListener(view -> onUndoClick(item, view));
        } else {
            holder.card.setVisibility(View.VISIBLE);
            holder.swipeLayout.setVisibility(View.GONE);
            holder.book.setText(title);
            holder.verse.setText(verseText);
            holder.comment.setText(item.getComment());
            holder.comment.setTextColor(Color.parseColor(item.getBkcolor()));
        }

    }
    //End Section

    /**
     * Checks for PendingRemoval.
     *
     * @param position Position
     * @return True is Item Exists in Pending Undo List
     * @see List#contains(Object)
     */
    public boolean isPendingRemoval(int position) {
        int bkmkid = bookmarks.get(position).getBkmkid();
        return pendingUndo.contains(bkmkid);
    }

    /**
     * Restore a Bookmark From Undo State
     *
     * @param id Id of bookmark
     */
    private void cancelRemoval(final int id) {
        // Order matters: drop the stored runnable, cancel it, then leave the undo state and
        // redraw. A redraw before leaving the undo state would show the undo row again.
        try {
            Runnable pendingRemovalRunnable = pendingRunnables.get(id);
            pendingRunnables.remove(id);
            if (pendingRemovalRunnable != null)
                handler.removeCallbacks(pendingRemovalRunnable);
            // If the id is not pending, indexOf gives -1, remove throws, and the exception is
            // swallowed before any redraw.
            pendingUndo.remove(pendingUndo.indexOf(id));
            notifyItemChanged(bookmarks.indexOf(findBookmark(id)));
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }
    //End Section

    /**
     * Holder for the bookmark view
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView book, verse, comment;
        final LinearLayout swipeLayout;
        final ImageView bkmkNumber;
        final TextView undo;

        BookmarkViewHolder(final View v) {
            super(v);
            card = v.findViewById(R.id.card);
            book = v.findViewById(R.id.bookmark_book);
            verse = v.findViewById(R.id.bookmark_verse);
            comment = v.findViewById(R.id.bookmark_comment);
            swipeLayout = v.findViewById(R.id.swipeLayout);
            undo = v.findViewById(R.id.undo);
            bkmkNumber = v.findViewById(R.id.bkmknum);
        }

    }

    //End Section

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookmarkViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
