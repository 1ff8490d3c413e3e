/*
 * Displays one stored note, looked up by its creation-date string, as generated HTML in a WebView,
 * with its title, preacher, location and date in text views above it. showNote is the single
 * drawing path. onCreate, the previous and next handlers, the return from the editor and the OK
 * button of the font dialog all change currentDate or the font fields first and then call it.
 * currentDate is the shared key used by getNote, deleteNote and the neighbour lookup. The font
 * dialog changes fontName and fontSize as the user picks, but only stores them through
 * AppPreferences on OK.
 */
package com.obsavan.smartbible.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;

import java.util.List;

/**
 * Shows one note, found by its creation date, in a WebView. Offers font and size changes, sharing,
 * editing, deleting, and moving to the previous or next note in the order returned by
 * getDateCreatedList.
 */
public class ActivityNote extends AppCompatActivity {

    private TextView titleView;
    private TextView dateView, preacherView, locationView;
    private ImageView dividerView;
    /**
     * Material palette; showNote picks a random color from it for the divider each time it draws,
     * so the color changes between notes.
     */
    private final ColorGenerator colors = ColorGenerator.MATERIAL;
    private WebView webView;
    /**
     * Replaced on every showNote and null when no note matches currentDate; the share and edit
     * actions read it.
     */
    private Note note;
    private NotesDatabaseHelper noteStore;
    /**
     * Creation-date string that identifies the shown note; it comes from the "DateCreated" extra
     * and is then moved by showPrevious and showNext.
     */
    private String currentDate;
    /**
     * Body font size in CSS pixels; onCreate loads the saved value, and the dialog keeps it within
     * 12 to 26.
     */
    private int fontSize = 14;
    /**
     * Font file name under the assets fonts folder, or the sentinel "deffont", which showNote
     * treats as no custom font.
     */
    private String fontName = "deffont";


    /**
     * Builds the delete confirmation from the shared custom_dialog layout; only Yes deletes, and
     * Cancel just dismisses.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        ImageView img = dialogView.findViewById(R.id.imgcst);
        img.setImageResource(R.drawable.ic_action_delete_note);

        TextView title = dialogView.findViewById(R.id.txtitle);
        TextView body = dialogView.findViewById(R.id.txtbody);
        title.setText(R.string.confirm_delete);
        body.setText(R.string.sure_wanna_del);
        dialog.setView(dialogView);


        dialog.setPositiveButton("Yes", (dialogInterface, i) -> deleteNote(dialogInterface, i));
        dialog.setNegativeButton("Cancel", (dialogInterface, i) -> dismissAlert(dialogInterface, i));

        dialog.show();

    }

    private static void doNothing(DialogInterface dialog, int which) {}

    private void setFontDefault(View view) {

        fontName = "deffont";
    }

    /**
     * Stores both pending values before redrawing, so showNote and later screens read the same
     * font.
     */
    private void applyFont(AppPreferences settings, DialogInterface dialogInterface, int i) {
        settings.setNotesFont(fontName);
        settings.setNotesFontSize(fontSize);
        showNote();
    }

    private boolean onMenuItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.change_font_menu_item:
                showFontDialog();
                break;

            case R.id.action_share_note:
                String noteShareTitle = note.getNoteTitle();
                // The message is a blank line, the raw note body, then the creation date, each on
                // its own line; the title goes in the subject.
                String noteShareMsg = "\n" + note.getNoteBody() + "\n" + note.getDateCreated();

                Intent shareNoteIntent = new Intent(Intent.ACTION_SEND);
                shareNoteIntent.setType("text/plain");
                shareNoteIntent.putExtra(Intent.EXTRA_SUBJECT, noteShareTitle);
                shareNoteIntent.putExtra(Intent.EXTRA_TEXT, noteShareMsg + "\n\n\n _Download SmartBible here_ \nhttps://links.example/download");

