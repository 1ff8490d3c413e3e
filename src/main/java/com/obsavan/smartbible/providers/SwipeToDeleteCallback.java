/*
 * Paints a colored strip, a white delete icon and a text label behind a RecyclerView row while it
 * is swiped, as an abstract ItemTouchHelper callback whose subclasses supply onSwiped. Drag moves
 * are refused. Callers set the color and label through the setters before any row is swiped; the
 * color field starts at 0, which is fully transparent.
 */
package com.obsavan.smartbible.providers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.obsavan.smartbible.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable deleteIcon;
    private Drawable background;
    /**
     * Set on the first draw so the drawables and margin are built once and then reused for every
     * frame.
     */
    private boolean initialized;
    private int iconMargin;
    private String label;
    private final Context context;
    private int backgroundColor;

    @SuppressWarnings("SameParameterValue")
    public SwipeToDeleteCallback(int dragDirs, int swipeDirs, Context context) {
        super(dragDirs, swipeDirs);
        this.context = context;
    }

    /**
     * Needs the context's resources, so it runs lazily from onChildDraw, not from the constructor.
     */
    private void initDrawables() {
        background = new ColorDrawable();
        iconMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
        deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete);
        // SRC_ATOP keeps the icon's shape and paints its pixels white.
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        initialized = true;
    }

    private int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    private String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        if (!initialized) {
            initDrawables();
        }
        int itemHeight = itemView.getBottom() - itemView.getTop();

        ((ColorDrawable) background).setColor(getBackgroundColor());
        // dX is negative while swiping left, so the strip grows from the right edge. For example,
        // right 1080 and dX -300 give bounds 780 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);



        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();

        int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - iconMargin;
        // The icon is vertically centered in the row and sits one margin in from its right edge.
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        // The top is moved down 16 pixels, so the icon is drawn 16 pixels shorter than its
        // intrinsic height.
        deleteIcon.setBounds(deleteIconLeft, deleteIconTop + 16, deleteIconRight, deleteIconBottom);
        deleteIcon.draw(c);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        // The label is centered 40 pixels right of the icon's left edge, with its baseline 10
        // pixels below the icon's unshifted top, in 48-pixel white text.
        c.drawText(getLabel(), deleteIconLeft + 40, deleteIconTop + 10, paint);
        // Called after the background is drawn, so the row is drawn at its swiped offset over it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }
}
