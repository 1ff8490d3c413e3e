/*
 * Lists reading-history entries with the book name, the chapter and a relative time, and opens
 * ChapterActivity at the stored verse when an entry is tapped. The constructor loads all history
 * rows and the book list once. Each bind then looks up its entry's verse in the version saved in
 * preferences, so the list shows the history as it stood at construction.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Highlight;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.providers.BibleQueries;
import com.obsavan.smartbible.providers.HistoryDbHelper;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private final Context context;
    private final List<Book> books;
    /**
     * Reference point for relative times. It is fixed at construction, so labels such as "5
     * minutes ago" do not advance while the list stays open.
     */
    private final long startTime;
    private final List<Highlight> historyItems;

    public HistoryAdapter(Context context) {
        HistoryDbHelper dbHelper = new HistoryDbHelper(context);
        this.context = context;
        startTime = System.currentTimeMillis();
        historyItems = dbHelper.getHistory();
        books = BibleQueries.getBooks(context.getContentResolver());
    }


    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    private String getCurrentVersion(){
        // Reads the saved version code from the "State" preferences and falls back to "NIV" when
        // none is stored.
        return context.getSharedPreferences("State", Context.MODE_PRIVATE).getString("C_Version", "NIV");
    }

    private void openVerse(String title, Verse verse, View v){
        openChapter(title, verse.bookId, verse.chapter, verse.getNumber());
    }

    /**
     * Passes the verse number too, so ChapterActivity receives the exact verse and not only the
     * chapter.
     */
    private void openChapter(String title, int bookId, int chapter, int verseNum){
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("ChapterActivity.title", title);
        intent.putExtra("ChapterActivity.book_id", bookId);
        intent.putExtra("ChapterActivity.chapter", chapter);
        intent.putExtra("ChapterActivity.verse", verseNum);
        context.startActivity(intent);
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder{
        final TextView bookName;
        final TextView dateText;
        final TextView chapterText;
        final LinearLayout container;

        HistoryViewHolder(View v){
            super(v);
            bookName = v.findViewById(R.id.book_name_history);
            chapterText = v.findViewById(R.id.chapter_history);
            dateText = v.findViewById(R.id.date_history);
            container = v.findViewById(R.id.reg_layout_);
        }
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }


    public void bindHolder(HistoryViewHolder holder, int position) {
        Highlight history = historyItems.get(position);
        int vid = history.getVid();
        Verse verse = BibleQueries.getVerseByKey(context.getContentResolver(), vid, getCurrentVersion());
        // Book ids are 1-based while the list is 0-based, so book id 1 reads books.get(0).
        String book = books.get(verse.bookId - 1).name;
        String chapter = "Chapter "+verse.chapter;
        holder.chapterText.setText(chapter);
        holder.bookName.setText(book);
        String dateString = history.getDateCreated();
        // The creation date is stored as epoch milliseconds in a string. If it does not parse, the
        // date text is left as it was.
        try {
            long time = Long.parseLong(dateString);
            CharSequence date = DateUtils.getRelativeTimeSpanString(time, startTime, DateUtils.SECOND_IN_MILLIS);
            holder.dateText.setText(date);

        }catch(Exception ignored){}
        // The listener captures this bind's book name and verse, so each recycled row opens the
        // entry it currently shows.
        holder.container.setOnClickListener(view -> openVerse(book, verse, view));
    }
}
