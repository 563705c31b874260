// A small replacement for CircleProgress' DonutProgress (com.github.lzyzsd.circleprogress), only the members this app
// uses: a ring whose finished part (from the top, clockwise) shows progress out of 100, in two stroke colours.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF finishedOuterRect = new RectF();
    private final RectF unfinishedOuterRect = new RectF();

    private float progress = 0;
    private final int max = 100;
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int unfinishedStrokeColor = Color.rgb(204, 204, 204);
    private final float finishedStrokeWidth;
    private final float unfinishedStrokeWidth;
    private final int startingDegree = 270;

    /**
     * Reads none of the donut_* attributes in attrs; CircleProgress takes progress, colours and
     * stroke widths from them.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        finishedStrokeWidth = width;
        unfinishedStrokeWidth = width;
        finishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(float progress) {
        // CircleProgress does not clamp here: it keeps the value and only wraps one above max by
        // remainder.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    /**
     * No text is drawn in the centre; CircleProgress shows the percentage there by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        finishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
        unfinishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
        float sweep = progress / max * 360f;

        finishedPaint.setColor(finishedStrokeColor);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        unfinishedPaint.setColor(unfinishedStrokeColor);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        canvas.drawArc(unfinishedOuterRect, startingDegree + sweep, 360f - sweep, false, unfinishedPaint);
        canvas.drawArc(finishedOuterRect, startingDegree, sweep, false, finishedPaint);
    }
}
