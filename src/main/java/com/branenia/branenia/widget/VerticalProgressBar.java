/*
 * Draws a bar as a background rectangle with a progress rectangle over it, where progress is a
 * fraction of the view height. Colors, orientation and the starting progress come from styled
 * attributes. onSizeChanged builds both rectangles, and setProgress moves one edge of the progress
 * rectangle and redraws.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.branenia.branenia.R;

public class VerticalProgressBar extends View{

    /**
     * 0 fills from the bottom up; 1 fills from the top down.
     */
    private int orientation;

    private int backgroundColor;
    private int progressColor;

    private Paint paint;

    private float progress;

    private RectF backgroundRect;
    private RectF progressRect;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalProgressBar, 0, 0);
        // Values are read by their index in the VerticalProgressBar styleable array; the defaults
        // are orientation 0, progress 0, a black background and a white progress color.
        orientation = typedArray.getInt(1, 0);
        progress = typedArray.getFloat(3, 0);
        backgroundColor = typedArray.getColor(0, Color.BLACK);
        progressColor = typedArray.getColor(2, Color.WHITE);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Depends on onSizeChanged having built both rectangles before the first draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backgroundColor);
        canvas.drawRect(backgroundRect, paint);
        paint.setColor(progressColor);
        canvas.drawRect(progressRect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.backgroundRect = new RectF(0, 0, w, h);

        float progressBottom;
        float progressTop;
        if(orientation == 1){
            // Example: h = 200 and progress 0.25 give a rectangle from 0 to 50 here, or from 150
            // to 200 in the bottom-up branch.
            progressBottom = h * progress;
            progressTop = 0f;
        }else {
            progressBottom = h;
            progressTop = h - h * progress;
        }

        this.progressRect = new RectF(0, progressTop, w, progressBottom);
    }

    /**
     * Before the first layout only the value is stored and onSizeChanged applies it later; after
     * that only the moving edge is updated, using the current height.
     */
    public void setProgress(float progress){
        this.progress = progress;
        if(progressRect != null){
            int height = getHeight();
            if(orientation == 0){
                progressRect.top = height - height * this.progress;
            }else {
                progressRect.bottom = height * this.progress;
            }

            invalidate();
        }
    }
}
