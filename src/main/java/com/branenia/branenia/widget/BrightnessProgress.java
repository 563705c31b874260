/*
 * Composite brightness indicator. The constructor inflates a layout holding an on icon, an off
 * icon and a VerticalProgressBar, then reads a style and a starting progress from the
 * BrightnessProgress styleable attributes. Style 0 tints both icons white; other styles keep the
 * layout's drawables. setProgress forwards in-range values to the bar. getProgressHeight reports
 * the bar's height, which is 0 before layout.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branenia.branenia.R;

public class BrightnessProgress extends LinearLayout {
    private ImageView onIcon;

    private ImageView offIcon;

    private VerticalProgressBar progressBar;

    private int style;

    private float progress;

    public BrightnessProgress(Context context) {
        this(context, null);
    }

    public BrightnessProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.brightness_progress, this);
        onIcon = findViewById(R.id.iv_on);
        offIcon = findViewById(R.id.iv_off);
        progressBar = findViewById(R.id.progress);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrightnessProgress, 0, 0);
        // Attributes are read by position in the BrightnessProgress styleable: index 1 is the
        // style and index 0 is the progress.
        style = array.getInt(1, 0);
        progress = array.getFloat(0, 0f);

        if (style == 0) {
            onIcon.setImageDrawable(createTintedDrawable(R.color.white, R.drawable.ic_brightless_on));
            offIcon.setImageDrawable(createTintedDrawable(R.color.white, R.drawable.ic_brightless_off));
        }
        array.recycle();
    }

    private Drawable createTintedDrawable(int color, int drawableRes) {
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public void setProgress(float progress) {
        // Values outside 0.01 to 1.0 return early and keep the previous progress; NaN fails both
        // comparisons and returns too. For example 0.005 and 1.2 are dropped, while 0.5 updates
        // both the field and the bar.
        if(!(progress >= 0.01f && progress <= 1.0f)){
            return;
        }
        this.progress = progress;
        progressBar.setProgress(progress);
    }

    public float getProgress() {
        return progress;
    }

    public int getProgressHeight() {
        return progressBar.getHeight();
    }
}
