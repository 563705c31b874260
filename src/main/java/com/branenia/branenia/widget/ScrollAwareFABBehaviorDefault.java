/*
 * Slides a floating action button out below the screen while nested content scrolls down, and back
 * in when it scrolls up. CoordinatorLayout asks onStartNestedScroll whether to follow a scroll and
 * then reports each step to onNestedScroll, which hands it to onNestedScrollFab to choose hide or
 * show from the sign of dyConsumed. The animating flag, kept by the hide animation's listener,
 * blocks a second hide and a show while a hide runs. A finished hide leaves the button invisible,
 * which is the state the show branch checks for.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehaviorDefault extends FloatingActionButton.Behavior {
    /**
     * Shared by every instance; the interpolator holds no per-view state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean animating = false;

    /**
     * This two-argument signature is the one CoordinatorLayout uses when the behavior is named in
     * a layout_behavior attribute.
     */
    public ScrollAwareFABBehaviorDefault(Context context, AttributeSet attrs) {

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        this.onNestedScrollFab(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * Only a purely vertical axis mask is accepted outright; any other mask, such as vertical
     * combined with horizontal, is left to the superclass.
     */
    public boolean onStartNestedScrollFab(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
                                          View target, int nestedScrollAxes) {
        //确保是垂直滑动
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void onNestedScrollFab(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                  View target, int dxConsumed, final int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed means the content moved toward its end; a hide needs no hide already
        // running and a visible button, while a show needs a finished hide to have made the button
        // invisible.
        if (dyConsumed > 0 && !this.animating && child.getVisibility() == View.VISIBLE) {
            // 向下滚动且FAB可见时，隐藏FAB
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // 向上滚动且FAB不可见时，显示FAB
            animateIn(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return this.onStartNestedScrollFab(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    // 隐藏FAB动画
    private void animateOut(final FloatingActionButton fab) {
        // Moves the button down by its height plus its bottom margin so it clears the edge, for
        // example 168 + 48 = 216 pixels.
        ViewCompat.animate(fab).translationY(fab.getHeight() + getBottomMargin(fab)).setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                ScrollAwareFABBehaviorDefault.this.animating = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                ScrollAwareFABBehaviorDefault.this.animating = false;
            }

            // Invisible marks the hidden state for the show branch; a cancelled hide clears the
            // flag but leaves the button visible.
            @Override
            public void onAnimationEnd(View view) {
                ScrollAwareFABBehaviorDefault.this.animating = false;
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    //显示FAB动画
    private void animateIn(FloatingActionButton button) {
        if (!this.animating) {
            button.setVisibility(View.VISIBLE);
            // Clearing the listener keeps the hide listener, which the view's animator holds
            // between runs, from making the button invisible again when this animation ends.
            ViewCompat.animate(button).translationY(0F).setInterpolator(interpolator).withLayer().setListener(null).start();
        }

    }

    // 获取FAB底部间距
    private int getBottomMargin(View v) {
        // Layout params without margins count as a zero margin.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        int bottomMargin = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            bottomMargin = marginLayoutParams.bottomMargin;
        }
        return bottomMargin;
    }
}
