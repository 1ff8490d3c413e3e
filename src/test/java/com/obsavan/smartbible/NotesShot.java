package com.obsavan.smartbible;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.obsavan.smartbible.activities.NewSmartNote;
import com.obsavan.smartbible.activities.Welcome;
import com.obsavan.smartbible.model.Note;
import com.obsavan.smartbible.providers.NotesDatabaseHelper;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesShot {
  private void shot(Activity a, String f) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
  }
  @Test public void shot() throws Exception {
    Context c = RuntimeEnvironment.getApplication();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    TestBible.install(c);
    c.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putBoolean(c.getString(R.string.prefs_setup_complete), true).commit();
    NotesDatabaseHelper s = new NotesDatabaseHelper(c);
    String[][] d = {{"01 02, 2024 10:00 00 AM","Sunday sermon","Love is patient, love is kind.","Pastor Ben","Main Hall"},
                    {"03 04, 2024 11:30 15 AM","Psalm 23","The Lord is my <b>shepherd</b>; I shall not want.","",""},
                    {"05 06, 2024 09:15 20 AM","Prayer list","Family, friends, the sick.","","Home group"}};
    for (String[] r : d) { Note n = new Note(); n.setDateCreated(r[0]); n.setNoteTitle(r[1]); n.setNoteBody(r[2]); n.setNotePreacher(r[3]); n.setNoteLocation(r[4]); s.insertNote(n); }
    Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
    shot(w, "/tmp/notes-tab.png");
    android.support.v7.widget.Toolbar t = w.findViewById(R.id.toolbar);
    System.out.println("DBG title=" + t.getTitle() + " children=" + t.getChildCount());
    for (int i = 0; i < t.getChildCount(); i++) { View v = t.getChildAt(i); System.out.println("DBG child " + v + " w=" + v.getWidth() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " text=" + ((android.widget.TextView) v).getText() + " color=" + Integer.toHexString(((android.widget.TextView) v).getCurrentTextColor()) : "")); }
    shot(Robolectric.buildActivity(NewSmartNote.class, new Intent(c, NewSmartNote.class).putExtra("DateCreated", d[0][0])).setup().get(), "/tmp/notes-editor.png");
  }
}
