/*
 * Runs the first-launch setup wizard as four steps held in step: a welcome page, a choice of Bible
 * versions, a choice of default version and a finish page. showStep draws the current step, and
 * onNextClicked acts on it and moves on. Leaving the version step copies old bookmarks and history
 * into their databases, then runs PrepareTask and, after it, CopyDatabaseTask, which rebuilds the
 * main database from raw resources, imports each selected version as a table and reports progress
 * to the bar. A successful copy moves to step 2, where the spinner lists the chosen versions, and
 * the last step saves preferences and opens Welcome.
 */
package com.obsavan.smartbible;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.model.Highlight;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.HistoryDbHelper;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SetUp extends AppCompatActivity {

    private TextView introText, titleText;
    private AppPreferences settings;
    private ProgressBar progressBar;
    private LinearLayout choiceLayout;
    /**
     * Index of the wizard page, 0 to 3. showStep draws it, onNextClicked and onCopyFinished move
     * it forward, and restart sets it back to 0.
     */
    private int step;
    private Spinner versionSpinner;
    private Button nextButton;
    private RelativeLayout spinnerLayout;
    /**
     * Being final and set from literals makes these constant variables, which lets
     * getVersionResources use them as switch case labels.
     */
    private final String nivCode = "NIV", kjvCode = "KJV", rsvCode = "RSV";
    private LinearLayout rootLayout;
    /**
     * Version codes to copy, in the order they were added. The same list backs the default-version
     * spinner, so its first entry becomes the initial default. initVersions fills it with all
     * three codes.
     */
    private ArrayList<String> selectedVersions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        step = 0;

        AppCompatCheckBox checkNiv, checkKjv, checkRsv;
        settings = new AppPreferences(this);

        titleText = findViewById(R.id.txtmytitle);
        introText = findViewById(R.id.txtintrotext);
        nextButton = findViewById(R.id.btncont);
        progressBar = findViewById(R.id.pgprepbar);
        progressBar.setMax(100);
        choiceLayout = findViewById(R.id.lnchoice);
        versionSpinner = findViewById(R.id.defspinner);
        spinnerLayout = findViewById(R.id.spinnervs);
        checkNiv = findViewById(R.id.checkniv);
        checkKjv = findViewById(R.id.checkkjv);
        checkRsv = findViewById(R.id.checkrsv);
        rootLayout = findViewById(R.id.nsscroll);

        // Must run after the views are found, since it calls showStep, which uses them.
        initVersions();

        nextButton.setOnClickListener(this::onNextClicked);
        findViewById(R.id.startover).setOnClickListener(this::restart);

        // Each box adds or removes only its own code in selectedVersions.
        checkNiv.setOnCheckedChangeListener(this::toggleNiv);
        checkKjv.setOnCheckedChangeListener(this::toggleKjv);
        checkRsv.setOnCheckedChangeListener(this::toggleRsv);

        setTransparentStatusBar();
    }

    /**
     * On Lollipop and later, lets the layout draw under a transparent status bar and colours the
     * navigation bar to match the first screen. Older versions keep the default bars.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Update the color of system bottom navigation bar
            getWindow().setNavigationBarColor(getResources().getColor(R.color.bg_screen1));
        }
    }

    /**
     * Fills the version list with all three codes and draws step 0.
     */
    private void initVersions() {
        rootLayout.setBackgroundResource(R.color.bg_screen1);
        selectedVersions.add(kjvCode);
        selectedVersions.add(nivCode);
        selectedVersions.add(rsvCode);
        showStep();
    }

    /**
     * Sets the texts and visibility for the current step. Every case but 2 reaches the last line
     * and hides spinnerLayout. An unknown step value shows the welcome texts.
     */
    private void showStep() {
        switch (step) {
            case 0:
                titleText.setText(R.string.welcome_to_smart_bible);
                introText.setText(R.string.revamped);
                nextButton.setText(R.string.move_next);
                progressBar.setVisibility(View.GONE);
                choiceLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                versionSpinner.setVisibility(View.GONE);
                break;
            case 1:
                titleText.setText(R.string.select_desire_versions);
                introText.setText(R.string.versions_intro);
                nextButton.setText(R.string.move_next);
                choiceLayout.setVisibility(View.VISIBLE);
                versionSpinner.setVisibility(View.GONE);
                break;
            case 2:
                titleText.setText(R.string.yor_default);
                introText.setText(R.string.def_version_intro);
                progressBar.setVisibility(View.GONE);
                nextButton.setText(R.string.move_next);
                versionSpinner.setVisibility(View.VISIBLE);
                spinnerLayout.setVisibility(View.VISIBLE);
                choiceLayout.setVisibility(View.GONE);
                // The spinner stays visible on this step
                return;
            case 3:
                titleText.setText(R.string.good_to_go);
                introText.setText(R.string.swipe_left);
                nextButton.setText(R.string.finish);
                progressBar.setVisibility(View.GONE);
                choiceLayout.setVisibility(View.GONE);
                versionSpinner.setVisibility(View.GONE);
                break;
            default:
                titleText.setText(R.string.welcome_to_smart_bible);
                introText.setText(R.string.revamped);
                nextButton.setText(R.string.move_next);
                progressBar.setVisibility(View.GONE);
                break;

        }

        spinnerLayout.setVisibility(View.GONE);
    }

    /**
     * Redraws the current step first, then acts on it. Step 1 does not advance here: the step
     * becomes 2 only in onCopyFinished, once the copy succeeds.
     */
    private void onNextClicked(View view) {
        showStep();
        switch (step) {
            case 1:
                // Nothing is copied until at least one version is chosen.
                if (selectedVersions.isEmpty()) {
                    Toast.makeText(this, "Select at least one version", Toast.LENGTH_SHORT).show();
                    break;
                }
                // startDownload calls showStep, which resets the texts for step 1, so the wait
                // texts and hidden views below must be set after it.
                startDownload();
                progressBar.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.please_wait);
                introText.setText(R.string.preparing_please);
                // The button stays hidden until the copy finishes, so the download cannot be
                // started twice, and so do the boxes, so the list being copied does not change.
                nextButton.setVisibility(View.GONE);
                choiceLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Saves whatever the spinner shows now, replacing the default that
                // setupDefaultSpinner saved.
                settings.setCurrentVersion(versionSpinner.getSelectedItem().toString());
                step++;
                showStep();
                break;
            case 3:
                finishSetup();
                break;
            case 0:
                step++;
                showStep();
                break;
            default:
                break;
        }
    }

    /**
     * Only redraws step 0. A copy already running keeps going and sets the step itself when it
     * ends.
     */
    private void restart(View view) {
        step = 0;
        showStep();
    }

    /**
     * Bookmarks and history are restored on the main thread before either task starts. The copy
     * itself begins only after PrepareTask finishes.
     */
    private void startDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Update the color of system bottom navigation bar
            getWindow().setNavigationBarColor(getResources().getColor(R.color.bg_screen2));
        }
        rootLayout.setBackgroundResource(R.color.bg_screen2);
        restoreBookmarks();
        restoreHistory();
        new PrepareTask().execute(1);
        showStep();
    }

    /**
     * The adapter reads selectedVersions, so the spinner offers the versions just copied, in
     * selection order. Saving the first item now stores a default even if the user never touches
     * the spinner. Here showStep draws step 2, which keeps spinnerLayout shown.
     */
    private void setupDefaultSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, selectedVersions);
        versionSpinner.setAdapter(adapter);

        String defVersion = versionSpinner.getSelectedItem().toString();
        settings.setCurrentVersion(defVersion);

        showStep();
        rootLayout.setBackgroundResource(R.color.bg_screen2);
    }

    /**
     * Saves the settings, opens Welcome and finishes this activity, so going back does not return
     * to the wizard.
     */
    private void finishSetup() {
        applySettings();
        rootLayout.setBackgroundResource(R.color.bg_screen2);
        Intent intent = new Intent(this, Welcome.class);
        startActivity(intent);
        finish();
    }

    /**
     * remove drops one occurrence of the code and add appends it, so the list order follows the
     * order in which boxes were checked.
     */
    private void toggleNiv(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            selectedVersions.add(nivCode);
        } else {
            selectedVersions.remove(nivCode);
        }

    }

    private void toggleKjv(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            selectedVersions.add(kjvCode);
        } else {
            selectedVersions.remove(kjvCode);
        }
    }

    private void toggleRsv(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            selectedVersions.add(rsvCode);
        } else {
            selectedVersions.remove(rsvCode);
        }
    }

    /**
     * Uses a new AppPreferences instance rather than the settings field.
     */
    private void applySettings() {
        AppPreferences settings = new AppPreferences(this);
        settings.saveAllState();
    }

    /**
     * Runs copyDatabases off the main thread. Progress is published as 10, then up to 60 while
     * version files are written, then up to 90 while their tables are imported. A result of 1
     * means success and 0 means failure.
     */
    private class CopyDatabaseTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Last progress value set by the background work. showProgress reads this field.
         */
        int progress = 0;

        /**
         * Deletes the main database and rewrites it from raw resources before anything else, so
         * each run starts from the same base file.
         */
        protected Integer copyDatabases(Integer... integers) {
            BibleDatabaseHelper sqlHelper = new BibleDatabaseHelper(getBaseContext());
            sqlHelper.deleteMainDatabase();

            // Create a file output stream for the destination file
            try (OutputStream os = new FileOutputStream(sqlHelper.getMainDatabasePath())) {

                // Use the InputStream to read the data of the .db file from the raw resources
                int[] resources = new int[]{R.raw.ajax11};
                // Every resource in the array is appended to the one stream, so the parts are
                // joined in array order.
                for (int res : resources) {
                    try (InputStream is = getResources().openRawResource(res)) {

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }

                        // Flush the output stream
                        os.flush();
                    }
                }
            } catch (IOException e) {
                // Without a whole main database the task ends here and reports the failure.
                e.printStackTrace();
                return 0;
            }

            String savePath = sqlHelper.getDatabaseDirectory();

            progress = 10;
            publishProgress(progress);

            // 10 - 60
            int incby = 60 / selectedVersions.size();
            int count = 0;
            for (String version : selectedVersions) {
                progress = incby * ++count;
                publishProgress(progress);
                // Each version is written to a file named after its code in the database
                // directory, made by joining its raw parts in the order getVersionResources lists
                // them.
                try (OutputStream os = new FileOutputStream(savePath + "/" + version + ".db")) {
                    int[] resources = getVersionResources(version);
                    if (resources != null) {
                        for (int res : resources) {
                            try (InputStream is = getResources().openRawResource(res)) {

                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }

                                // Flush the output stream
                                os.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            progress = 60;
            publishProgress(progress);

            // The progress here moves from 60 - 90 for number of selected
            // versions.
            count = 0;
            for (String version : selectedVersions) {
                count++;
                // With three versions inc is 10, so progress goes 70, 80, 90. With two it goes 75
                // and 90.
                int inc = (30 / selectedVersions.size()); //obtain the step
                progress = 60 + (inc * count);
                publishProgress(progress);
                try {
                    // Copy the verses of the version's database into a table
                    // of the main database
                    SQLiteDatabase mainDb = sqlHelper.getWritableDatabase();
                    String oldFileDir = sqlHelper.getDatabaseDirectory() + "/" + version + ".db";
                    // The version file is attached under the alias tempDb so that its Verses table
                    // can be read in the same connection. Dropping the old table first lets a
                    // repeated run replace it. The table is named after the version code.
                    mainDb.execSQL("ATTACH DATABASE '" + oldFileDir + "' AS tempDb");
                    mainDb.execSQL("DROP TABLE IF EXISTS main." + version);
                    mainDb.execSQL("CREATE TABLE main." + version + " AS SELECT * FROM tempDb.Verses");
                    mainDb.execSQL("DETACH tempDb");
                } catch (Exception e) {
                    // Closing the connection also detaches tempDb. The task reports the failure.
                    sqlHelper.close();
                    return 0;
                }
            }

            progress = 90;
            publishProgress(progress);

            // Reached only when every selected version's table was copied. deleteDatabase
            // is called after activateVersion, once its verses have been copied.
            for (String v : selectedVersions) {
                sqlHelper.activateVersion(v);
                sqlHelper.deleteDatabase(v);
            }

            return 1;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sets the bar from the progress field rather than the published argument, so it shows
         * whatever value is current when the update runs.
         */
        protected void showProgress(Integer... progress) {
            progressBar.setProgress(this.progress);
        }

        protected void onCopyFinished(Integer result) {
            progressBar.setVisibility(View.GONE);
            // Moves to step 2 only now that copying has ended, even if start over was tapped
            // meanwhile. A failed copy stays on its step, so next starts it again.
            if (result == 1) {
                step = 2;
                setupDefaultSpinner();
            } else {
                Toast.makeText(SetUp.this, "The Bible could not be prepared", Toast.LENGTH_SHORT).show();
                showStep();
            }
            // Shown again in both cases, since onNextClicked hid it when the copy began.
            nextButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... info) {
            return copyDatabases(info);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            showProgress(progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCopyFinished(result);
        }
    }

    /**
     * Runs the note migration in the background before the copy. It always returns 1, and any
     * exception from either note step is dropped, so the copy always follows.
     */
    private class PrepareTask extends AsyncTask<Integer, Integer, Integer> {

        protected Integer prepareDatabase(Integer... params) {
            NotesDatabaseHelper notesHelper = new NotesDatabaseHelper(getBaseContext());
            try {
                notesHelper.migrateLegacyNotes();
                // Runs only if migrateLegacyNotes did not throw.
                notesHelper.normalizeNoteBodies();
            } catch (Exception ignored) {
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
        }

        protected void onProgressUpdated(Integer... progress) {
        }

        /**
         * Starting CopyDatabaseTask here, on the main thread after PrepareTask ends, keeps the two
         * tasks in sequence. The result is not checked.
         */
        protected void onPrepared(Integer result) {
            new CopyDatabaseTask().execute(1);
        }

        @Override
        protected Integer doInBackground(Integer... info) {
            return prepareDatabase(info);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgressUpdated(progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPrepared(result);
        }
    }

    /**
     * Lists the raw resource IDs whose contents, joined in this order, make up each version's
     * database file. Any other code gives null, and copyDatabases then writes nothing into that
     * version's file.
     */
    private int[] getVersionResources(String version) {
        switch (version) {
            case kjvCode:
                return new int[]{
                        R.raw.axc431n,
                        R.raw.cdnb65r,
                        R.raw.fas5r4,
                        R.raw.gh7uyt2,
                        R.raw.i6hyut7,
                        R.raw.j5yt658
                };
            case nivCode:
                return new int[]{
                        R.raw.dfn45y,
                        R.raw.ebcytg3,
                        R.raw.kiklop3,
                        R.raw.loki7x,
                        R.raw.oxc5rtc,
                        R.raw.xcy43g
                };
            case rsvCode:
                return new int[]{
                        R.raw.zb654er,
                        R.raw.yr2wsa,
                        R.raw.washa5,
                        R.raw.po9y6t,
                        R.raw.ikilom8,
                        R.raw.hy765r
                };
            default:
                break;
        }
        return null;
    }

    /**
     * Reads the keys bookmark0, bookmark1 and so on from the Bookmarks preferences, stopping at
     * the first missing index, so entries after a gap are not read. A stored 0 is skipped.
     */
    private void restoreBookmarks() {
        BibleDbHelper db = new BibleDbHelper(this);
        // Get the file that has all the bookmarks ID
        String key = "bookmark";
        int index = 0;
        SharedPreferences bookmarkPrefs = getSharedPreferences("Bookmarks", MODE_PRIVATE);

        while (bookmarkPrefs.contains(key + index)) {
            int verseId = bookmarkPrefs.getInt(key + index, 0);

            if (verseId != 0) {
                db.addFavorite(verseId);
            }

            index++;
        }

    }

    /**
     * Reads the keys history0, history1 and so on from the SmartBHistory preferences until the
     * first missing index. Each value has the form date|verseId. For example, "d| 17 " gives the
     * date "d" and, after trimming, verse 17.
     */
    private void restoreHistory() {
        HistoryDbHelper historyDbHelper = new HistoryDbHelper(this);
        // Get the history file
        SharedPreferences historyPrefs = getSharedPreferences("SmartBHistory", MODE_PRIVATE);
        String key = "history";
        int index = 0;
        while (historyPrefs.contains(key + index)) {
            // Get each history entry
            String line = historyPrefs.getString(key + index, "None");
            Highlight histObj = new Highlight();

            // Entries stored as None are skipped without a toast.
            if (!line.equals("None")) {

                try {
                    // A value without a bar makes indexOf return -1 and substring throw, and text
                    // that is not a number makes parseInt throw. Either way the catch shows a
                    // toast and the loop goes on to the next entry.
                    String stringdate = line.substring(0, line.indexOf("|"));
                    String verseIdText = line.substring(line.indexOf("|") + 1);
                    verseIdText = verseIdText.trim();
                    int verseId = Integer.parseInt(verseIdText);

                    // Property to instance of object
                    histObj.setVid(verseId);
                    histObj.setDateCreated(stringdate);
                    historyDbHelper.addHistory(histObj);
                } catch (Exception e) {
                    Toast.makeText(this, "Error rendering History", Toast.LENGTH_SHORT).show();
                }
            }

            index++;
        }
    }

}
