/*
 * Runs verse searches and shows the results, with a selection mode for copying and sharing them.
 * onCreate loads the book list, fills the translation spinner and sets the scope and match-mode
 * radio buttons from static fields, which outlive each instance of the activity. runSearch reads
 * the input and the spinner, shows a progress dialog and starts a VerseSearchTask. The task
 * reports back through onResults into showResults, which builds a new adapter and dismisses the
 * dialog. Clicks and long clicks on results toggle the adapter's selection, and refreshActionBar
 * swaps between the search toolbar and a selection toolbar whose bottom menu copies, selects all
 * or shares.
 */
package com.obsavan.smartbible.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.SearchResultsAdapter;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.preferences.VerseSearchTask;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnTouchListener, SearchResultsAdapter.SearchResultHolder.OnResultClickListener, VerseSearchTask.ResultListener {
    Spinner translationSpinner;
    ImageView toggleIcon;
    private HorizontalScrollView advancedControls;
    /**
     * Book scope codes passed to VerseSearchTask. The static bookScope keeps the last choice for
     * the next instance, and onCreate checks the matching radio button, falling back to all books
     * for any other value.
     */
    private static final int BOOK_SCOPE_ALL = 0;
    private static final int BOOK_SCOPE_OT = 1;
    private static final int BOOK_SCOPE_NT = 2;
    private static final int BOOK_SCOPE_SELECTED = 3;
    private static int bookScope = BOOK_SCOPE_ALL;

    /**
     * Match mode codes passed to both VerseSearchTask and SearchResultsAdapter. The static
     * matchMode starts at all-words and keeps later choices across instances.
     */
    private static final int MATCH_MODE_EXACT = 0;
    private static final int MATCH_MODE_ALL_WORDS = 1;
    private static final int MATCH_MODE_ANY_WORD = 2;
    private static int matchMode = MATCH_MODE_ALL_WORDS;

    private String translation;
    /**
     * Static, so the last searched text stays after the activity closes. showResults uses it as
     * the toolbar title and hands it to the adapter.
     */
    private static String searchText = "";
    /**
     * Stays empty until books are confirmed in the selection dialog, and is passed to the search as
     * it stands.
     */
    private static int[] selectedBookIds = new int[0];

    /**
     * Results of the latest search. Adapter positions index into this list.
     */
    private List<Verse> verses;
    /**
     * Loaded in onCreate. Its indexes are also the row positions in the book selection dialog.
     */
    private List<Book> books = null;

    private Toolbar toolbar;
    private BottomNavigationView bottomNav;
    private AutoCompleteTextView searchInput;
    /**
     * Maps book id to book name. It stays null until onCreateOptionsMenu calls buildBookNames, and
     * onItemClick and getSelectedVersesText read it.
     */
    private SparseArray<String> bookNames;
    /**
     * Points at the list in the most recently opened book selection dialog, and getSelectedBookIds
     * reads its checks.
     */
    private ListView bookListView;

    /**
     * Created by showProgressDialog only when a search starts, and dismissed in both branches of
     * showResults.
     */
    private AlertDialog progressDialog;
    private RecyclerView resultsList;
    private SearchResultsAdapter verseAdapter;

    private void showNoResults() {

    }

    @Override
    public void onItemClick(int position) {
        // While verses are selected a click toggles selection, otherwise it opens the verse's chapter
        if (verseAdapter.getSelectedCount() > 0) {
            toggleVerseSelection(position);
            refreshActionBar();
        } else {
            // Opens the chapter at the clicked verse. The title comes from bookNames, so it is
            // null for a book id that is not there.
            final Verse verse = verses.get(position);
            final Intent intent = new Intent(SearchResultsActivity.this, ChapterActivity.class);
            intent.putExtra("ChapterActivity.title", bookNames.get(verse.bookId));
            intent.putExtra("ChapterActivity.book_id", verse.bookId);
            intent.putExtra("ChapterActivity.chapter", verse.chapter);
            intent.putExtra("ChapterActivity.verse", verse.getNumber());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // A long click always toggles, and this is how selection mode starts. onItemClick then
        // keeps toggling until the count drops back to zero.
        toggleVerseSelection(position);
        refreshActionBar();
        return true;
    }

    @Override
    public void onResults(List<Verse> results) {
        // Display the results UI
        showResults(results);
    }

    private void toggleVerseSelection(int position) {
        verseAdapter.toggleSelection(position);
    }

    private void showResults(List<Verse> verses) {
        // A selection of the earlier results ends with them.
        if (verseAdapter != null) {
            verseAdapter.clearSelection();
            // Runs before the titles below are set, so either branch's title replaces the fixed
            // one that showSearchToolbar puts in.
            refreshActionBar();
        }
        SearchResultsActivity.this.verses = verses;
        if (verses.size() == 0) {
            toolbar.setTitle("Try Advanced Search");
            toolbar.setSubtitle("No verses found.");
            progressDialog.dismiss();
            resultsList.setVisibility(View.GONE);
            showNoResults();
        } else {
            // Set on every non-empty result before the new adapter is attached.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            resultsList.setLayoutManager(linearLayoutManager);

            //Controls the motion of advanced controls when search is done
            if (advancedControls.isShown()) {
                toggleAdvancedControls();
            }

            if (!resultsList.isShown()) {
                resultsList.setVisibility(View.VISIBLE);
            }

            // A new adapter is built for each search, so its selection starts empty. It gets
            // matchMode and searchText as they stand when the results arrive.
            verseAdapter = new SearchResultsAdapter(this, verses, books, matchMode, searchText, this);
            resultsList.setAdapter(verseAdapter);
            progressDialog.dismiss();
            toolbar.setTitle(searchText);

            // For example, 12 results give the subtitle "12 verses found".
            toolbar.setSubtitle(String.format("%s verses found", String.valueOf(verses.size())));
        }
    }

    private void upNav(View view) {
        // Back Navigation
        onBackPressed();
    }

    private int[] getSelectedBookIds() {
        // The array holds every position whose state was ever toggled, with false for rows
        // unchecked again, so only true values count. keyAt gives the row position, which indexes
        // books because the dialog's adapter wraps that list. Example: check 0, 2 and 1, then
        // uncheck 1, and the result holds the ids of books 0 and 2.
        SparseBooleanArray checked = bookListView.getCheckedItemPositions();
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                ids.add(books.get(checked.keyAt(i)).id);
            }
        }
        // Copies the boxed ids into a primitive array in row order.
        final int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        // Also stored in the static field, so the choice outlives the dialog and the activity.
        selectedBookIds = result;
        return selectedBookIds;
    }

    private void showProgressDialog() {
        // Search Progress Dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(getLayoutInflater().inflate(R.layout.custom_progress, null));
        // The reference is kept so that showResults can dismiss the dialog when results arrive.
        progressDialog = dialogBuilder.show();
    }

    private void runSearch() {
        // Hides the keyboard before the search runs.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Text given to search
        searchText = searchInput.getText().toString();
        searchInput.clearFocus();
        searchInput.setError(null);
        translation = translationSpinner.getSelectedItem().toString();
        // Queries under three characters get an error on the field and start no task. For example,
        // "Go" fails and "God" searches.
        if (searchText.length() < 3) {
            searchInput.setError("Too Short");
        } else {
            // The dialog is shown before the task starts, so onResults has one to dismiss.
            showProgressDialog();
            // Results come back through onResults because this activity is passed in as the task's
            // listener. selectedBookIds is passed even when the scope is not selected books.
            new VerseSearchTask(getContentResolver(), searchText, bookScope, matchMode, selectedBookIds,
                    translation, SearchResultsActivity.this).execute();
        }
    }

    private void copySelectedVerses() {
        String message;
        // The text is built twice, once to measure it and once to copy it. Text of 999 characters
        // is copied and the selection cleared; 1000 or more keeps the selection and shows "Text
        // too large".
        if (getSelectedVersesText().length() < 1000) {
            final ClipData data = ClipData.newPlainText("Verses", getSelectedVersesText());
            final ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setPrimaryClip(data);
            }
            verseAdapter.clearSelection();
            refreshActionBar();
            message = "Copied";
        } else {
            message = "Text too large";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean onBottomNavItemSelected(MenuItem item) {
        // Returns false in every case, so the tapped item is not shown as selected in the bottom
        // bar.
        switch (item.getItemId()) {
            case (R.id.copy):
                copySelectedVerses();
                break;
            case (R.id.favrt):
                // This item selects every result and redraws the selection toolbar with the new
                // count.
                verseAdapter.selectAll();
                refreshActionBar();
                break;
            case (R.id.action_share_verse):
                shareSelectedVerses();
                break;
        }
        return false;
    }
    private String getSelectedVersesText() {
        final StringBuilder sb = new StringBuilder();
        // With no adapter there is no selection, so the empty string makes sharing show its
        // prompt.
        if (verseAdapter == null) {
            return "";
        }
        // Each selected position adds a header of name, chapter and number, such as the book's
        // name followed by " 3:16 ", then a newline, the verse's getLang1 text and another
        // newline. The trim at the end drops the last newline.
        for (int i : verseAdapter.getSelectedItems()) {
            sb.append(bookNames.get(verses.get(i).bookId));
            sb.append(" ");
            sb.append(verses.get(i).chapter);
            sb.append(":");
            sb.append(verses.get(i).getNumber());
            sb.append(" ").append('\n');
            sb.append(verses.get(i).getLang1());
            sb.append("\n");
        }
        return sb.toString().trim();
    }

    @Override
    public void onBackPressed() {
        // Handle back key press
        if (verseAdapter != null && verseAdapter.getSelectedCount() > 0) {
            verseAdapter.clearSelection();
            refreshActionBar();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    private void refreshActionBar() {
        // Reads the adapter without a null check, so callers need one. showResults and
        // shareSelectedVerses check before calling.
        if (verseAdapter.getSelectedCount() > 0) {
            // Show selection toolbar
            showSelectionToolbar();
        } else {
            // Show search toolbar
            showSearchToolbar();
        }
    }

    private void showSearchToolbar() {
        // Clears whatever selection mode left, puts the search menu back on the toolbar and hides
        // the bottom bar.
        invalidateOptionsMenu();
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.search_result);

        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitle("Search Results");
        bottomNav.setVisibility(View.GONE);
    }

    private void showSelectionToolbar() {
        // The bottom menu is cleared before inflating, so repeated calls while the selection
        // changes do not stack items. The title shows the count, for example "3 Verses".
        toolbar.getMenu().clear();
        bottomNav.getMenu().clear();
        bottomNav.inflateMenu(R.menu.search_btm);
        toolbar.setTitle(verseAdapter.getSelectedCount() + " Verses");
        toolbar.setBackgroundResource(R.color.actionbar_bg);
        bottomNav.setVisibility(View.VISIBLE);
    }

    private void toggleAdvancedControls() {
        // isShown also needs every ancestor to be visible, so while a parent is hidden this branch
        // shows the controls.
        if (advancedControls.isShown()) {
            toggleIcon.setImageResource(R.drawable.ic_action_down);
            advancedControls.setVisibility(View.GONE);
        } else {
            toggleIcon.setImageResource(R.drawable.ic_action_up);
            advancedControls.setVisibility(View.VISIBLE);
        }
    }

    private void onBookSelectionConfirmed(DialogInterface dialog, int id) {
        // Keeps the ids of the rows checked now. dialog.cancel only closes the dialog.
        selectedBookIds = getSelectedBookIds();
        dialog.cancel();
    }

    private void showBookSelectionDialog() {
        // A new view is inflated on every opening, so no checks carry over from an earlier dialog.
        // selectedBookIds keeps the old ids until Done is tapped.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.select_search_book, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final Toolbar bookListToolbar = dialogView.findViewById(R.id.tlbselectbooks);
        bookListToolbar.setTitle("Select Books");
        bookListToolbar.setTitleTextColor(Color.WHITE);
        bookListView = dialogView.findViewById(R.id.search_selected_books_list);
        // Rows show each Book's toString. Their positions match indexes in books, which
        // getSelectedBookIds relies on.
        final ArrayAdapter<Book> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, books);
        bookListView.setAdapter(adapter);
        bookListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        bookListView.setVisibility(View.VISIBLE);
        bookListView.setFastScrollEnabled(true);

        // Only Done saves the choice. Closing the dialog any other way leaves selectedBookIds as
        // it was.
        dialogBuilder.setPositiveButton("Done", (dialog, id) -> onBookSelectionConfirmed(dialog, id));
        dialogBuilder.show();
    }

    private String getDefaultTranslation() {
        // Retrieves default translation shortcode
        return new AppPreferences(this).getCurrentVersion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        // Loaded first because buildBookNames, the book dialog and the result adapter all use it.
        books = BibleQueries.getBooks(getContentResolver());
        // Replaced by the spinner's choice when runSearch runs.
        translation = getDefaultTranslation();
        toolbar = findViewById(R.id.resultbar);
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.chapters_toolbar);
            toolbar.setTitle("Search");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Up navigation goes through onBackPressed, so an active selection is cleared
                // first.
                toolbar.setNavigationOnClickListener(view -> upNav(view));
            }
        }
        resultsList = findViewById(R.id.rclresult);
        bottomNav = findViewById(R.id.result_btmnav);

        RadioButton exactPhrase;
        RadioButton allWords;
        RadioButton anyWord;
        RadioButton allBooks;
        RadioButton oldTestament;
        RadioButton newTestament;
        RadioButton selectBooks;
        RelativeLayout searchLayout;

        searchInput = findViewById(R.id.txtword);

        // Advanced Search Controls
        exactPhrase = findViewById(R.id.srcexactphrase);
        allWords = findViewById(R.id.srcallwords);
        anyWord = findViewById(R.id.srcanyword);
        allBooks = findViewById(R.id.srcallbooks);
        oldTestament = findViewById(R.id.srcoldtestament);
        newTestament = findViewById(R.id.srcnewtestament);
        selectBooks = findViewById(R.id.rdselectbks);
        advancedControls = findViewById(R.id.advcontrols);

        translationSpinner = findViewById(R.id.srcspinner);
        // The spinner lists the active translation short codes with the default preselected.
        // indexOf gives -1 when the default is not among them.
        List<String> versions = new BibleDatabaseHelper(this).getActiveShortCodes();
        ArrayAdapter<String> adap = new ArrayAdapter<>(this, R.layout.spinner_item,versions);
        translationSpinner.setAdapter(adap);
        int defaultTransPosition = versions.indexOf(getDefaultTranslation());
        translationSpinner.setSelection(defaultTransPosition);

        searchLayout = findViewById(R.id.rlsearch);
        // Tapping the search area starts a search with the current input.
        searchLayout.setOnClickListener(view -> onSearchClick(view));

        // The select-books radio sets the scope and opens the dialog. The other scope radios only
        // set the static field.
        selectBooks.setOnClickListener(view -> onSelectBooksClick(view));
        searchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onSearchEditorAction(textView, actionId, keyEvent));

        // Sets the radio buttons from the static fields kept from an earlier instance. Unknown
        // values fall back to all books and all words.
        switch (bookScope) {
            case BOOK_SCOPE_OT:
                oldTestament.setChecked(true);
                break;
            case BOOK_SCOPE_NT:
                newTestament.setChecked(true);
                break;
            case BOOK_SCOPE_SELECTED:
                selectBooks.setChecked(true);
                break;
            default:
                allBooks.setChecked(true);
                break;
        }

        switch (matchMode) {
            case MATCH_MODE_EXACT:
                exactPhrase.setChecked(true);
                break;
            case MATCH_MODE_ANY_WORD:
                anyWord.setChecked(true);
                break;
            case MATCH_MODE_ALL_WORDS:
            default:
                allWords.setChecked(true);
                break;
        }
        exactPhrase.setOnClickListener(view -> setExactPhraseMode(view));
        allWords.setOnClickListener(view -> setAllWordsMode(view));
        anyWord.setOnClickListener(view -> setAnyWordMode(view));

        allBooks.setOnClickListener(view -> setAllBooksScope(view));
        oldTestament.setOnClickListener(view -> setOldTestamentScope(view));
        newTestament.setOnClickListener(view -> setNewTestamentScope(view));
        bottomNav.setOnNavigationItemSelectedListener((menuItem ->  onBottomNavItemSelected(menuItem)));
        // The bottom bar stays hidden until a verse is selected.
        bottomNav.setVisibility(View.GONE);
        toggleIcon = findViewById(R.id.tglbtn);
        RelativeLayout layout = findViewById(R.id.rltoggle);
        layout.setOnClickListener(view -> onToggleClick(view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_result, menu);
        // Book names are built here, from the books loaded in onCreate. onItemClick and
        // getSelectedVersesText depend on them.
        buildBookNames();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch(item.getItemId()) {
            // Shares from the action bar, then falls through to super for any other items.
            case R.id.action_share_verse:
                shareSelectedVerses();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildBookNames() {
        bookNames = new SparseArray<>();
        for (Book book : books) {
            // Null entries are skipped, so they get no name.
            if (book != null) {
                bookNames.put(book.id, book.name);
            }
        }
    }

    private void shareSelectedVerses() {
        final String text = getSelectedVersesText();
        // Nothing selected gives a prompt instead of a share sheet.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "Please select at least one verse to share.", Toast.LENGTH_SHORT).show();
        } else {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, "Share selected verses"));
        }
        // The selection is cleared whether or not anything was shared.
        if (verseAdapter != null) {
            verseAdapter.clearSelection();
            refreshActionBar();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // runSearch reads searchText again from searchInput, so the text searched is that field's
        // content.
        searchText = query;
        runSearch();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Forwards the touch as a click and returns false, so the view still handles the event
        // itself.
        view.performClick();
        return false;
    }

    /**
     * The View parameter lets these static setters serve as click listeners. They only change the
     * static field, which the next search reads.
     */
    private static void setAllBooksScope(View view) {
        // Searches entire Bible
        bookScope = BOOK_SCOPE_ALL;
    }

    private static void setOldTestamentScope(View view) {
        // Only searches Old Testament
        bookScope = BOOK_SCOPE_OT;
    }

    private static void setNewTestamentScope(View view) {
        // Only searches New Testament
        bookScope = BOOK_SCOPE_NT;
    }

    private static void setExactPhraseMode(View view) {
        // Searches for exact phrase only
        matchMode = MATCH_MODE_EXACT;
    }

    private static void setAllWordsMode(View view) {
        // Searches for verses containing all words
        matchMode = MATCH_MODE_ALL_WORDS;
    }

    private static void setAnyWordMode(View view) {
        // Searches for verses with any word present in a verse
        matchMode = MATCH_MODE_ANY_WORD;
    }

    private void onSelectBooksClick(View view) {
        // The scope is set before the dialog opens, so it stays selected-books even if Done is
        // never tapped.
        bookScope = BOOK_SCOPE_SELECTED;
        showBookSelectionDialog();
    }

    // Starts a search when the search area is clicked
    private void onSearchClick(View view) {
        runSearch();
    }

    // Starts a search on the keyboard's search action
    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions are ignored. Returning false lets the field's default handling run
        // as well.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            runSearch();
        }
        return false;
    }

    private void onToggleClick(View view) {
        // Same toggle as toggleAdvancedControls, run when the header row is tapped.
        if (advancedControls.isShown()) {
            toggleIcon.setImageResource(R.drawable.ic_action_down);
            advancedControls.setVisibility(View.GONE);
        } else {
            toggleIcon.setImageResource(R.drawable.ic_action_up);
            advancedControls.setVisibility(View.VISIBLE);
        }
    }
}
