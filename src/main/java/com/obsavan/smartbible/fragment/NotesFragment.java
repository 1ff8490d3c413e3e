/*
 * Lists the user's notes in a two-column grid and lets a long press start a multi-select mode that
 * restyles the activity's shared toolbar. onCreateView, onResume and refresh start LoadNotesTask.
 * Its background step fills notes from NotesDatabaseHelper, and its post step calls updateView,
 * which picks between the grid, a no-notes message or a syncing message. The adapter reports
 * clicks back through onNoteClick and onNoteLongClick. While any note is selected, a click toggles
 * that note instead of opening it.
 */
package com.obsavan.smartbible.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.NotesAdapter;
import com.obsavan.smartbible.activities.ActivityNote;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment implements View.OnTouchListener,
        NotesAdapter.NoteViewHolder.NoteClickListener {

    private List<Note> notes = new ArrayList<Note>();
    private RecyclerView notesList;
    private TextView emptyView;
    private Toolbar toolbar;
    private TabLayout tabs;
    private int selectedPosition;
    private NotesAdapter adapter;
    private ProgressBar progressBar;
    private NotesDatabaseHelper provider;


    boolean loading = false;

    /**
     * Wired to the selection toolbar's navigation icon; clearing the selection first means the
     * next click opens a note instead of toggling one.
     */
    private void exitSelectionMode(View v) {
        adapter.clearSelection();
        showDefaultToolbar();
    }

    /**
     * ActivityNote is told which note to open only by its creation date string, passed as the
     * DateCreated extra.
     */
    private void openNote(String dateCreated) {
        Intent intent = new Intent(getContext(), ActivityNote.class);
        intent.putExtra("DateCreated", dateCreated);
        startActivity(intent);
    }

    private void loadNotes() {
        new LoadNotesTask().execute(1);
    }

    private void updateView() {
        try {

            // While the Synchronizing flag is set, the grid stays hidden behind the syncing text
            // whatever was loaded. Otherwise a non-empty list returns early with a new adapter,
            // and an empty one falls through to hide the grid. Any exception is caught and
            // ignored, which leaves the views as they were.
            if (!getContext().getSharedPreferences("State", Context.MODE_PRIVATE).getBoolean("Synchronizing", false)) {
                provider = new NotesDatabaseHelper(getActivity());
                if (notes.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    notesList.setVisibility(View.VISIBLE);
                    notesList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    // A fresh adapter is built on each load, so a selection held by the previous
                    // adapter does not carry over.
                    adapter = new NotesAdapter(getContext(), this, notes);
                    notesList.setAdapter(adapter);
                    return;
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setText(R.string.no_notes_yet);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.syncing);
            }
            notesList.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    /**
     * Each toggle re-checks the toolbar, so the first selected note switches to selection mode and
     * deselecting the last one switches back.
     */
    private void toggleSelection(int pos){
        adapter.toggleSelection(pos);
        refreshToolbar();
    }

    private void showDefaultToolbar() {
        // Clears the selection look. SCROLL_FLAG_SCROLL lets the toolbar scroll away with the
        // content again.
        getActivity().invalidateOptionsMenu();
        // The old menu is cleared before inflating so the books menu is not added on top of the
        // selection menu.
        toolbar.getMenu().clear();
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        tabs.setVisibility(View.VISIBLE);
        toolbar.inflateMenu(R.menu.books);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("SmartBible");
    }

    private void refreshToolbar(){
        if (adapter.getSelectedCount()>0)
            showSelectionToolbar();
        else
            showDefaultToolbar();
    }

    private void showSelectionToolbar(){

        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_select_notes);
        tabs.setVisibility(View.GONE);
        toolbar.setTitle(adapter.getSelectedCount()+" Notes"); //Todo: Localize
        toolbar.setBackgroundResource(R.color.actionbar_bg);
        toolbar.setNavigationIcon(R.drawable.prevchap);
        toolbar.setNavigationOnClickListener(view -> exitSelectionMode(view));
    }

    public void refresh(){
        // Selected notes are deleted first, then the list is reloaded and the toolbar reset.
        adapter.deleteSelected();
        // Loading is asynchronous, so the grid keeps showing the old notes until the task's post
        // step rebuilds the adapter.
        loadNotes();
        showDefaultToolbar();
    }

    @Override
    public void onNoteClick(int position) {
        if (adapter.getSelectedCount()>0){
            toggleSelection(position);
            selectedPosition = position;
        }else
            openNote(adapter.getDateAt(position));
    }

    @Override
    public boolean onNoteLongClick(int position) {
        // A long press always toggles, which is how selection mode starts from an empty selection;
        // it returns true to report the press as handled.
        toggleSelection(position);
        selectedPosition = position;
        return true;
    }

    /**
     * The integer argument and result are never read; the task works only through its side effect
     * on notes.
     */
    private class LoadNotesTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            provider = new NotesDatabaseHelper(getContext());
            try {
                // If the query throws, notes keeps its previous list, and updateView redraws those
                // notes.
                notes = provider.getNotePreviews();
            }
            catch(Exception e ){

            }
            return 1;

        }

        @Override
        protected void onPostExecute(Integer integer) {
            updateView();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_fragment, container, false);
        emptyView = view.findViewById(R.id.nonotes);
        notesList = view.findViewById(R.id.rclnoteslist);
        progressBar = view.findViewById(R.id.loadingnotes);
        notesList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Starts in the loading state, showing only the progress bar until updateView decides what
        // to show.
        progressBar.setVisibility(View.VISIBLE);
        // Toolbar and tabs come from the hosting activity, so that activity's layout must contain
        // both ids.
        toolbar = getActivity().findViewById(R.id.toolbar);
        tabs = getActivity().findViewById(R.id.tabs);
        loadNotes();
        showDefaultToolbar();
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        return false;
    }

    @Override
    public void onResume() {
        AppPreferences prefs = new AppPreferences(getContext());
        // LoadNotes is a one-shot flag: it triggers one reload and is reset, so later resumes skip
        // reloading.
        if (prefs.isLoadNotes()) {
            loadNotes();
            prefs.setLoadNotes(false);
        }
        showDefaultToolbar();
        super.onResume();
    }
}
