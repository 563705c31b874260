/*
 * Pads the RecyclerView by edgeSpace on the left and right, and sets its top and bottom padding to
 * zero. Every item gets itemSpace on each side and twice edgeSpace below it.
 */
package com.mivira.framework.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：两侧统一间距的ItemDecoration
 */

public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration{
    // 每个项之间的间距
    private int itemSpace;
    // 左右两边的间距
    private int edgeSpace;

    public EdgeSpaceDecoration(int edgeSpace, int itemSpace, RecyclerView recyclerView) {
        recyclerView.setPadding(edgeSpace,0,edgeSpace,0);
        this.itemSpace = itemSpace;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With edgeSpace 8 and itemSpace 4, neighbours sit 8 apart horizontally, and each item has
        // 16 below it.
        outRect.set(itemSpace,0,itemSpace,edgeSpace * 2);
    }
}
