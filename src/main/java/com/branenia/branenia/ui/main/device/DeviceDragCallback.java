/*
 * Drag-and-swipe callback for the device grid that accepts every move between any two items.
 */
package com.branenia.branenia.ui.main.device;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

public class DeviceDragCallback extends ItemDragAndSwipeCallback {

    public DeviceDragCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }

    /**
     * Returns true without comparing item view types, so any item can swap places with any other.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }
}
