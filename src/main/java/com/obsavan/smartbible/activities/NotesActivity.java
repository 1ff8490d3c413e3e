/*
 * Shows the stored note previews in a two-column staggered grid. An AsyncTask fills notes off the
 * UI thread and then refreshNotesView builds the adapter. Typing in the search box filters that
 * in-memory list into a new adapter. A long press starts selection mode, which swaps the toolbar
 * for a selection menu with delete. A plain click opens the note by its creation date, and the add
 * button starts NewSmartNote. onResume reloads when the preference flag set by note saves is on.
 */
package com.obsavan.smartbible.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.NotesAdapter;
import com.obsavan.smartbible.adapters.NotesAdapter.NoteViewHolder.NoteClickListener;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnTouchListener, NoteClickListener {
    /**
     * Assigned by the background loader. onBackPressed checks notesAdapter first, and an adapter
     * exists only after a load, so this is set before it is used there.
     */
    private NotesDatabaseHelper noteStore;
    private RecyclerView notesList;
    private NotesAdapter notesAdapter;
    private ProgressBar loadingBar;
    private TextView emptyView;
    /**
     * Written on the background thread and read on the UI thread by refreshNotesView and search.
     * It is null before the first load and keeps its old value when a load throws.
     */
    private List<Note> notes;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        toolbar = findViewById(R.id.notes_tlb);
        setSupportActionBar(toolbar);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::navigateBack);
        emptyView = findViewById(R.id.noNotes);
        notesList = findViewById(R.id.rcl_notes);
        loadingBar = findViewById(R.id.loadingnotes);
        // Both start hidden so that only the loading bar shows until the first refresh.
        notesList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadNotes();
        View floatAddButton = findViewById(R.id.fabnotes);
        floatAddButton.setOnClickListener(this::openNewNote);
    }

    /**
     * Loads available notes from db
     */
    private void loadNotes() {
        // Each call starts a new task; the loader ignores the argument.
        new LoadNotesTask().execute(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_note);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lists the loaded previews whose title or body holds the text; an empty box lists all.
        if (notes == null) return false;
        // Matching ignores case using the default locale, so "Grace" finds a note containing
        // "grace".
        String text = newText.toLowerCase(Locale.getDefault());
        List<Note> found = new ArrayList<>();
        for (Note note : notes) {
            if (note.getNoteTitle().toLowerCase(Locale.getDefault()).contains(text)
                    || note.getNoteBody().toLowerCase(Locale.getDefault()).contains(text))
                found.add(note);
        }
        // The filtered adapter's notes become the list that click positions index into.
        notesAdapter = new NotesAdapter(this, this, found);
        notesList.setAdapter(notesAdapter);
        return true;
    }

    /**
     * Opens the new note activity anytime the notes fab is clicked.
     *
     * @param view Clicked view
     */
    private void openNewNote(View view) {

        Intent intent = new Intent(getBaseContext(), NewSmartNote.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Refreshes the notes view
     */
    private void refreshNotesView() {
        // While the "Synchronizing" flag in the "State" preferences is set, the list stays hidden
        // and a syncing message shows instead.
        SharedPreferences sharedPrefs = getSharedPreferences("State", MODE_PRIVATE);
        if (!sharedPrefs.getBoolean("Synchronizing", false)) {
            if (notes.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                emptyView.setText(R.string.no_notes_yet);
                notesList.setVisibility(View.GONE);

            } else {
                emptyView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                notesList.setVisibility(View.VISIBLE);
                // The two-column grid is set on every refresh that shows notes.
                notesList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                notesAdapter = new NotesAdapter(this, this, notes);
                notesList.setAdapter(notesAdapter);

            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.syncing);
            notesList.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_note) {
            // The list is reloaded only when deleteSelected returns 0.
            int deleted = notesAdapter.deleteSelected();
            if (deleted == 0) {
                notesAdapter.notifyDataSetChanged();
                loadNotes();
                showDefaultToolbar();

            }
        }

        // The item still goes to the default handling after a delete.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the touch as a click; returning false lets the view keep handling the event.
        v.performClick();
        return false;
    }

    private void navigateBack(View view) {
        onBackPressed();

    }

    /**
     * Opens the selected note into View
     *
     * @param dateCreated Date created of selected note
     */
    private void openNote(String dateCreated) {
        // Opens the viewer, not the editor, identified by the note's creation date.
        Intent viewNote = new Intent(this, ActivityNote.class);
        viewNote.putExtra("DateCreated", dateCreated);
        startActivity(viewNote);
    }

    /**
     * Shows default toolbar
     */
    private void showDefaultToolbar() {
        // Rebuilds the menu and resets the title and colour used outside selection mode.
        this.invalidateOptionsMenu();
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.chapters_toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitle("Notes");
    }

    /**
     * Shows the selection toolbar
     */
    private void showSelectionToolbar() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_select_notes);
        // The title shows the count, for example "3 Notes" when three are selected.
        toolbar.setTitle(notesAdapter.getSelectedCount() + " Notes");
        toolbar.setBackgroundResource(R.color.actionbar_bg);

    }

    @Override
    public void onNoteClick(int position) {
        // In selection mode a tap toggles the note; otherwise it opens it from the adapter's
        // current, possibly filtered, list.
        if (notesAdapter.getSelectedCount() > 0) {
            selectNote(position);
            refreshToolbar();
        } else
            openNote(notesAdapter.notes.get(position).getDateCreated());

    }

    @Override
    public boolean onNoteLongClick(int position) {
        // A long press always toggles the note and consumes the event.
        selectNote(position);
        refreshToolbar();
        return true;
    }

    /**
     * Selects a note
     *
     * @param position Position of selected note in the list
     */
    private void selectNote(int position) {
        notesAdapter.toggleSelection(position);
    }

    /**
     * Refreshes this toolbar
     */
    private void refreshToolbar() {
        if (notesAdapter.getSelectedCount() > 0)
            showSelectionToolbar();
        else showDefaultToolbar();
    }

    @Override
    public void onBackPressed() {
        // Back leaves when no list is shown yet, the store is empty or nothing is selected.
        // Otherwise it first clears the selection.
        if (notesAdapter == null || noteStore.getNoteCount() == 0 || notesAdapter.getSelectedCount() <= 0)
            super.onBackPressed();
        else {
            // Clears the selection and returns to the default toolbar without leaving.
            notesAdapter.clearSelection();
            refreshToolbar();
        }
    }

    @Override
    public void onResume() {
        // Checked on each resume, so notes saved in NewSmartNote show up when coming back.
        AppPreferences pref = new AppPreferences(this);
        // The flag stays set for the main screen's Notes tab, which clears it once it reloads.
        if(pref.isLoadNotes())
        {
            this.loadNotes();
        }
        super.onResume();
    }

    /**
     * Loads previews on a background thread and refreshes the views on the UI thread when done.
     */
    private class LoadNotesTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return loadNotesInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        protected Integer loadNotesInBackground(Integer... params) {
            // A new helper is created on each load and kept for onBackPressed's note count.
            noteStore = new NotesDatabaseHelper(NotesActivity.this);
            try {
                notes = noteStore.getNotePreviews();
            } catch (Exception ex) {
                // doInBackground is not on the UI thread, so the toast is posted there.
                runOnUiThread(() -> Toast.makeText(NotesActivity.this, "Error Loading Notes", Toast.LENGTH_SHORT).show());
            }
            // The result is constant and only passed on to onLoadFinished, which ignores it.
            return 1;
        }

        protected void onLoadFinished(Integer result) {
            // Runs on the UI thread after loading, where the views may be changed.
            refreshNotesView();

        }

        protected void onLoadProgress(Integer... values) {

        }
    }
}
