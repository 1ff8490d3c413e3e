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

/**
 * Shows saved verse ids as chips in a staggered grid. Tapping the text toggles the expanded form,
 * and the remove button drops the id from the caller's list.
 */
public class VerseCloudAdapter extends RecyclerView.Adapter {

    private final List<Integer> verseIds;
    private final Context context;
    private final String lang;
    private boolean showLang;
    /**
     * One flag serves the whole adapter and is flipped by a tap on any row.
     */
    private boolean expanded = false;

    public VerseCloudAdapter(Context context, List<Integer> verseIds, String lang, boolean isExpanded) {

        this.context = context;
        this.verseIds = verseIds;
        this.lang = lang;
        this.showLang = isExpanded;
    }

    public class VerseCloudHolder extends RecyclerView.ViewHolder {

        private final TextView verseText;
        private final ImageView removeButton;
        /**
         * Field initializers run after super(itemView), so itemView is already set here. The cast
         * needs a StaggeredGridLayoutManager, because inflating with the parent gives layout
         * params from that manager.
         */
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                itemView.getLayoutParams();

        VerseCloudHolder(View itemView) {
            super(itemView);
            verseText = (TextView) itemView.findViewById(R.id.lstvrs);
            removeButton = (ImageView) itemView.findViewById(R.id.lstbtn);


            verseText.setOnClickListener(v -> {
                toggleExpanded(v);
            });


            removeButton.setOnClickListener(v -> {
                removeItem(v);
            });
        }

        private void toggleExpanded(View v) {
            expanded = !expanded;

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
        View contactView = inflater.inflate(R.layout.versecloudrow, parent, false);
        VerseCloudHolder verseCloudHolder = new VerseCloudHolder(contactView);
        return verseCloudHolder;
    }

    public void bindCloud(VerseCloudHolder holder, int position) {
        // Hidden first because holders are recycled. It is shown again only when expanded and the
        // adapter was built with isExpanded true.
        holder.removeButton.setVisibility(View.GONE);
        int kf = verseIds.get(position);
        Verse mVerse = BibleQueries.getVerseByKey(context.getContentResolver(),kf, lang);
        Book book = BibleQueries.getBook(context.getContentResolver(), mVerse.bookId );

        String smallText;

        if (expanded) {
            if (showLang) holder.removeButton.setVisibility(View.VISIBLE);
            smallText = book.name + " " + mVerse.chapter + ":" + mVerse.number+"\n "+mVerse.getLang1();
            holder.layoutParams.setFullSpan(true);

        } else {
            smallText = book.name + " " + mVerse.chapter + ":" + mVerse.number;
            holder.layoutParams.setFullSpan(false);
        }
        // This check runs last and decides the span. "Genesis 1:1" has 11 characters and takes one
        // column, while an expanded row carrying verse text usually exceeds 15 and spans the full
        // width.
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
        VerseCloudHolder sl=(VerseCloudHolder)holder;
        bindCloud(sl,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCloudHolder(parent,viewType);
    }
}
