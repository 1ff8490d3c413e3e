package com.obsavan.smartbible;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.obsavan.smartbible.activities.FavoritesActivity;
import com.obsavan.smartbible.model.FavoritesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpFavSwipeCheck {
    @Test
    public void swipe() {
        BibleData.install();
        new FavoritesManager(RuntimeEnvironment.getApplication()).addFavorite(1);
        new FavoritesManager(RuntimeEnvironment.getApplication()).addFavorite(3);
        RecyclerView list = Robolectric.buildActivity(FavoritesActivity.class).setup().get().findViewById(R.id.rclbookmarks);
        shadowOf(getMainLooper()).idle();
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 11f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new FavoritesManager(RuntimeEnvironment.getApplication()).size());
        assertEquals(Integer.valueOf(3), new FavoritesManager(RuntimeEnvironment.getApplication()).favorites.get(0));
        shadowOf(getMainLooper()).idle();
        assertEquals("Genesis 1:3", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.bookmark_book)).getText().toString());
    }
}
