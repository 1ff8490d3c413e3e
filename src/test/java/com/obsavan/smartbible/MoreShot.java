package com.obsavan.smartbible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obsavan.smartbible.activities.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreShot {
    private static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/more-shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("State", Context.MODE_PRIVATE).edit()
                .putBoolean(ctx.getString(R.string.prefs_setup_complete), true).commit();
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
        ((ViewPager) w.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        shot(w.getWindow().getDecorView(), "more");
        w.findViewById(R.id.showlove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "love");
        AdManagement a = Robolectric.buildActivity(AdManagement.class).setup().get();
        shot(a.getWindow().getDecorView(), "adman");
        a.findViewById(R.id.crd3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "plans");
        for (Class<? extends Activity> c : new Class[]{About.class, ContactUs.class, com.obsavan.smartbible.activities.Licences.class}) {
            Activity x = Robolectric.buildActivity(c).setup().get();
            shot(x.getWindow().getDecorView(), c.getSimpleName());
        }
    }
}
