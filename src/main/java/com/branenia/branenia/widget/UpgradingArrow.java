/*
 * A layout that shows one arrow image and moves it upward in an endless loop. The image comes from
 * the UpgradingArrow styleable. onSizeChanged derives the arrow's size and travel distance from
 * the view height, then builds and starts the animation. Attaching to a window restarts an
 * animation that was already built and detaching cancels it, so the loop runs only while attached.
 */
package com.branenia.branenia.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branenia.branenia.R;

public class UpgradingArrow extends RelativeLayout {

    ImageView arrowImage;

    /**
     * Read from index 0 of the styleable; it is 0 when the attribute is absent, and
     * setImageResource(0) leaves the image empty.
     */
    int arrowResId;

    ObjectAnimator downAnimator;
    ObjectAnimator upAnimator;
    AnimatorSet animatorSet;
    private int arrowSize;

    public UpgradingArrow(@NonNull Context context) {
        this(context, null);
    }

    public UpgradingArrow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradingArrow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View contentView = inflate(context, R.layout.layout_upgrading_arrow, this);
        arrowImage = contentView.findViewById(R.id.image);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UpgradingArrow, 0, 0);
        if (typedArray != null) {
            arrowResId = typedArray.getResourceId(0, 0);

            typedArray.recycle();
        }
        arrowImage.setImageResource(arrowResId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The arrow becomes a square one third of the height, e.g. h = 90 gives 30 px and, in
        // animateArrow, a travel of 45 px.
        arrowImage.getLayoutParams().height = h / 3;
        arrowImage.getLayoutParams().width = h / 3;
        arrowImage.requestLayout();
        arrowSize = h / 3;

        animateArrow();
    }

    /**
     * Builds the set once, from the arrowSize at that moment, so a later resize changes the image
     * but keeps the first travel distance; the set is then cancelled and started, so every call
     * begins the loop again.
     */
    public void animateArrow(){
        if(animatorSet == null){
            int translate = (int) (arrowSize * 1.5);
            upAnimator = ObjectAnimator.ofFloat(arrowImage, "translationY", 0, -translate);
            // Slides from 0 up to -translate, jumps to +translate below and slides up to 0, so the
            // motion is always upward; setDuration on the set gives each half 300 ms, a 600 ms
            // cycle.
            downAnimator = ObjectAnimator.ofFloat(arrowImage, "translationY", translate, 0);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(upAnimator, downAnimator);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new LinearInterpolator());

            // Restart when finished so the arrow keeps bouncing
            animatorSet.addListener(new Animator.AnimatorListener() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animator) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // cancel() reports onAnimationCancel before onAnimationEnd, so the flag stops
                    // a cancelled set from restarting itself; onAnimationStart clears the flag
                    // again.
                    if (!cancelled) {
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        animatorSet.cancel();
        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animatorSet != null) {
            animateArrow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

}
