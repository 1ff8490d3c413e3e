/*
 * Edits one note: its title field and rich-text HTML body. With no "DateCreated" extra it starts a
 * new note, filled from an optional "Body" extra. Otherwise it loads the stored note that has that
 * creation date. The first edit starts a 30-second timer that saves once. Back, up and the close
 * item also save, through onBackPressed. isNewNote decides between insert and update: persistNote
 * clears it after a stored insert, so every later save updates the same row. The bottom bar opens
 * dialogs that append a fetched Bible verse to the body or set the note's location and preacher.
 */
package com.obsavan.smartbible.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleQueries;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

public class NewSmartNote extends AppCompatActivity {
    private EditText titleField;
    private RichEditor bodyEditor;
    /**
     * Created empty in onCreate or loaded from the store. The location and preacher dialogs change
     * it in memory, and persistNote or updateNoteFields fill it before each write.
     */
    private Note note;
    /**
     * A new helper is assigned here on every save. onCreate loads through its own local helper.
     */
    private NotesDatabaseHelper noteStore;
    /**
     * Fixed when the activity is constructed. A new note's created and first modified dates are
     * formatted from this one instant; later saves stamp the time of the save.
     */
    private final long createdAt = System.currentTimeMillis();
    private BottomNavigationView bottomNav;
    /**
     * Holds the latest auto-save timer so that its onTick can cancel it once exiting is set.
     */
    private CountDownTimer countDownTimer;
    /**
     * Hidden in onCreate and shown or hidden by the more_menus item.
     */
    private HorizontalScrollView formatToolbar;
    /**
     * Two-step state of the verse button: false means the next press fetches, true means it
     * appends the fetched verse. Edits to the chapter or verse field reset it, so a stale verse is
     * never appended.
     */
    boolean verseFetched = false;
    /**
     * Chooses insert (persistNote) over update (updateNoteFields plus saveNoteIfNotEmpty) on every
     * save path.
     */
    private boolean isNewNote = true;
    /**
     * Keeps edits from starting a second timer. It is cleared after each timed save.
     */
    private boolean autoSaveScheduled = false;
    /**
     * Set when leaving the note, so a pending timer cancels itself on its next tick.
     */
    private boolean exiting = false;
    /**
     * HTML of the last fetched verse, waiting for the second press to append it. It is cleared
     * after appending.
     */
    private String verseHtml = "";

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Unlike the two handlers above, this cancels the dialog, which also runs any cancel listener.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Changes only the in-memory note. The location reaches the store with the next timed or back
     * save.
     */
    private void saveLocation(EditText input, DialogInterface dialog, int which) {
        note.setNoteLocation(input.getText().toString());
    }

    /**
     * Stored the same way as the location. The verse header in fetchVerse takes its name from app
     * preferences, not from this value.
     */
    private void savePreacher(EditText input, DialogInterface dialog, int which) {
        note.setNotePreacher(input.getText().toString());
    }

