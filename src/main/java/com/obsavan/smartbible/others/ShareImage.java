/*
 * Lets the user style verse text passed in through the intent, render it as an image and share it.
 * onCreate loads the "Verses" extra into a read-only RichEditor with an inline style block. It
 * also wires up tabs, a size seek bar, and buttons for fonts, colours, themes and
 * bold/italic/underline. Each style change updates a field (fontName, textColor, fontSize or a
 * format flag) and calls refreshHtml, which rebuilds the whole style block from those fields
 * through buildHtmlStyle and swaps it into the editor's HTML. Sharing checks storage permission on
 * API 23 and later, then shareBitmap snapshots the framed layout, writes it as a PNG into
 * MediaStore and hands its URI to a share chooser.
 */
package com.obsavan.smartbible.others;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavan.smartbible.R;

import java.io.OutputStream;

import jp.wasabeef.richeditor.RichEditor;

public class ShareImage extends AppCompatActivity {

    String headCss = "font-face {}";
    RichEditor editor;
    /**
     * The same R.id.jk view that shareBitmap captures, so theme backgrounds set on it appear in
     * the shared image.
     */
    private FrameLayout contentLayout;

    /**
     * Shares at once when the permission is already granted; otherwise it shows the system dialog
     * with request code 100, and onRequestPermissionsResult then either shares or shows a toast.
     */
    private void requestStoragePermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }

        } else {
            shareBitmap();
        }

    }

    /**
     * Captures the layout as it is currently displayed, including its theme background and the
     * rendered editor, so it only gives a useful image once the layout has been drawn. Any
     * exception, such as a failed MediaStore insert or write, is only printed to stderr, so the
     * user sees neither a message nor a chooser.
     */
    private void shareBitmap() {
        try {
            FrameLayout imageLayout = findViewById(R.id.jk);
            imageLayout.setDrawingCacheEnabled(true);
            imageLayout.buildDrawingCache(true);
            // createBitmap copies the cached bitmap, so the copy stays usable after
            // destroyDrawingCache frees the cache below.
            Bitmap bitmap = Bitmap.createBitmap(imageLayout.getDrawingCache());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Inserting a row with only a title and MIME type yields a content URI for a new image
            // entry; the PNG bytes are then streamed into it.
            Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            assert uri != null;
            OutputStream outStream = this.getContentResolver().openOutputStream(uri);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            assert outStream != null;
            outStream.close();

            // The chooser lets the user pick the target app; what is shared is the MediaStore URI,
            // not the bitmap object.
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Verse"));
            imageLayout.setDrawingCacheEnabled(false); // clear drawing cache
            imageLayout.destroyDrawingCache();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Either the "deffont" sentinel or an asset file name under fonts/; fontFaceCss reads it on
     * every style rebuild.
     */
    private String fontName = "deffont";

    /**
     * Returns Typeface.DEFAULT for the "deffont" sentinel. Any other name is loaded from
     * assets/fonts through TypefaceCache, and a RuntimeException, for example from a missing
     * asset, falls back to the default instead of crashing the font picker.
     */
    private Typeface loadTypeface(String fontName) {
        Typeface myTypeface = Typeface.DEFAULT;
        if (!fontName.equals("deffont")) {
            try {
                myTypeface = TypefaceCache.getTypeface(this, fontName);
            } catch (RuntimeException ignored) {
                myTypeface = Typeface.DEFAULT;
            }
        }
        return myTypeface;

    }

    /**
     * Maps the picker's ids to asset file names: 0 is the default font, 1 is coves.otf, 2 is
     * puritan.otf and 3 is slabreg.ttf; any other id falls back to "deffont". The new font is
     * applied at once through refreshHtml.
     */
    private void selectFont(int fontId) {
        String font;
        switch (fontId) {
            case 0:
                font = "deffont";
                break;
            case 1:
                font = "coves.otf";
                break;
            case 2:
                font = "puritan.otf";
                break;
            case 3:
                font = "slabreg.ttf";
                break;
            default:
                font = "deffont";
                break;
        }
        this.fontName = font;
        refreshHtml();
    }

    /**
     * Format flags read by boldCss, italicCss and underlineCss. Each toggle flips one flag and
     * rebuilds the style block, so a second tap removes the format again.
     */
    private boolean boldEnabled = false;
    private boolean italicEnabled = false;
    private boolean underlineEnabled = false;

    private void toggleUnderline(View v) {
        underlineEnabled = !underlineEnabled;
        refreshHtml();
    }

    private void toggleItalic(View v) {
        italicEnabled = !italicEnabled;
        refreshHtml();
    }

    private void toggleBold(View v) {
        boldEnabled = !boldEnabled;
        refreshHtml();
    }

    /**
     * Sets up tabs, editor size and colours, the seek bar, the toolbar and all click listeners,
     * then loads the verses. The "Verses" extra has to be present, since a null value makes trim()
     * throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        Button btn = findViewById(R.id.share_btn_);
        // Puritan is the starting font; fontName is set to match so that the first refreshHtml
        // keeps it instead of switching fonts.
        String font = "puritan.otf";
        fontName = font;

        contentLayout = findViewById(R.id.jk);
        editor = findViewById(R.id.txtsharevs);

        setupTabs();
        editor.setPlaceholder("Loading..");
        editor.setEditorFontSize(4);
        editor.setPadding(10, 10, 10, 10);
        editor.setEditorHeight(100);
        editor.setEditorWidth(300);
        editor.setEditorFontSize(18);
        SeekBar discreteSeekBar = findViewById(R.id.descreteseek);
        // The size range is 0 to 40 px. It starts at 18 to match the editor's font size and the
        // 18px in the initial style block.
        discreteSeekBar.setMax(40);
        discreteSeekBar.setProgress(18);
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color4));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color4));

        // Only releasing the thumb applies a size, so the editor is not re-rendered on every step
        // of a drag.
        discreteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFontSize(seekBar.getProgress());
            }
        });

        Toolbar toolbar = findViewById(R.id.tlbshareimage);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(view -> onBackButtonClick(view));
            }
        }

        btn.setOnClickListener(v -> onShareClicked(v));

        // Newlines become <br/> because the text is rendered as HTML, where plain line breaks
        // collapse; trimming first stops leading or trailing blank lines from turning into empty
        // breaks.
        String content = getIntent().getStringExtra("Verses");
        String newContents = content.trim().replaceAll("\n", "<br/>");
        // This style block starts with <style type= and ends before </style, the two markers
        // refreshHtml searches for. Its values (puritan, 18px, white) match the initial field
        // state.
        editor.setHtml("<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/" + font + "\")}body {font-family: MyFont;font-size:18px;color:white; text-align: center;}</style></head><body>" + newContents + "</body></html>");
        // Input stays disabled so the user can style the verses but not edit them; refreshHtml
        // enables it only around each setHtml.
        editor.setInputEnabled(false);

        findViewById(R.id.cl6).setOnClickListener(v -> applyTheme6(v));
        findViewById(R.id.cl1).setOnClickListener(v -> applyCardTheme(v));
        findViewById(R.id.cl2).setOnClickListener(v -> applyTheme2(v));
        findViewById(R.id.cl8).setOnClickListener(v -> applyTheme8(v));
        findViewById(R.id.cl4).setOnClickListener(v -> applyTheme4(v));
        findViewById(R.id.cl9).setOnClickListener(v -> applyTheme9(v));

        TextView deff = findViewById(R.id.deff);
        TextView fonta = findViewById(R.id.fonta);
        TextView fontb = findViewById(R.id.fontb);
        TextView fontc = findViewById(R.id.fontc);

        deff.setOnClickListener(v -> selectDefaultFont(v));

        fonta.setOnClickListener(v -> selectCovesFont(v));
        // Each font label is drawn in its own typeface as a preview.
        fonta.setTypeface(loadTypeface("coves.otf"));

        fontb.setOnClickListener(v -> selectPuritanFont(v));
        fontb.setTypeface(loadTypeface("puritan.otf"));

        fontc.setOnClickListener(v -> selectSlabFont(v));
        fontc.setTypeface(loadTypeface("slabreg.ttf"));

        findViewById(R.id.htcl1).setOnClickListener(v -> setDarkOrangeText(v));
        findViewById(R.id.htcl2).setOnClickListener(v -> setGreenText(v));
        findViewById(R.id.htcl3).setOnClickListener(v -> setOrangeText(v));
        findViewById(R.id.htcl4).setOnClickListener(v -> setBlueText(v));
        findViewById(R.id.htcl5).setOnClickListener(v -> setPurpleText(v));

        findViewById(R.id.action_bold).setOnClickListener(v -> toggleBold(v));
        findViewById(R.id.action_italic).setOnClickListener(v -> toggleItalic(v));
        findViewById(R.id.action_underline).setOnClickListener(v -> toggleUnderline(v));
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * TabHost.setup() is required before addTab when the host comes from findViewById rather than
     * a TabActivity. The tabs are added in order: size, font type, colours and format, each
     * showing a content view from the layout.
     */
    private void setupTabs() {
        TabHost tabHost = findViewById(R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Font Size");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Size");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Font Type");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Style");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Colors");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator("Colors");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Format");
        tabSpec.setContent(R.id.tab4);
        tabSpec.setIndicator("Format");
        tabHost.addTab(tabSpec);
    }

    /**
     * Replaces the text from the first "<style type=" up to the first "</style" with a freshly
     * built block. buildHtmlStyle's output ends just before </style, so the closing tag and the
     * body stay as they are. Both markers have to remain in the editor's HTML; otherwise indexOf
     * returns -1 and substring throws. For example, after toggleBold the block is rebuilt with
     * font-weight: bold; added to the body rule.
     */
    private void refreshHtml() {
        String currentHtml = editor.getHtml();
        editor.setInputEnabled(true);
        int start = currentHtml.indexOf("<style type=");
        int end = currentHtml.indexOf("</style");
        String originalStyle = currentHtml.substring(start, end);
        currentHtml = currentHtml.replace(originalStyle, buildHtmlStyle());
        editor.setHtml(currentHtml);
        editor.setInputEnabled(false);
    }

    private void selectSlabFont(View v) {
        selectFont(3);
    }

    private void selectDefaultFont(View v) {
        selectFont(0);
    }

    private void selectCovesFont(View v) {
        selectFont(1);
    }

    private void selectPuritanFont(View v) {
        selectFont(2);
    }

    /**
     * Any CSS colour value: themes set white or black, and the colour buttons set hex values.
     */
    private String textColor = "white";
    /**
     * Pixel size written into the style block. setFontSize updates it, but the block itself is
     * only rebuilt on the next refreshHtml.
     */
    private int fontSize = 18;

    private String fontFaceCss() {
        switch (fontName) {
            case "deffont":
                return "}";
            default:
                return "font-family: MyFont;src: url(\"file:///android_asset/fonts/" + fontName + "\")}";
        }
    }

    private String fontSizeCss() {
        return "font-size:" + fontSize + "px;";
    }

    private String colorCss() {
        return "color:" + textColor + ";";
    }

    private String boldCss() {
        if (boldEnabled) {
            return "font-weight: bold;";
        } else {
            return "";
        }
    }

    private String italicCss() {
        if (italicEnabled) {
            return "font-style: italic;";
        } else {
            return "";
        }
    }

    private String underlineCss() {
        if (underlineEnabled) {
            return "text-decoration: underline;";
        } else {
            return "";
        }
    }

    private String buildHtmlStyle() {
        return "<style type=\"text/css\">" +
                "@font-face {" +
                fontFaceCss() +
                "body {" +
                "font-family: MyFont;" +
                fontSizeCss() + colorCss() + boldCss() + italicCss() + underlineCss() +
                "text-align: center;" +
                "}";
    }

    /**
     * The solid-colour themes set white text and paint both the editor and the captured layout in
     * the same colour, so the shared image has one uniform background.
     */
    private void applyTheme2(View view) {
        textColor = "white";
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color2));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color2));
        refreshHtml();
    }

    /**
     * Puts a framed system drawable behind the editor, gives the editor the card background
     * colour, switches the text to black and also restyles the txtlabel view.
     */
    private void applyCardTheme(View view) {
        contentLayout.setBackgroundResource(android.R.drawable.editbox_dropdown_light_frame);
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.card_background));
        textColor = "#000000";
        findViewById(R.id.txtlabel).setBackgroundResource(R.drawable.tag1);
        refreshHtml();
    }

    private void applyTheme6(View view) {
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color6));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color6));
        textColor = "white";
        refreshHtml();
    }

    private void applyTheme9(View view) {
        textColor = "white";
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color9));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color9));
        refreshHtml();
    }

    private void applyTheme8(View view) {
        textColor = "white";
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color8));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color8));
        refreshHtml();
    }

    private void applyTheme4(View view) {
        textColor = "white";
        editor.setEditorBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color4));
        contentLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color4));
        refreshHtml();
    }

    /**
     * Applies the size through the editor at once and stores it, so later style rebuilds write the
     * same px value instead of reverting to the previous one.
     */
    private void setFontSize(int size) {
        fontSize = size;
        editor.setEditorFontSize(size);
    }

    /**
     * Storage permission is only requested at runtime from API 23 (M) on; earlier versions grant
     * it at install, so sharing proceeds directly.
     */
    private void onShareClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            shareBitmap();
        }
    }

    /**
     * The colour buttons change only the text colour; the background set by the current theme
     * stays.
     */
    private void setDarkOrangeText(View view) {
        textColor = "#e65100";
        refreshHtml();
    }

    private void setOrangeText(View view) {
        textColor = "#ff6f00";
        refreshHtml();
    }

    private void setGreenText(View view) {
        textColor = "#1b5e20";
        refreshHtml();
    }

    private void setPurpleText(View view) {
        textColor = "#8e24aa";
        refreshHtml();
    }

    private void setBlueText(View view) {
        textColor = "#01579b";
        refreshHtml();
    }

    /**
     * Request code 100 comes from requestStoragePermission: a granted first result shares the
     * image, while a denial or an empty result array (a cancelled request) shows a toast. Codes
     * that the switch does not list return without doing anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                break;
            case 101:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                Toast.makeText(this, "Cannot share Image: Please Allow permission", Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            shareBitmap();
        } else {
            Toast.makeText(this, "Cannot share Image: Please Allow permission", Toast.LENGTH_SHORT).show();
        }
    }
}
