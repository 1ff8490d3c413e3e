/*
 * Shows a picker for adding a given text body to a note. Row 0 is a fixed action row, and each
 * later row is a stored note, newest first. Clicking row 0 opens a new-note screen with the body,
 * and clicking a note appends the body to that note through the notes database. After an append,
 * the note list is emptied and row 0 is redrawn as a success or failure message, driven by the
 * stage and result fields.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.activities.NewSmartNote;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ColorGenerator colorHelper = ColorGenerator.MATERIAL;
    private String body;
    /**
     * Static, so every instance shares one list, and each construction clears and refills it.
     */
    private static final List<Note> notes = new ArrayList<>();
    /**
     * Stage 0 means no append has been tried yet. Stage 1 means one was tried, and result is then
     * 1 for success or 0 if an exception was thrown.
     */
    private int result = 0, stage = 0;

    public CustomListAdapter(Context context, String body, List<Note> notes) {
        this.context = context;
        int size = notes.size();
        CustomListAdapter.notes.clear();
        // Copies in reverse, so input [a, b, c] becomes [c, b, a] and row 1 shows c.
        for (int i = size; i > 0; i--) {
            CustomListAdapter.notes.add(notes.get(i - 1));
        }
        this.body = body;
    }

    private void onItemClick(int position, View v) {
        if (position == 0 && stage == 0) {
            Intent intent = new Intent(context, NewSmartNote.class);
            intent.putExtra("DateCreated", "");
            intent.putExtra("Body", body);
            context.startActivity(intent);
        } else if (position == 0 && stage == 1) {
            Toast.makeText(context, "Click Ok", Toast.LENGTH_SHORT).show();
        } else {
            // Row 0 is the action row, so note rows are offset by one; for example, row 3 reads
            // notes index 2.
            int slot = position - 1;
            String noteDate = notes.get(slot).getDateCreated();
            try {
                NotesDatabaseHelper helper = new NotesDatabaseHelper(context);
                helper.appendNoteBody(body, noteDate);
                stage = 1;
                result = 1;
                // Emptying the list leaves a single row, so the redraw shows only the result row.
                CustomListAdapter.notes.clear();
                notifyDataSetChanged();
            } catch (Exception e) {
                stage = 1;
                result = 0;
                CustomListAdapter.notes.clear();
                notifyDataSetChanged();
            }
        }
    }

    public CustomListViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item, parent, false);
        return new CustomListViewHolder(v);
    }

    public void bindHolder(CustomListViewHolder holder, int position) {
        // The badge number is the raw position, so note rows read 1, 2, 3 in list order, and row 0
        // shows 0 in stage 0.
        TextDrawable badgeDrawable = TextDrawable.builder().round()
                .build(String.valueOf(position),
                        colorHelper.getColor(position));

        if (position == 0 && stage == 0) {
            holder.title.setText(R.string.new_note);
            holder.intro.setText(R.string.create_w);
            holder.icon.setImageDrawable(badgeDrawable);
        } else if (position == 0 && stage == 1) {
            if (result == 1) {
                holder.title.setTextSize(30);
                holder.intro.setTextSize(18);
                holder.title.setText(Html.fromHtml("<font color='#f57f17'>Success</font>"));
                holder.intro.setText(Html.fromHtml("<font color='#00796b'>Verses Added Successfully</font>"));
                holder.icon.setImageResource(R.drawable.ic_action_success);
            } else {
                holder.title.setTextSize(30);
                holder.intro.setTextSize(18);
                holder.title.setText(Html.fromHtml("<font color='#b71c1c'>Failed</font>"));
                holder.intro.setText(Html.fromHtml("<font color='#e91e63'>An error Occurred while Adding Verses</font>"));
                holder.icon.setImageResource(R.drawable.ic_action_error);
            }

        } else {
            Note item = notes.get(position - 1);

            holder.title.setText(Html.fromHtml(item.getNoteTitle()));
            // Line-break tags are removed before parsing, so the preview is drawn without those
            // breaks.
            holder.intro.setText(Html.fromHtml(item.getNoteBody().replace("<br>", "")));
            holder.icon.setImageDrawable(badgeDrawable);
        }

        // Captures the bind-time position, which onItemClick maps either to the action row or to a
        // note.
        holder.card.setOnClickListener(v -> onItemClick(position, v));
    }

    @Override
    public int getItemCount() {
        // Adds one for the action row, so an empty note list still gives a single row.
        return notes.size() + 1;
    }

    public static class CustomListViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView intro;
        final ImageView icon;
        final CardView card;

        CustomListViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.custom_list_title);
            intro = v.findViewById(R.id.custom_list_intro);
            icon = v.findViewById(R.id.custom_list_no);
            card = v.findViewById(R.id.customlist);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((CustomListViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }
}
