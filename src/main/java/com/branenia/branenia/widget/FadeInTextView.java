/*
 * After normal TextView drawing, also draws the contents of its own StringBuffer, which starts
 * empty, with the view's paint. That text starts at the left padding and is centered vertically
 * between the top and bottom padding.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadeInTextView extends TextView {
    private Rect rect = new Rect();
    private StringBuffer text = new StringBuffer();

    private int lastIndex = -1;

    private int duration = 300;

    public FadeInTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            drawCenteredText(canvas, text.toString());
        }
    }

    private void drawCenteredText(Canvas canvas, String s) {
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = getWidth() - getPaddingRight();
        rect.bottom = getHeight() - getPaddingBottom();
        Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        // Baseline that centers the font's top-to-bottom box: with padded top 10, bottom 90,
        // metrics top -20 and bottom 5, (90 + 10 - 5 + 20) / 2 = 57.
        int centerY = (rect.bottom + rect.top - metrics.bottom - metrics.top) / 2;
        canvas.drawText(s, getPaddingLeft(), centerY, getPaint());
    }
}
