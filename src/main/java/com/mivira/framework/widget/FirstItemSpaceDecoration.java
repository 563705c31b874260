/*
 * Spaces items so that each one has spacing to its left and below. Adapter position 0 gets only a
 * third of that below it. The constructor replaces the list's padding with half the spacing on top
 * and the full spacing on the right, and disables clipping so items can scroll into the padding.
 */
package com.mivira.framework.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：首项底部间距小于其它项的ItemDecoration
 */

public class FirstItemSpaceDecoration extends RecyclerView.ItemDecoration{
    private final int columnCount;
    private int spacing;

    public FirstItemSpaceDecoration(int columnCount, int spacing, RecyclerView recyclerView) {
        recyclerView.setPadding(0,spacing / 2,spacing,0);
        recyclerView.setClipToPadding(false);
        this.columnCount = columnCount;
        this.spacing = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views with no adapter position give NO_POSITION and fall into the else branch.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            // This uses integer division, so spacing 10 leaves 3 below the first item and 10 below
            // every other item.
            outRect.set(spacing,0,0,spacing / 3);
        }else {
            outRect.set(spacing,0,0,spacing);
        }
    }
}
