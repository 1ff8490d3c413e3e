/*
 * Exercises the AdManagement upgrade screen and the More tab cards: plan dialogs, purchase
 * results, the payment web page and key activation. Before each test, b, FirebaseAuth and
 * FirebaseDatabase are reset so that users and cloud values from one test don't leak into the
 * next. Every click goes through the click helper, which idles afterwards so that posted toasts,
 * dialogs and preference writes exist before the next assertion. openPlans also measures and lays
 * out each dialog's list so that its rows exist as children.
 */
package com.obsavan.smartbible;

import static com.obsavan.smartbible.BibleData.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.obsavan.smartbible.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upgrades: the plans, buying on the billing stand-in (which answers unpaid), the website, the key. */
@RunWith(RobolectricTestRunner.class)
public class UpgradesTest {

    private Context ctx;

    @Before
    public void setUp() {
        b.reset();
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void managePlans_showsCurrentPlanAndThreeRowsPerPlan() {
        AdManagement screen = Robolectric.buildActivity(AdManagement.class).setup().get();
        assertEquals(ctx.getString(R.string.free_vs), text(screen, R.id.txt_current));

        // While connected is false, tapping a plan card only shows the preparing toast. It is set
        // back to true before the loop opens real plan dialogs.
        screen.getBillingManager().connected = false;
        click(screen.findViewById(R.id.crd1));
        assertEquals("Preparing, Please Wait..", ShadowToast.getTextOfLatestToast());
        screen.getBillingManager().connected = true;

        int[] cards = {R.id.crd1, R.id.crd2, R.id.crd3};
        // The first row title of each card, in card order: crd1 monthly, crd2 annual, crd3
        // lifetime.
        String[] first = {"Monthly Plan 1", "Annual Plan 8", "Lifetime Plan 10"};
        for (int c = 0; c < 3; c++) {
            RecyclerView rows = openPlans(screen, cards[c]);
            assertEquals("Available Plans", text(ShadowDialog.getLatestDialog(), android.support.v7.appcompat.R.id.alertTitle));
            assertEquals(3, rows.getChildCount());
            assertEquals(first[c], text(rows.getChildAt(0), R.id.txtpaytitle));
            // Each plan dialog is dismissed before the next card is clicked, so only one dialog is
            // open at a time.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void buyPlan_staysFreeOnStandInAndATestPurchaseMakesItPaid() {
        AdManagement screen = Robolectric.buildActivity(AdManagement.class).setup().get();
        RecyclerView rows = openPlans(screen, R.id.crd3);
        click(rows.getChildAt(0).findViewById(R.id.card_view_pay));
        // Clicking the first lifetime row leaves the status Free. The test then expects
        // b.addPurchase for lifetime_10, followed by idle, to make it Paid and relabel that row.
        assertEquals("Free", new AppPreferences(ctx).getStatus());

        b.addPurchase("lifetime_10", "inapp");
        idle();
        assertEquals("Paid", new AppPreferences(ctx).getStatus());
        assertEquals(ctx.getString(R.string.paid), text(rows.getChildAt(0), R.id.state_button));

        // The More tab is built after the status has become Paid, so its ads and activate cards
        // are hidden.
        View more = moreTab();
        assertEquals(View.GONE, more.findViewById(R.id.crdads).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.crdactivate).getVisibility());
    }

    @Test
    public void ownedPlans_subscriptionRefusedAndOneOffOffersPayAgain() {
        // Both calls come before AdManagement is built, so the screen starts with monthly_5 and
        // lifetime_25 in place. Each of them is read from the second row of its dialog.
        b.addPurchase("monthly_5", "subs");
        b.addPurchase("lifetime_25", "inapp");
        AdManagement screen = Robolectric.buildActivity(AdManagement.class).setup().get();

        RecyclerView rows = openPlans(screen, R.id.crd1);
        click(rows.getChildAt(1).findViewById(R.id.card_view_pay));
        assertEquals("Subscription already Active", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        rows = openPlans(screen, R.id.crd3);
        assertEquals(ctx.getString(R.string.paid), text(rows.getChildAt(1), R.id.state_button));
        click(rows.getChildAt(1).findViewById(R.id.card_view_pay));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.already_bought), text(again, R.id.txtbody));
        assertEquals("Yeah, Pay Again", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Toasts are cleared so that the count below sees only what the Pay Again click produces.
        ShadowToast.reset();
        click(again.getButton(DialogInterface.BUTTON_POSITIVE));
        // The consume names the purchase by its token, so billing finds it owned and takes it.
        assertEquals(0, ShadowToast.shownToastCount());
        // A second Pay Again on the same row gets Item not Owned, which shows that the earlier
        // click had already taken the purchase.
        click(rows.getChildAt(1).findViewById(R.id.card_view_pay));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Item not Owned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOnWebsite_opensPaymentPage() {
        AdManagement screen = Robolectric.buildActivity(AdManagement.class).setup().get();
        click(screen.findViewById(R.id.buyweb));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.app-vendor.example/p/pay-now.html", page.getDataString());
    }

    @Test
    public void activateKey_shortKeyRefusedElsePendingInCloudAndLocally() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A signed-in user is needed because the key and status are written under that user's uid.
        auth.createUserWithEmailAndPassword("reader@example.com", "secret1");
        String uid = auth.getCurrentUser().getUid();
        View more = moreTab();

        // abc123 is refused while abcde-12345 is accepted, and the cloud copy comes back
        // upper-cased, so the key is normalised before it is written.
        enterKey(more, "abc123");
        assertEquals("Invalid Key", ShadowToast.getTextOfLatestToast());

        enterKey(more, "abcde-12345");
        assertEquals("Ads Hidden: Verification in progress", ShadowToast.getTextOfLatestToast());
        // The same Pending value lands in three places: the user's profile, the PaidUsers entry
        // and the local preferences.
        assertEquals("Pending", cloud("NewStructure/" + uid + "/Profile/status"));
        assertEquals("ABCDE-12345", cloud("NewStructure/" + uid + "/Profile/key"));
        assertEquals("Pending", cloud("PaidUsers/" + uid + "/status"));
        assertEquals("Pending", new AppPreferences(ctx).getStatus());
    }

    private void enterKey(View more, String key) {
        click(more.findViewById(R.id.crdactivate));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtinput)).setText(key);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static View moreTab() {
        return BibleData.moreTab().getWindow().getDecorView();
    }

    /**
     * Measuring 1000 px wide and up to 2000 px tall, then laying out to the measured height, makes
     * the RecyclerView create its row views. Without this layout pass, getChildCount would be 0
     * and no row could be read.
     */
    private static RecyclerView openPlans(AdManagement screen, int card) {
        click(screen.findViewById(card));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.mylist);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        return rows;
    }

    private static String cloud(String path) {
        return BibleData.cloud(path).getValue(String.class);
    }

    /**
     * One helper serves both dialogs and views, since a Dialog is not a View. An AdManagement
     * argument resolves to the more specific Activity overload below.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling after every click runs the work the click posted, so its effects are visible to the
     * next line.
     */
    private static void click(View v) {
        v.performClick();
        idle();
    }
}
