package com.obsavan.smartbible;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavan.smartbible.model.NoteList;
import com.obsavan.smartbible.providers.BibleDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddToListTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BibleData.install();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String cloud(AddToList activity, int position) {
        BibleData.idle();
        RecyclerView cloud = activity.findViewById(R.id.rclcloud);
        return text(cloud.getChildAt(position), R.id.lstvrs);
    }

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
        activity.findViewById(R.id.btnlstvsadd).performClick();
        BibleData.idle();
        Dialog picker = ShadowDialog.getLatestDialog();

        ((EditText) picker.findViewById(R.id.txtselchap)).setText("1");
        ((EditText) picker.findViewById(R.id.txtselverse)).setText("3");
        picker.findViewById(R.id.btnvsadd).performClick();
        assertEquals("And God said, Let there be light: and there was light.",
                ((TextView) picker.findViewById(R.id.txtfetchedverse)).getText().toString());
        picker.findViewById(R.id.btnvsadd).performClick();
        pick(picker, "2", "1");
        pick(picker, "1", "1");
        assertEquals("Genesis 1:3", cloud(activity, 0));
        assertEquals("Genesis 2:1", cloud(activity, 1));

        // a tap shows the remove buttons; the first verse goes
        RecyclerView cloud = activity.findViewById(R.id.rclcloud);
        cloud.getChildAt(0).findViewById(R.id.lstvrs).performClick();
        BibleData.idle();
        cloud.getChildAt(0).findViewById(R.id.lstbtn).performClick();
        BibleData.idle();
        assertEquals(2, cloud.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.save);
        NoteList saved = new BibleDbHelper(context).getVerseList(findDate());
        assertEquals("Creation", saved.getListName());
        assertEquals("The first days", saved.getListDescription());
        assertEquals("32,1", saved.getVerses());
        assertFalse(activity.findViewById(R.id.txtlisttitle).isEnabled());
    }

    private String findDate() {
        android.database.Cursor c = new BibleDbHelper(context).getReadableDatabase().rawQuery("SELECT datecreated FROM verselist", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c.getString(0);
    }

    @Test
    public void opensAStoredListReadOnlyThenEditsAndDeletesIt() {
        NoteList list = new NoteList();
        list.setListName("Love");
        list.setListDescription("Chapters on love");
        list.setVerses("1, 2");
        list.setDateCreated("1500000000000");
        new BibleDbHelper(context).saveVerseList(list);

        AddToList activity = Robolectric.buildActivity(AddToList.class,
                new Intent(context, AddToList.class).putExtra("DateCreated", "1500000000000")).setup().get();
        TextView title = activity.findViewById(R.id.txtlisttitle);
        assertEquals("Love", title.getText().toString());
        assertEquals("Chapters on love", text(activity.getWindow().getDecorView(), R.id.txtlistdescription));
        assertEquals("Genesis 1:1", cloud(activity, 0));
        assertEquals("Genesis 1:2", cloud(activity, 1));
        assertFalse(title.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btnlstvsadd).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.edit);
        assertTrue(title.isEnabled());
        title.setText("Love never fails");
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("Love never fails", new BibleDbHelper(context).getVerseList("1500000000000").getListName());

        shadowOf(activity).clickMenuItem(R.id.delete);
        assertNull(new BibleDbHelper(context).getVerseList("1500000000000").getListName());
        assertTrue(activity.isFinishing());
    }
}
