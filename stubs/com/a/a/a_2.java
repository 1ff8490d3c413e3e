// Stand-in for a letter-tile drawable (obfuscated name kept): text on a filled round, round-rect or rect.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class a_2 extends Drawable {
    private static final int RECT = 0;
    private static final int ROUND = 1;
    private static final int ROUND_RECT = 2;

    private final String text;
    private final int shape;
    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2(String text, int color, int shape, float radius) {
        this.text = text;
        this.shape = shape;
        this.radius = radius;
        fillPaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    // builder
    public static a a() {
        return new a();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF area = new RectF(bounds);
        if (shape == ROUND) {
            canvas.drawOval(area, fillPaint);
        } else if (shape == ROUND_RECT) {
            canvas.drawRoundRect(area, radius, radius, fillPaint);
        } else {
            canvas.drawRect(area, fillPaint);
        }
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // builds a tile with the chosen shape
    public interface b {
        // build
        a_2 a(String text, int color);
    }

    // shape builder
    public static class a implements b {
        private int shape = RECT;
        private float radius;

        // rect
        public b a() {
            shape = RECT;
            return this;
        }

        // round
        public b b() {
            shape = ROUND;
            return this;
        }

        // roundRect
        public b a(int radius) {
            shape = ROUND_RECT;
            this.radius = radius;
            return this;
        }

        @Override
        public a_2 a(String text, int color) {
            return new a_2(text, color, shape, radius);
        }
    }
}
