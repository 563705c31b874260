/*
 * Slides a target view vertically into and out of a container, found by climbing the parents of an
 * anchor view. show attaches the target if it has no parent and waits for a first layout if
 * needed, so the height is known. It then animates translationY from plus or minus that height
 * back to 0. hide animates the view off-screen and makes it INVISIBLE when done. The slidingOut
 * flag is shared by both paths, so a show during a slide-out takes over and the finished slide-out
 * does not hide the view again.
 */
package com.mivira.framework.widget;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class SlideViewHelper {
    private boolean slideFromTop = false;
    /**
     * This is true from the start of a slide-out until its end callback runs or slideIn takes
     * over.
     */
    private boolean slidingOut = false;
    private final ViewGroup container;
    private final View target;

    /**
     * A one-shot listener that runs slideIn on the first layout after show, once the height is
     * valid, and then removes itself. hide also removes it if show is still waiting.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            slideIn();
            target.removeOnLayoutChangeListener(this);
        }
    };

    public SlideViewHelper(ViewGroup container, View target, boolean slideFromTop) {
        this.slideFromTop = slideFromTop;
        this.container = container;
        this.target = target;
    }

    @NonNull
    public static SlideViewHelper create(View anchorView, View target, boolean slideFromTop) {
        ViewGroup contentContainer = findContentContainer(anchorView);
        return new SlideViewHelper(contentContainer, target, slideFromTop);
    }

    /**
     * Walks up the parents and returns the first CoordinatorLayout, or the activity content frame
     * if that comes first. Failing both, it returns the outermost other FrameLayout it passed, or
     * null if there was none.
     */
    private static ViewGroup findContentContainer(View view) {
        ViewGroup layout = null;
        View v = view;
        while (!(v instanceof CoordinatorLayout)) {
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                } else {
                    layout = (ViewGroup) v;
                }
            }

            if (v != null) {
                ViewParent parent = v.getParent();
                v = parent instanceof View ? (View) parent : null;
            }

            if (v == null) {
                return layout;
            }
        }
        // This is reached only when v is a CoordinatorLayout, which may be the anchor itself.
        return (ViewGroup) v;
    }

    public void show() {
        // A target that already has a parent, even another one, is left where it is.
        if (target.getParent() == null) {
            container.addView(target);
        }

        // Before its first layout the height is 0, so starting here would give no visible slide.
        if (ViewCompat.isLaidOut(target)) {
            slideIn();
        } else {
            target.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void slideIn() {
        // Visible targets are not animated unless they are sliding out. To get a slide, the target
        // must be INVISIBLE, GONE or sliding out before show(), and repeated show() calls do
        // nothing while it is shown.
        if (target.getVisibility() != View.VISIBLE || slidingOut) {
            // Cleared first so that an end callback from an interrupted slide-out cannot set the
            // view INVISIBLE.
            slidingOut = false;
            if (slideFromTop) {
                target.setTranslationY(-target.getHeight());
            } else {
                target.setTranslationY(target.getHeight());
            }
            // A 250 ms slide. The view is made VISIBLE only once the animation starts, so it does
            // not flash at rest.
            target.animate().translationY(0).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).setInterpolator(new FastOutSlowInInterpolator()).start();
        }
    }

    private void slideOut() {
        ViewPropertyAnimator animator = target.animate();
        if (slideFromTop) {
            animator.translationY(-target.getHeight());
        } else {
            animator.translationY(target.getHeight());
        }
        // Set before start so that slideIn can tell a slide-out is in progress.
        slidingOut = true;
        animator.setInterpolator(new FastOutSlowInInterpolator()).setDuration(180).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Skips the hiding if slideIn has taken over. INVISIBLE lets the next show animate
                // again.
                if (slidingOut) {
                    slidingOut = false;
                    target.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * The view stays VISIBLE while sliding out, so a repeated hide restarts the slide-out from its
     * current offset.
     */
    public void hide() {
        target.removeOnLayoutChangeListener(layoutChangeListener);
        if (target.getVisibility() == View.VISIBLE) {
            slideOut();
        }
    }
}
