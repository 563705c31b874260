/*
 * Lets the refresh gesture depend on a chosen nested scrolling view rather than only on the
 * layout's direct child.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout that can work with non-direct child views which can be scrolled.
 */
public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollUpChild;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically with -1 asks whether the view can still scroll toward its top; the
        // pull to refresh only begins when this returns false.
        if (scrollUpChild != null) return ViewCompat.canScrollVertically(scrollUpChild, -1);
        return super.canChildScrollUp();
    }

    /**
     * Passing null returns to the default check.
     */
    public void setScrollUpChild(View view) {
        this.scrollUpChild = view;
    }
}
