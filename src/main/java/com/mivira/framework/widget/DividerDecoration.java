/*
 * Draws solid horizontal dividers of a fixed height between the rows of a RecyclerView. The
 * constructor grows the list's top padding and turns off padding clipping, which leaves room above
 * the first row. getItemOffsets leaves a dividerHeight gap below every item. onDraw paints one
 * rectangle into each gap and one more above the first laid-out child.
 */
package com.mivira.framework.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Paint dividerPaint;

    public DividerDecoration(int dividerHeight, int color, RecyclerView rv) {
        // A height of 0 becomes 1, so offsets and rectangles are never empty; the padding on the
        // next line still uses the raw argument.
        this.dividerHeight = dividerHeight == 0 ? 1 : dividerHeight;
        rv.setPadding(rv.getPaddingLeft(), rv.getPaddingTop() + dividerHeight,
                rv.getPaddingRight(), rv.getPaddingBottom());
        rv.setClipToPadding(false);
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn until both an adapter and a layout manager are attached.
        if (parent.getAdapter() == null || parent.getLayoutManager() == null) return;
        drawDividers(c, parent);
    }

    @SuppressLint("NewApi")
    private void drawDividers(Canvas c, RecyclerView parent) {
        // The save/restore pair keeps the clipRect below from affecting later drawing on the same
        // canvas.
        c.save();
        final int childCount = parent.getChildCount();
        final int left;
        final int right;
        // The constructor turned clipping off, so this branch runs only if clipping is re-enabled
        // later; drawing is then kept inside the padded area.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            float top = child.getTop();
            float bottom = child.getBottom();
            // Only index 0 of the current children gets a divider above it. For example, with top
            // 10 and dividerHeight 2 it fills 8 to 10.
            if (i == 0) {
                c.drawRect(left, top - dividerHeight, right, top, dividerPaint); // draw the top divider
            }
            c.drawRect(left, bottom, right, bottom + dividerHeight, dividerPaint); // draw the bottom divider
        }

        c.restore();
    }
}
