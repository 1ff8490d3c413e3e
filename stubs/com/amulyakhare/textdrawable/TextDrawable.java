// Stand-in for TextDrawable (Amulya Khare's letter-tile drawable): text on a filled round, round-rect or rect.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private static final int RECT = 0;
    private static final int ROUND = 1;
    private static final int ROUND_RECT = 2;

    private final String text;
    private final int shape;
    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, int shape, float radius) {
        this.text = text;
        this.shape = shape;
        this.radius = radius;
        fillPaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The library's builder also offers a configuration step for text colour, size, font and
     * border; this stub has none, so text is always white and bold at half the shorter side.
     */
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
    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    // shape builder
    public static class Builder implements IBuilder {
        private int shape = RECT;
        private float radius;

        public IBuilder rect() {
            shape = RECT;
            return this;
        }

        public IBuilder round() {
            shape = ROUND;
            return this;
        }

        public IBuilder roundRect(int radius) {
            shape = ROUND_RECT;
            this.radius = radius;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color, shape, radius);
        }
    }
}
