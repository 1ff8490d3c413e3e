/*
 * Shared test helpers that drive the app's own screens instead of seeding data directly. install()
 * pushes SetUp through its steps to build the Bible databases. The other helpers open the reader
 * or the More tab, swipe a list row, and read a cloud database node. runTasksInline() must run
 * before any activity starts an AsyncTask, and idle() must follow any step whose task result or UI
 * update is posted to the main looper.
 */
package com.obsavan.smartbible;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obsavan.smartbible.activities.ChapterActivity;
import com.obsavan.smartbible.activities.Welcome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Test helpers: runs the app's own first-run setup, which builds the Bible databases; opens its screens. */
public final class BibleData {

    private BibleData() {
    }

    /** Background tasks run at once on the calling thread; their results land on idle(). */
    public static void runTasksInline() {
        // ShadowPausedAsyncTask's executor is replaced by one that runs each task's background
        // work on the calling thread. Its completion is still posted to the main looper, so
        // callers need idle() to see the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every message already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives SetUp from its first screen to Welcome with KJV, NIV and RSV; KJV is current. */
    public static SetUp install() {
        // Has to come before SetUp is built, so the copy task that SetUp starts runs inline.
        runTasksInline();
        SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
        View next = setUp.findViewById(R.id.btncont);
        next.performClick(); // welcome -> versions
        next.performClick(); // versions -> copy
        // Lets the database copy task deliver its result before the default-version step reads
        // what was installed.
        idle();
        next.performClick(); // default version -> ready
        next.performClick(); // finish: Welcome opens
        return setUp;
    }

    /** The reader opened with its Intent extras. */
    public static ChapterActivity openReader(int book, int chapter, int verse) {
        // The reader takes the book, chapter and verse from these extra keys; the tests pass
        // 1-based book and chapter numbers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra("ChapterActivity.book_id", book)
                .putExtra("ChapterActivity.chapter", chapter)
                .putExtra("ChapterActivity.verse", verse);
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    /** The main screen, with setup marked done, on its More tab. */
    public static Welcome moreTab() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the flag is already set when Welcome is created just below.
        app.getSharedPreferences("State", Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.prefs_setup_complete), true).commit();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        return welcome;
    }

    /** Drags a row of the list across most of its width, left (-1) or right (1). */
    public static void swipe(RecyclerView list, View row, int direction) {
        // The touch starts mid-row and moves ten steps of a twelfth of the list width each. With a
        // width of 1200, the step is 100 and x goes from 600 to -400 when the swipe is to the
        // left.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() / 2f, step = list.getWidth() / 12f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + direction * 10 * step, y, 0));
        // Lets 600 ms of queued and delayed main-looper work run, so the row's swipe handling
        // settles before callers check it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The cloud database's node at path, as a listener of the app would get it. */
    public static DataSnapshot cloud(String path) {
        // A one-element array lets the anonymous listener store the snapshot, because it cannot
        // assign a local variable.
        DataSnapshot[] seen = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                seen[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Holds a snapshot only if the listener was called before this line; otherwise the result
        // is null.
        return seen[0];
    }
}
