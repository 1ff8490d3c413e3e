/*
 * Displays one chapter's verses in a RecyclerView and lets the reader select verses to share,
 * copy, bookmark, highlight, favorite or add to a note, and move between chapters. loadChapter is
 * the hub: it reads the current version from preferences, queries the verses, loads the chapter's
 * bookmark, highlight and favorite ids, builds a fresh VerseAdapter and reattaches the swipe
 * helper that cycles a verse's version. Selection state lives in the adapter, and after each
 * change the code calls refreshToolbar, which swaps the toolbar and bottom bar between reading
 * menus and selection menus. Dialog callbacks are small helper methods that write to BibleDbHelper
 * or the preferences, then reload adapter data and clear the selection. onCreate reads the book,
 * chapter and verse extras, loads the chapter, and for free installs chooses between an upgrade
 * prompt on back press and consent-checked interstitial ads.
 */
package com.obsavan.smartbible.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.obsavan.smartbible.AdManagement;
import com.obsavan.smartbible.Bookmarks;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.CustomListAdapter;
import com.obsavan.smartbible.adapters.VerseAdapter;
import com.obsavan.smartbible.adapters.VersionSwitchAdapter;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.model.Highlight;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.model.VerseHighlight;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.others.ShareImage;
import com.obsavan.smartbible.others.TypefaceCache;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.BibleQueries;
import com.obsavan.smartbible.providers.HistoryDbHelper;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activity registers itself with each VerseAdapter it builds as the click listener, so taps
 * and long presses on verse rows come back through onVerseClick and onVerseLongClick. The activity
 * also acts as the view touch listener.
 */
public class ChapterActivity extends AppCompatActivity implements View.OnTouchListener, VerseAdapter.VerseViewHolder.VerseClickListener {

    /**
     * Static, so the value is shared by every instance of the activity. This class only reads it,
     * in saveHistory, where a value of 0 means no history entry is written.
     */
    public static int selectedVerseId = 0;
    /**
     * bookId and chapter identify what is on screen. The navigation methods change them first and
     * then call loadChapter, which reads them to query the verses.
     */
    public int bookId;
    public int chapter;
    /**
     * This is captured once when the activity object is constructed.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Set in onCreate for free installs that still owe the upgrade prompt; onBackPressed checks it
     * and shows the dialog instead of leaving, and showUpgradeDialog clears it so the next back
     * press exits.
     */
    boolean upgradePromptNeeded = false;
    /**
     * Ids returned for the chapter's verse id range; handed to the adapter when it is built and
     * refreshed through the adapter's own loadHighlights after a save.
     */
    List<Integer> highlightedVerses;
    private Toolbar toolbar;
    private Book book;
    /**
     * Adapter positions index this list directly, so position i is verses.get(i); the share, copy
     * and favorite builders rely on that when they turn selected positions into verse ids and
     * text.
     */
    private List<Verse> verses;
    /**
     * Appended after two newlines to every shared text. It stays empty unless onCreate takes the
     * branch that also starts ads.
     */
    private String shareFooter = "";
    private List<Integer> bookmarkedVerses;
    private VerseAdapter verseAdapter;
    /**
     * True while the selection toolbar is showing. loadChapter resets it to false, and
     * refreshToolbar is the only place that sets it back to true.
     */
    private boolean selectionMode = false;
    private RecyclerView verseList;
    private BottomNavigationView bottomNav;
    /**
     * Captured in onCreate before any night-mode change, so the day branch of loadChapter can put
     * back the layout's original tint after night mode cleared it to null.
     */
    private ColorStateList dayIconTint;
    /**
     * Filled from preferences at the start of each loadChapter, so any version change must be
     * written to preferences before the reload.
     */
    private String bibleVersion;
    private BibleDbHelper dataProvider;
    /**
     * Set by showProgressDialog; dismissProgressDialog uses it, so dismissal needs a prior show.
     */
    private AlertDialog progressDialog;
    private AppPreferences preferences;
    private InterstitialAd adInterstitial;
    /**
     * Kept so the next loadChapter can detach the old helper before attaching a new one.
     */
    private ItemTouchHelper itemTouchHelper;
    private List<Integer> favoriteVerses;
    /**
     * One-based verse to scroll to after a load; setupVerseList scrolls to initialVerse - 1. The
     * navigation methods set it to 1 or 0.
     */
    private int initialVerse;
    /**
     * Read from preferences in onCreate and flipped by toggleNightMode; loadChapter styles the
     * bottom bar from this field rather than from preferences.
     */
    private boolean nightMode;
    /**
     * Built and loaded in requestConsent and shown from the load callback, so showConsentForm only
     * runs once a form exists.
     */
    private ConsentForm consentForm;

    /* Opens the activity for managing ad removal */
    private void openAdManagement() {
        // Also reached from the consent form when the user picks neither personalized nor
        // non-personalized ads.
        startActivity(new Intent(getBaseContext(), AdManagement.class));
    }

    private void openHistory() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    /**
     * The list inside the dialog is driven by VersionSwitchAdapter, which records the chosen
     * version and whether it differs; applyVersion reads those two fields when OK is pressed.
     */
    private void showVersionDialog() {
        //alert dialog for choosing the bible version
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Choose Bible Version");
        alertDialog.setIcon(R.drawable.ic_action_other_version);

        //create layout for dialog
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.custom_list, null);

        //initialize listview layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        //get the listview from the custom view
        RecyclerView list = convertView.findViewById(R.id.mylist);

        // adapter
        VersionSwitchAdapter adapter = new VersionSwitchAdapter(ChapterActivity.this);

        //populate the list
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        //show the custom list in an alertdialog
        alertDialog.setCancelable(false);
        // Not cancelable, so the dialog only closes through OK or Cancel. OK persists a changed
        // version and reloads the chapter; Cancel just dismisses.
        alertDialog.setView(convertView);

        // Setting OK Button
        alertDialog.setPositiveButton("OK", (dialog, which) -> applyVersion(adapter, dialog, which));

        // Setting Cancel Button
        alertDialog.setNegativeButton("Cancel", ChapterActivity::dismissVersionDialog);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Previews size and font changes live on the current VerseAdapter while keeping the starting
     * values so Cancel can put them back; only OK writes to AppPreferences.
     */
    private void showFontDialog() {

        // Declaring variables or instances
        VerseAdapter adapter = (VerseAdapter) verseList.getAdapter();
        AppPreferences appPreferences = new AppPreferences(getBaseContext());
        int initialfontSize = appPreferences.getVerseFontSize();
        String initialFontFamily = appPreferences.getVerseFont();


        AlertDialog.Builder fontDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        fontDialog.setTitle("Change Font Size");

        //create layout for dialog
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.change_font, null);

        // Declaring the seekbar
        SeekBar mSeekBar = convertView.findViewById(R.id.change_font_seekbar);
        RadioButton rdCardo = convertView.findViewById(R.id.rdcardo);
        RadioButton rdPuritan = convertView.findViewById(R.id.rdpuritan);
        RadioButton rdGaramond = convertView.findViewById(R.id.rdgaramond);
        RadioButton rdAndroid = convertView.findViewById(R.id.rddefault);


        // The seekbar spans 0 to 14 and maps to sizes 12 to 26 by adding 12. A stored size of 18,
        // for example, puts the thumb at 6.
        mSeekBar.setMax(14);
        mSeekBar.setProgress(initialfontSize - 12);

        // Stored font names select the matching radio button; any other stored value, including
        // the default marker, checks the default button.
        switch (initialFontFamily) {
            case "coves.otf":
                rdCardo.setChecked(true);
                break;
            case "puritan.otf":
                rdPuritan.setChecked(true);
                break;
            case "slabreg.ttf":
                rdGaramond.setChecked(true);
                break;
            default:
                rdAndroid.setChecked(true);
        }

        // Changes reach the adapter immediately as a preview. Only OK saves them, and Cancel
        // restores the starting size and font.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Verse Adapter can set the font size - basically will determine the text size for the viewHolders
                adapter.setTextSize(progress + 12);
                // The whole list is redrawn so every visible row picks up the new size at once.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each radio click only sets the adapter's selected font for preview; the font is saved by
        // applyFontSize reading it back from the adapter.
        rdCardo.setOnClickListener(v -> selectCovesFont(adapter, v));

        rdPuritan.setOnClickListener(v -> selectPuritanFont(adapter, v));

        rdGaramond.setOnClickListener(v -> selectSlabFont(adapter, v));

        rdAndroid.setOnClickListener(v -> selectDefaultFont(adapter, v));

        // Loading the asset fonts only styles the radio labels; if loading fails the labels keep
        // the system font and the dialog still works.
        try {
            Typeface slabFont = Typeface.createFromAsset(getAssets(), "fonts/slabreg.ttf");
            Typeface puritanFont = Typeface.createFromAsset(getAssets(), "fonts/puritan.otf");
            Typeface covesFont = Typeface.createFromAsset(getAssets(), "fonts/coves.otf");

            rdCardo.setTypeface(covesFont);
            rdPuritan.setTypeface(puritanFont);

            rdGaramond.setTypeface(slabFont);
        } catch (Exception ignored) {

        }
        fontDialog.setView(convertView);

        // OK saves the seekbar value plus 12 and the adapter's current font, so the preview and
        // the stored preference end up the same.
        fontDialog.setPositiveButton("OK", (dialog, which) -> applyFontSize(appPreferences, mSeekBar, adapter, dialog, which));

        // Setting Cancel Button
        fontDialog.setNegativeButton("Cancel", (dialog, which) -> restoreFontSize(adapter, initialfontSize, initialFontFamily, dialog, which));

