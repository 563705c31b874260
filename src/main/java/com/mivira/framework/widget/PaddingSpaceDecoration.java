/*
 * Gives every item space on its left and top, and pads the RecyclerView by the same amount on the
 * right and bottom. Items therefore have equal space on all four sides, and neighbours sit space
 * apart.
 */
package com.mivira.framework.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：四周统一间距的ItemDecoration
 */

public class PaddingSpaceDecoration extends RecyclerView.ItemDecoration{

    private final int count;
    private int space;

    public PaddingSpaceDecoration(int count, int space, RecyclerView recyclerView) {
        // This replaces any existing padding. Left and top are zero because the item offsets
        // already supply them.
        recyclerView.setPadding(0,0,space,space);
        recyclerView.setClipToPadding(false);
        this.count = count;
        this.space = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space,space,0,0);
    }
}
