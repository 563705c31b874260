/*
 * Shows text briefly and then fades it away. Each call that makes the view VISIBLE resets it to
 * full opacity and posts the view itself as a Runnable to run one second later. The run plays a
 * 500 ms alpha fade from 1 to 0. When the fade ends, the view sets itself GONE through the same
 * setVisibility override, which drops any pending run and restores alpha for the next show.
 */
package com.branenia.branenia.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AutoDisappearTextView extends AppCompatTextView implements Runnable {
    /**
     * Built on the first run and reused afterwards, so its end listener is registered only once.
     */
    ObjectAnimator animator;

    public AutoDisappearTextView(Context context) {
        super(context);
    }

    public AutoDisappearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoDisappearTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // A fade still pending or running from an earlier show is dropped. Cancelling a running
        // fade hides the view through its end listener, before the visibility below is applied.
        removeCallbacks(this);
        if (animator != null) {
            animator.cancel();
        }
        super.setVisibility(visibility);
        setAlpha(1.0f);
        if (visibility == VISIBLE) {
            postDelayed(this, 1000L);
        }
    }

    @Override
    public void run() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this,"alpha",1.0f,0.0f);
            animator.setDuration(500L);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Going through the override puts alpha back to 1, and since GONE is not
                    // VISIBLE, no new fade is posted.
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animator.start();
    }
}