    /**
     * Attempts to fetch the verse requested by the user
     *
     * @param selBook        Selected book
     * @param selChap        Selected chapter
     * @param selVerse       Selected verse
     * @param verseText      Textview holding the fetched verse
     * @param btnAddVerse    Button that controls adding or fetching verse
     * @param btnAddVerseView View controlling the add or fetch of the verse
     */
    private void fetchVerse(Spinner selBook, EditText selChap, Book book, EditText selVerse,
                            TextView verseText, Verse verse, Button btnAddVerse, View btnAddVerseView) {
        try {
            if (!verseFetched) {
                // Book ids are the spinner position plus one, so the first name in the list is
                // book 1. The list order from getBookNames must match the ids.
                int bookId = selBook.getSelectedItemPosition() + 1;
                if (selChap.getText().toString().equals(""))
                    selChap.setError("Please Fill Chapter");
                else {
                    // Text that is not a number throws NumberFormatException, which the catch
                    // below turns into a message in verseText.
                    int chapterno = Integer.parseInt(selChap.getText().toString());
                    // book is the shared Book that the spinner listener updates in place, so this
                    // check uses the chosen book's chapter count. For example, chapter 0, or 51
                    // when the book has 50, shows "Chapter does not exist".
                    if (chapterno < 1 || chapterno > book.chapters) {
                        selChap.setError("Chapter does not exist");
                    } else {
                        if (selVerse.getText().toString().equals(""))
                            selVerse.setError("Fill Verse");
                        else {
                            // The verse number has no range check; a null from the query marks a
                            // verse that does not exist.
                            int verseNo = Integer.parseInt(selVerse.getText().toString());
                            Verse fetchedVerse = BibleQueries.getVerse(getContentResolver(), bookId, chapterno, verseNo, new AppPreferences(this).getCurrentVersion());
                            if (fetchedVerse == null) {
                                verseFetched = false;
                                selVerse.setError("Error in  Verse");
                            } else {
                                verseText.setText(fetchedVerse.getLang1());
                                // A set id is what lets the second press append; the Verse object
                                // belongs to a single dialog.
                                verse.id = fetchedVerse.id;
                                // Builds the HTML block: a coloured header with book name, chapter
                                // and preacher name, then the verse number and text.
                                verseHtml = "" +
                                        "<p><b><font color='#880e4f'>" + selBook.getSelectedItem().toString() + " " + fetchedVerse.chapter + " [" + getPreacherName() + "]</b></font></br>" +
                                        "<font color='#025506'> <b>[vs: " + fetchedVerse.number + "] </b> </font>" + fetchedVerse.getLang1() + "<p>";
                                btnAddVerse.setText(R.string.add_verses);
                                verseFetched = true;
                            }

                        }
                    }
                }
            } else {
                // verseFetched is an activity field and the Verse is new per dialog. A flag left
                // true by an earlier dialog with no id here makes this press only reset the button
                // label, and the next press fetches.
                if (verse.id != null) {
                    btnAddVerse.setText(R.string.fetch_verse);
                    appendVerseHtml();
                    verseHtml = "";
                    verseFetched = false;
                    verseText.setText("");
                } else {
                    btnAddVerse.setText(R.string.fetch_verse);
                }
                verseFetched = false;
            }

        } catch (Exception ex) {
            // Any failure, including parsing or the query, shows its message where the verse would
            // appear.
            verseText.setText(ex.getLocalizedMessage());
        }

    }

    /**
     * Appends fetched verse into the editor
     */
    private void appendVerseHtml() {
        // Adds the verse after a line break at the end of the current body HTML and sets the whole
        // body again.
        String existingHtml = bodyEditor.getHtml();
        existingHtml += "<br/>" + verseHtml;
        bodyEditor.setHtml(existingHtml);

    }

    /**
     * Gets Name of current preacher
     *
     * @return Name of the preacher
     */
    private String getPreacherName() {
        // Reads preferences on each call, so the header uses whatever name is stored there at
        // fetch time.
        AppPreferences pref = new AppPreferences(this);
        return pref.getPreacherName();

    }

