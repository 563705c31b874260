/*
 * An AppCompat text view with two constructors; the one-argument form passes null attributes to
 * the other. It also declares fields for a bounds rect, a text buffer, a last index starting at -1
 * and a duration of 300.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FadeInAndOutTextView extends AppCompatTextView {
    private Rect rect = new Rect();
    private StringBuffer text = new StringBuffer();

    private int lastIndex = -1;

    private int duration = 300;

    public FadeInAndOutTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInAndOutTextView(Context context) {
        this(context, null);
    }
}
