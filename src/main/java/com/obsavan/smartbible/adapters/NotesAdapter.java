package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists notes newest-first and deletes the selected ones. A note's creation-date string also
 * serves as its database key.
 */
public class NotesAdapter extends SelectionTrackingAdapter {
    public final List<Note> notes = new ArrayList<>();
    private final NoteViewHolder.NoteClickListener listener;
    private final Context context;
    private final NotesDatabaseHelper noteProvider;
    private final long creationTime;

    /**
     * Initializes The Adapter
     *
     * @param context    application context
     * @param listener   note click listener
     * @param notesList notes from the database
     */
    public NotesAdapter(Context context, NoteViewHolder.NoteClickListener listener, List<Note> notesList) {
        noteProvider = new NotesDatabaseHelper(context);
        this.listener = listener;
        this.context = context;
        // Copies the input in reverse: the input's last note lands at position 0. Selection
        // indices refer to this reversed list.
        for (int i = notesList.size(); i > 0; i--) {
            notes.add(notesList.get(i - 1));
        }
        // Relative times are measured against this fixed moment, so labels don't advance while the
        // adapter lives.
        creationTime = System.currentTimeMillis();
    }

    /**
     * Delete All Selected Notes
     *
     * @see #notes notes in the adapter
     * @see SelectionTrackingAdapter#getSelectedItems()
     * @see NotesDatabaseHelper#deleteNote(String)
     */
    public int deleteSelected() {
        // Selected positions index the reversed list. A failed delete skips the remaining notes,
        // and the selection is cleared either way.
        List<Integer> selected = getSelectedItems();
        try {
            for (int i = 0; i < selected.size(); i++) {
                int noteIndex = selected.get(i);
                String dateCreated = notes.get(noteIndex).getDateCreated();
                noteProvider.deleteNote(dateCreated);
            }
        } catch (Exception e) {
        }
        clearSelection();
        return 0;
    }
    //End Section

    /**
     * Creates a Note Holder From The View
     *
     * @param parent   Adapter Parent
     * @param viewType Item Type
     * @return A New Note Holder
     * @see NoteViewHolder
     */
    public NoteViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_row, parent, false);
        return new NoteViewHolder(v, context, listener);
    }

    /**
     * Get The Note Creation Date
     *
     * @param position Position where the Note is located
     * @return A string containing the note creation date
     */
    public String getDateAt(int position) {
        return notes.get(position).getDateCreated();
    }

    /**
     * Bind new note to the view holder
     *
     * @param holder   Holder for a note
     * @param position Note position on the list
     * @see #notes List of notes in the adapter
     * @see Note
     */
    public void bindHolder(NoteViewHolder holder, int position) {
        // Reset first because recycled holders may still carry the selected colour.
        holder.noteLayout.setBackgroundResource(R.color.card_background);
        Note item = notes.get(position);
        if (isSelected(position)) {
            holder.noteLayout.setBackgroundResource(R.color.primary_color);
        }
        String thisDate = notes.get(position).getDateCreated();
        try {
            // The stored date must match this pattern. Example: a note created 90 seconds before
            // the adapter shows as 1 minute ago. If parsing fails, a toast appears and the date
            // view keeps its previous text.
            CharSequence timeSpan = DateUtils.getRelativeTimeSpanString(new SimpleDateFormat("MM dd, yyyy hh:mm ss a", Locale.getDefault()).parse(thisDate).getTime(), creationTime, DateUtils.SECOND_IN_MILLIS);
            holder.date.setText(timeSpan);
        } catch (Exception e) {
            Toast.makeText(context, "Error with date", Toast.LENGTH_SHORT).show();
        }

        // "<br>" is stripped before HTML rendering so the preview has no line breaks.
        holder.body.setText(Html.fromHtml(item.getNoteBody().replace("<br>", "")));
        holder.title.setText(Html.fromHtml(item.getNoteTitle()));
        holder.preacher.setText(item.getNotePreacher());
        // Empty preacher or location fields are hidden. Both branches are needed because holders
        // are recycled.
        if ("".equals(holder.preacher.getText().toString())) {
            holder.preacher.setVisibility(View.GONE);
        } else {
            holder.preacher.setVisibility(View.VISIBLE);
        }
        holder.location.setText(item.getNoteLocation());
        if ("".equals(holder.location.getText().toString())) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Count The Total Number of Notes in the adapter
     *
     * @return notes count
     * @see List#size()
     */
    @Override
    public int getItemCount() {
        return notes.size();
    }


    /**
     * Holder for the note item
     *
     * @see android.view.View.OnLongClickListener
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private final NoteClickListener listener;
        final TextView date;
        final TextView body;
        final TextView title;
        final TextView preacher;
        final TextView location;
        final LinearLayout noteLayout;

        /**
         * Initializes The Note Holder
         *
         * @param itemView view
         */
        NoteViewHolder(View itemView, Context context, NoteClickListener listener) {
            super(itemView);
            this.listener = listener;

            date = itemView.findViewById(R.id.txt_note_date);
            preacher = itemView.findViewById(R.id.txtpreacher);
            location = itemView.findViewById(R.id.txtlocation);
            body = itemView.findViewById(R.id.txt_note);
            title = itemView.findViewById(R.id.txttitle);
            // The font is loaded from assets once per holder, not per bind.
            Typeface noteFont = Typeface.createFromAsset(context.getAssets(), "fonts/slabreg.ttf");
            title.setTypeface(noteFont, Typeface.BOLD);
            body.setTypeface(noteFont, Typeface.NORMAL);
            noteLayout = itemView.findViewById(R.id.notepad);
            noteLayout.setOnClickListener(this);
            noteLayout.setOnLongClickListener(this);

        }

        //Required Methods

        @Override
        public void onClick(View v) {
            // The listener may receive -1 when the row has no adapter position.
            if (listener != null)
                listener.onNoteClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return listener != null
                    && listener.onNoteLongClick(getAdapterPosition());
        }

        /**
         * Listener for note clicks and long clicks
         *
         * @see android.view.View.OnLongClickListener
         */
        public interface NoteClickListener {
            /***
             *
             * @param position Position of the clicked note
             */
            void onNoteClick(int position);

            /***
             *
             * @param position Position of the long clicked note
             * @return true when the long click is consumed
             */
            boolean onNoteLongClick(int position);
        }
    }
    //End Section

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((NoteViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }
}
