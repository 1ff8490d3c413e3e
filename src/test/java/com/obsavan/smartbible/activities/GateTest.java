/*
 * Tests the reader's free-use gate: by days since install and by status, it decides whether going
 * back shows an upgrade prompt and whether shared text ends with a footer. The open helper writes
 * the install time and status into the State preferences, then opens the reader with
 * BibleData.openReader. sharesWithFooter runs the whole share flow, then backs out of the
 * selection and resets dialogs, so a later back press and dialog check see a clean reader. b is
 * reset before each test.
 */
package com.obsavan.smartbible.activities;

import static com.obsavan.smartbible.BibleData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.obsavan.smartbible.AdManagement;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.BibleData;
import com.obsavan.smartbible.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The free-use gate in the reader, counted in whole days from the install date. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * Shared text must end with a blank line followed by this footer.
     */
    private static final String FOOTER = "\n _ScriptureApp_ \nhttps://share.example/app";
    private Application app;

    @Before
    public void setUp() {
        b.reset();
        app = RuntimeEnvironment.getApplication();
        BibleData.install();
    }

    // The install date and status go into the "State" settings the app reads; 12 hours into the day.
    private ChapterActivity open(int days, String status) {
        // Stepping back whole days plus half a day makes the elapsed whole-day count exactly days,
        // and the time the test itself takes can't tip it. For 6 days that is 6 × 86,400,000 +
        // 43,200,000 = 561,600,000 ms. commit writes synchronously, so the reader sees the values.
        app.getSharedPreferences("State", Context.MODE_PRIVATE).edit()
                .putLong(app.getString(R.string.prefs_date_installed),
                        System.currentTimeMillis() - days * 86_400_000L - 43_200_000L)
                .putString(app.getString(R.string.prefs_status), status).commit();
        return BibleData.openReader(1, 1, 1);
    }

    @Test
    public void day5_backLeavesWithoutPrompt() {
        // At day 5 there is neither footer nor prompt, and back leaves at once.
        ChapterActivity reader = open(5, "Free");
        assertFalse(sharesWithFooter(reader));
        reader.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void day6_backShowsPromptOnceAndUpgradeOpensManageUpgrades() {
        // At day 6 the first back shows the prompt and keeps the reader open. The second back
        // leaves, and a reopened reader still shares without the footer.
        ChapterActivity reader = open(6, "Free");
        reader.onBackPressed();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.important_note), ((TextView) prompt.findViewById(R.id.txtitle)).getText().toString());
        assertFalse(reader.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AdManagement.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertFalse(sharesWithFooter(open(6, "Free")));
    }

    @Test
    public void day7_promptFirstThenAdsPathAndShareFooter() {
        // At day 7 the first open has no footer yet. The first back sets isShownUpgrade, and after
        // that a reopened reader shares with the footer and back finishes without a prompt.
        ChapterActivity reader = open(7, "Free");
        assertFalse(sharesWithFooter(reader));
        reader.onBackPressed();
        idle();
        assertTrue(new AppPreferences(app).isShownUpgrade());
        assertFalse(reader.isFinishing());

        ChapterActivity next = open(7, "Free");
        assertTrue(sharesWithFooter(next));
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void pending_seesNoneOfIt() {
        // With Pending status the gate is skipped, even at day 9.
        ChapterActivity reader = open(9, "Pending");
        assertFalse(sharesWithFooter(reader));
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void day6_purchaseWhileReading_promptDoesNotTakeBackPaid() {
        ChapterActivity reader = open(6, "Free");
        // AdManagement is built while the reader is open, before the b.addPurchase call. The
        // prompt shown on the following back must leave the Paid status in place.
        Robolectric.buildActivity(AdManagement.class).setup();
        b.addPurchase("lifetime_10", "inapp");
        idle();
        reader.onBackPressed();
        idle();
        assertEquals("Paid", new AppPreferences(app).getStatus());
    }

    // Shares verse 1 as text through "2. Others"; true when the text ends with the footer.
    private static boolean sharesWithFooter(ChapterActivity reader) {
        RecyclerView list = reader.findViewById(R.id.list);
        // Position 0 is verse 1. The long press starts selection mode, and list index 1 picks the
        // second share entry.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performLongClick();
        idle();
        reader.findViewById(R.id.action_share_verse).performClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 1, 1);
        idle();
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Resetting here is what lets the callers' getLatestDialog checks return null when back
        // shows no prompt.
        ShadowDialog.reset();
        reader.onBackPressed(); // clears the selection
        idle();
        return send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + FOOTER);
    }
}
