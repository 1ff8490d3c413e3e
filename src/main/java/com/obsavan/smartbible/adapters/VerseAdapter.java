/*
 * Binds the verses of one chapter into cards, each with a number badge, the verse text, and
 * markers for highlights, favorites and bookmark comments. Each row normally shows the default
 * version from preferences. cycleVersion can switch a single row to another active version; the
 * choice is kept in versionIndexes, keyed by adapter position, and getVersionAt turns it back into
 * a version code during bindHolder. The highlight, favorite and comment id lists are passed in and
 * can be reloaded from BibleDbHelper by the load methods, while row selection comes from
 * SelectableAdapter. The last row also carries the chapter's footnotes.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.model.VerseHighlight;
import com.obsavan.smartbible.others.TypefaceCache;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.List;

public class VerseAdapter extends SelectableAdapter<VerseAdapter.VerseViewHolder> {

    private final Context context;
    private Typeface typeface;
    private List<Verse> verses;
    private int textSize;
    /**
     * These hold verse ids, not positions; bindHolder checks each row's verse.id against them.
     */
    private List<Integer> commentIds;
    private List<Integer> highlightIds;
    private List<Integer> favoriteIds;
    private final VerseViewHolder.VerseClickListener clickListener;
    private final List<String> versions;
    /**
     * Maps an adapter position to an index in versions for rows not shown in the default version.
     * A row with no entry uses the default.
     */
    private final SparseIntArray versionIndexes = new SparseIntArray();
    private final String defaultVersion;
    private TextDrawable.IBuilder drawableBuilder;
    private BibleDatabaseHelper notesProvider;
    private final ColorGenerator numberGlyphs = ColorGenerator.DEFAULT;
    private int bookId;
    private int chapter;
    private final boolean nightMode;
    private String selectedFont;


    /**
     * Falls back to the default's index in the active list, which is -1 when the default is not
     * active. cycleVersion then moves such a row to index 0.
     */
    private int getVersionIndex(int position){
        int defaultValue = versions.indexOf(defaultVersion);
      return versionIndexes.get(position, defaultValue);
    }

    public VerseAdapter(Context context, List<Verse> verses, VerseViewHolder.VerseClickListener clickListener,
                        Typeface typeface, int bookId, int chapter,
                        List<Integer> commentIds, List<Integer> highlightIds,
                        List<Integer> favoriteIds) {
        // Preferences are read once here. Text size and font can change later through setTextSize
        // and setSelectedFont; night mode and the default version cannot.
        notesProvider = new BibleDatabaseHelper(context);
        // Short codes of the active versions. Their order sets the cycle that cycleVersion
        // follows.
        versions = notesProvider.getActiveShortCodes();
        this.highlightIds = highlightIds;
        this.commentIds = commentIds;
        this.verses = verses;
        this.favoriteIds = favoriteIds;
        drawableBuilder = TextDrawable.builder().round();
        this.context = context;
        this.clickListener = clickListener;
        this.typeface = typeface;
        this.bookId = bookId;
        this.chapter = chapter;
        AppPreferences preferences = new AppPreferences(context);
        textSize = preferences.getVerseFontSize();
        selectedFont = preferences.getVerseFont();
        nightMode = preferences.isNightMode();
        defaultVersion = preferences.getCurrentVersion();
    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    @Override
    public void onBindViewHolder(VerseAdapter.VerseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public VerseAdapter.VerseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public static class VerseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        final TextView verseText;
        final ImageView verseNumber;
        final FrameLayout numContainer;
        final ImageView selectedIcon;
        final TextView commentText;
        final ImageView versionIcon;
        final ImageView favoriteIcon;
        final TextView verseNumText;
        private final CardView card;
        final Typeface typeface;
        private final VerseClickListener listener;

        VerseViewHolder(View v, VerseClickListener listener, Typeface typeface) {
            super(v);
            this.listener = listener;
            this.verseText = v.findViewById(R.id.verse_text);
            this.verseNumber = v.findViewById(R.id.verse_num);
            this.selectedIcon = v.findViewById(R.id.selected);
            this.typeface = typeface;
            verseNumText = v.findViewById(R.id.vnum);
            numContainer = v.findViewById(R.id.nums);
            favoriteIcon = v.findViewById(R.id.favrt);
            versionIcon = v.findViewById(R.id.versionsic);
            card = v.findViewById(R.id.card);
            commentText = v.findViewById(R.id.txtbkmkcoment);
            numContainer.setOnClickListener(this);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            verseText.setTypeface(typeface);
        }

        @Override
        public void onClick(View v) {
            // Taps on the verse number act like a long click (selection)
            if (v == numContainer) {
                if (listener == null) return;
                listener.onVerseLongClick(getAdapterPosition());
                return;
            }
            else if(v == verseNumber){
                if (listener == null) return;
                listener.onVerseLongClick(getAdapterPosition());
                return;
            }
            if (listener != null) listener.onVerseClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns the listener's answer, so the long click is consumed only when the listener
            // handled it. Without a listener it is not consumed.
            return listener != null && listener.onVerseLongClick(getAdapterPosition());
        }

        public interface VerseClickListener {
            void onVerseClick(int position);
            boolean onVerseLongClick(int position);
        }

    }

    public VerseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.verse_row, parent, false);
        return new VerseViewHolder(v, clickListener, typeface);
    }

    public String getVersionAt(int position){
        // 100 marks a verse shown in the default version
        int value = versionIndexes.get(position, 100);
        if(value == 100) {
            return defaultVersion;
        }else{
            // Maps the stored index to a short code: index 2 in [A, B, C] gives C.
            return versions.get(versionIndexes.get(position));
        }
    }

    public void loadHighlights(){
        // Queries by the first and last verse ids, so the verses list must not be empty.
        int first = verses.get(0).id;
        int last = verses.get(verses.size() -  1).id;
        BibleDbHelper dbHelper = new BibleDbHelper(context);
        highlightIds = dbHelper.getHighlightIdsInRange(first, last);
    }

    /**
     * A direction of 0 resets the verse to the default version; any other value
     * moves it to the next active version, wrapping around and skipping the default.
     */
    public void cycleVersion(int position, int direction){
        // Example with versions [A, B, C] and default B (index 1). A row with no entry reads index
        // 1 and moves to 2 (C). From the last index it wraps to 0 (A). From 0 the next index is 1,
        // the default, so the entry is removed and the row shows B again.
        int defIndex = versions.indexOf(defaultVersion);
        try {
            if( direction == 0){
                versionIndexes.delete(position);
            }
            else{
                int current = getVersionIndex(position);
                // At the end of the list, wrapping to 0 would land on the default when the default
                // is first, so the entry is removed instead.
                if(current == versions.size() - 1){
                    if(defIndex != 0) {
                        versionIndexes.put(position, 0);
                    }
                    else{
                        versionIndexes.delete(position);
                    }
                }else{
                    int newIndex = ++current;
                    if(newIndex != defIndex) {
                        versionIndexes.put(position, newIndex);
                    }
                    else{
                        versionIndexes.delete(position);
                    }
                }
            }
            // Rebinds only the changed row, so its text and version icon follow the new choice.
            notifyItemChanged(position);
        }catch (Exception ignored){

        }

    }

    /**
     * Every visual state is reset before the conditional steps, because holders are reused. The
     * later steps apply in order: night mode's colors override the favorite and selection colors,
     * and the last row's footnote text replaces the verse text set earlier.
     */
    public void bindHolder(VerseViewHolder holder, int position) {
        Verse verse = verses.get(position);
        // The badge color comes from the 1-based number, so a given verse number keeps its color
        // in every chapter. Night mode replaces it with a black badge and hides the plain number
        // text.
        TextDrawable verseDrawable = drawableBuilder.build(String.valueOf(position+1),
                numberGlyphs.getColor(position + 1));
        holder.verseText.setTextSize(textSize);
        holder.verseNumText.setText(String.valueOf(position + 1));
        if(nightMode) {
            verseDrawable = drawableBuilder.build(String.valueOf(position + 1), Color.BLACK);
            holder.verseNumText.setVisibility(View.GONE);
        }
        holder.verseNumber.setImageDrawable(verseDrawable);
        holder.selectedIcon.setVisibility(View.GONE);
        holder.verseText.setTextColor(Color.BLACK);
        holder.commentText.setVisibility(View.GONE);
        holder.favoriteIcon.setVisibility(View.GONE);
        holder.card.setBackgroundResource(R.color.card_background);
        String version = getVersionAt(position);
        if(version.equals(defaultVersion)){
          String textVerse = verse.lang1.trim();
          // An empty verse text in this version gets a placeholder that points to the footnotes.
          if(textVerse.length() != 0) {
              holder.versionIcon.setVisibility(View.GONE);
              // The id list only shows that some highlight exists. The actual range and color are
              // fetched per version, and a null result falls back to plain text.
              if (highlightIds.contains(verse.id)) {
                  BibleDbHelper dbHelper = new BibleDbHelper(context);

                  VerseHighlight verseHighlight = dbHelper.getVerseHighlight(verse.id, defaultVersion);
                  if (verseHighlight != null) {
                      StringBuilder builder = new StringBuilder(textVerse);
                      // The closing tag goes in first, at the stop offset, so the start offset
                      // before it stays valid. For "In the beginning" with start 3 and stop 6 this
                      // gives "In <span ...>the</span> beginning". The offsets refer to the
                      // trimmed text.
                      builder.insert(verseHighlight.getStopPosition(), "</span>");
                      String startString = "<span style=\"background-color:"+verseHighlight.getColor() +"\">";
                      builder.insert(verseHighlight.getStartPosition(), startString);
                      holder.verseText.setText(Html.fromHtml(builder.toString()));
                  }
                  else{
                      holder.verseText.setText(Html.fromHtml(textVerse.trim()));
                  }
              }
              else{
                  holder.verseText.setText(Html.fromHtml(textVerse.trim()));
              }

          }else{
              holder.verseText.setText("... [see Footnotes]");
                holder.versionIcon.setVisibility(View.GONE);
          }
        }
        else{
            TextDrawable.IBuilder iconBuilder = TextDrawable.builder().roundRect(5);
            // Fetches the same verse id in the row's chosen version through the content provider.
            Verse versionVerse =  BibleQueries.getVerseByKey(context.getContentResolver(), verse.id, version);
            String lang1 = versionVerse.lang1.trim();
            holder.versionIcon.setVisibility(View.VISIBLE);
            // The icon shows the version code in a color derived from that code, so each version
            // keeps one color.
            TextDrawable versionDrawable = iconBuilder.build(version, numberGlyphs.getColor(version));
            holder.versionIcon.setImageDrawable(versionDrawable);
            if(lang1.length() == 0){
               holder.verseText.setText("... [see Footnotes]");
            }else{
                // Same highlight handling as the default branch, but looked up for the row's
                // version.
                if(highlightIds.contains(verse.id)){
                    BibleDbHelper dbHelper = new BibleDbHelper(context);
                    VerseHighlight verseHighlight  = dbHelper.getVerseHighlight(verse.id, version);
                    if(verseHighlight != null){
                        StringBuilder builder = new StringBuilder(lang1);

                        builder.insert(verseHighlight.getStopPosition(), "</span>");
                        String startString =  "<span style='background-color:"+verseHighlight.getColor() +"'>";
                        builder.insert(verseHighlight.getStartPosition(), startString);
                        holder.verseText.setText(Html.fromHtml(builder.toString()));
                    }
                    else{
                        holder.verseText.setText(Html.fromHtml(lang1.trim()));
                    }
                }
                else {
                    holder.verseText.setText(Html.fromHtml(lang1.trim()));
                }
            }
        }

        // Favorites show their icon and use the accent color for the text.
        if(favoriteIds.contains(verse.id)){
          holder.favoriteIcon.setVisibility(View.VISIBLE);
          holder.verseText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        // Bookmarked verses show their comment under the text, in the color stored with the
        // bookmark.
        if(commentIds.contains(verse.id)){
            holder.commentText.setVisibility(View.VISIBLE);
            BibleDbHelper dbHelper = new BibleDbHelper(context);
            holder.commentText.setText(dbHelper.getBookmark(verse.id).getComment());
            holder.commentText.setTextColor(Color.parseColor(dbHelper.getBookmark(verse.id).getBkcolor()));
        }

        if(isSelected(position)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.card.setBackgroundResource(R.color.primary_color);
        }
        holder.verseText.setTypeface(typeface);
        if(nightMode){
          holder.verseText.setTextColor(Color.parseColor("#ffffff"));
          holder.card.setBackgroundColor(Color.BLACK);
        }
        // Only the last row carries footnotes, and the "This Chapter has no Notes" string means
        // the chapter has none. The note is built from verse.getLang1(), a heading naming the
        // default version, and the notes, and it replaces the text set above.
        if(position == this.getItemCount() - 1){

            String footNotes = notesProvider.getFootnote(bookId, chapter, defaultVersion);
            if(!footNotes.equals("This Chapter has no Notes")){
               String note = verse.getLang1() +
                       "<p><p><font color='#025506'><b>Foot Notes [" + defaultVersion + "] </b></font><br>" + footNotes;
                holder.verseText.setText(Html.fromHtml(note));
            }

        }
        // This static field is written on every bind, so it holds the id of the most recently
        // bound verse, which may not be the one tapped.
        ChapterActivity.selectedVerseId = verse.id;
    }

    public void setSelectedFont(String font) {
        this.selectedFont = font;
        // "deffont" selects the system default, and any other name loads through TypefaceCache.
        // The full rebind is needed because bindHolder applies the typeface to each row.
        typeface = font.equals("deffont") ? Typeface.DEFAULT : TypefaceCache.getTypeface(context, font);
        notifyDataSetChanged();
    }

    public String getSelectedFont(){
        return selectedFont;
    }

    /**
     * Does not rebind; the new size appears as rows are next bound.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Returns the adapter's own map, so changes made through it change which version the rows
     * show.
     */
    public SparseIntArray getVersionIndexes() {
        return versionIndexes;
    }

    /**
     * The range runs from the first verse id to that id plus the verse count: ids 101 to 110 query
     * 101 to 111. It needs a non-empty list and refreshes all rows.
     */
    public void loadFavorites() {
        int startPos =  verses.get(0).id;
        int endPos = verses.get(0).id + verses.size();
        BibleDbHelper dbHelper = new BibleDbHelper(context);
        favoriteIds = dbHelper.getFavoriteIdsInRange(startPos, endPos);
        this.notifyDataSetChanged();
    }

    /**
     * Uses the same range as loadFavorites but does not refresh, so the comments appear on the
     * next bind.
     */
    public void loadComments() {
        int startPos =  verses.get(0).id;
        int endPos = verses.get(0).id + verses.size();
        BibleDbHelper dbHelper = new BibleDbHelper(context);
        commentIds = dbHelper.getBookmarkIdsInRange(startPos, endPos);
    }
}