        // Showing Alert Message
        fontDialog.show();
    }


    /*This is used to reset the bottom navigation and the toolbar to their default look*/
    private void resetToolbar() {

        //Clear the whole options menu so the toolbar can be refreshed
        invalidateOptionsMenu();
        // Clearing and re-inflating both menus is what returns the bars from the selection layout
        // to the reading layout; the order of clear then inflate avoids duplicated items.
        bottomNav.invalidate();

        bottomNav.getMenu().clear();

        //populate bottom nav with a new menu
        bottomNav.inflateMenu(R.menu.bottom_chapter);
        // The fourth bottom item is marked checked after each inflate; the bottom_chapter menu
        // needs at least four items for this index.
        bottomNav.getMenu().getItem(3).setChecked(true);


        // Done with bottom nav

        //Menu
        toolbar.getMenu().clear();
        //Populate toolbar with the appropriate menu
        toolbar.inflateMenu(R.menu.chapters_toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);

        // Setting the actionbar to book title in case of movement to Previous or Next Chapter
        // Book name as title, Chapter number in subtitle
        setTitle(book.name);
        // For chapter 3 in a version named KJV the subtitle reads "Chapter 3 [KJV]".
        toolbar.setSubtitle("Chapter " + chapter + " [" + getBibleVersion() + "]");

    }

    /* This method is used to check number of selected verses and then decide what to do */
    private void refreshToolbar() {

        // Decides the toolbar state from selectionMode and the adapter's count. In selection mode
        // with verses still selected only the titles change; in selection mode with none left, or
        // outside it with none selected, the reading bars come back; outside selection mode with
        // verses selected, selection mode starts.
        int selectedVerses = verseAdapter.getSelectedCount();

        if (selectionMode && selectedVerses > 0) {
            //Refresh the Selection toolbar since they are at selection mode
            toolbar.setTitle(String.valueOf(verseAdapter.getSelectedCount()) + " Verses");
            toolbar.setSubtitle(book.name + " " + String.valueOf(chapter));

        } else if (selectionMode && selectedVerses == 0) {
            //call resetToolbar()
            selectionMode = false;
            resetToolbar();
        } else if (selectionMode || selectedVerses <= 0) {
            // Also covers the common case of leaving selection mode off when nothing is selected,
            // so resetToolbar runs after every load.
            selectionMode = false;
            resetToolbar();
        } else {
            // Reached when a first verse is selected, typically by a long press, which switches to
            // the selection menus.
            selectionMode = true;
            showSelectionToolbar();
        }
    }

    /* The method is used to set the selection toolbar. It is the Selection Toolbar for the Selection Mode */
    private void showSelectionToolbar() {

        //Clear the bottom nav menu
        bottomNav.getMenu().clear();

        //Populate the bottom nav with the selection menu
        bottomNav.inflateMenu(R.menu.select_menu);

        // The toolbar menu is emptied so no reading actions show while verses are selected; the
        // actions move to the bottom select_menu.
        toolbar.getMenu().clear();

        // Like resetToolbar, this needs at least four items in select_menu.
        bottomNav.getMenu().getItem(3).setChecked(true);

        //Setup the toolbar with the selected count and the chapter
        toolbar.setTitle(verseAdapter.getSelectedCount() + " Verses");
        // Shows the count as the title, so selecting three verses gives "3 Verses" above "Chapter
        // N".
        toolbar.setSubtitle("Chapter " + chapter);
        toolbar.setBackgroundResource(R.color.actionbar_bg);

    }

    /*--------------------------------------------------------------------------------*/
    /* Add to Note Methods and Classes */
    /*--------------------------------------------------------------------------------*/

    private void showNoteDialog() {
        //build the selected verses as html
        String htmlFormat = buildSelectedHtml();

        //alert dialog for choosing a note
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Choose a Note");
        alertDialog.setIcon(R.drawable.ic_action_add_to_note);

        //create layout for dialog
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.custom_list, null);

        //initialize listview layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        //get the listview from the custom view
        RecyclerView list = convertView.findViewById(R.id.mylist);

        //create a list view adapter
        List<Note> notes = new NotesDatabaseHelper(getBaseContext()).getNotePreviews();
        // The selected verses are passed as HTML into CustomListAdapter together with note
        // previews, so the adapter can attach that text to a note the user picks; both buttons
        // afterwards clear the selection and reset the toolbar.
        CustomListAdapter adapter = new CustomListAdapter(this, htmlFormat, notes);

        //populate the list
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        //show the custom list in an alertdialog
        alertDialog.setCancelable(false);
        alertDialog.setView(convertView);

        // Setting OK Button
        alertDialog.setPositiveButton("OK", (dialog, which) -> ChapterActivity.this.clearSelectionAndRefresh(dialog, which));

        // Setting Cancel Button
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> ChapterActivity.this.clearSelection(dialog, which));

        // Showing Alert Message
        alertDialog.show();

    }

    /*--------------------------------------------------------------------------------*/
    /* Swipe for Version Switching */
    /*--------------------------------------------------------------------------------*/
    /**
     * Attaches a swiping mechanism to the verse list to allow verse version switching
     */
    private void enableVersionSwipe() {
        // When a verse is swiped it either goes to the Right or to the left
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Swipes never remove rows: the adapter only changes which version that position
            // shows, and the row stays in place.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();

                switch (direction) {
                    // Swiped Left
                    case ItemTouchHelper.LEFT:
                        // A left swipe passes 1 and a right swipe passes 0 to cycleVersion; the
                        // meaning of that argument lives in VerseAdapter.
                        verseAdapter.cycleVersion(position, 1);
                        break;
                    // Swiped Right
                    case ItemTouchHelper.RIGHT:
                        verseAdapter.cycleVersion(position, 0);
                        break;
                }
            }


            // To allow swiping of the Views they must be translated
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // During a swipe the row is moved by setting its translation to dX directly; other
                // action states fall back to the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // Get RecyclerView item from the ViewHolder
                    View itemView = viewHolder.itemView;

                    itemView.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        // Create a Touch Helper using the provided Touch Class above, in place of the previous load's
        if (itemTouchHelper != null) {
            // Detaching the helper from the previous load first stops two helpers from handling
            // the same swipe after each reload.
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        // Attach the touch Helper to the RecyclerView
        itemTouchHelper.attachToRecyclerView(verseList);

    }

    /*--------------------------------------------------------------------------------*/
    /*  Consent Form */
    /*--------------------------------------------------------------------------------*/

    private void requestConsent() {

        // The consent form is built with this URL; if construction ever failed the builder would
        // receive null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.app-vendor.example/p/privacy-policy.html");
        } catch (MalformedURLException e) {
            // Ignored: the URL is a constant
        }

        // Offers three choices: personalized ads, non-personalized ads and an ad-free option.
        // Loading is asynchronous, and the form is shown only from onConsentFormLoaded.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        showConsentForm();

                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent status successfully updated.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            // A non-personalized choice records that consent was asked and not
                            // given, so loadAds will request ads with the non-personalized flag.
                            preferences.setEuConsentRequested(true);
                            preferences.setEuConsent(false);

                        } else if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            preferences.setEuConsentRequested(true);
                            preferences.setEuConsent(true);
                        } else {
                            // Any other status, including the ad-free choice, leaves the request
                            // flag false so the form is asked for again on a later loadAds, and
                            // opens the ad management screen.
                            preferences.setEuConsentRequested(false);
                            openAdManagement();
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // Must follow build; showConsentForm relies on onConsentFormLoaded firing after this load.
        consentForm.load();
    }


    private void showConsentForm() {
        // Only called from the load callback, so the form has finished loading when it is shown.
        consentForm.show();
    }

    private void showUpgradeDialog() {

        // Create the Alert Dialog Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();

        // Create the final view dialog layout
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);

        // Find views
        TextView txtTitle = dialogView.findViewById(R.id.txtitle);
        TextView txtbody = dialogView.findViewById(R.id.txtbody);

        //Set Texts and errors
        txtTitle.setText(R.string.important_note);
        txtbody.setText(R.string.ads2moro);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        alertDialogBuilder.setView(dialogView);
        // Recorded as shown as soon as the dialog is built, before the user taps anything, so the
        // prompt does not repeat even if it is cancelled.
        preferences.setShownUpgrade(true);
        upgradePromptNeeded = false;

        // Upgrade opens the ad management screen; Cancel only dismisses, and the next back press
        // leaves because the prompt flag is already cleared.
        alertDialogBuilder.setPositiveButton("Upgrade", (dialog, which) -> upgradeToPremium(dialog, which));


        alertDialogBuilder.setNegativeButton("Cancel", ChapterActivity::dismissDialog);

        // create and show the alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /*--------------------------------------------------------------------------------*/
    /* Share as Image functionality */
    /*--------------------------------------------------------------------------------*/
    private void shareAsImage() {
        // Activity is used to compose an image - To share as an Image
        Intent imgShare = new Intent(this, ShareImage.class);
        // The image composer receives the same plain text that plain sharing uses.
        imgShare.putExtra("Verses", buildSelectedText());
        startActivity(imgShare);
    }

    /*--------------------------------------------------------------------------------*/
    /* Loading Highlights from Local Provider */
    /*--------------------------------------------------------------------------------*/

    private List<Integer> loadHighlights(int startVerse, int endVerse) {
        // Retrieves all highlights in an id range (All Verses In This Chapter)
        return dataProvider.getHighlightIdsInRange(startVerse, endVerse);
    }

    /**
     * Shows a layout-only dialog and keeps it in progressDialog so a later dismissProgressDialog
     * can close it.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_progress, null);
        builder.setView(dialogLayout);
        // builder.show creates and shows the dialog and returns it.
        progressDialog = builder.show();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private static void clearCommentText(AutoCompleteTextView txtComment, View V) {
        txtComment.setText("");
    }

    /**
     * Edit path for an existing bookmark: a trimmed empty comment deletes the bookmark, anything
     * else updates its color and comment under the same id.
     */
    private void saveBookmarkEdit(AutoCompleteTextView txtComment, Bookmark bookmark, TextView txtBookmarkColor, DialogInterface dialog1, int which) {
        String comment = txtComment.getText().toString().trim();

        if (comment.equals("")) {
            dataProvider.removeBookmark(bookmark.getBkmkid());
        } else {
            bookmark.setBkcolor(txtBookmarkColor.getText().toString());
            bookmark.setComment(comment);
            dataProvider.updateBookmark(bookmark, bookmark.getBkmkid());
        }

        // The adapter reloads its comment data, then selection is cleared before refreshToolbar so
        // the toolbar sees a count of zero and returns to the reading layout.
        verseAdapter.loadComments();
        verseAdapter.clearSelection();
        refreshToolbar();

    }

    /**
     * Create path for a bookmark on one verse. The bookmark id is set to the verse id, which ties
     * at most one bookmark to each verse.
     */
    private void saveNewBookmark(AutoCompleteTextView txtComment, Bookmark bookmark, Verse verse, TextView txtBookmarkColor, DialogInterface dialog1, int which) {
        /* Only a bookmark with a comment is saved */
        String comment = txtComment.getText().toString();

        // An empty comment saves nothing and leaves the selection as it was; the dialog is
        // dismissed in either case.
        if (!comment.equals("")) {
            //Changing values of bookmark
            bookmark.setSynced("NotSynchronized");
            bookmark.setUniquekey("");
            // This is stamped with the time of saving.
            bookmark.setDatemodified(currentTimestamp());
            //Bookmark id is the verse id
            bookmark.setBkmkid(verse.id);

            // The color comes from the text of the color label, which the color buttons overwrite
            // with their string resource.
            bookmark.setComment(comment);
            bookmark.setBkcolor(txtBookmarkColor.getText().toString());
            dataProvider.addBookmark(bookmark);
            verseAdapter.loadComments();
            verseAdapter.clearSelection(); // always do this before refresh
            refreshToolbar();
        }
        dialog1.dismiss();

    }

    private static void selectPinkColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FFE00B59"));
        txtBookmarkColor.setText(R.string.ffe00);
    }

    private static void highlightPurple(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        // Builds a preview of the new highlight from the current text selection. This variant and
        // highlightBlue and highlightOrange record the range even when it is empty;
        // saveHighlightSelection then skips saving a zero-length range.
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        highlight.setStartPosition(starthighlight);
        highlight.setStopPosition(endhighlight);
        highlight.setColor("#bb8fce");
        StringBuilder coloredverseText = new StringBuilder(verse.getLang1());

        // The closing tag is inserted first so the start index still points at the same character.
        // With "In the beginning" and a selection of 3 to 6, the result is "In <span
        // ...>the</span> beginning".
        coloredverseText.insert(endhighlight, "</span>");
        coloredverseText.insert(starthighlight, "<span style=\"background-color:   #bb8fce  \">");

        colortext.setBackgroundColor(Color.parseColor("#bb8fce"));
        colortext.setText(R.string.colorh5);
        verseText.setText(Html.fromHtml(coloredverseText.toString()));
    }

    /**
     * Same flow as highlightPurple with its own color and label; note this method takes the verse
     * before the highlight in its parameters.
     */
    private static void highlightBlue(TextView verseText, Verse verse, VerseHighlight highlight, TextView colortext, View view) {
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();

        StringBuilder coloredverseText = new StringBuilder(verse.getLang1());
        highlight.setStartPosition(starthighlight);
        highlight.setStopPosition(endhighlight);
        highlight.setColor("#5dade2");
        coloredverseText.insert(endhighlight, "</span>");
        coloredverseText.insert(starthighlight, "<span style=\"background-color:    #5dade2 \">");
        colortext.setBackgroundColor(Color.parseColor("#5dade2"));
        colortext.setText(R.string.colorh4);

        verseText.setText(Html.fromHtml(coloredverseText.toString()));


    }

    /**
     * Cancel handler of the font dialog: pushes back the size and font captured when the dialog
     * opened, undoing any preview. Nothing is written to preferences.
     */
    private static void restoreFontSize(VerseAdapter verseAdapter, int initialfontSize, String initialFontFamily, DialogInterface dialog1, int which) {
        // restore the font size and font that were set before the dialog opened
        verseAdapter.setTextSize(initialfontSize);
        verseAdapter.setSelectedFont(initialFontFamily);
        verseAdapter.notifyDataSetChanged();
    }

    private static void selectDefaultFont(VerseAdapter verseAdapter, View view) {
        verseAdapter.setSelectedFont("deffont");
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Called for the version dialog's OK button.
     */
    private void applyVersion(VersionSwitchAdapter adapter, DialogInterface dialog1, int which) {
        if (adapter.versionChanged) {
            preferences.setCurrentVersion(adapter.currentVersion);
            // The new version is written to preferences first because loadChapter reads the
            // version from there; reversing these two lines would reload the old version.
            loadChapter();

        }
        dialog1.dismiss();
    }

    /**
     * Saves a new highlight only when its range has length, so opening the dialog and pressing
     * Save without choosing a color stores nothing; the adapter is refreshed and the selection
     * cleared either way.
     */
    private void saveHighlightSelection(VerseHighlight highlight, DialogInterface dialog1, int which) {
        // Example: a selection from 4 to 10 gives 6 and is saved; the initial 0 to 0 gives 0 and
        // is skipped.
        if ((highlight.getStopPosition() - highlight.getStartPosition()) != 0) {
            dataProvider.addVerseHighlight(highlight);
        }
        verseAdapter.loadHighlights();
        verseAdapter.notifyDataSetChanged();
        verseAdapter.clearSelection();
        refreshToolbar();
    }

    /**
     * Sets the range to 0 to 0 and the color to empty and redraws the verse without markup, which
     * makes saveHighlight delete the stored highlight.
     */
    private static void clearHighlight(VerseHighlight highlight, TextView colortext, TextView verseText, Verse verse, View view) {
        highlight.setStartPosition(0);
        highlight.setStopPosition(0);
        highlight.setColor("");
        colortext.setBackgroundColor(Color.WHITE);
        colortext.setText(R.string.awltoh);
        verseText.setText(Html.fromHtml(verse.getLang1()));
    }

    private void saveHighlight(VerseHighlight highlight, Verse verse, DialogInterface dialog1, int which) {
        // an empty highlight removes the stored one
        if ((highlight.getStopPosition() - highlight.getStartPosition()) != 0) {
            // A non-empty range overwrites the stored highlight under its own hid; otherwise the
            // stored one is removed, which is how clearHighlight takes effect.
            dataProvider.updateVerseHighlight(highlight, highlight.getHid());

        } else {
            dataProvider.removeVerseHighlight(highlight.getHid());
        }
        verseAdapter.loadHighlights();
        verseAdapter.notifyDataSetChanged();
        verseAdapter.clearSelection();
        refreshToolbar();

    }

    /**
     * The stored size is again progress plus 12, matching the mapping set when the dialog opened.
     */
    private static void applyFontSize(AppPreferences appPrefs, SeekBar mSeekBar, VerseAdapter verseAdapter, DialogInterface dialog1, int which) {
        // persist the chosen font size and font
        appPrefs.setVerseFontSize(mSeekBar.getProgress() + 12);
        // The font is read back from the adapter, where the radio buttons placed it during
        // preview.
        appPrefs.setVerseFont(verseAdapter.getSelectedFont());
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Matches the tapped item by its trimmed label, so the labels here must stay identical to the
     * array built in showSelectionMenu.
     */
    private void onBookmarkMenuPicked(String[] menu, DialogInterface dialog, int which) {
        String label = menu[which].trim();
        switch (label) {
            case ">> Bookmark Verse":
                bookmarkSelectedVerse();
                break;
            case ">> HighLight Verse":
                highlightSelectedVerse();
                break;
            case ">> View Bookmarks":
                openBookmarks();
                break;

        }
    }

    /**
     * Used when five or more verses are selected. The first label shares the markdown text and any
     * other the plain text, both through a generic chooser with the share footer appended.
     */
    private void onShareMenuPicked(String[] menu, String markDownText, String simpleText, DialogInterface dialog, int which) {
        Intent share = null;
        String label = menu[which].trim();

        // The constant is compared first so a null label would simply fall to the plain-text
        // branch.
        if ("1. WhatsApp".equals(label)) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            share.putExtra(Intent.EXTRA_TEXT, markDownText + "\n\n" + shareFooter);

        } else {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            share.putExtra(Intent.EXTRA_TEXT, simpleText + "\n\n" + shareFooter);
        }

        startActivity(Intent.createChooser(share, "Share selected verses"));

    }

    /**
     * Handles every bottom bar item in both the reading and selection menus.
     */
    private boolean onChapterMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_next:
                goToNextChapter();
                break;
            case R.id.nav_prev:
                goToPreviousChapter();
                break;
            case R.id.action_share_verse:
                shareSelectedVerses();
                break;
            case R.id.more_select:
                showSelectionMenu();
                break;
            case R.id.more_options:
                showMoreOptions();
                break;
            case R.id.nav_notes:
                startActivity(new Intent(this, NotesActivity.class));
                break;
            case R.id.favverse:
                toggleFavorites();
                break;
            case R.id.copy:
                copyVersesToClipboard();
                break;
            case R.id.add_to_note:
                showNoteDialog();
                break;
            case R.id.show_history:
                openHistory();
                break;
            default:
                break;
        }
        // Returning false tells the bottom navigation not to mark the tapped item selected, so the
        // fourth item stays checked.
        return false;
    }

    /**
     * Queried with the chapter's id range computed in loadChapter.
     */
    private List<Integer> loadBookmarks(int startVerse, int endVerse) {
        // Retrieves all bookmarks in an id range (All Verses In This Chapter)
        return dataProvider.getBookmarkIdsInRange(startVerse, endVerse);
    }

    /**
     * Requires showProgressDialog to have run first, since it dismisses the dialog stored there.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Same target as openAdManagement; the dialog arguments are unused.
     */
    private void upgradeToPremium(DialogInterface dialog, int which) {
        startActivity(new Intent(getBaseContext(), AdManagement.class));
    }

    private static void clearCommentField(AutoCompleteTextView txtComment, View view) {
        txtComment.setText("");
    }

    private static void selectDarkBlueColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF2B3E51"));
        txtBookmarkColor.setText(R.string.ff2b);
    }

    private static void highlightOrange(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        StringBuilder coloredverseText;
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        highlight.setStartPosition(starthighlight);
        highlight.setStopPosition(endhighlight);
        highlight.setColor("#f39c12");
        coloredverseText = new StringBuilder(verse.getLang1());
        coloredverseText.insert(endhighlight, "</span>");
        coloredverseText.insert(starthighlight, "<span style=\"background-color:  #f39c12 \">");
        colortext.setText(R.string.colorh3);
        colortext.setBackgroundColor(Color.parseColor("#f39c12"));
        verseText.setText(Html.fromHtml(coloredverseText.toString()));
    }

    /**
     * Edit-path variant: a non-empty selection highlights that range, and an empty selection
     * highlights the whole verse from 0 to the text length.
     */
    private static void highlightBlueAlt(TextView verseText, Verse verse, VerseHighlight highlight, TextView colortext, View view) {
        String coloredverseText;
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();

        // The difference is 0 when the cursor sits in the text with nothing selected.
        if ((endhighlight - starthighlight) != 0) {
            StringBuilder coloredverse = new StringBuilder(verse.getLang1());
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#5dade2");
            coloredverse.insert(endhighlight, "</span>");
            coloredverse.insert(starthighlight, "<span style=\"background-color:    #5dade2 \">");
            colortext.setBackgroundColor(Color.parseColor("#5dade2"));
            colortext.setText(R.string.colorh4);
            coloredverseText = coloredverse.toString();

        } else {
            // nothing selected: highlight the whole verse
            starthighlight = 0;
            // For a 20-character verse the range becomes 0 to 20, so the closing tag goes at the
            // end and the opening tag at the start.
            endhighlight = verse.getLang1().length();
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#5dade2");
            StringBuilder coloredversesection = new StringBuilder(verse.getLang1());
            coloredversesection.insert(endhighlight, "</span>");
            coloredversesection.insert(starthighlight, "<span style=\"background-color: #5dade2  \">");
            colortext.setText(R.string.colorh4);
            colortext.setBackgroundColor(Color.parseColor("#5dade2"));
            coloredverseText = coloredversesection.toString();
        }
        verseText.setText(Html.fromHtml(coloredverseText));
    }

    private static void selectSlabFont(VerseAdapter verseAdapter, View view) {
        verseAdapter.setSelectedFont("slabreg.ttf");
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Used by the many-verse menu, which only offers the bookmark list.
     */
    private void onViewBookmarksPicked(String[] menu, DialogInterface dialog, int which) {
        String label = menu[which].trim();
        switch (label) {
            case ">> View Bookmarks":
                openBookmarks();
                break;

        }
    }

    /**
     * Used when fewer than five verses are selected. The first label shares markdown text to the
     * package set on the intent, the second shares plain text through a generic chooser, and any
     * other label, here only the image option, opens shareAsImage.
     */
    private void shareChooser(String[] mMainMenu, String plainText, String markDownText, DialogInterface dialog, int which) {
        String label = mMainMenu[which].trim();

        Intent share;


        switch (label) {
            case "1. WhatsApp":
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Setting a package limits the chooser to that one app.
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_SUBJECT, "Verses");
                share.putExtra(Intent.EXTRA_TEXT, markDownText + "\n\n" + shareFooter);
                startActivity(Intent.createChooser(share, "Share on WhatsApp"));
                break;
            case "2. Others":
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, plainText + "\n\n" + shareFooter);
                startActivity(Intent.createChooser(share, "Share selected verses"));
                break;
            default:
                shareAsImage();
                break;
        }
    }

    /**
     * A new FavoritesManager is created per call; the result holds the favorite verse ids in the
     * given range.
     */
    private List<Integer> loadFavorites(int start, int stop) {
        FavoritesManager dataSource = new FavoritesManager(this);
        return dataSource.getFavorites(start, stop);
    }

    /**
     * Toggles each selected verse individually: verses already favorite are removed and the rest
     * are added. With favorites {101} and selected ids 101 and 102, 101 is removed and 102 is
     * added.
     */
    private void toggleFavorites() {

        /* Mark as Favorite List for posting into the database */
        List<Integer> selectedPositions = verseAdapter.getSelectedItems();
        List<Integer> favoriteList = new ArrayList<>();


        for (int i : selectedPositions) {
            // Selected adapter positions are turned into verse ids through the verses list.
            favoriteList.add(verses.get(i).id);
        }

        // Nothing selected shows a message and changes nothing.
        if (favoriteList.size() == 0) {
            Toast.makeText(this, "Please select at least one verse to Make Favorite.!", Toast.LENGTH_SHORT).show();
        } else {


            // The dialog is shown and dismissed on the same thread around the database calls.
            showProgressDialog();
            progressDialog.setCancelable(true);

            FavoritesManager dataSource = new FavoritesManager(this);
            // The chapter's first verse id starts the range, the same way loadChapter computes it.
            int startVsNum = verses.get(0).id;

            /* Load all the favorites of this chapter */
            List<Integer> remoteFavoriteList = loadFavorites(startVsNum, verses.size() + startVsNum);

            // The local list is updated alongside the database so each later check in this loop
            // sees the new membership.
            for (int i = 0; i < favoriteList.size(); i++) {

                if (remoteFavoriteList.contains(favoriteList.get(i))) {
                    // Existing favorite so it is removed
                    remoteFavoriteList.remove(remoteFavoriteList.indexOf(favoriteList.get(i)));
                    // Removing by the index from indexOf keeps List.remove(int) from treating the
                    // verse id as a position.
                    dataSource.removeFavorite(favoriteList.get(i));

                } else {
                    //Selected verse not in favorite list so add it
                    remoteFavoriteList.add(favoriteList.get(i));
                    dataSource.addFavorite(favoriteList.get(i));
                }
            }
            // After the loop the selection is cleared before the adapter reloads its favorites,
            // and refreshToolbar then returns to the reading layout.
            dismissProgressDialog();

            verseAdapter.clearSelection();
            verseAdapter.loadFavorites();
            refreshToolbar();

        }
    }

    /**
     * Only forwards to the adapter; callers must call refreshToolbar afterwards so the bars follow
     * the new count.
     */
    private void toggleVerseSelection(int adapterPosition) {
        //Verse Adapter handles selection and clearing of selected verses
        verseAdapter.toggleSelection(adapterPosition);

    }

    /**
     * Cancel handler of the note dialog; clears the selection and restores the reading toolbar.
     */
    private void clearSelection(DialogInterface dialog1, int which) {
        verseAdapter.clearSelection();
        refreshToolbar();
        dialog1.dismiss();
    }

    private static void selectYellowColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FFF57F17"));
        txtBookmarkColor.setText(R.string.fff57);
    }

    /**
     * New-highlight variant that ignores an empty selection: nothing on the highlight or the
     * preview changes until some text is selected. highlightRed behaves the same.
     */
    private static void highlightGreen(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#16a085");
            StringBuilder coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color:  #16a085 \">");
            colortext.setText(R.string.colorh2);
            colortext.setBackgroundColor(Color.parseColor("#16a085"));
            verseText.setText(Html.fromHtml(coloredverseText.toString()));
        }
    }

    private static void selectPuritanFont(VerseAdapter verseAdapter, View view) {
        verseAdapter.setSelectedFont("puritan.otf");
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Labels must match the array in showMoreOptions exactly after trimming.
     */
    private void onMoreOptionsPicked(String[] menu, DialogInterface dialog, int which) {
        String label = menu[which].trim();
        switch (label) {
            case "1. Change Bible Version":
                showVersionDialog();
                break;
            case "2. Change Font Size":
                showFontDialog();
                break;
            case "3. Switch Night Mode":
                toggleNightMode();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the HTML passed into the note dialog. If any verse has a version recorded in the
     * adapter's version indexes, each verse is fetched again in its own version and labelled with
     * it; otherwise the loaded verses are used and the chapter version goes into the header.
     */
    private String buildSelectedHtml() {
        StringBuilder buffer = new StringBuilder();
        List<Integer> selectedIndices = verseAdapter.getSelectedItems();
        //change the format here to add to Note
        if (verseAdapter.getVersionIndexes().size() != 0) {
            // Header colors and tags are inline HTML for the note; it ends with a book name and
            // chapter, e.g. "John 3".
            buffer.append("<p><b><font color='#880e4f'>")
                    .append(book.name).append(" ")
                    .append(chapter).append("</b></font></br>");
            // Verse labels are position plus one, so selected positions 0 and 2 print "[vs: 1]"
            // and "[vs: 3]", assuming positions follow verse numbers from 1.
            for (int i : selectedIndices) {
                // The version shown at that position decides which text is fetched by verse id.
                String selectedVersion = verseAdapter.getVersionAt(i);
                buffer.append("<font color='#025506'> <b>[vs: ")
                        .append(i + 1)
                        .append("] -[")
                        .append(selectedVersion)
                        .append("] </b> </font>")
                        .append(BibleQueries.getVerseByKey(getContentResolver(),
                                verses.get(i).id, selectedVersion).getLang1())
                        .append("<p>");
            }

        } else {
            buffer.append("<p><b><font color='#880e4f'>")
                    .append(book.name).append(" ")
                    .append(chapter).append(" [")
                    .append(getBibleVersion()).append("]</b></font></br>");
            for (int i : selectedIndices) {
                buffer.append("<font color='#025506'> <b> [vs: ")
                        .append(i + 1)
                        .append("] </b> </font>")
                        .append(verses.get(i).getLang1())
                        .append("<p>");
            }

        }
        // Trimming removes leading and trailing whitespace from the finished markup.
        return buffer.toString().trim();
    }

    /*--------------------------------------------------------------------------------*/
    /* Clear Selection and Refresh after Save */
    /*--------------------------------------------------------------------------------*/
    private void clearSelectionAndRefresh(DialogInterface dialog1, int which) {

        // OK handler of the note dialog.
        verseAdapter.clearSelection();
        refreshToolbar();
        dialog1.dismiss();

    }

    private static void selectTealColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF006064"));
        txtBookmarkColor.setText(R.string.ff006);
    }

    /**
     * Like highlightGreen, this ignores an empty selection.
     */
    private static void highlightRed(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#cd6155");
            StringBuilder coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #cd6155  \">");
            colortext.setText(R.string.colorh1);
            colortext.setBackgroundColor(Color.parseColor("#cd6155"));
            verseText.setText(Html.fromHtml(coloredverseText.toString()));
        }
    }

    private static void selectCovesFont(VerseAdapter verseAdapter, View view) {
        verseAdapter.setSelectedFont("coves.otf");
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Builds plain text for sharing, copying and the image composer, with the same version rule as
     * buildSelectedHtml: per-verse version labels when any verse switched version, otherwise one
     * version in the header.
     */
    private String buildSelectedText() {
        StringBuilder buffer = new StringBuilder();
        List<Integer> selectedIndices = verseAdapter.getSelectedItems();
        // With mixed versions the header carries no version because each verse line names its own.
        if (verseAdapter.getVersionIndexes().size() != 0) {
            buffer.append(book.name).append(" ")
                    .append(chapter).append("\n");

            for (int i : selectedIndices) {
                String selectedVersion = verseAdapter.getVersionAt(i);
                buffer.append("[vs: ")
                        .append(i + 1)
                        .append("] - [")
                        .append(selectedVersion)
                        .append("]  ")
                        .append(BibleQueries.getVerseByKey(getContentResolver(),
                                verses.get(i).id, selectedVersion).getLang1())
                        .append("\n\n");
            }
        } else {
            buffer.append(book.name).append(" ")
                    .append(chapter).append(" [")
                    .append(getBibleVersion())
                    .append("]\n\n");
            for (int i : selectedIndices) {
                buffer.append("[vs: ")
                        .append(i + 1)
                        .append("]  ")
                        .append(verses.get(i).getLang1())
                        .append("\n\n");
            }
        }

        // Trimming drops the trailing blank line after the last verse.
        return buffer.toString().trim();
    }

    private static void dismissVersionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void selectMaroonColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF880E4F"));
        txtBookmarkColor.setText(R.string.ff880);
    }


    /**
     * Edit-path variant with the same rule as highlightBlueAlt: an empty selection covers the
     * whole verse.
     */
    private static void highlightPurpleAlt(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        StringBuilder coloredverseText;

        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#bb8fce");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color:   #bb8fce  \">");
            colortext.setBackgroundColor(Color.parseColor("#bb8fce"));
            colortext.setText(R.string.colorh5);

        } else {
            starthighlight = 0;
            endhighlight = verse.getLang1().length();
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#bb8fce");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #bb8fce  \">");
            colortext.setText(R.string.colorh5);
            colortext.setBackgroundColor(Color.parseColor("#bb8fce"));
        }

        verseText.setText(Html.fromHtml(coloredverseText.toString()));


    }

    /**
     * Same layout as buildSelectedText but with asterisks around the header and verse labels,
     * which messaging apps that read this markup show as bold.
     */
    private String buildSelectedMarkdown() {
        StringBuilder buffer = new StringBuilder();
        List<Integer> selectedIndices = verseAdapter.getSelectedItems();

        if (verseAdapter.getVersionIndexes().size() != 0) {
            // For one version the header looks like "*John 3 [KJV]*" followed by a newline.
            buffer.append("*").append(book.name).append(" ")
                    .append(chapter).append("*\n");

            for (int i : selectedIndices) {
                String selectedVersion = verseAdapter.getVersionAt(i);
                buffer.append("*[vs: ").append(i + 1)
                        .append("] - [").append(selectedVersion)
                        .append("]* ")
                        .append(BibleQueries.getVerseByKey(getContentResolver(),
                                verses.get(i).id, selectedVersion).getLang1())
                        .append("\n");
            }

        } else {
            buffer.append("*").append(book.name).append(" ")
                    .append(chapter).append(" [")
                    .append(getBibleVersion()).append("]*\n");
            for (int i : selectedIndices) {
                // In the single-version branch each verse line starts with a newline, which puts a
                // blank line between verses.
                buffer.append("\n*[vs:").append(i + 1)
                        .append("]* ").append(verses.get(i).getLang1())
                        .append("\n");
            }

        }

        // Trimming removes the final newline.
        return buffer.toString().trim();
    }

    private static void dismissNewHighlightDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void selectPinkAltColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FFE00B59"));
        txtBookmarkColor.setText(R.string.ffe0);
    }

    /**
     * Unlike the other edit variants the label and color swatch are set once after the branches,
     * since both paths use the same color.
     */
    private static void highlightOrangeAlt(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        StringBuilder coloredverseText;
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        // Same rule as highlightBlueAlt: an empty selection covers the whole verse.
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#f39c12");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color:  #f39c12 \">");
        } else {
            starthighlight = 0;
            endhighlight = verse.getLang1().length();
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#f39c12");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #f39c12  \">");
        }

        colortext.setText(R.string.colorh3);
        colortext.setBackgroundColor(Color.parseColor("#f39c12"));
        verseText.setText(Html.fromHtml(coloredverseText.toString()));
    }

    /**
     * Both texts are built before the empty check; the choice of menu depends on how many verses
     * are selected.
     */
    private void shareSelectedVerses() {
        //Build Selected text and markdown
        String plainText = buildSelectedText();
        // Only the first share option uses the markdown text.
        String markdownText = buildSelectedMarkdown();
        //Check if text selected
        if (TextUtils.isEmpty(plainText)) {
            Toast.makeText(this, "Please select at least one verse to share.", Toast.LENGTH_SHORT).show();

        } else {
            //Prep for share
            if (verseAdapter.getSelectedCount() < 5) {
                // Fewer than five selected verses also offers sharing as an image, handled by
                // shareChooser.
                final String[] mainMenuItems = {"1. WhatsApp", "2. Others", "3. Share As Image"};
                AlertDialog.Builder shareToolDialog = new AlertDialog.Builder(this);
                shareToolDialog.setTitle("Share To");
                shareToolDialog.setItems(mainMenuItems, (dialog, which) -> shareChooser(mainMenuItems, plainText, markdownText, dialog, which));
                shareToolDialog.show();

            } else {
                // Five or more verses drop the image option and go through onShareMenuPicked
                // instead.
                final String[] mainMenuItems = {"1. WhatsApp", "2. Others"};
                AlertDialog.Builder shareToolDialog = new AlertDialog.Builder(this);
                shareToolDialog.setTitle("Share to");
                shareToolDialog.setItems(mainMenuItems, (dialog, which) -> onShareMenuPicked(mainMenuItems, markdownText, plainText, dialog, which));
                shareToolDialog.show();
            }
        }
    }

    private static void dismissEditHighlightDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void selectDarkBlueAltColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF2B3E51"));
        txtBookmarkColor.setText(R.string.ff2b);
    }

    /**
     * Edit-path variant with the same empty-selection rule as highlightBlueAlt.
     */
    private static void highlightGreenAlt(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        StringBuilder coloredverseText;
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#16a085");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color:  #16a085 \">");

        } else {
            starthighlight = 0;
            endhighlight = verse.getLang1().length();
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#16a085");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #16a085  \">");

        }
        colortext.setText(R.string.colorh2);
        colortext.setBackgroundColor(Color.parseColor("#16a085"));
        verseText.setText(Html.fromHtml(coloredverseText.toString()));
    }

    /**
     * Items map to the version dialog, the font dialog and night mode in onMoreOptionsPicked.
     */
    private void showMoreOptions() {
        final String[] appMenuAlt = {"1. Change Bible Version", "2. Change Font Size", "3. Switch Night Mode"};

        AlertDialog.Builder shareToolDialog = new AlertDialog.Builder(this);
        shareToolDialog.setTitle("More Options");
        shareToolDialog.setItems(appMenuAlt, (dialog, which) -> onMoreOptionsPicked(appMenuAlt, dialog, which));
        shareToolDialog.show();
    }

    private static void dismissNewBookmarkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void selectYellowAltColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FFF57F17"));
        txtBookmarkColor.setText(R.string.fff57);
    }

    /**
     * Edit-path variant with the same empty-selection rule as highlightBlueAlt.
     */
    private static void highlightRedAlt(TextView verseText, VerseHighlight highlight, Verse verse, TextView colortext, View view) {
        StringBuilder coloredverseText;
        int starthighlight = verseText.getSelectionStart();
        int endhighlight = verseText.getSelectionEnd();
        if ((endhighlight - starthighlight) != 0) {
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#cd6155");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #cd6155  \">");


        } else {
            starthighlight = 0;
            endhighlight = verse.getLang1().length();
            highlight.setStartPosition(starthighlight);
            highlight.setStopPosition(endhighlight);
            highlight.setColor("#cd6155");
            coloredverseText = new StringBuilder(verse.getLang1());
            coloredverseText.insert(endhighlight, "</span>");
            coloredverseText.insert(starthighlight, "<span style=\"background-color: #cd6155  \">");

        }

        colortext.setText(R.string.colorh1);
        colortext.setBackgroundColor(Color.parseColor("#cd6155"));
        verseText.setText(Html.fromHtml(coloredverseText.toString()));
    }

    private void openBookmarks() {
        startActivity(new Intent(this, Bookmarks.class));
    }

    /**
     * Cancel in the edit-bookmark dialog does nothing beyond the dialog closing, and the selection
     * stays in place.
     */
    private static void cancelBookmarkEdit(DialogInterface dialog, int which) {

    }

    private static void selectTealAltColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF006064"));
        txtBookmarkColor.setText(R.string.ff00);
    }


    /**
     * Bookmarking and highlighting are offered only for a single selected verse; with more than
     * one, only the bookmark list is offered.
     */
    private void showSelectionMenu() {
        // Show the first options menu if one verse is selected and another if many verses are selected
        final String[] appMenu = {">> Bookmark Verse", ">> HighLight Verse", ">> View Bookmarks"};
        final String[] appMenuAlt = {">> View Bookmarks"};

        // A count of zero also takes the single-verse menu, and its actions then show their own
        // one-verse message.
        if (verseAdapter.getSelectedCount() > 1) {
            AlertDialog.Builder shareToolDialog = new AlertDialog.Builder(this);
            shareToolDialog.setTitle("More Options");
            shareToolDialog.setItems(appMenuAlt, (dialog, which) -> onViewBookmarksPicked(appMenuAlt, dialog, which));
            shareToolDialog.show();
        } else {
            AlertDialog.Builder shareToolDialog = new AlertDialog.Builder(this);
            shareToolDialog.setTitle("More Options");
            shareToolDialog.setItems(appMenu, (dialog, which) -> onBookmarkMenuPicked(appMenu, dialog, which));
            shareToolDialog.show();

        }
    }

    private static void selectMaroonAltColor(TextView txtBookmarkColor, View view) {
        txtBookmarkColor.setTextColor(Color.parseColor("#FF880E4F"));
        txtBookmarkColor.setText(R.string.ff88);
    }

    private void copyVersesToClipboard() {
        Toast message;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Prep data for the clipboard
        if (buildSelectedText().length() < 3000) {
            // The selected text is built twice, once for the size check and once for the clip.
            // Text under 3000 characters is copied; longer text only gets a message.
            ClipData clip = ClipData.newPlainText("Verses", buildSelectedText());
            assert clipboard != null;
            clipboard.setPrimaryClip(clip);
            message = Toast.makeText(getBaseContext(), "Copied Successfully:", Toast.LENGTH_SHORT);

        } else {
            message = Toast.makeText(this, "Content too large for Clipboard", Toast.LENGTH_SHORT);

        }

        message.show();
    }

    /**
     * Called at the start of every loadChapter so version changes saved elsewhere take effect on
     * reload.
     */
    private void loadBibleVersion() {
        bibleVersion = preferences.getCurrentVersion();
    }

    /**
     * Moves back one chapter, or to the last chapter of the previous book when at chapter 1; the
     * first chapter of book 1 is the lower bound.
     */
    private void goToPreviousChapter() {
        //must check ID's
        if (bookId == 1 && chapter == 1) {
            Toast.makeText(this, "Beginning", Toast.LENGTH_SHORT).show();

        } else {

            // Inside a book: chapter 5 becomes 4 and the view scrolls to verse 1.
            if (chapter > 1) {
                // Can be equal to 1 or more - decrement chapter and set initialVers to 1
                chapter--;
                initialVerse = 1;

            } else {
                // Crossing books: from book 2 chapter 1 the code loads book 1 and sets chapter to
                // its chapter count, and initialVerse becomes 0.
                bookId--;
                initialVerse = 0;
                book = BibleQueries.getBook(getContentResolver(), bookId);
                chapter = book.chapters;
            }

            // History is keyed on selectedVerseId only, so calling it after the chapter fields
            // changed records the same entry.
            saveHistory();
            /* Calling loadChapter writes to verseAdapter list table */
            loadChapter();

        }
    }

    /**
     * Moves forward one chapter, or to chapter 1 of the next book after a book's last chapter;
     * book 66 chapter 22 is the upper bound.
     */
    private void goToNextChapter() {
        //must check ID's
        if (bookId == 66 && chapter == 22) {
            Toast.makeText(this, "This is the Last Book", Toast.LENGTH_SHORT).show();

        } else {
            // Refreshing here with verses selected keeps the toolbar consistent before the reload,
            // which then rebuilds the adapter and clears the selection.
            if (verseAdapter.getSelectedCount() > 0) {
                refreshToolbar();
            }
            initialVerse = 1;

            // At the last chapter of a book the next book is fetched first, because loadChapter
            // needs the book to be non-null and uses its data.
            if (chapter == book.chapters) {
                bookId++;
                chapter = 1;
                book = BibleQueries.getBook(getContentResolver(), bookId);
                saveHistory();
                /* Calling loadChapter writes to verseAdapter list table */
                loadChapter();
                initialVerse = 1;

            } else {
                // History is saved before the chapter number changes.
                saveHistory();
                chapter++;
                loadChapter();
            }

        }
    }

    private String getBibleVersion() {
        return bibleVersion;
    }

    /* Loads content for the chapter if the book exists */
    private void loadChapter() {
        // Reloads everything for the current bookId and chapter. The bottom bar is styled first,
        // selection mode is reset, and nothing is queried when book is null.
        loadBibleVersion();

        /* Implementing Night Mode or Day Mode */

        if (nightMode) {
            // Night mode paints the bar black and removes the icon tint, so icons draw with their
            // own colours. The else branch puts back the layout's white and the starting tint.
            bottomNav.setBackgroundColor(Color.BLACK);
            bottomNav.setItemIconTintList(null);
        } else {
            // The day branch looks the bottom bar up again before restoring white and the tint
            // captured in onCreate.
            bottomNav = this.findViewById(R.id.btmnav);
            bottomNav.setBackgroundColor(Color.WHITE);
            bottomNav.setItemIconTintList(dayIconTint);
        }
        // A reload always leaves selection mode; setupVerseList's refreshToolbar then shows the
        // reading bars.
        selectionMode = false;

        // book is null when the lookup for bookId returned nothing; the list then keeps its
        // previous contents.
        if (book != null) {
            verses = BibleQueries.getVerses(getContentResolver(), bookId, chapter,
                    getBibleVersion());

            // Needs at least one verse. The range passed to the three loaders runs from the first
            // id to first id plus count: a chapter starting at id 1001 with 25 verses uses 1001 to
            // 1026.
            int startVsNum = verses.get(0).id;

            // Bookmarks, highlights and favorites are all loaded before the adapter is built
            // because the adapter takes them in its constructor.
            bookmarkedVerses = loadBookmarks(startVsNum, verses.size() + startVsNum);

            highlightedVerses = loadHighlights(startVsNum, verses.size() + startVsNum);

            favoriteVerses = loadFavorites(startVsNum, verses.size() + startVsNum);
            // The adapter is rebuilt before the swipe helper is attached, since the swipe
            // callbacks act on verseAdapter.
            setupVerseList();
            // enable swipe to switch versions
            enableVersionSwipe();
        }

    }

    /**
     * A new layout manager and adapter are created on every load, so selection and per-verse
     * version choices from the previous load do not carry over.
     */
    private void setupVerseList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        verseList.setLayoutManager(layoutManager);

        // Check the appropriate fonts to load into the verse views
        Typeface selFont = loadTypeface();
        // The activity is passed as the click listener, which routes row clicks to onVerseClick
        // and onVerseLongClick.
        verseAdapter = new VerseAdapter(this, verses, this, selFont, bookId, chapter, bookmarkedVerses, highlightedVerses, favoriteVerses);
        verseList.setAdapter(verseAdapter);
        // Converts the one-based initialVerse to a position: verse 5 scrolls to position 4.
        verseList.scrollToPosition(initialVerse - 1);
        // With a fresh adapter nothing is selected, so this restores the reading bars and chapter
        // subtitle.
        refreshToolbar();

    }

    /**
     * Returns the system default for the "deffont" marker; any other stored name, including
     * "cardo.ttf", is loaded through TypefaceCache.
     */
    private Typeface loadTypeface() {

        String type = new AppPreferences(this).getVerseFont();
        Typeface selFont = Typeface.DEFAULT;
        if (type.equals("deffont"))
            return selFont;

        // The named case and the default share one body, so every font name takes the same path.
        switch (type) {
            case "cardo.ttf":
            default:
                try {
                    selFont = TypefaceCache.getTypeface(this, type);
                } catch (RuntimeException re) {
                    // A RuntimeException from loading falls back to the default typeface, so the
                    // list can always be built.
                    selFont = Typeface.DEFAULT;
                }

        }

        return selFont;
    }

    /**
     * Each history entry gets a fresh random id.
     */
    private String newRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Milliseconds since the epoch as a decimal string; also used as a bookmark's modified date.
     */
    private String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Records selectedVerseId with a new id and the current time. Any exception is swallowed so
     * navigation and leaving the screen never fail because of history.
     */
    private void saveHistory() {
        try {
            // No entry is written while the id is 0.
            if (selectedVerseId != 0) {
                Highlight highlight = new Highlight(newRandomId(), selectedVerseId, currentTimestamp());
                HistoryDbHelper helper = new HistoryDbHelper(this);
                helper.addHistory(highlight);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * The preference is written and the field flipped before the reload, and loadChapter reads the
     * field to style the bottom bar.
     */
    private void toggleNightMode() {
        nightMode = !nightMode;
        preferences.setNightMode(nightMode);
        loadChapter();
    }

    /**
     * Consent Management
     */
    /*-------------------------------------------------------------------------------------------*/

    private void checkConsentStatus() {
        // immediate checks on startup

        if (!preferences.isEuConsentRequested()) {
            // Starts the asynchronous consent form only until a personalized or non-personalized
            // choice has been recorded.
            requestConsent();
        }
    }

    /**
     * Runs the consent check, then builds an interstitial whose request depends on the stored
     * consent; the request is sent before any form the check opens is answered, so a first run
     * uses the stored value.
     */
    private void loadAds() {

        checkConsentStatus();

        // A new preferences object is read here; without consent the request carries the network
        // extra that marks it non-personalized.
        if (!new AppPreferences(this).isEuConsent()) {
            Bundle extras = new Bundle();
            // "npa" set to "1" is the ads library's flag for non-personalized ads.
            extras.putString("npa", "1");

            AdRequest nonPersonalized = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            //create the new interstitial object
            adInterstitial = new InterstitialAd(this);
            adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adInterstitial.loadAd(nonPersonalized);
        } else {
            adInterstitial = new InterstitialAd(this);
            adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adInterstitial.loadAd(new AdRequest.Builder().build());

        }

    }

    /**
     * Bookmarks exactly one verse. If the verse already has a bookmark the dialog edits or deletes
     * it; otherwise it creates one. Both dialogs use the same layout with five color buttons.
     */
    private void bookmarkSelectedVerse() {
        // Show a pop up for sorting out the bookmark color and the actual body of the bookmark
        List<Integer> bookmarkItems = verseAdapter.getSelectedItems(); //Will either be one or more item in the list

        // Zero or more than one selected verse shows a message and nothing else.
        if (bookmarkItems.size() != 1) {
            Toast.makeText(this, "Only One verse can be bookmarked at a time", Toast.LENGTH_SHORT).show();
        } else {
            String bookName = this.book.name;
            int chapter = this.chapter;
            //Getting the Verse object and its bookmark
            Verse verse = verses.get(bookmarkItems.get(0));
            // The lookup always returns an object; a null color means no bookmark is stored for
            // this verse id.
            Bookmark bookmark = dataProvider.getBookmark(verse.id);

            if (bookmark.getBkcolor() != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                // Setting Dialog Title
                alertDialog.setTitle("Modify or Clear Bookmark");
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.advanced_input, null);
                TextView txtInstructions = convertView.findViewById(R.id.txtinstructions);
                AutoCompleteTextView txtComment = convertView.findViewById(R.id.txtcomment);
                TextView txtBookmarkColor = convertView.findViewById(R.id.txtbkcolor);
                ImageView btnClear = convertView.findViewById(R.id.btnclear);


                btnClear.setOnClickListener(v -> ChapterActivity.clearCommentField(txtComment, v));

                // The stored color string is shown as the label text, and the color buttons
                // replace it with their own.
                String preBookmarkColor = bookmark.getBkcolor();
                txtBookmarkColor.setText(preBookmarkColor);
                txtBookmarkColor.setTextColor(Color.parseColor("#FF880E4F"));

                convertView.findViewById(R.id.bkcl1).setOnClickListener(v -> selectMaroonAltColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl2).setOnClickListener(v -> selectTealAltColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl3).setOnClickListener(v -> selectYellowAltColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl4).setOnClickListener(v -> selectDarkBlueAltColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl5).setOnClickListener(v -> selectPinkAltColor(txtBookmarkColor, v));

                txtInstructions.setText(bookName + " " + String.valueOf(chapter) + " : " + verse.number + " [" + bibleVersion + "]");

                // The stored comment is loaded into the field so saving unchanged keeps it, and
                // clearing it with the clear button deletes the bookmark on save.
                txtComment.setText(dataProvider.getBookmark(verse.id).getComment());


                // Setting the View to the dialog
                alertDialog.setView(convertView);

                // Setting OK Button
                alertDialog.setPositiveButton("Save", (dialog1, which) -> saveBookmarkEdit(txtComment, bookmark, txtBookmarkColor, dialog1, which));

                // Setting Cancel Button
                alertDialog.setNegativeButton("Cancel", ChapterActivity::cancelBookmarkEdit);
                // Not cancelable, so only Save or Cancel closes it.
                alertDialog.setCancelable(false);

                // Showing Alert Message
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("Bookmark This Verse");
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.advanced_input, null);
                TextView txtInstructions = convertView.findViewById(R.id.txtinstructions);
                AutoCompleteTextView txtComment = convertView.findViewById(R.id.txtcomment);
                TextView txtBookmarkColor = convertView.findViewById(R.id.txtbkcolor);
                ImageView btnClear = convertView.findViewById(R.id.btnclear);
                btnClear.setOnClickListener(v -> clearCommentText(txtComment, v));
                // A new bookmark starts with the first color's label, so saving without tapping a
                // color still stores a color.
                txtBookmarkColor.setText(R.string.ff88);
                txtBookmarkColor.setTextColor(Color.parseColor("#FF880E4F"));

                convertView.findViewById(R.id.bkcl1).setOnClickListener(v -> selectMaroonColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl2).setOnClickListener(v -> selectTealColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl3).setOnClickListener(v -> selectYellowColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl4).setOnClickListener(v -> selectDarkBlueColor(txtBookmarkColor, v));

                convertView.findViewById(R.id.bkcl5).setOnClickListener(v -> selectPinkColor(txtBookmarkColor, v));

                txtInstructions.setText(bookName + " " + String.valueOf(chapter) + " : " + verse.number);

                // Setting the View to the dialog
                alertDialog.setView(convertView);

                // Setting OK Button
                alertDialog.setPositiveButton("Save", (dialog1, which) -> saveNewBookmark(txtComment, bookmark, verse, txtBookmarkColor, dialog1, which));

                // Setting Cancel Button
                alertDialog.setNegativeButton("Cancel", ChapterActivity::dismissNewBookmarkDialog);

                // Only Save or Cancel closes the dialog; Cancel leaves the selection as it is.
                alertDialog.setCancelable(false);
                // Showing Alert Message
                alertDialog.show();

            }

        }
    }

    /**
     * Highlights part of exactly one verse in the version shown at its position. An existing
     * highlight for that verse and version opens the edit dialog with the Alt color handlers;
     * otherwise a new highlight starts at 0 to 0.
     */
    private void highlightSelectedVerse() {

        List<Integer> highLightItems = verseAdapter.getSelectedItems(); //Will either be one or more item in the list

        if (highLightItems.size() != 1) {
            Toast.makeText(this, "Only One Verse at a time", Toast.LENGTH_SHORT).show();
        } else {
            String bookName = this.book.name;
            int chapter = this.chapter;
            int position = highLightItems.get(0);

            int verseId = verses.get(position).id;

            // Highlights are stored per verse and version, so switching a verse's version by swipe
            // gives it separate highlights.
            String chosenVersion = verseAdapter.getVersionAt(position);

            Verse highlightverse = BibleQueries.getVerseByKey(getBaseContext().getContentResolver(), verseId, chosenVersion);
            // A null color on the returned highlight means none is stored for this verse and
            // version.
            final VerseHighlight highlight = dataProvider.getVerseHighlight(highlightverse.id, chosenVersion);

            if (highlight.getColor() != null) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("Highlight Part of Verse");

                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.highligh_verse, null);
                TextView verseText = convertView.findViewById(R.id.httext);
                TextView bookText = convertView.findViewById(R.id.htbook);
                TextView colortext = convertView.findViewById(R.id.httext2);

                //Method set text
                verseText.setText(highlightverse.getLang1());
                StringBuilder coloredverseText;
                colortext.setText(highlight.getColor());
                coloredverseText = new StringBuilder(highlightverse.getLang1());
                // Closing tag first so the stored start offset is not shifted by the inserted
                // opening tag.
                coloredverseText.insert(highlight.getStopPosition(), "</span>");
                coloredverseText.insert(highlight.getStartPosition(), "<span style=\"background-color:" + highlight.getColor() + "\">");
                colortext.setBackgroundColor(Color.parseColor(highlight.getColor()));
                verseText.setText(Html.fromHtml(coloredverseText.toString()));

                // Edit-path handlers treat an empty selection as the whole verse.
                convertView.findViewById(R.id.htcl1).setOnClickListener(v -> highlightRedAlt(verseText, highlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl2).setOnClickListener(v -> highlightGreenAlt(verseText, highlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl3).setOnClickListener(v -> highlightOrangeAlt(verseText, highlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl4).setOnClickListener(v -> highlightBlueAlt(verseText, highlightverse, highlight, colortext, v));

                convertView.findViewById(R.id.htcl5).setOnClickListener(v -> highlightPurpleAlt(verseText, highlight, highlightverse, colortext, v));

                // Only the edit dialog has a clear button; a cleared highlight is deleted when
                // Save is pressed.
                convertView.findViewById(R.id.htclear).setOnClickListener(v -> clearHighlight(highlight, colortext, verseText, highlightverse, v));
                //END: Techniques for modifying text view

                bookText.setText(bookName + " " + String.valueOf(chapter) + " : " + highlightverse.number);
                // Setting the View to the dialog
                alertDialog.setView(convertView);
                // Setting OK Button
                alertDialog.setPositiveButton("Save", (dialog, which) -> saveHighlight(highlight, highlightverse, dialog, which));
                // Setting Cancel Button
                alertDialog.setNegativeButton("Cancel", ChapterActivity::dismissEditHighlightDialog);
                alertDialog.setCancelable(false);
                // Showing Alert Message
                alertDialog.show();
            } else {
                // The new highlight holds the verse id and version from the start, and the color
                // buttons fill in the range and color.
                final VerseHighlight newHighlight = new VerseHighlight();

                newHighlight.setVid(highlightverse.id);
                newHighlight.setBibleVersion(chosenVersion);
                newHighlight.setStartPosition(0);
                // A 0 to 0 range means nothing chosen yet, and saveHighlightSelection will not
                // store it.
                newHighlight.setStopPosition(0);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("Highlight Part of Verse");

                LayoutInflater inflater = this.getLayoutInflater();
                View convertView = inflater.inflate(R.layout.highligh_verse, null);
                TextView verseText = convertView.findViewById(R.id.httext);
                TextView bookText = convertView.findViewById(R.id.htbook);
                TextView colortext = convertView.findViewById(R.id.httext2);

                verseText.setText(highlightverse.getLang1());
                colortext.setText("");

                // New-path handlers for red and green ignore an empty selection, while those for
                // orange, blue and purple record it as an empty range.
                convertView.findViewById(R.id.htcl1).setOnClickListener(v -> highlightRed(verseText, newHighlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl2).setOnClickListener(v -> highlightGreen(verseText, newHighlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl3).setOnClickListener(v -> highlightOrange(verseText, newHighlight, highlightverse, colortext, v));

                convertView.findViewById(R.id.htcl4).setOnClickListener(v -> highlightBlue(verseText, highlightverse, newHighlight, colortext, v));

                convertView.findViewById(R.id.htcl5).setOnClickListener(v -> highlightPurple(verseText, newHighlight, highlightverse, colortext, v));
                //END: Techniques for modifying text view

                bookText.setText(bookName + " " + String.valueOf(chapter) + " : " + highlightverse.number);
                // Setting the View to the dialog
                alertDialog.setView(convertView);
                // Setting OK Button
                alertDialog.setPositiveButton("Save", (dialog, which) -> saveHighlightSelection(newHighlight, dialog, which));
                // Setting Cancel Button
                alertDialog.setNegativeButton("Cancel", ChapterActivity::dismissNewHighlightDialog);
                alertDialog.setCancelable(false);
                // Showing Alert Message
                alertDialog.show();
            }

        }
    }

    /* When clicked it only toggles selection if there are already selected items */
    @Override
    public void onVerseClick(int adapterPosition) {
        // A plain tap changes the selection only once something is already selected; a first
        // selection needs a long press.
        if (verseAdapter.getSelectedCount() > 0) {
            toggleVerseSelection(adapterPosition);
            refreshToolbar();
        }
    }

    /* When long clicked it gets selected */
    @Override
    public boolean onVerseLongClick(int adapterPosition) {
        // A long press selects or deselects the row, and refreshToolbar then enters or leaves
        // selection mode as the count requires. Returning true consumes the long press.
        toggleVerseSelection(adapterPosition);
        refreshToolbar();
        return true;
    }

    /**
     * Back is handled in stages: first it clears a selection, then it shows a pending upgrade
     * prompt, and only after those does it leave the screen with an interstitial if one is ready.
     */
    @Override
    public void onBackPressed() {

        /* Selected items are cleared and the toolbar is refreshed */
        if (verseAdapter.getSelectedCount() > 0) {
            // Clearing before refreshToolbar makes the count zero, so the reading bars return.
            verseAdapter.clearSelection();
            refreshToolbar();


        } else if (upgradePromptNeeded) {
            /*else show upgrade prompt - added to the back button flow */
            showUpgradeDialog();
        } else {

            /*Interstitial: */
            if (adInterstitial != null && adInterstitial.isLoaded()) {
                // The ad is shown only when one finished loading; adInterstitial stays null when
                // loadAds never ran.
                adInterstitial.show();
            }
            // History is saved before the activity finishes.
            saveHistory();
            super.onBackPressed();
            // The transition override is applied after the finish that super.onBackPressed
            // triggers, which is when it takes effect.
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        }

    }


    /**
     * Order matters: views are found and listeners set before loadChapter, because loadChapter
     * uses bottomNav, verseList and toolbar, and preferences and dataProvider must exist before it
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call the super class onCreate to complete the creation of the activity
        super.onCreate(savedInstanceState);
        // Set the content view to the activity_chapter xml layout file
        setContentView(R.layout.activity_chapter);
        // Lets vector drawables be used from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // RecycleView for multiple verses
        verseList = findViewById(R.id.list);
        // Setup a Toolbar and The BackNavigation in the toolbar
        toolbar = findViewById(R.id.tlb_chapter);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Enable the back-navigation in the actionbar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The toolbar's navigation arrow behaves like the back button, including the
                // selection and upgrade stages.
                toolbar.setNavigationOnClickListener(this::onBackButtonClick);
            }
        }


        if (getIntent() != null) {
            // Missing extras default to book 1 and chapter 1.
            bookId = getIntent().getIntExtra("ChapterActivity.book_id", 1);
            book = BibleQueries.getBook(getContentResolver(), bookId);

            chapter = getIntent().getIntExtra("ChapterActivity.chapter", 1);
            // The default 0 here makes setupVerseList scroll to position -1.
            initialVerse = getIntent().getIntExtra("ChapterActivity.verse", 0);

        }

        bottomNav = this.findViewById(R.id.btmnav);
        // Taken before night mode can clear it, so loadChapter can restore it.
        dayIconTint = bottomNav.getItemIconTintList();

        // All bottom bar items, in both menu layouts, go through onChapterMenuItemSelected.
        bottomNav.setOnNavigationItemSelectedListener(this::onChapterMenuItemSelected);

        bottomNav.getMenu().getItem(3).setChecked(true);

        // Load the preferences and the data provider
        preferences = new AppPreferences(this);
        dataProvider = new BibleDbHelper(this);
        String status = preferences.getStatus();
        // Read before loadChapter so the first load gets the right bottom bar style.
        nightMode = preferences.isNightMode();
        // Loads the chapter before the ads decision, so reading does not wait on the free-install
        // checks below.
        loadChapter();

        // Decide whether to prompt for an upgrade or to load ads for free users
        if (status.equals("Free")) {
            Long tsLong = System.currentTimeMillis();
            Long installTime = preferences.getDateInstalled();

            // Whole days since install, truncated: 7 days is 604,800,000 ms divided by 86,400,000,
            // giving 7; 6 days and 23 hours gives 6.
            int diff = (int) ((tsLong - installTime) / (1000 * 60 * 60 * 24));

            // Days 0 to 5 get neither ads nor the prompt.
            if (diff > 5) {
                // On day 6 only the upgrade prompt is armed, and only if it was never shown.
                if (diff == 6) {

                    if (preferences.isShownUpgrade()) {
                        // Returning here only skips arming the prompt, since nothing follows in
                        // onCreate.
                        return;
                    }
                    // the upgrade dialog is shown on back press
                    upgradePromptNeeded = true;

                } else {
                    if (preferences.isShownUpgrade()) {
                        // From day 7 on, once the prompt has been shown, the share footer is set
                        // and ads start; until the prompt has been shown it is armed again and no
                        // ads load.
                        shareFooter = "\n _ScriptureApp_ \nhttps://share.example/app";
                        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
                        // Ads are initialized before loadAds builds the interstitial.
                        loadAds();
                    } else {
                        upgradePromptNeeded = true;


                    }
                }
            }
        }

    }

    /**
     * Inflates the same menu resource that resetToolbar puts back on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the chapter toolbar menu.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.chapters_toolbar, menu);
        return true;
    }

    /**
     * Handles the toolbar actions; every item, handled or not, is also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get the ID of the clicked item
        int id = item.getItemId();


        if (id == R.id.action_search_verse) {
            startActivity(new Intent(ChapterActivity.this, SearchResultsActivity.class));
        } else if (id == R.id.chap_upgrade) {
            startActivity(new Intent(this, AdManagement.class));
        } else if (id == R.id.change_font_menu_item) {
            showFontDialog();
        } else if (id == R.id.nightmode) {
            toggleNightMode();
        }


        // The superclass call also covers the home arrow, although the toolbar's navigation
        // listener set in onCreate already routes it to onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the view's description, then reports the touch as a click for accessibility.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Toast.makeText(this, v.toString(), Toast.LENGTH_SHORT).show();
        v.performClick();

        // Returning false lets the touch continue to the view's own handling.
        return false;
    }
}
