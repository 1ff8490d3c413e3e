package com.obsavan.smartbible;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: runs the app's own first-run setup, which builds the Bible databases. */
public final class BibleData {

    private BibleData() {
    }

    /** Background tasks run at once on the calling thread; their results land on idle(). */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives SetUp from its first screen to Welcome with KJV, NIV and RSV; KJV is current. */
    public static SetUp install() {
        runTasksInline();
        SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
        View next = setUp.findViewById(R.id.btncont);
        next.performClick(); // welcome -> versions
        next.performClick(); // versions -> copy
        idle();
        next.performClick(); // default version -> ready
        next.performClick(); // finish: Welcome opens
        return setUp;
    }
}
