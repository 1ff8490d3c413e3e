/*
 * Lists search results as cards, each with a numbered colored badge, a book, chapter and verse
 * label, and the verse text with every query term colored. The constructor splits the query into
 * upper-case terms and maps book ids to names once, and binding reads both. Selection comes from
 * SelectableAdapter: a selected row shows a check icon and a primary-colored card. Clicks are
 * handed back to the listener by adapter position.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Verse;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SearchResultsAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    private final ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private final List<Verse> results;
    private final List<Book> books;
    private final Context context;
    /**
     * Maps book id to display name, filled once from the books list; a repeated id keeps the last
     * name put.
     */
    private SparseArray<String> bookNames;
    private final String query;
    private final int matchMode;
    /**
     * Upper-cased search terms: the whole query in mode 0, otherwise its words split on spaces,
     * commas and periods, so love, faith. gives LOVE and FAITH.
     */
    private List<String> terms;
    private final SearchResultHolder.OnResultClickListener listener;

    public SearchResultsAdapter(Context context, List<Verse> results, List<Book> books, int matchMode, String query,
                                SearchResultHolder.OnResultClickListener listener) {
        this.results = results;
        this.books = books;
        this.context = context;
        this.matchMode = matchMode;
        this.query = query;
        this.listener = listener;
        buildTerms();
        buildBookNames();
    }

    /**
     * Colors every occurrence of each term by searching an upper-cased copy of the text, so
     * matching ignores case while the spans land on the original characters.
     */
    private SpannableString highlight(String text) {

        SpannableString tagedText = new SpannableString(text);
        int i;

        for (String term : terms) {
            // Starting the next search one past the last hit also finds overlapping matches: the
            // term AA in the text aaa is colored at 0 and again at 1.
            for (i = text.toUpperCase().indexOf(term); i != -1; i = text.toUpperCase().indexOf(term, i)) {

                int color = ContextCompat.getColor(context, R.color.colorAccent);
                // Each match needs a new span object, since setting one span object again would
                // move it instead of adding a second range.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                tagedText.setSpan(colorSpan, i, i + (term.length()), 0);
                i++;
            }
        }
        return tagedText;
    }

    private void buildTerms() {
        terms = new ArrayList<>();

        // Mode 0 matches the whole query as one phrase
        if (matchMode == 0) {
            terms.add(query.toUpperCase());
        } else {
            StringTokenizer queryTokens = new StringTokenizer(query, " ,.");
            while (queryTokens.hasMoreTokens()) {
                terms.add(queryTokens.nextToken().toUpperCase());
            }
        }
    }

    private void buildBookNames() {
        bookNames = new SparseArray<>();
        for (Book book : books) {
            bookNames.put(book.id, book.name);
        }
    }

    public static class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView bookLabel;
        final TextView verseText;
        final ImageView numberImage;
        final ImageView selectedIcon;

        final CardView card;
        private final OnResultClickListener listener;

        SearchResultHolder(View itemView, OnResultClickListener listener) {
            super(itemView);
            this.listener = listener;
            bookLabel = itemView.findViewById(R.id.result_book);
            verseText = itemView.findViewById(R.id.result_verse_text);
            numberImage = itemView.findViewById(R.id.result_num);
            selectedIcon = itemView.findViewById(R.id.selected);
            card = itemView.findViewById(R.id.card);


            numberImage.setOnLongClickListener(this);
            numberImage.setOnClickListener(this);

            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the badge goes to the long-click callback, so it acts like a long press;
            // any other tap, on the card, is a normal item click.
            if (v == numberImage) {
                if(listener != null) listener.onItemLongClick(getAdapterPosition());
            }else {
                if (listener != null) listener.onItemClick(getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning the listener's answer tells the view whether the long press was consumed;
            // with no listener it is not.
            return (listener != null && listener.onItemLongClick(getAdapterPosition()));
        }

        public interface OnResultClickListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }
    }


    public SearchResultHolder createResultHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.search_results_row, parent, false);
        return new SearchResultHolder(rowView, listener);
    }

    public void bindResult(SearchResultHolder holder, int position) {
        final Verse verse = results.get(position);

        // Numbered badge colored by position
        TextDrawable drawable = TextDrawable.builder()
                .roundRect(5)
                .build(String.valueOf(position + 1), colorGenerator.getColor(position));

        // The badge shows position + 1, so the first result reads 1, and its color is keyed by
        // position, so a row keeps the same color when rebound.
        holder.numberImage.setImageDrawable(drawable);
        // The label reads book name, chapter and verse number, for example Genesis 1:3.
        holder.bookLabel.setText(bookNames.get(verse.bookId )+ " " + verse.chapter + ":" + verse.getNumber());
        holder.verseText.setText(highlight(verse.lang1), TextView.BufferType.SPANNABLE);

        // The check icon and card color are reset first because holders are recycled, and only a
        // selected position turns them back on.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.numberImage.setImageDrawable(drawable);

        holder.card.setBackgroundResource(R.color.background_card);

        if (isSelected(position)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.card.setBackgroundResource(R.color.primary_color);
        }


    }


    @Override
    public int getItemCount() {
        return results.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((SearchResultHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultHolder(parent, viewType);
    }
}
