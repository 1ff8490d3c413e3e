/*
 * Creates, views, edits and deletes a named list of Bible verses. BibleDbHelper stores each list
 * as a title, a description and comma-joined verse ids, keyed by a creation-time string. Opened
 * with a DateCreated extra, the activity loads that list read-only (mode 2); without one it starts
 * editing a new list. The menu's edit item switches to mode 1, and save writes the list and
 * returns to mode 2; each switch rebuilds the verse grid and the menu. Verses are added through a
 * picker dialog whose button first fetches a verse and, on the next press, adds its id.
 */
package com.obsavan.smartbible;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.adapters.VerseCloudAdapter;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.NoteList;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddToList extends AppCompatActivity {

    private AutoCompleteTextView titleInput;
    private AutoCompleteTextView descriptionInput;
    private Button addVerseButton;
    private RecyclerView verseList;
    /**
     * Ids of the verses in the list, in the order added. saveList joins them with commas and
     * loadVerseIds parses them back.
     */
    private List<Integer> verseIds;
    /**
     * The list's database key. It is empty for a list not yet saved, and set from createdAt on the
     * first save.
     */
    private String dateCreated;
    private boolean editable=false;
    /**
     * Becomes the key of a new list on its first save. Later saves reuse dateCreated, which by
     * then holds this value.
     */
    private final long createdAt =System.currentTimeMillis();
    /**
     * True after a verse has been fetched and shown, so the picker button's next press adds that
     * verse instead of fetching again.
     */
    boolean fetching=false;
    /**
     * 0 means a new list, 1 editing and 2 viewing; applyEditMode turns this into the editable
     * flag.
     */
    private int mode = 0;
    private boolean changed=false;
    NoteList listModel = new NoteList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_list);
        titleInput=findViewById(R.id.txtlisttitle);
        descriptionInput=findViewById(R.id.txtlistdescription);
        addVerseButton =findViewById(R.id.btnlstvsadd);
        verseList=findViewById(R.id.rclcloud);
        Toolbar toolbar = findViewById(R.id.tlbwhtsn);
        toolbar.setTitle("Verse list");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onBackClick);
        }
        addVerseButton.setOnClickListener(this::onPickVerseClick);


        // Must exist before loadVerseIds fills it and before refreshVerseList hands it to the
        // adapter.
        verseIds=new ArrayList<>();
        initStore();
        //check if date created has been passed
        if (getIntent().hasExtra("DateCreated")) {
            dateCreated = getIntent().getStringExtra("DateCreated");
            BibleDbHelper db=new BibleDbHelper(this);
            listModel=db.getVerseList(dateCreated);
            mode=2;
            loadVerseIds();
            editable =false;
            titleInput.setText(listModel.getListName());
            descriptionInput.setText(listModel.getListDescription());
        }else{
            dateCreated = "";
            editable=true;
        }
        // Runs after mode is settled, so the inputs and the verse grid are built with the correct
        // editable flag.
        applyEditMode();
        refreshVerseList();
    }

    private void onPickVerseClick(View view) {
        showVersePicker();
    }

    public  void showVersePicker(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Pick A verse");
        View dialogview=getLayoutInflater().inflate(R.layout.verse_picker,null);
        Spinner txtbooks=dialogview.findViewById(R.id.txtselbook);
        EditText txtchapters=dialogview.findViewById(R.id.txtselchap);
        EditText txtverses =dialogview.findViewById(R.id.txtselverse);
        // book starts as book 1. When the spinner selects another book, its fields are overwritten
        // in place, so the fetch handler, which captured this same object, always checks chapters
        // against the current book.
        final Book book=BibleQueries.getBook(getContentResolver(),1);
        final TextView fetchedverse=dialogview.findViewById(R.id.txtfetchedverse);
        final Button fetchButton=dialogview.findViewById(R.id.btnvsadd);
        fetchButton.setText(R.string.fetch_verse);
        fetchedverse.setText("");
        // Carries only the id of the last fetched verse from the fetch press to the add press.
        final Verse versefetched=new Verse();
        // Editing the chapter or verse after a fetch clears fetching, so the next press fetches
        // again rather than adding the older verse.
        txtchapters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                fetching=false; // a changed chapter needs a new fetch
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtverses.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                fetching=false; // a changed verse needs a new fetch
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtbooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner position 0 is book id 1, matching the initial book and fetchVerse. The
                // entered chapter, verse and shown text are cleared for the new book.
                final Book selbook=BibleQueries.getBook(getContentResolver(),position+1);
                book.chapters=selbook.chapters;
                book.name=selbook.name;
                book.id=selbook.id;
                fetchButton.setText(R.string.fetch_verse);
                txtchapters.setText("");
                txtverses.setText("");
                fetchedverse.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fetchButton.setOnClickListener(view -> {
           fetchVerse(txtbooks, txtchapters, book, txtverses, fetchedverse, versefetched, fetchButton, view);

        });

        List<String> selbooks=BibleQueries.getBookNames(getContentResolver());
        txtbooks.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, selbooks));
        builder.setView(dialogview);
        // Done only closes the dialog. Added verses are already in verseIds and on screen, but
        // nothing is written until the menu's save.
        builder.setPositiveButton("Done", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void fetchVerse(Spinner txtbooks, EditText txtchapters, Book book, EditText txtverses, TextView fetchedverse, Verse versefetched, Button fetchButton, View view) {
        try {
            // The first press (fetching false) validates the input, looks the verse up and shows
            // it. The next press (fetching true) adds the fetched id.
            if (!fetching) {
                int selbookid = txtbooks.getSelectedItemPosition() + 1;
                int selchapter;
                int selverse;
                if (txtchapters.getText().toString().equals("")) {
                    txtchapters.setError("Please Fill Chapter");
                    return;
                }
                // Text that isn't a number, or is out of int range, throws NumberFormatException;
                // the catch below shows its message in the verse text area.
                selchapter = Integer.parseInt(txtchapters.getText().toString());
                // For a book with 50 chapters, chapter 0 or 51 is rejected here. The verse number
                // has no local bound and relies on getVerse returning null.
                if (selchapter < 1 || selchapter > book.chapters) {
                    txtchapters.setError("Chapter does not exist");
                    return;
                }
                if (txtverses.getText().toString().equals("")) {
                    txtverses.setError("Fill Verse");
                    return;
                }
                selverse = Integer.parseInt(txtverses.getText().toString());
                Verse actualversefetched = BibleQueries.getVerse(getContentResolver(), selbookid, selchapter, selverse, getCurrentVersion());

                if (actualversefetched != null) {
                    fetchedverse.setText(actualversefetched.getLang1());
                    // Only the id is copied into the shared Verse, because the add step needs
                    // nothing else.
                    versefetched.id = actualversefetched.id;
                    fetchButton.setText(R.string.add_verses);
                    fetching = true;
                } else {
                    fetching = false;
                    txtverses.setError("Error in  Verse");
                }
            } else {
                // A null id means nothing usable was fetched, so only the button text is reset.
                if (versefetched.id != null) {
                    // An id already in the list isn't added twice. Either way, the button goes
                    // back to fetching and the shown verse is cleared.
                    if (verseIds.contains(versefetched.id)) {
                        Toast.makeText(this, "Already Added", Toast.LENGTH_SHORT).show();
                        fetchButton.setText(R.string.fetch_verse);
                        fetching = false;
                    } else {
                        verseIds.add(versefetched.id);
                        refreshVerseList();
                        fetchButton.setText(R.string.fetch_verse);
                        fetching = false;
                    }
                    fetchedverse.setText("");

                } else {
                    fetchButton.setText(R.string.fetch_verse);
                }
                fetching = false;
            }
        } catch (Exception ex) {
            fetchedverse.setText(ex.getLocalizedMessage());
        }
    }

    private void applyEditMode() {
        // Modes 0 and 1 allow editing; 2, and any other value, make the list read-only.
        switch (mode) {
            case 0:
            case 1:
                editable=true;
                break;
            default:
                editable=false;

        }
        updateEditControls();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_menu, menu);
        // editable is up to date here because switchMode calls invalidateOptionsMenu after
        // applyEditMode. Editing shows only save; viewing shows edit and delete.
        if (editable){
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
        }else{
            menu.findItem(R.id.save).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.edit:
                switchMode(1);
                break;
            case R.id.save:
                saveList();
                break;
            // Deletes by dateCreated. This item only shows in view mode, which is reached after a
            // load or a save, so the key is set.
            case R.id.delete:
                new BibleDbHelper(this).removeVerseList(dateCreated);
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void saveList() {
        // Only a list that has never been saved takes createdAt as its key; loaded lists and later
        // saves pass the same key again.
        if (dateCreated.equals("")) dateCreated = String.valueOf(createdAt);
        listModel.setListName(titleInput.getText().toString());
        listModel.setListDescription(descriptionInput.getText().toString());
        // For example, ids [3, 17] are stored as "3,17".
        listModel.setVerses(TextUtils.join(",", verseIds));
        listModel.setDateCreated(dateCreated);
        listModel.setLastModified(String.valueOf(System.currentTimeMillis()));
        new BibleDbHelper(this).saveVerseList(listModel);
        // Returns to read-only view; switchMode rebuilds the grid and the menu so edit and delete
        // show again.
        switchMode(2);
    }

    private void switchMode(int newMode) {
        mode=newMode;
        applyEditMode();
        refreshVerseList();
        invalidateOptionsMenu();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }


    private void initStore() {
        new AppPreferences(this).getCurrentVersion();
    }


    private void loadVerseIds() {
        //Load IDS
        verseIds.clear();
        // Reverses saveList's join, so "3,17" gives 3 and 17. An empty string gives no ids, while
        // a piece that isn't a number throws out of onCreate.
        List<String> loadedIds= Arrays.asList(TextUtils.split(listModel.getVerses(), ","));
        for (String sid:loadedIds){
            verseIds.add(Integer.parseInt(sid.trim()));
        }
    }



    private void refreshVerseList() {

        // A new adapter is built on every refresh so it picks up the current editable flag and
        // Bible version. The grid has three columns and scrolls vertically.
        StaggeredGridLayoutManager stg=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        verseList.setLayoutManager(stg);
        VerseCloudAdapter cloudAdapter =new VerseCloudAdapter(this,verseIds,getCurrentVersion(),editable);
        verseList.setAdapter(cloudAdapter);
    }

    private String getCurrentVersion() {
        return new AppPreferences(this).getCurrentVersion();

    }



    private void updateEditControls() {
        // Both focusability and the enabled state are switched, so read-only inputs can't take
        // typing. The add button is removed from the layout rather than just hidden.
        if (editable) {
            titleInput.setFocusable(true);
            descriptionInput.setFocusable(true);
            titleInput.setEnabled(true);
            descriptionInput.setEnabled(true);
            addVerseButton.setVisibility(View.VISIBLE);
        } else {
            titleInput.setFocusable(false);
            descriptionInput.setFocusable(false);
            titleInput.setEnabled(false);
            descriptionInput.setEnabled(false);
            addVerseButton.setVisibility(View.GONE);
        }
    }
}
