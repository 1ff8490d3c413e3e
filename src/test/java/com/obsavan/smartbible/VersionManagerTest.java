/*
 * Checks the VersionManager list: row states, adding, deleting and making a version current. Setup
 * installs the data, then drops the RSV table and sets its state to 0. Each test therefore starts
 * with KJV and NIV added and RSV not added. The activity is built only after that, so its list
 * sees this state. Rows are found by title after an idle, so each lookup sees the list's binding
 * after the last click.
 */
package com.obsavan.smartbible;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;
import com.obsavan.smartbible.providers.BibleQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    private static final String KJV = "King James Version", NIV = "New International Version", RSV = "Revised Standard Version";
    private Context context;
    private RecyclerView list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BibleData.install();
        // RSV is not added yet
        SQLiteDatabase db = new BibleDatabaseHelper(context).getWritableDatabase();
        // Both the table and its state row are changed, so the data and the BibleVersions entry
        // agree that RSV is absent.
        db.execSQL("DROP TABLE RSV");
        db.execSQL("UPDATE BibleVersions SET state=0 WHERE ShortCode='RSV'");
        db.close();
        list = Robolectric.buildActivity(VersionManager.class).setup().get().findViewById(R.id.rclversions);
    }

    private View row(String title) {
        BibleData.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.version_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private String action(String title) {
        return ((TextView) row(title).findViewById(R.id.txtaction)).getText().toString();
    }

    private void click(String title, int id) {
        row(title).findViewById(id).performClick();
        BibleData.idle();
    }

    @Test
    public void listsEveryVersionWithItsState() {
        // RSV, the only version not added, is expected as the first row. The action text marks the
        // state: Add when not added, Default for the current version, Delete for any other added
        // one.
        assertEquals(3, list.getChildCount());
        assertEquals(RSV, ((TextView) list.getChildAt(0).findViewById(R.id.version_title)).getText().toString());
        assertEquals("Add", action(RSV));
        assertEquals("Delete", action(NIV));
        assertEquals("Default", action(KJV));
        assertEquals("Sample: Genesis 1-2, Psalm 23, John 3, 1 Corinthians 13 (public domain)",
                ((TextView) row(KJV).findViewById(R.id.version_intro)).getText().toString());
    }

    @Test
    public void addJoinsTheRawPartsCopiesTheVersesAndActivatesIt() {
        // After Add, RSV reads its first verse through BibleQueries, and the separate file at
        // getDatabaseFilePath for RSV is expected to be gone.
        click(RSV, R.id.actionb);
        assertEquals("Delete", action(RSV));
        assertEquals("In the beginning God created the heavens and the earth.",
                BibleQueries.getVerseByKey(context.getContentResolver(), 1, "RSV").getLang1());
        assertFalse(new File(new BibleDatabaseHelper(context).getDatabaseFilePath("RSV")).exists());
    }

    @Test
    public void aVersionWhoseCopyFailsStaysNotAdded() {
        SQLiteDatabase db = new BibleDatabaseHelper(context).getWritableDatabase();
        // ESV gets only a BibleVersions row, so its copy fails. The activity is rebuilt so that
        // the list includes the new row.
        db.execSQL("INSERT INTO BibleVersions (ShortCode, Title, Description, state) VALUES ('ESV', 'English Standard Version', '', 0)");
        db.close();
        list = Robolectric.buildActivity(VersionManager.class).setup().get().findViewById(R.id.rclversions);
        click("English Standard Version", R.id.actionb);
        assertEquals("Add", action("English Standard Version"));
        assertEquals("Version could not be added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteDropsTheTableAndMarksItNotAdded() {
        click(NIV, R.id.actionb);
        assertEquals("Add", action(NIV));
        // Deleting NIV removes its verses, so getVerseByKey returns null and KJV is the only
        // active short code left.
        assertNull(BibleQueries.getVerseByKey(context.getContentResolver(), 1, "NIV"));
        assertEquals(Collections.singletonList("KJV"), new BibleDatabaseHelper(context).getActiveShortCodes());
    }

    @Test
    public void aTapOnTheBadgeMakesAnAddedVersionCurrent() {
        // Tapping the version_code badge moves Default to NIV and turns KJV's action to Delete. On
        // RSV, which is not added, it only shows a toast and NIV stays current.
        click(NIV, R.id.version_code);
        assertEquals("NIV", new AppPreferences(context).getCurrentVersion());
        assertEquals("Default", action(NIV));
        assertEquals("Delete", action(KJV));

        click(RSV, R.id.version_code);
        assertEquals("Version Not added, Add it first", ShadowToast.getTextOfLatestToast());
        assertEquals("NIV", new AppPreferences(context).getCurrentVersion());

        // Pressing the action on the Default row only shows a toast; the row is not acted on.
        click(NIV, R.id.actionb);
        assertEquals("This is the Default Version", ShadowToast.getTextOfLatestToast());
    }
}
