/*
 * Shows the books as numbered round badges in a staggered grid, puts testament header and end
 * cards at fixed positions, and expands one book at a time into its chapters. A click records the
 * book in selectedPosition, clears expansionDone and asks for a rebind. bindHolder then finds the
 * pending expansion for that row and does one of three things, depending on the chapter count: it
 * opens chapter 1 directly, shows an inline chapter grid, or opens a bottom sheet. Both fields are
 * shared by the click handler and binding, so the click must come before the rebind that acts on
 * it.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.model.Book;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    /**
     * When true, books with short names may share a row instead of taking the full width (see
     * bindHolder).
     */
    private final boolean singleColumn;
    private final Context context;
    private final List<Book> books;
    private TextDrawable.IBuilder drawableBuilder;
    private ColorGenerator bookIcons = ColorGenerator.MATERIAL;
    /**
     * Adapter position of the expanded book, or -1 when none is selected.
     */
    private int selectedPosition = -1;
    /**
     * False only between a click and the rebind that carries out the expansion. bindHolder sets it
     * back to true, so later rebinds of the same row do not open the chapters or the sheet again.
     */
    private boolean expansionDone = true;

    public BookAdapter(Context context, boolean singleColumn, List<Book> books) {
        this.context = context;
        this.books = books;
        drawableBuilder = TextDrawable.builder().round();
        this.singleColumn = singleColumn;
    }

    @Override
    public BookAdapter.BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(BookAdapter.BookViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Caps the chapter grid at five columns: 3 chapters give 3 columns, and 12 give 5.
     */
    private int getSpanCount(int chapterCount) {
        return chapterCount < 5 ? chapterCount: 5;
    }

    /**
     * Used for one-chapter books, which skip the chapter picker and open chapter 1 in
     * ChapterActivity.
     */
    private void openFirstChapter(String title, int bookId){
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("ChapterActivity.title", title);
        intent.putExtra("ChapterActivity.book_id", bookId);
        intent.putExtra("ChapterActivity.chapter", 1);
        context.startActivity(intent);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        private final TextView bookName;
        private final ImageView bookImage;
        private final CardView bookCard;
        private final CardView testamentCard;
        private final CardView chaptersCard;
        private final CardView endCard;
        private final RecyclerView chaptersList;
        private final TextView testamentName;
        final StaggeredGridLayoutManager.LayoutParams layoutParams;

        BookViewHolder(View v) {
            super(v);
            bookName = v.findViewById(R.id.book_name);
            bookImage = v.findViewById(R.id.imageView);
            bookCard = v.findViewById(R.id.bookbg);
            testamentCard = v.findViewById(R.id.testaments);
            endCard = v.findViewById(R.id.endl);
            testamentName = v.findViewById(R.id.testament_name);
            chaptersCard = v.findViewById(R.id.chapsbg);
            chaptersList = v.findViewById(R.id.chaprecycler);
            // The row's root must sit in a StaggeredGridLayoutManager or this cast fails. Keeping
            // the params lets bindHolder switch full span on each bind.
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            bookCard.setOnClickListener(this::onBookClick);
        }

        // Toggles the clicked book as the expanded one, collapsing any previous selection
        private void onBookClick(View view) {

            // Nothing is selected yet: remember this row and fall through to the single rebind
            // below.
            if(selectedPosition < 0){
                selectedPosition = getAdapterPosition();
                expansionDone = false;
            }else if(selectedPosition == getAdapterPosition() && chaptersCard.getVisibility() == View.VISIBLE){

                // A second click on the open book collapses it, because rebinding with no
                // selection hides the chapter card.
                selectedPosition = -1;
                notifyItemChanged(getAdapterPosition());
                return;
            }else{
                // Switching books rebinds both rows: the old one collapses and the new one
                // expands. A book whose chapters are not showing (opened directly or in a sheet)
                // expands again the same way.
                int tempPos = selectedPosition;
                selectedPosition = getAdapterPosition();
                notifyItemChanged(tempPos);
                notifyItemChanged(getAdapterPosition());
                expansionDone = false;
                return;
            }
            notifyItemChanged(getAdapterPosition());

        }
    }

    public BookViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.book_row, parent, false);
        return new BookViewHolder(view);
    }


    /**
     * Each bind first resets the text color and hides the chapter card, because holders are
     * recycled. A row shows chapters only during the one bind that consumes a pending expansion.
     */
    public void bindHolder(BookAdapter.BookViewHolder holder, int position) {
        Book book = books.get(position);
        int colorCode = bookIcons.getColor(position);
        // The badge shows the 1-based position (position 0 shows "1") in a color chosen by
        // position.
        TextDrawable bookDrawable = drawableBuilder.build(String.valueOf(position + 1), colorCode);
        holder.bookImage.setImageDrawable(bookDrawable);
        String bookName = book.name;
        holder.bookName.setText(bookName.trim());
        holder.bookName.setTextColor(Color.BLACK);
        holder.chaptersCard.setVisibility(View.GONE);
        // In single-column mode, names of 10 characters or fewer take one span. Longer names, and
        // every name when singleColumn is false, span the full width. Header rows and the expanded
        // row override this below.
        if(singleColumn && bookName.length() <= 10) {
            holder.layoutParams.setFullSpan(false);
        }
        else{
            holder.layoutParams.setFullSpan(true);
        }

        // Positions 0 and 39 carry the Old and New Testament header cards, and position 65 carries
        // the end card. Each of these rows is forced to full span.
        switch(position){
            case 0:{
                holder.testamentCard.setVisibility(View.VISIBLE);
                holder.testamentName.setText(R.string.old_testament);
                holder.endCard.setVisibility(View.GONE);
                holder.layoutParams.setFullSpan(true);
                break;}
            case 39:{
                holder.testamentCard.setVisibility(View.VISIBLE);
                holder.testamentName.setText(R.string.new_testament);
                holder.endCard.setVisibility(View.GONE);
                holder.layoutParams.setFullSpan(true);
                break;}
            case 65:{
                holder.testamentCard.setVisibility(View.GONE);
                holder.endCard.setVisibility(View.VISIBLE);
                holder.layoutParams.setFullSpan(true);
                break;}
            default:{
                holder.testamentCard.setVisibility(View.GONE);
                holder.endCard.setVisibility(View.GONE);
                break;
            }
        }

        // Compares against the holder's current adapter position. It runs only once per click,
        // because only onBookClick clears expansionDone.
        if(selectedPosition == holder.getAdapterPosition() && !expansionDone) {
            int chapCount = book.chapters;
            holder.layoutParams.setFullSpan(true);
            int selectedColor = ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null);
            holder.bookName.setTextColor(selectedColor);
            expansionDone = true;
            // A single chapter opens directly, up to 30 chapters appear inline in the row, and 31
            // or more go to a bottom sheet so the row stays short.
            if(chapCount == 1){
                openFirstChapter(book.name, book.id);
            }else if(chapCount < 31){
                holder.chaptersCard.setVisibility(View.VISIBLE);
                GridLayoutManager layoutManager = new GridLayoutManager(context,
                        getSpanCount(chapCount), LinearLayoutManager.VERTICAL, false);
                holder.chaptersList.setLayoutManager(layoutManager);
                ChaptersAdapter chaptersAdapter = new ChaptersAdapter(context,
                        chapCount, book);
                holder.chaptersList.setAdapter(chaptersAdapter);
            }
            else{
                holder.chaptersCard.setVisibility(View.GONE);
                // The adapter's context must be a FragmentActivity for this cast.
                View view = ((FragmentActivity)context).getLayoutInflater().inflate(R.layout.chapter_dialog, null);
                BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(view);
                Toolbar chaptersToolbar = view.findViewById(R.id.toolbar1);
                chaptersToolbar.setTitle("The Book of: "+book.name);
                chaptersToolbar.setSubtitle(chapCount+" Chapters");
                chaptersToolbar.setSubtitleTextColor(Color.YELLOW);
                chaptersToolbar.setTitleTextColor(Color.WHITE);
                RecyclerView chapters = view.findViewById(R.id.chaprcldlg);
                GridLayoutManager manager = new GridLayoutManager(context, getSpanCount(chapCount),
                        LinearLayoutManager.VERTICAL, false);
                chapters.setLayoutManager(manager);
                ChaptersAdapter chaptersAdapter = new ChaptersAdapter(context,
                        chapCount, book);
                // The sheet is handed to the chapters adapter along with the book.
                chaptersAdapter.dialog = dialog;
                chapters.setAdapter(chaptersAdapter);
                dialog.show();
            }
            expansionDone = true;
        }
    }
}
