/*
 * Drives the first-run setup wizard and the Welcome launch routing under Robolectric, and checks
 * the saved preferences, the version tables and the started intents. The wizard tests call
 * BibleData.runTasksInline before building SetUp and BibleData.idle after the step that copies
 * versions. That way the copy work has finished before the spinner and the database are read. Each
 * wizard test presses btncont several times, and the number and order of those presses is what
 * moves SetUp from one step to the next.
 */
package com.obsavan.smartbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.model.Version;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

    @Test
    public void wizardCopiesChosenVersionsAndSavesPickedDefault() {
        BibleData.runTasksInline();
        SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
        setUp.findViewById(R.id.btncont).performClick();
        ((CheckBox) setUp.findViewById(R.id.checkrsv)).setChecked(false);
        // With RSV unchecked, this press submits the two remaining versions, and the idle that
        // follows lets the copy finish so the default spinner is filled.
        setUp.findViewById(R.id.btncont).performClick();
        BibleData.idle();

        Spinner spinner = setUp.findViewById(R.id.defspinner);
        // The spinner has two entries because two versions were left checked, and the test expects
        // position 1 to be saved as NIV.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // After these two further presses, the picked version is saved, setup is flagged complete
        // and Welcome is started.
        setUp.findViewById(R.id.btncont).performClick();
        setUp.findViewById(R.id.btncont).performClick();

        assertEquals("NIV", new AppPreferences(setUp).getCurrentVersion());
        assertTrue(new AppPreferences(setUp).isSetupComplete());
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());

        BibleDatabaseHelper helper = new BibleDatabaseHelper(setUp);
        for (Version version : helper.getVersions()) {
            // Every version except RSV was left checked, so each chosen one must no longer report
            // ispacked while RSV still does.
            boolean chosen = !version.getVersion_short_code().equals("RSV");
            assertEquals(version.getVersion_short_code(), chosen, !version.ispacked());
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        // A row read from the KJV table shows that the verses themselves were copied, not just the
        // state flags.
        try (Cursor kjv = db.rawQuery("SELECT verseText FROM KJV WHERE BookID = 43 AND Chapter = 3 AND Verse = 16", null)) {
            assertTrue(kjv.moveToFirst());
            assertTrue(kjv.getString(0).startsWith("For God so loved the world"));
        }
        // No sqlite_master entry named RSV means the unchecked version's table was never created.
        try (Cursor rsv = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'RSV'", null)) {
            assertFalse(rsv.moveToFirst());
        }
    }

    @Test
    public void nextWithNoVersionChosenStaysOnTheVersionStep() {
        BibleData.runTasksInline();
        SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
        setUp.findViewById(R.id.btncont).performClick();
        // With all three boxes unchecked there is nothing to copy, so the toast and the
        // still-visible btncont and lnchoice show that the wizard refused to advance.
        for (int box : new int[]{R.id.checkkjv, R.id.checkniv, R.id.checkrsv}) {
            ((CheckBox) setUp.findViewById(box)).setChecked(false);
        }
        setUp.findViewById(R.id.btncont).performClick();
        BibleData.idle();

        assertEquals("Select at least one version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.btncont).getVisibility());
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.lnchoice).getVisibility());
    }

    @Test
    public void firstStartOpensSetUp() {
        // Without BibleData.install, Welcome forwards to SetUp and finishes itself.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SetUp.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartShowsTheTabs() {
        // After BibleData.install, Welcome does not forward; it stays and builds its three tabs.
        BibleData.install();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        TabLayout tabs = welcome.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Notes", tabs.getTabAt(0).getText());
        assertEquals("Books", tabs.getTabAt(1).getText());
        assertEquals("More", tabs.getTabAt(2).getText());
    }
}
