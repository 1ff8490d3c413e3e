/*
 * Lists Bible versions with an add, delete or current-version action per card, and runs adding and
 * removing in background tasks behind a non-cancelable progress dialog. Adding writes a version's
 * raw resources into a temporary database file, copies its Verses table into a main-database table
 * named by the short code, activates the version and deletes the file; removing goes through the
 * database helper. After either task, and after a version is picked as current through its code
 * badge, the list reloads from the helper so each card follows the database and preferences.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Version;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class VersionAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance shares and replaces the same list; each loadVersions call swaps in
     * a fresh one from the helper.
     */
    private static List<Version> versions;
    private final Context context;
    private AlertDialog progressDialog;

    public VersionAdapter(Context context){
        this.context = context;
        loadVersions();
    }

    /**
     * Reads the versions anew and redraws every card; called from the constructor and after each
     * add, remove or selection.
     */
    private void loadVersions() {
        BibleDatabaseHelper helper = new BibleDatabaseHelper(context);
        versions = helper.getVersions();
        notifyDataSetChanged();
    }

    private void onVersionAction(VersionHolder holder, Version version, View v) {
        // The action is chosen from the label bindVersion put on the card, so the add and delete
        // string resources must read exactly Add and Delete; any other label, such as the
        // current-version one, only shows a toast.
        String label = holder.actionText.getText().toString();
        switch (label){
            case "Delete":
                removeVersion(version.getVersion_short_code());
                break;
            case "Add":
                addVersion(version.getVersion_short_code()  );
                break;
            default:
                Toast.makeText(context, "This is the Default Version"
                        , Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void selectVersion(Version version, View view) {
        // Only a version not flagged packed can become current; bindVersion shows Add for packed
        // versions, so they must be added first.
        if(!version.ispacked()) {
            SharedPreferences pre = this.context.getSharedPreferences("State", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pre.edit();
            // Saved under the key named by prefs_cur_version, while getCurrentVersion reads
            // C_Version, so the card marked current follows this choice only when that resource
            // names the same key.
            edit.putString(context.getResources().getString(R.string.prefs_cur_version), version.getVersion_short_code());
            edit.apply();
            loadVersions();
        }else {
            Toast.makeText(context,"Version Not added, Add it first",Toast.LENGTH_SHORT).show();
        }
    }

    private void addVersion(String shortCode) {
        new AddVersionTask(shortCode).execute(1);

    }

    private void showProgress(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_progress, null);
        builder.setView(dialogView);
        // The dialog is kept in one field, so hideProgress dismisses the one shown most recently;
        // setCancelable(false) keeps it up until the task ends.
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
    }

    private void removeVersion(String shortCode) {

        new RemoveVersionTask(shortCode).execute(1);

    }

    private void hideProgress(){
        progressDialog.dismiss();
    }

    /**
     * Each known short code maps to six raw resources joined in this order into one database file;
     * any other code gives null, the task then writes an empty file, and the later copy fails on
     * the missing Verses table, so the add reports failure.
     */
    private int[] getChapterResources( String shortCode) {

        int[] bookResources = null;

        switch (shortCode) {
            case "KJV":
                bookResources = new int[]{R.raw.axc431n
                        , R.raw.cdnb65r
                        , R.raw.fas5r4
                        , R.raw.gh7uyt2
                        , R.raw.i6hyut7
                        , R.raw.j5yt658
                };
                break;
            case "NIV":
                bookResources = new int[]{R.raw.dfn45y
                        , R.raw.ebcytg3
                        , R.raw.kiklop3
                        , R.raw.loki7x
                        , R.raw.oxc5rtc
                        , R.raw.xcy43g
                };
                break;
            case "RSV":
                bookResources = new int[]{R.raw.zb654er
                        , R.raw.yr2wsa
                        , R.raw.washa5
                        , R.raw.po9y6t
                        , R.raw.ikilom8
                        , R.raw.hy765r
                };
                break;
        }
        return bookResources;
    }

    private String getCurrentVersion() {
        // Falls back to NIV when no current version has been saved.
        SharedPreferences pre = context.getSharedPreferences("State", Context.MODE_PRIVATE);
        return pre.getString("C_Version","NIV");
    }

    private class AddVersionTask extends AsyncTask<Integer, Integer, Integer> {
        final String shortCode;
        AddVersionTask(String shortCode) {
            this.shortCode = shortCode;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            return addInBackground(integers);
        }

        private Integer addInBackground(Integer[] integers) {

            BibleDatabaseHelper dbHelper = new BibleDatabaseHelper(context);

            // The output is the version's file in the database directory, for example KJV.db,
            // created or truncated when the stream opens.
            String outFileName = dbHelper.getDatabaseDirectory()+"/"+ shortCode+".db";

            try (OutputStream myOutput = new FileOutputStream(outFileName)) {
                int[] bookResources = getChapterResources(shortCode);
                //loop with inputstream to write to output stream
                if (bookResources != null) {
                    for (int raw : bookResources) {
                        try (InputStream myInput = context.getResources().openRawResource(raw)) {
                            //transfer bytes from the inputfile to the output file
                            byte[] buffer = new byte[1024];
                            int length;
                            // Bytes are copied in 1024-byte chunks until read reports the end of
                            // the stream; each resource is appended after the previous one.
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }

                            myOutput.flush();
                        }
                    }
                }
            } catch (
                    IOException io
                    )
            {
                io.printStackTrace();
                // A partly written file is deleted, not attached; the version stays not added.
                dbHelper.deleteDatabase(shortCode);
                return 0;
            }


            // Copy the verses of the assembled file into a table of the main database
            int result = 1;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String fromPathString = dbHelper.getDatabaseDirectory()+ "/" + shortCode + ".db";
                // The file is attached under the name tempDb so its Verses table can be read in
                // the same statement that writes the main database.
                db.execSQL("ATTACH DATABASE '"+fromPathString+"' AS tempDb");
                // Dropping first lets a re-add replace an existing table of that name instead of
                // failing.
                db.execSQL("DROP TABLE IF EXISTS main."+shortCode);
                // CREATE TABLE AS SELECT copies the rows and column names, for KJV into main.KJV,
                // but no keys or indexes.
                db.execSQL("CREATE TABLE main."+shortCode+" AS SELECT * FROM tempDb.Verses");
                db.execSQL("DETACH tempDb");
                // The version is marked active only after its table exists; any exception above
                // skips this and leaves result 0.
                dbHelper.activateVersion(shortCode);
            } catch (Exception e) {
                // Closing the connection also detaches tempDb.
                dbHelper.close();
                result = 0;
            }
            // The temporary file is deleted whether the copy succeeded or not, since the verses
            // now live in the main database.
            dbHelper.deleteDatabase(shortCode);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer[] integers) {
            onProgress(integers);
        }

        protected void onProgress(Integer... integers) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            onAdded(result);
        }

        protected void onAdded(Integer result) {
            hideProgress();
            // A result of 0 comes from a write or copy failure; the list is reloaded either way.
            if (result == 0) {
                Toast.makeText(context, "Version could not be added", Toast.LENGTH_SHORT).show();
            }
            loadVersions();
        }
    }

    private class RemoveVersionTask extends AsyncTask<Integer, Integer, Integer> {
        final String shortCode;
        RemoveVersionTask(String shortCode) {
            this.shortCode = shortCode;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            return removeInBackground(integers);
        }

        private Integer removeInBackground(Integer[] integers) {

            BibleDatabaseHelper dbHelper = new BibleDatabaseHelper(context);
            dbHelper.removeVersion(shortCode);
            // Reports 1 regardless; onRemoved ignores the result and only hides the dialog and
            // reloads.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer[] integers) {
            onProgress(integers);
        }

        protected void onProgress(Integer... integers) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            onRemoved(result);
        }

        protected void onRemoved(Integer result) {
            hideProgress();
            loadVersions();
        }
    }

    /**
     * Holds the views of one version card; actionText doubles as the key onVersionAction switches
     * on.
     */
    public static class VersionHolder extends RecyclerView.ViewHolder{

        final TextView titleView;
        final TextView introView;
        final CardView cardView;
        final ImageView downloadIcon;
        final LinearLayout actionBar;
        final TextView actionText;
        final ImageView codeIcon;

        VersionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.version_title);
            introView = itemView.findViewById(R.id.version_intro);
            cardView = itemView.findViewById(R.id.vsrowcard);
            downloadIcon = itemView.findViewById(R.id.download);
            actionBar = itemView.findViewById(R.id.actionb);
            actionText = itemView.findViewById(R.id.txtaction);
            codeIcon = itemView.findViewById(R.id.version_code);
        }
    }


    public VersionHolder createVersionHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.version_row, parent, false);
        return new VersionHolder(rowView);
    }

    public void bindVersion(VersionHolder holder, int position) {
        final Version version = versions.get(position);
        ColorGenerator helper = ColorGenerator.MATERIAL;
        // Colors are keyed by position plus 14, so a card keeps its color across rebinds.
        int color = helper.getColor(position + 14);
        TextDrawable drawable = TextDrawable.builder()
                .roundRect(5)
                .build(version.getVersion_short_code(), color);

        holder.codeIcon.setImageDrawable(drawable);

        holder.titleView.setText(version.getVersion_title());
        holder.introView.setText(version.getVersion_description());
        // Three states: a packed version offers Add; an unpacked one that is not current offers
        // Delete; the current one shows the default label and a shaded card with neither action.
        if (version.ispacked()) {
            holder.downloadIcon.setImageResource(R.drawable.ic_action_download);

            holder.actionText.setText(R.string.add);
            holder.cardView.setBackgroundResource(R.color.card_background);
        } else {
            // The current version is read from preferences on each bind, so a new choice shows
            // once the list redraws.
            if (!version.getVersion_short_code().equals(getCurrentVersion())) {
                holder.cardView.setBackgroundResource(R.color.card_background);
                holder.downloadIcon.setImageResource(R.drawable.ic_action_remove);
                holder.actionText.setText(R.string.delete);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.ic_action_success);
                holder.actionText.setText(R.string.default_val);
                holder.cardView.setBackgroundResource(R.color.card_shadow_1);
            }
        }

        // Listeners are set on every bind so a recycled card acts on the version it now shows.
        holder.actionBar.setOnClickListener(v -> {
            onVersionAction(holder, version, v);
        });

        holder.codeIcon.setOnClickListener(v -> {

            selectVersion(version, v);
        });
    }


    @Override
    public int getItemCount() {
        return versions.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVersion((VersionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVersionHolder(parent, viewType);
    }






}
