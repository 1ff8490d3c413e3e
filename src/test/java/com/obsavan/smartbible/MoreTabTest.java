/*
 * Drives the More tab of the Welcome screen under Robolectric by clicking each card and reading
 * the intent that the activity then asks to start, through
 * shadowOf(welcome).getNextStartedActivity. setUp resets FirebaseAuth before every test so that a
 * signed-in user from one test cannot change where the profile cards lead in another. It then
 * takes the tab from BibleData.moreTab. The share test registers fake installed apps in the shadow
 * package manager before it opens the dialog, because what each share card does depends on which
 * intents resolve. About, Licences and ContactUs are built directly instead of being reached
 * through the tab.
 */
package com.obsavan.smartbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.obsavan.smartbible.activities.FavoritesActivity;
import com.obsavan.smartbible.activities.HistoryActivity;
import com.obsavan.smartbible.activities.Licences;
import com.obsavan.smartbible.activities.VerseLists;
import com.obsavan.smartbible.activities.Welcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab's cards, Spread the love, About, Licences and Contact us. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Application context, used to look up string resources and to reach the shadow package
     * manager.
     */
    private Context ctx;
    private Welcome welcome;

    @Before
    public void setUp() {
        FirebaseAuth.reset();
        ctx = RuntimeEnvironment.getApplication();
        // Every card click, including clicks inside the share dialog, is read back from this
        // activity's shadow.
        welcome = BibleData.moreTab();
    }

    @Test
    public void cards_openTheirScreens() {
        // cards and screens are parallel arrays, so the card at index i must lead to the screen at
        // index i; a new card has to be added to both arrays at the same position.
        int[] cards = {R.id.crdbookmarks, R.id.crdfavs, R.id.crdhistory, R.id.crdversions, R.id.crdverselist,
                R.id.crdmyprofile, R.id.crdads, R.id.crdabout, R.id.crdcontact};
        Class<?>[] screens = {Bookmarks.class, FavoritesActivity.class, HistoryActivity.class, VersionManager.class,
                VerseLists.class, Login.class, AdManagement.class, About.class, ContactUs.class};
        // crdmyprofile maps to Login here because setUp signed everyone out.
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i].getName(), clickAndGetStarted(cards[i]).getComponent().getClassName());
        }

        // While signed out, the activate card also sends the user to Login and shows a toast that
        // explains why.
        assertEquals(Login.class.getName(), clickAndGetStarted(R.id.crdactivate).getComponent().getClassName());
        assertEquals("Sign In First", ShadowToast.getTextOfLatestToast());

        // Once an account exists, the same profile card leads to Profile instead of Login, so this
        // step has to stay after the signed-out checks above.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@example.com", "secret1");
        assertEquals(Profile.class.getName(), clickAndGetStarted(R.id.crdmyprofile).getComponent().getClassName());
    }

    @Test
    public void spreadTheLove_sharesRatesAndThanks() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), starting an intent that nothing resolves throws, so the
        // share cards only succeed for the apps registered below.
        shadowOf(app).checkActivities(true);
        // Only Twitter and a browser are installed; Android's own chooser always is.
        installed("com.twitter.android", Intent.ACTION_SEND, "text/plain", null);
        installed("com.android.browser", Intent.ACTION_VIEW, null, "http");
        // The chooser needs its own filter, because with activity checks on, the ACTION_CHOOSER
        // intent itself must resolve.
        installed("com.android.intentresolver", Intent.ACTION_CHOOSER, null, null);
        click(welcome.findViewById(R.id.showlove));
        View love = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        // No package is registered for this card, so it shows a toast and starts nothing.
        click(love.findViewById(R.id.crdwhatsapp));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        // This card has no registered app either, yet it still starts a chooser whose inner send
        // intent carries the share link.
        Intent facebook = clickAndGetStarted(love, R.id.crdfacebook);
        assertEquals(Intent.ACTION_CHOOSER, facebook.getAction());
        assertTrue(shared(facebook).contains("https://goo.gl/nd915e"));

        // Because the package is registered, this card addresses it directly through setPackage
        // instead of going through a chooser.
        Intent twitter = clickAndGetStarted(love, R.id.crdtwitter);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).contains("https://goo.gl/nd915e"));

        Intent others = clickAndGetStarted(love, R.id.crdothers);
        assertEquals("Smart Bible", others.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));

        // The store and thank-you links are plain view intents, and they resolve only through the
        // browser filter for the http scheme.
        assertEquals("http://play.google.com/store/apps/details?id=com.obsavan.smartbible",
                clickAndGetStarted(love, R.id.crdrateus).getDataString());
        assertEquals("http://www.scripture-reader.example/p/blog-page_21.html",
                clickAndGetStarted(love, R.id.crdthankdev).getDataString());
    }

    @Test
    public void about_opensLicences() {
        // setup() runs create, start and resume, so the button exists and accepts clicks.
        Activity about = Robolectric.buildActivity(About.class).setup().get();
        click(about.findViewById(R.id.btnlicences));
        assertEquals(Licences.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licencesAndContactUs_showTheirTextsAndGoBack() {
        Activity licences = Robolectric.buildActivity(Licences.class).setup().get();
        Toolbar bar = licences.findViewById(R.id.toolbar);
        // The leading space is part of the title the screen sets, so the expected string has to
        // keep it.
        assertEquals(" Smart Bible License", bar.getTitle().toString());
        assertTrue(shows(licences, ctx.getString(R.string.more_licences_text)));
        bar.getChildAt(indexOfNavButton(bar)).performClick();
        assertTrue(licences.isFinishing());

        Activity contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertTrue(shows(contact, ctx.getString(R.string.more_contact_text)));
        Toolbar contactBar = contact.findViewById(R.id.tlbcontact);
        contactBar.getChildAt(indexOfNavButton(contactBar)).performClick();
        assertTrue(contact.isFinishing());
    }

    /**
     * The toolbar's back arrow is looked up as the first ImageButton child, since no id is
     * available to find it by; if none exists, the test fails.
     */
    private static int indexOfNavButton(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                return i;
            }
        }
        throw new AssertionError("no back arrow");
    }

    /**
     * findViewsWithText matches case-insensitively on any view whose text contains the given text;
     * only the first match is tested, and isShown is true only if that view and all its ancestors
     * are visible.
     */
    private static boolean shows(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    /**
     * A chooser wraps the real send intent in EXTRA_INTENT, so the shared text has to be read from
     * the inner intent.
     */
    private static String shared(Intent chooser) {
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Fakes an installed app as an activity named pkg + ".Main", with a filter on action and an
     * optional MIME type and scheme; CATEGORY_DEFAULT is added because implicit startActivity
     * intents only match filters that declare it.
     */
    private void installed(String pkg, String action, String type, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        try {
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed type can only be a mistake in the test, so it becomes an assertion
            // failure instead of a checked exception.
            throw new AssertionError(e);
        }
        if (scheme != null) filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private Intent clickAndGetStarted(int card) {
        return clickAndGetStarted(welcome.getWindow().getDecorView(), card);
    }

    /**
     * root can be the share dialog's decor view, but the intent is still read from welcome,
     * because the dialog starts its activities through that activity.
     */
    private Intent clickAndGetStarted(View root, int card) {
        click(root.findViewById(card));
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * Every click is followed by BibleData.idle, so the assertions run after the click's follow-up
     * work.
     */
    private static void click(View v) {
        v.performClick();
        BibleData.idle();
    }
}
