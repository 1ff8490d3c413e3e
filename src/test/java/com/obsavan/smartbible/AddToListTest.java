/*
 * Tests the verse-list editor, AddToList, through its own views, both opened fresh and reached
 * from the list screen that VerseLists shows. Each test first installs the Bible databases through
 * BibleData.install(). Verses are added through a picker dialog and show as labels in the rclcloud
 * RecyclerView. Saved lists are then read back through BibleDbHelper or through the VerseLists
 * rows. BibleData.idle() is called after each step that posts work to the main looper, so that
 * views and adapters are current before they are checked.
 */
package com.obsavan.smartbible;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavan.smartbible.activities.VerseLists;
import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.model.NoteList;
import com.obsavan.smartbible.providers.BibleDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddToListTest {
    private Context context;

    @Before
    public void setUp() {
        // The application context is reused later to open BibleDbHelper and read the saved list.
        context = RuntimeEnvironment.getApplication();
        // Runs the full first-run setup, so every test starts with the KJV, NIV and RSV databases
        // in place and KJV current.
        BibleData.install();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first so that pending adapter changes reach the cloud. It reads the
     * child at the given index, which matches the adapter position only while the cloud shows its
     * items from the start.
     */
    private static String cloud(AddToList activity, int position) {
        BibleData.idle();
        RecyclerView cloud = activity.findViewById(R.id.rclcloud);
        return text(cloud.getChildAt(position), R.id.lstvrs);
    }

    /**
     * The first click of btnvsadd only fetches the chosen verse into the dialog. The second click
     * adds it to the cloud, so a single click would leave the list unchanged.
     */
    private static void pick(Dialog picker, String chapter, String verse) {
        ((EditText) picker.findViewById(R.id.txtselchap)).setText(chapter);
        ((EditText) picker.findViewById(R.id.txtselverse)).setText(verse);
        picker.findViewById(R.id.btnvsadd).performClick();
        picker.findViewById(R.id.btnvsadd).performClick();
    }

    @Test
    public void makesAVerseListAndSavesIt() {
        AddToList activity = Robolectric.buildActivity(AddToList.class).setup().get();
        ((TextView) activity.findViewById(R.id.txtlisttitle)).setText("Creation");
        ((TextView) activity.findViewById(R.id.txtlistdescription)).setText("The first days");
        // Opens the verse picker dialog; idling lets it show before ShadowDialog.getLatestDialog()
        // picks it up.
        activity.findViewById(R.id.btnlstvsadd).performClick();
        BibleData.idle();
        Dialog picker = ShadowDialog.getLatestDialog();

        ((EditText) picker.findViewById(R.id.txtselchap)).setText("1");
        ((EditText) picker.findViewById(R.id.txtselverse)).setText("3");
        // This first click only looks up Genesis 1:3, which the next assertion reads from
        // txtfetchedverse.
        picker.findViewById(R.id.btnvsadd).performClick();
        assertEquals("And God said, Let there be light: and there was light.",
                ((TextView) picker.findViewById(R.id.txtfetchedverse)).getText().toString());
        // The second click adds Genesis 1:3. After the two pick calls below, the cloud holds 1:3,
        // 2:1 and 1:1, in that order.
        picker.findViewById(R.id.btnvsadd).performClick();
        pick(picker, "2", "1");
        pick(picker, "1", "1");
        assertEquals("Genesis 1:3", cloud(activity, 0));
        assertEquals("Genesis 2:1", cloud(activity, 1));

        // a tap shows the remove buttons of every verse; a quick double tap takes the first verse away
        RecyclerView cloud = activity.findViewById(R.id.rclcloud);
        cloud.getChildAt(0).findViewById(R.id.lstvrs).performClick();
        BibleData.idle();
        assertEquals(View.VISIBLE, cloud.getChildAt(1).findViewById(R.id.lstbtn).getVisibility());
        // Two clicks in a row count as the quick double tap that removes the first verse, Genesis
        // 1:3. That takes the cloud from three items down to two.
        cloud.getChildAt(0).findViewById(R.id.lstbtn).performClick();
        cloud.getChildAt(0).findViewById(R.id.lstbtn).performClick();
        BibleData.idle();
        assertEquals(2, cloud.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.save);
        // The row's datecreated value is the key that getVerseList looks the list up by.
        NoteList saved = new BibleDbHelper(context).getVerseList(findDate());
        assertEquals("Creation", saved.getListName());
        assertEquals("The first days", saved.getListDescription());
        // Genesis 1 has 31 verses, so Genesis 2:1 is verse id 32 and Genesis 1:1 is id 1. The
        // removed 1:3 is absent, and the remaining ids keep the order in which they were added.
        assertEquals("32,1", saved.getVerses());
        // After saving, the title field is locked until the edit menu item is chosen.
        assertFalse(activity.findViewById(R.id.txtlisttitle).isEnabled());
    }

    private String findDate() {
        // Fails unless exactly one verse list was stored, then returns that row's datecreated
        // value.
        android.database.Cursor c = new BibleDbHelper(context).getReadableDatabase().rawQuery("SELECT datecreated FROM verselist", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c.getString(0);
    }

    /**
     * Refreshes the list screen, taps the row, and builds AddToList from the Intent that
     * VerseLists started, so the editor gets the same extras the app would pass.
     */
    private static AddToList open(ActivityController<VerseLists> lists, int row) {
        ListView rows = names(lists);
        shadowOf(rows).performItemClick(row);
        return Robolectric.buildActivity(AddToList.class, shadowOf(lists.get()).getNextStartedActivity()).setup().get();
    }

    /** The list screen as it shows on coming back. */
    private static ListView names(ActivityController<VerseLists> lists) {
        // Pausing and resuming reloads the rows as they would be on coming back; idling lets the
        // reload reach the ListView.
        lists.pause().resume();
        BibleData.idle();
        return lists.get().findViewById(R.id.verselists);
    }

    /**
     * Checks the row count and then each row's item, in order.
     */
    private static void assertRows(ListView rows, String... names) {
        assertEquals(names.length, rows.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], rows.getAdapter().getItem(i));
    }

    @Test
    public void verseListsFromTheMoreTabOpenEditAndDelete() {
        Welcome welcome = BibleData.moreTab();
        welcome.findViewById(R.id.crdverselist).performClick();
        ActivityController<VerseLists> lists = Robolectric.buildActivity(VerseLists.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        // Row 0 is always the "new list" entry, so opening it starts an empty editor.
        AddToList first = open(lists, 0);
        ((TextView) first.findViewById(R.id.txtlisttitle)).setText("Creation");
        first.findViewById(R.id.btnlstvsadd).performClick();
        BibleData.idle();
        pick(ShadowDialog.getLatestDialog(), "1", "1");
        shadowOf(first).clickMenuItem(R.id.save);
        AddToList second = open(lists, 0);
        ((TextView) second.findViewById(R.id.txtlisttitle)).setText("Empty");
        shadowOf(second).clickMenuItem(R.id.save);
        String newList = context.getString(R.string.lists_new_list);
        // The new-list entry stays first, and the saved lists follow in the order they were saved.
        assertRows(names(lists), newList, "Creation", "Empty");

        AddToList opened = open(lists, 1);
        TextView title = opened.findViewById(R.id.txtlisttitle);
        assertEquals("Creation", title.getText().toString());
        assertEquals("Genesis 1:1", cloud(opened, 0));
        // A reopened list shows its saved title locked; the edit menu item unlocks it so the
        // rename can be saved.
        assertFalse(title.isEnabled());
        shadowOf(opened).clickMenuItem(R.id.edit);
        title.setText("In the beginning");
        shadowOf(opened).clickMenuItem(R.id.save);

        AddToList empty = open(lists, 2);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rclcloud)).getAdapter().getItemCount());
        // Deleting finishes the editor, and the refreshed list no longer has the "Empty" row.
        shadowOf(empty).clickMenuItem(R.id.delete);
        assertTrue(empty.isFinishing());
        assertRows(names(lists), newList, "In the beginning");
    }
}
