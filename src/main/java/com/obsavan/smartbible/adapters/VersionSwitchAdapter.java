/*
 * Lists the active version short codes with a last row labelled Manage Versions, for picking the
 * current version. Tapping a code only records it in the public currentVersion field, sets
 * versionChanged and redraws so that row gets the current-version mark; saving the choice is left
 * to whoever reads those fields. Tapping the last row opens the version manager screen instead.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.VersionManager;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;

import java.util.List;

public class VersionSwitchAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance shares it; the constructor replaces it and appends the extra row,
     * which needs the helper to return a list that accepts add.
     */
    private static List<String> versions;
    private final Context context;
    public String currentVersion;
    public boolean versionChanged= false;

    public VersionSwitchAdapter(Context context){
        versions = new BibleDatabaseHelper(context).getActiveShortCodes();
        versions.add("Manage Versions");
        this.context = context;
        // Starts as the version stored in preferences, so the row marked current matches it until
        // a tap.
        currentVersion = loadCurrentVersion();
    }

    private String loadCurrentVersion() {

        return new AppPreferences(context).getCurrentVersion();
    }

    private void onItemClick(final int position, View v) {

        // The last row opens the version manager
        if (position == versions.size()-1){
            context.startActivity(new Intent(context, VersionManager.class));
        }else {
            // The chosen code is kept only in memory; nothing is written to preferences here.
            currentVersion = versions.get(position);
            versionChanged = true;
            notifyDataSetChanged();
        }

    }

    public static class VersionSwitchHolder extends RecyclerView.ViewHolder{

        final TextView titleView;
        final TextView introView;
        final CardView cardView;
        final ImageView downloadIcon;
        final LinearLayout actionBar;
        final TextView actionText;
        final ImageView codeIcon;

        VersionSwitchHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.version_title);
            // The title is hidden in this list, so the short code appears in the intro view.
            titleView.setVisibility(View.GONE);
            introView = itemView.findViewById(R.id.version_intro);
            cardView = itemView.findViewById(R.id.vsrowcard);
            downloadIcon = itemView.findViewById(R.id.download);
            actionBar = itemView.findViewById(R.id.actionb);
            actionText = itemView.findViewById(R.id.txtaction);
            codeIcon = itemView.findViewById(R.id.version_code);
        }
    }


    public VersionSwitchHolder createSwitchHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.version_row, parent, false);
        return new VersionSwitchHolder(rowView);
    }

    public void bindVersion(VersionSwitchHolder holder, final int position) {
        ColorGenerator helper = ColorGenerator.MATERIAL;

        // The action bar is hidden first because holders are recycled; it is shown again only on
        // the current version's row.
        holder.actionBar.setVisibility(View.GONE);


        holder.introView.setText(versions.get(position));
        TextDrawable drawable;
        int color = 0;
        // With two active codes the list has three rows: rows 0 and 1 get rounded badges 1 and 2,
        // and row 2 gets a square badge with a tilde.
        if(position ==versions.size()-1){
            color = helper.getColor(position+13);
            drawable = TextDrawable.builder()
                    .rect()
                    .build("~",color);

        }else {
            //assign color
            color = helper.getColor(position + 21);
            drawable = TextDrawable.builder()
                    .roundRect(5)
                    .build(String.valueOf(position + 1), color);

            holder.introView.setText(versions.get(position));

        }
        holder.codeIcon.setImageDrawable(drawable);
        if (versions.get(position).equals(currentVersion)){
            holder.actionBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setImageResource(R.drawable.ic_action_success);
            holder.actionText.setText(R.string.default_val);
        }

        // The position captured here is the one at bind time; notifyDataSetChanged after each pick
        // rebinds every row, refreshing it.
        holder.cardView.setOnClickListener(v -> {
            onItemClick(position, v);
        });
    }


    @Override
    public int getItemCount() {
        return versions.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVersion((VersionSwitchHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSwitchHolder(parent, viewType);
    }






}
