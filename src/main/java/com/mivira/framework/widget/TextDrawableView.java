/*
 * setDrawableLeft replaces only the left compound drawable and keeps the top, right and bottom
 * ones already set.
 */
package com.mivira.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose left drawable is set by resource id (null removes it).
 */
public class TextDrawableView extends AppCompatTextView {

    public TextDrawableView(Context context) {
        super(context);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableLeft(Integer resId) {
        Drawable left = null;
        // Both null and 0 clear the left drawable.
        if (resId != null && resId != 0) {
            left = ContextCompat.getDrawable(getContext(), resId);
            if (left != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so without setting
                // them the drawable would have zero size and not show.
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            }
        }
        Drawable[] drawables = getCompoundDrawables();
        // Indices 1 to 3 hold the top, right and bottom drawables.
        setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
    }
}
