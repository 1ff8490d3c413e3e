package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists favourite verse ids. Rows use the bookmark row layout with the comment hidden. The undo
 * state follows the same id-keyed scheme as bookmarks.
 */
public class FavoritesAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<Integer> undoIds;
    private final Handler handler = new Handler();
    private final FavoritesManager favoritesStore;
    private List<Integer> favoriteIds;
    private SparseArray<Runnable> pendingRunnables = new SparseArray<>();

    /**
     * Initializes the Adapter
     *
     * @param context context
     * @see List
     */
    public FavoritesAdapter(Context context) {
        this.context = context;
        // Favourites are loaded once here; the adapter then reads the store's list object
        // directly.
        favoritesStore = new FavoritesManager(context);
        favoritesStore.loadFavorites();
        favoriteIds = favoritesStore.favorites;
        undoIds = new ArrayList<>();
    }

    private String getVersion() {
        return context.getSharedPreferences("State", Context.MODE_PRIVATE).getString("C_Version", "NIV");
    }

    /**
     * {@link android.view.View.OnClickListener}
     *
     * @param id verse id
     * @param v  the clicked view
     */
    private void onUndoClick(final int id, final View v) {
        // Restores the row for this verse id.
        cancelRemoval(id);
    }

    /**
     * Open a chapter with verse highlighted
     *
     * @param bookTitle book title
     * @param bookId    book id
     * @param chapter   chapter number
     * @param verse     verse number
     */
    private void openChapter(final String bookTitle, final int bookId, final int chapter, final int verse) {
        final Intent intent = new Intent(context, ChapterActivity.class);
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
     * Replaces the adapter's list reference, so callers must refresh every row afterwards.
     */
    private void reloadFavorites() {
        FavoritesManager manager = new FavoritesManager(context);
        this.favoriteIds = manager.favorites;
    }

    /**
     * Same order as in bookmarks: cancel the timer, leave the undo state, then redraw. A missing
     * id makes indexOf return -1, and the exception ends the call quietly.
     */
    private void cancelRemoval(int id) {
        try {
            Runnable pendingRemovalRunnable = pendingRunnables.get(id);
            pendingRunnables.remove(id);
            if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
            // Removes by index via indexOf; remove with an int would treat the id as a position.
            undoIds.remove(undoIds.indexOf(id));
            notifyItemChanged(favoriteIds.indexOf(id));
        } catch (Exception e) {
        }
    }

    /**
     * Create a new view to be added to the recycler view
     *
     * @param parent   parent view
     * @param viewType position of the view in the parent view
     * @return view holder object
     * @see FavoritesViewHolder
     */
    public FavoritesViewHolder createHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
        return new FavoritesViewHolder(v);
    }

    /**
     * position is a list index; remove(int) here drops by index, not by value.
     */
    public void removeAt(final int position) {
        int favoriteId = favoriteIds.get(position);
        favoriteIds.remove(position);
        favoritesStore.removeFavorite(favoriteId);
        reloadFavorites();
        // The list reference may have been swapped by reloadFavorites, so every row is refreshed
        // instead of one.
        notifyDataSetChanged();
    }

    /**
     * Add a Favorite Item On The Adapter
     *
     * @param holder   Holder of the Favorite Item
     * @param position Position of the Favorite Item
     * @see Verse
     */
    public void bindHolder(FavoritesViewHolder holder, int position) {
        // Each favourite id is a verse key, looked up in the current version.
        int favoriteId = favoriteIds.get(position);
        Verse verse = BibleQueries.getVerseByKey(context.getContentResolver(), favoriteId, getVersion());
        String book = BibleQueries.getBook(context.getContentResolver(), verse.bookId).name;
        final String title = book + " " + verse.chapter + ":" + verse.number;
        String verseText = verse.getLang1();

        holder.card.setOnClickListener(view -> onVerseClick(title, verse, view));

        int color = ColorGenerator.MATERIAL.getColor(position);

        // The badge shows position + 1 and is coloured by position.
        TextDrawable drawable = TextDrawable.builder().round().build(String.valueOf(position + 1), color);
        holder.bkmkNumber.setImageDrawable(drawable);

        Integer item = favoriteIds.get(position);

        // Integer contains compares by value, so boxed ids match.
        if (undoIds.contains(item)) {
            holder.card.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            // The id is copied into a final local for the lambda.
            final int slotId = item;
            holder.undo.setOnClickListener(view -> onUndoClick(slotId, view));
        } else {
            holder.card.setVisibility(View.VISIBLE);
            holder.swipeLayout.setVisibility(View.GONE);
            holder.book.setText(title);
            holder.verse.setText(verseText);
        }

    }

    /**
     * Check If a Favorite Item is pending removal
     *
     * @param position false will be retuned unless specified in the pending removal list
     * @return true if the item is found in the pending removal list
     */
    public boolean isPendingRemoval(int position) {
        Integer item = favoriteIds.get(position);
        return undoIds.contains(item);
    }

    /**
     * Returns the favorite item total count
     *
     * @return number of favorite items
     * @see List
     */
    @Override
    public int getItemCount() {
        return favoriteIds.size();
    }

    /**
     * Holds the views
     *
     * @see FavoritesAdapter
     * @see RecyclerView.ViewHolder
     */
    public static class FavoritesViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView book, verse, comment;
        final LinearLayout swipeLayout;
        final ImageView bkmkNumber;
        final TextView undo;

        /**
         * Creates a View Holder
         *
         * @param itemView Itemview for inflating the view
         */
        FavoritesViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            book = itemView.findViewById(R.id.bookmark_book);
            verse = itemView.findViewById(R.id.bookmark_verse);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            undo = itemView.findViewById(R.id.undo);
            bkmkNumber = itemView.findViewById(R.id.bkmknum);
            comment = itemView.findViewById(R.id.bookmark_comment);
            // Favourites have no comment, so this view is hidden once when the holder is created.
            comment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FavoritesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }
}