                startActivity(Intent.createChooser(shareNoteIntent, "Share selected Notes"));
                break;

            case R.id.edit:
                String dateCreated = this.note.getDateCreated();
                Intent editIntent = new Intent(ActivityNote.this, NewSmartNote.class);
                editIntent.putExtra("DateCreated", dateCreated);
                // Request code 2 is what onActivityResult checks to redraw the note after editing.
                startActivityForResult(editIntent, 2);
                break;

            case R.id.nav_prev:
                showPrevious();
                break;

            case R.id.nav_next:
                showNext();
                break;
        }
        // Returning false tells BottomNavigationView not to mark the tapped item as selected, so
        // the check set in onCreate stays.
        return false;
    }

    private void showNote() {

        // Blanks the WebView first so that a failed lookup leaves no old body on screen.
        webView.loadUrl("about:blank");
        note = null;
        // When no note has this date the result is null and the block below is skipped, so the
        // header views keep their previous text.
        note = noteStore.getNote(currentDate);

        if (note != null) {

            String noteTitle = note.getNoteTitle().trim();
            String noteBody = note.getNoteBody().trim();


            // The body is embedded as HTML, so line breaks become <br/>; \n is replaced before \r,
            // so "a\r\nb" ends up as "a<br/><br/>b".
            noteBody = noteBody.replaceAll("\n", "<br/>");
            noteBody = noteBody.replaceAll("\r", "<br/>");
            // Curly double and single quotes become the numeric HTML entities for straight quotes.
            noteBody = noteBody.replaceAll("\u201d", "&#34;");
            noteBody = noteBody.replaceAll("\u201c", "&#34;");
            noteBody = noteBody.replaceAll("\u2019", "&#39;");
            noteBody = noteBody.replaceAll("\u2018", "&#39;");

            // The divider image is a rectangle showing "-" on a randomly chosen Material color.
            TextDrawable drawable = TextDrawable.builder().rect()
                    .build("-", this.colors.getRandomColor());
            dividerView.setImageDrawable(drawable);


            // An empty trimmed title shows the generic note string; any other title is parsed as
            // HTML, so tags in it are rendered rather than shown.
            if ("".equals(noteTitle))
                titleView.setText(R.string.note);

            else
                titleView.setText(Html.fromHtml(noteTitle));


            // The screen title uses the database id, e.g. id 7 gives "Note  7" with two spaces.
            setTitle("Note  " + String.valueOf(note.getNoteId()));


            // A custom font is loaded by @font-face from the app assets; for fontName "coves.otf"
            // and fontSize 14 the CSS points at fonts/coves.otf and sets font-size:14px.
            if (!fontName.equals("deffont")) {

                String finalHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/" + fontName + "\")}body {font-family: MyFont;font-size:" + String.valueOf(fontSize) + "px;;text-align: justify;}</style></head><body>"
                        + noteBody + "</body></html>";

                // No base URL is given; the MIME type and the encoding come from string resources.
                webView.loadDataWithBaseURL(null, finalHtml, getString(R.string.mime_type), getString(R.string.encoding), null);
            } else {

                // With the default sentinel the @font-face rule is empty, so the MyFont family is
                // undefined and the WebView falls back to its default font at the chosen size.
                String finalHtml = "<html><head><style type=\"text/css\">@font-face {}body {font-family: MyFont;font-size:" + String.valueOf(fontSize) + "px;;text-align: justify;}</style></head><body>"
                        + noteBody + "</body></html>";

                webView.loadDataWithBaseURL(null, finalHtml, this.getString(R.string.mime_type), this.getString(R.string.encoding), null);
            }

            // The preacher line, prefixed by the msg_by string, is shown only when the field is
            // non-empty and not null; otherwise GONE hides it so it takes no space.
            if (!"".equals(note.getNotePreacher()) && note.getNotePreacher() != null) {

                String text = String.format("%s%s", this.getResources().getString(R.string.msg_by), note.getNotePreacher());
                preacherView.setText(text);
                preacherView.setVisibility(View.VISIBLE);

            } else
                preacherView.setVisibility(View.GONE);


            // Location follows the same rule, prefixed by the at string.
            if (!"".equals(note.getNoteLocation()) && note.getNoteLocation() != null) {

                String text = String.format("%s%s", this.getResources().getString(R.string.at), note.getNoteLocation());
                locationView.setText(text);
                locationView.setVisibility(View.VISIBLE);

            } else
                locationView.setVisibility(View.GONE);

            // The date is shown exactly as stored, the same string used as the lookup key.
            dateView.setText(note.getDateCreated());

        }
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void setFontSlab(View view) {
        fontName = "slabreg.ttf";
    }

    /**
     * Moves one step toward the start of the getDateCreatedList list. At index 0, or when currentDate is
     * not in the list (index -1), it only shows a toast.
     */
    private void showPrevious() {

        List<String> dates = noteStore.getDateCreatedList();
        int index = dates.indexOf(currentDate);

        if (index > 0) {


            index = index - 1;


            // Any exception from the lookup or the redraw is swallowed without a message.
            try {

                currentDate = dates.get(index);
                showNote();

            } catch (Exception e) {
            }


        } else Toast.makeText(ActivityNote.this, "This is the First", Toast.LENGTH_SHORT).show();

    }

    private void deleteNote(DialogInterface dialogInterface, int i) {

        // Deletes by currentDate, the key of the note on screen.
        noteStore.deleteNote(currentDate);
        dialogInterface.dismiss();
        // Sets the load-notes flag in AppPreferences, then closes this screen, since the shown
        // note no longer exists.
        new AppPreferences(getBaseContext()).setLoadNotes(true);
        onBackPressed();
    }

    private void setFontPuritan(View view) {
        fontName = "puritan.otf";
    }

    /**
     * Moves one step toward the end of the getDateCreatedList list. At the last index it only
     * shows a toast. An empty list also gets the toast, since size - 1 and indexOf both give -1.
     * If currentDate is missing from a non-empty list, index -1 becomes 0 and the first note is
     * shown.
     */
    private void showNext() {

        List<String> dates = noteStore.getDateCreatedList();
        int size = dates.size();
        int index = dates.indexOf(currentDate);

        if (index == size - 1)

            Toast.makeText(ActivityNote.this, "This is the Last", Toast.LENGTH_SHORT).show();

        else {

            index = index + 1;

            // As in showPrevious, exceptions are swallowed without a message.
            try {

                currentDate = dates.get(index);
                showNote();

            } catch (Exception e) {
            }
        }

    }

    private void setFontCoves(View view) {

        fontName = "coves.otf";

    }

    /**
     * Radio clicks and seek bar moves update fontName and fontSize right away. Only OK saves them
     * and redraws the note; Cancel puts back the stored ones.
     */
    private void showFontDialog() {

        AppPreferences settings = new AppPreferences(getBaseContext());
        int savedFontSize = settings.getNotesFontSize();
        String savedFont = settings.getNotesFont();

        AlertDialog.Builder changefontDialog = new AlertDialog.Builder(this);
        changefontDialog.setTitle("Change Font Size");

        View fontView = getLayoutInflater().inflate(R.layout.change_font, null);

        final SeekBar fontSeekBar = fontView.findViewById(R.id.change_font_seekbar);

        RadioButton covesButton = fontView.findViewById(R.id.rdcardo);
        RadioButton puritanButton = fontView.findViewById(R.id.rdpuritan);
        RadioButton slabButton = fontView.findViewById(R.id.rdgaramond);
        RadioButton defaultButton = fontView.findViewById(R.id.rddefault);

        // Preselects the radio button for the saved font; any name other than the three asset
        // files, including "deffont", selects the default button.
        switch (savedFont) {
            case "coves.otf":
                covesButton.setChecked(true);
                break;
            case "puritan.otf":
                puritanButton.setChecked(true);
                break;
            case "slabreg.ttf":
                slabButton.setChecked(true);
                break;
            default:
                defaultButton.setChecked(true);
                break;

        }

        // seek bar range 0..14 maps to font sizes 12..26
        fontSeekBar.setMax(14);
        // A saved size of 14 gives progress 2; SeekBar clamps a size below 12 to progress 0.
        fontSeekBar.setProgress(savedFontSize - 12);

        // The listener is attached after setProgress, so setting the starting position does not
        // change fontSize.
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // For example, progress 5 gives font size 17.
                fontSize = progress + 12;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each radio click only changes fontName; nothing is stored until OK.
        covesButton.setOnClickListener(this::setFontCoves);
        puritanButton.setOnClickListener(view -> setFontPuritan(view));
        slabButton.setOnClickListener(view -> setFontSlab(view));
        defaultButton.setOnClickListener(view -> setFontDefault(view));


        // The typefaces preview each font on its own button. If any asset fails to load, the
        // custom view is never set, so the dialog shows only its title and buttons, and a toast
        // reports the failure.
        try {

            Typeface slab = Typeface.createFromAsset(getAssets(), "fonts/slabreg.ttf");
            Typeface puritan = Typeface.createFromAsset(getAssets(), "fonts/puritan.otf");
            Typeface coves = Typeface.createFromAsset(getAssets(), "fonts/coves.otf");

            covesButton.setTypeface(coves);
            puritanButton.setTypeface(puritan);
            slabButton.setTypeface(slab);

            changefontDialog.setView(fontView);
        } catch (Exception e) {

            Toast.makeText(ActivityNote.this, "Something is wrong", Toast.LENGTH_SHORT).show();
        }

        // OK stores fontName and fontSize and redraws the note.
        changefontDialog.setPositiveButton("OK", (dialogInterface, i) -> applyFont(settings, dialogInterface, i));

        // Cancel restores the values read when the dialog opened, discarding slider and radio
        // changes.
        changefontDialog.setNegativeButton("Cancel", (dialogInterface, i) -> { fontName = savedFont; fontSize = savedFontSize; });
        changefontDialog.show();

    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Request code 2 comes from the edit action; the note is reloaded whatever the result
        // code, since the editor may have changed the stored row.
        if (requestcode == 2) {
            showNote();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        titleView = findViewById(R.id.txttitle);
        dateView = findViewById(R.id.txt_note_date);

        locationView = findViewById(R.id.txtlocation);
        preacherView = findViewById(R.id.txtpreacher);

        webView = findViewById(R.id.web_note);

        dividerView = findViewById(R.id.dividngline);

        // Keeps the WebView at least 100 pixels tall.
        webView.setMinimumHeight(100);

        // API 19 and above render the WebView on a hardware layer; older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19)
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // The saved font must be read before the first showNote so that the note opens in the
        // chosen font.
        AppPreferences settings = new AppPreferences(ActivityNote.this);
        fontSize = settings.getNotesFontSize();
        fontName = settings.getNotesFont();

        noteStore = new NotesDatabaseHelper(this);

        BottomNavigationView bottomNav = findViewById(R.id.btm_activity_note);
        // Marks the bottom item at index 2 as checked; the listener returns false, so taps do not
        // move the check.
        bottomNav.getMenu().getItem(2).setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(item -> onMenuItemSelected(item));

        Intent intent = this.getIntent();
        // Key of the note to show; showNote runs with it right away.
        currentDate = intent.getStringExtra("DateCreated");

        showNote();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_select_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only delete_note is handled here, and only through a confirmation dialog; every item is
        // also passed on to super.
        if (item.getItemId() == R.id.delete_note)
            showDeleteDialog();

        return super.onOptionsItemSelected(item);
    }
}
