/*
 * Shows a list of verse ids as chips in a staggered grid, each bound by looking up the verse and
 * its book through content-resolver queries. One expanded flag is shared by every row: tapping any
 * verse flips it and rebinds all rows, switching between reference-only text and reference plus
 * verse text. When the adapter is editable and expanded, each row also shows a button that removes
 * that row.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.List;

public class VerseCloudAdapter extends RecyclerView.Adapter {

    private final List<Integer> verseIds;
    private final Context context;
    private final String version;
    private boolean editable;
    /**
     * Shared by all rows; false shows only references.
     */
    private boolean expanded = false;

    public VerseCloudAdapter(Context context, List<Integer> verseIds, String version, boolean editable) {

        this.context = context;
        this.verseIds = verseIds;
        this.version = version;
        this.editable = editable;
    }

    public class VerseCloudHolder extends RecyclerView.ViewHolder {

        private final TextView verseText;
        private final ImageView removeButton;
        /**
         * Field initializers run after super(itemView), so itemView is already set here; the cast
         * needs the row to carry staggered-grid layout params, which it gets when the list uses a
         * StaggeredGridLayoutManager.
         */
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                itemView.getLayoutParams();

        VerseCloudHolder(View itemView) {
            super(itemView);
            verseText = itemView.findViewById(R.id.lstvrs);
            removeButton = itemView.findViewById(R.id.lstbtn);


            verseText.setOnClickListener(v -> {
                toggleExpanded(v);
            });


            removeButton.setOnClickListener(v -> {
                removeItem(v);
            });
        }

        private void toggleExpanded(View v) {
            expanded = !expanded;

            // Every row changes its text and span when the flag flips, so the whole range is
            // redrawn, not just the tapped row.
            notifyItemRangeChanged(0, getItemCount());
        }

        private void removeItem(View v) {

            // Removes from the list passed to the constructor, so the caller's list changes too.
            // A row already being removed has no position and is left alone.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            verseIds.remove(getAdapterPosition());
            notifyItemRemoved(getAdapterPosition());
        }
    }

    public VerseCloudHolder createCloudHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.versecloudrow, parent, false);
        return new VerseCloudHolder(view);
    }

    public void bindCloud(VerseCloudHolder holder, int position) {
        // Hidden first because holders are recycled. It is shown again only when expanded and the
        // adapter was built editable.
        holder.removeButton.setVisibility(View.GONE);
        int verseId = verseIds.get(position);
        // Two queries per bind: the verse by its id in the adapter's version, then its book for
        // the name.
        Verse verse = BibleQueries.getVerseByKey(context.getContentResolver(),verseId, version);
        Book book = BibleQueries.getBook(context.getContentResolver(), verse.bookId );

        String smallText;

        if (expanded) {
            if (editable) holder.removeButton.setVisibility(View.VISIBLE);
            smallText = book.name + " " + verse.chapter + ":" + verse.number+"\n "+verse.getLang1();
            holder.layoutParams.setFullSpan(true);

        } else {
            smallText = book.name + " " + verse.chapter + ":" + verse.number;
            holder.layoutParams.setFullSpan(false);
        }
        // This check decides the final span from text length alone: more than 15 characters takes
        // the full width, so Genesis 1:1 (11 characters) shares a line while an expanded row with
        // verse text spans it.
        if (smallText.length() > 15){
            holder.layoutParams.setFullSpan(true);
        }
        else {
            holder.layoutParams.setFullSpan(false);
        }
        holder.verseText.setText(smallText);
    }

    @Override
    public int getItemCount() {
        return verseIds.size();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCloud((VerseCloudHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCloudHolder(parent,viewType);
    }
}