    /**
     * Shows a dialog to produce and select a fetched verse
     */
    @SuppressLint("InflateParams")
    public void showVersePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick A verse");
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.verse_picker, null);
        final Spinner cmbselbook = view.findViewById(R.id.txtselbook);
        final EditText txtselchap = view.findViewById(R.id.txtselchap);
        final EditText txtselverse = view.findViewById(R.id.txtselverse);
        // Starts as book 1 and is overwritten field by field on each selection, so the click
        // lambda always sees the current book through this one reference.
        final Book book = BibleQueries.getBook(this.getContentResolver(), 1);
        final TextView txtfetchedverse = view.findViewById(R.id.txtfetchedverse);
        final Button btnvsadd = view.findViewById(R.id.btnvsadd);
        btnvsadd.setText(R.string.fetch_verse);
        txtfetchedverse.setText("");
        final Verse bibleVers = new Verse();
        // Any change to the chapter makes the next press fetch again.
        txtselchap.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verseFetched = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtselverse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verseFetched = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AdapterView.OnItemSelectedListener bookSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-plus-one mapping as fetchVerse.
                Book selectedBook = BibleQueries.getBook(NewSmartNote.this.getContentResolver(), position + 1);
                book.chapters = selectedBook.chapters;
                book.name = selectedBook.name;
                book.id = selectedBook.id;
                btnvsadd.setText(R.string.fetch_verse);
                // Clearing both fields and the fetched text makes a new book start from an empty
                // fetch.
                txtselchap.setText("");
                txtselverse.setText("");
                txtfetchedverse.setText("");

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        cmbselbook.setOnItemSelectedListener(bookSelectedListener);
        btnvsadd.setOnClickListener((View btnvsaddView) ->
                fetchVerse(cmbselbook, txtselchap, book, txtselverse, txtfetchedverse, bibleVers, btnvsadd, btnvsaddView));

        List<String> spinnerArray;
        // The adapter's order defines the positions that become book ids.
        spinnerArray = BibleQueries.getBookNames(this.getContentResolver());
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, spinnerArray);
        cmbselbook.setAdapter(spinnerArrayAdapter);
        builder.setView(view);
        // Done only closes the dialog; a verse enters the body only through the add press.
        builder.setPositiveButton("Done", NewSmartNote::closeDialog);
        builder.show();
    }

    /**
     * On Back Pressed of activity
     * Auto Saves the note and sets the action for Notes activity
     */
    @Override
    public void onBackPressed() {
        // New note: persistNote inserts it, or discards it when title and body are both empty, and
        // result 1 is set. A note already inserted by a timed save takes the else branch and sets
        // result 2.
        if (isNewNote) {
            persistNote();
            // Lets a pending auto-save timer cancel itself on its next tick instead of saving
            // again.
            exiting = true;
            this.setResult(1, new Intent());
            finish();
            super.onBackPressed();
        } else {
            updateNoteFields();
            saveNoteIfNotEmpty(note);
            exiting = true;
            this.setResult(2, new Intent());
            super.onBackPressed();
            finish();
        }

    }

    /**
     * Persists a new note into the db
     */
    private void persistNote() {
        String title = titleField.getText().toString();
        String bodyHtml = bodyEditor.getHtml();
        String body;
        boolean shouldStop = false;
        // API 24 and later pass the legacy mode flag, and older versions use the one-argument
        // form. The plain text is used only for the empty check and the derived title; the HTML
        // body is what gets stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body = Html.fromHtml(bodyHtml, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        } else {
            @SuppressWarnings("deprecation") String temp = Html.fromHtml(bodyHtml).toString();
            body = temp;
        }
        String content = body.trim();


        // When both are empty nothing is stored and isNewNote stays true, so a later save tries
        // the insert again.
        if (title.equals("") && content.equals("")) {
            shouldStop = true;
            Toast.makeText(this, "Empty Note Discarded", Toast.LENGTH_SHORT).show();
        } else {
            // An empty title takes the body text, cut to its first 20 characters. For example, a
            // 20-character body is used whole because 20 < 21, while a 25-character body gives
            // substring(0, 20).
            if (title.equals("")) {
                if (content.length() < 21)
                    title = content;
                else
                    title = content.substring(0, 20);
            }

        }

        if (!shouldStop) {

            bodyHtml = bodyEditor.getHtml();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd, yyyy hh:mm ss a", Locale.getDefault());
            // Both dates come from createdAt. This string also identifies the note later: onCreate
            // loads by it and updateNote is passed it.
            String date = simpleDateFormat.format(createdAt);
            note.setNoteTitle(title);
            note.setNoteBody(bodyHtml);
            note.setDateCreated(date);
            note.setDateModified(date);
            note.setSyncState("NotSynchronized");
            noteStore = new NotesDatabaseHelper(this);
            noteStore.insertNote(note);
            // The flag makes the notes list reload when it resumes.
            new AppPreferences(this.getBaseContext()).setLoadNotes(true);
            isNewNote = false;
        }
    }

    /**
     * Saves note if it is not empty
     */
    private void saveNoteIfNotEmpty(Note note) {
        // Only the body HTML is checked, so a note with a title but an empty body is not written.
        // Every call passes this.note as the argument.
        if ("".equals(note.getNoteBody())) {

            Snackbar.make(this.bottomNav, "Empty Note Discarded", Snackbar.LENGTH_LONG).show();
        } else {
            noteStore = new NotesDatabaseHelper(this);
            // Updates the row identified by the note's creation date, which never changes after
            // the insert.
            noteStore.updateNote(note, this.note.getDateCreated());
            new AppPreferences(this.getBaseContext()).setLoadNotes(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_note);
        // This local helper hides the field and is used only to load an existing note.
        final NotesDatabaseHelper noteStore = new NotesDatabaseHelper(this);
        formatToolbar = findViewById(R.id.formattools);
        bottomNav = findViewById(R.id.btm_new_note);
        titleField = findViewById(R.id.title);
        bodyEditor = findViewById(R.id.body);
        bodyEditor.setEditorHeight(250);
        bodyEditor.setEditorFontSize(18);
        bodyEditor.setEditorFontColor(Color.BLACK);
        bodyEditor.setPadding(10, 10, 10, 10);
        bodyEditor.setPlaceholder("Notes");
        formatToolbar.setVisibility(View.GONE);
        bottomNav.setOnNavigationItemSelectedListener(this::handleNavItem);

        String dateIdentifier = "";
        String bodyStr = "";
        if (getIntent().hasExtra("DateCreated"))
            dateIdentifier = getIntent().getStringExtra("DateCreated");
        if (getIntent().hasExtra("Body"))
            bodyStr = getIntent().getStringExtra("Body");

        // The body is HTML, so raw line breaks become <br/>. "\r\n" becomes two breaks: "a\r\nb"
        // turns into "a\r<br/>b" and then "a<br/><br/>b".
        bodyStr = bodyStr.replaceAll("\n", "<br/>");
        bodyStr = bodyStr.replaceAll("\r", "<br/>");

        // Without a creation date the note is new even when a Body extra filled the editor.
        if (dateIdentifier.equals("")) {
            isNewNote = true;
            note = new Note();
            bodyEditor.setHtml(bodyStr);
        } else {
            isNewNote = false;
            // Loaded by its creation-date string, the same key that updates use.
            note = noteStore.getNote(dateIdentifier);
            titleField.setText(note.getNoteTitle());
            bodyStr = note.getNoteBody();
            bodyStr = bodyStr.replaceAll("\n", "<br/>");
            bodyStr = bodyStr.replaceAll("\r", "<br/>");
            bodyEditor.setHtml(bodyStr);

            bodyEditor.requestFocus(View.FOCUS_BACKWARD);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each change to the editor may start the auto-save timer.
        bodyEditor.setOnTextChangeListener(this::onEditorTextChanged);
        findViewById(R.id.action_undo).setOnClickListener(this::undo);
        findViewById(R.id.action_redo).setOnClickListener(this::redo);
        findViewById(R.id.action_bold).setOnClickListener(this::bold);
        findViewById(R.id.action_italic).setOnClickListener(this::italic);
        findViewById(R.id.action_underline).setOnClickListener(this::underline);
        findViewById(R.id.action_insert_bullets).setOnClickListener(this::insertBullets);
        findViewById(R.id.action_insert_numbers).setOnClickListener(this::insertNumbers);
        findViewById(R.id.action_insert_checkbox).setOnClickListener(this::insertCheckbox);
        findViewById(R.id.action_highlight).setOnClickListener(this::highlight);
        findViewById(R.id.action_clear).setOnClickListener(this::clearFormatting);

    }

    /**
     * Handle editor text changes for auto save
     *
     * @param text Editor Text
     */
    private void onEditorTextChanged(String text) {
        // At most one timer is pending at a time. Edits during the 30 seconds don't restart it, so
        // the save comes 30 seconds after the first change, not the last.
        if (!this.autoSaveScheduled) {
            this.autoSaveScheduled = true;
            this.scheduleAutoSave();
        }
    }

    /**
     * Schedule Auto Save for note after 30 seconds
     */
    private void scheduleAutoSave() {
        autoSaveScheduled = true;
        // Runs 30000 ms with a tick every 1000 ms, and each tick checks exiting. A cancelled timer
        // never reaches onFinish.
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (exiting)
                    countDownTimer.cancel();

            }

            @Override
            public void onFinish() {
                // persistNote sets isNewNote to false, so the next timed save updates the note.
                if (isNewNote) {
                    persistNote();
                } else {
                    updateNoteFields();
                    saveNoteIfNotEmpty(note);
                }
                // Cleared only after a timed save, so the next edit starts a new timer.
                autoSaveScheduled = false;
            }
        }.start();
    }

    /**
     * Updates the note fields
     */
    private void updateNoteFields()
    {
        // An empty field keeps the title that persistNote made from the body.
        if (titleField.length() > 0) note.setNoteTitle(titleField.getText().toString());
        // The whole body HTML replaces the stored one.
        note.setNoteBody(bodyEditor.getHtml());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd, yyyy hh:mm ss a", Locale.getDefault());
        // The modified date is the save time, while the created date stays fixed.
        String date = simpleDateFormat.format(System.currentTimeMillis());
        note.setDateModified(date);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves through onBackPressed, so the note is saved as on back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles navigation item selection
     * @param item Item selected
     */
    private boolean handleNavItem(MenuItem item) {
        // Each item opens its tool; nav_close saves and leaves like back.
        switch (item.getItemId()) {
            case R.id.more_menus:
                toggleFormatTools();
                break;
            case R.id.nav_location:
                showLocationDialog();
                break;
            case R.id.insertvs:
                showVersePicker();
                break;
            case R.id.nav_prchr:
                showPreacherDialog();
                break;
            case R.id.nav_close:
                onBackPressed();
                break;

        }
        // Returning false keeps the bottom bar from marking any item as selected.
        return false;
    }

    /**
     * Shows location dialog on need
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Location");
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.inputbox, null);
        final EditText editText = view.findViewById(R.id.txtinput);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(view);
        editText.requestFocus();
        // OK copies the text into the note; Cancel leaves the note as it was.
        builder.setPositiveButton("OK", (dialog, which) -> saveLocation(editText, dialog, which));
        builder.setNegativeButton("Cancel", NewSmartNote::cancelDialog);
        builder.show();
    }

    /**
     * Shows preacher dialog
     */
    private void showPreacherDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Preacher Name");
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.inputbox, null);
        final EditText editText = view.findViewById(R.id.txtinput);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        builder.setView(view);
        editText.requestFocus();
        // Same flow as the location dialog, but for the preacher field.
        builder.setPositiveButton("OK", (dialog, which) -> savePreacher(editText, dialog, which));
        builder.setNegativeButton("Cancel", NewSmartNote::dismissDialog);
        builder.show();

    }

    /**
     * Toggles view of formatting tools
     */
    private void toggleFormatTools() {
        // Flips between GONE and VISIBLE on each press.
        formatToolbar.setVisibility(formatToolbar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    private void undo(View v) {
        bodyEditor.undo();
    }

    private void redo(View v) {
        bodyEditor.redo();
    }

    private void bold(View v) {
        bodyEditor.setBold();
    }

    private void italic(View v) {
        bodyEditor.setItalic();
    }

    private void underline(View v) {
        bodyEditor.setUnderline();
    }

    private void insertBullets(View v) {
        bodyEditor.setBullets();
    }

    private void insertNumbers(View v) {
        bodyEditor.setNumbers();
    }

    private void insertCheckbox(View v) {
        // Inserts a checkbox item at the cursor.
        bodyEditor.insertTodo();
    }

    private void highlight(View v) {
        // Highlighting always uses a yellow background.
        bodyEditor.setTextBackgroundColor(Color.YELLOW);
    }

    private void clearFormatting(View v) {
        bodyEditor.removeFormat();
    }


}
