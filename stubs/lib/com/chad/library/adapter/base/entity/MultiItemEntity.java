// A small replacement for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library), only the members this app uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
