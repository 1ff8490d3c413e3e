package com.obsavan.smartbible.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.obsavan.smartbible.model.Book;

/**
 * One row per chapter. Position 0 is chapter 1, so the chapter count equals the item count.
 */
class ChaptersAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final int chapterCount;
    private final Book book;
    TextDrawable.IBuilder drawableBuilder;
    ColorGenerator colors = ColorGenerator.MATERIAL;
    // The bottom sheet this grid sits in, if any; it is closed when a chapter opens.
    Dialog dialog;

    /*
    * Creates the chapters adapter for a book
    *
    * @param context Application context
    * @see Context
    */
    ChaptersAdapter(final Context context, final int count, final Book book) {
        this.chapterCount = count;
        this.context = context;
        this.book = book;
        // Built once and reused for every bind rather than per row.
        drawableBuilder = TextDrawable.builder().round();
    }

    /**
     * open chapter in a new activity
     *
     * @param bookTitle book title
     * @param bookId    book id
     * @param chapter   chapter number
     * @see Intent
     */
    private void openChapter(final String bookTitle, final int bookId, final int chapter) {
        final Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("ChapterActivity.title", bookTitle);
        intent.putExtra("ChapterActivity.book_id", bookId);
        intent.putExtra("ChapterActivity.chapter", chapter);
        context.startActivity(intent);
        if (dialog != null) dialog.dismiss();
    }

    //End Section

    /**
     * Create New View to be inserted into the adapter
     *
     * @param viewGroup (Parent view)
     * @param viewType  View type
     * @return Holder of the View
     */
    public ChapterViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chapters_row, viewGroup, false);
        return new ChapterViewHolder(view);
    }

    /**
     * Both the badge and the label use position + 1, matching the chapter number sent on click.
     */
    public void bindHolder(ChapterViewHolder chapterViewHolder, int position) {

        int color = colors.getColor(position);
        TextDrawable drawable = drawableBuilder.build(String.valueOf(position + 1), color);
        chapterViewHolder.icon.setImageDrawable(drawable);
        chapterViewHolder.number.setText(String.valueOf(position + 1));

    }

    @Override
    public int getItemCount() {
        return chapterCount;
    }

    //End Section

    /**
     * Holder for the chapter view
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        FrameLayout background;
        private final ImageView icon;
        private final TextView number;

        /**
         * Initializes the View Holder
         *
         * @param itemView The View to Be Initialized with instance data
         */
        ChapterViewHolder(View itemView) {
            super(itemView);

            // The click listener goes on the row background, so taps elsewhere in the row are not
            // handled here.
            background = itemView.findViewById(R.id.bookbg);
            icon = itemView.findViewById(R.id.chapicon);
            number = itemView.findViewById(R.id.txtchapnum);
            background.setOnClickListener(this);
        }
        //End Section

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is -1 while a layout is pending, which would send chapter 0.
            openChapter(book.name, book.id, (getAdapterPosition() + 1));
        }

    }
    //End Section

    //Required Methods

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ChapterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }
}
