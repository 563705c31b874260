/*
 * Draws a dial of ticks with an opening at the bottom and lets the user set a progress from 0 to
 * 100 by touching or dragging along it. Ticks up to the progress take the progress color, and the
 * value is shown as a percentage in the middle. onSizeChanged derives the center, radii and tick
 * position that onDraw and the touch mapping read, so both rely on a layout pass having run first.
 * Touches go through angleToProgress into setProgress, which checks the range, stores the value,
 * redraws and notifies the listener.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;

import java.util.Locale;

public class ProgressCircle extends View {


    private int progress = 0;
    private int progressColor = 0xffffffff;
    private int unfilledColor = 0xffccd0da;
    private int textColor = 0xff333333;
    private int textHintColor = unfilledColor;
    /**
     * Held in dp; drawPercentText multiplies it by density.
     */
    private float textSize = 36;
    private float density;



    private Paint paint;
    private Rect textBounds;

    private Point center;
    private float outerRadius;
    private float tickWidth;//刻度块宽度
    private float tickX;//刻度块中心线横坐标

    private float tickInnerRadius;//刻度块内端纵坐标

    private float dotRadius;//刻度组中间刻度半径
    private float dotRadiusSmall;//刻度组边上刻度半径
    private float labelOffset;//标签偏移量(离刻度块内端)
    private float labelTextSize;//标签文字大小

    private float innerRadius;

    OnProgressChangeListener progressListener;

    public interface OnProgressChangeListener {
        void onProgressChanged(int progressPercent);
    }

    public ProgressCircle(Context context) {
        this(context, null);
    }

    public ProgressCircle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressCircle, 0, 0);
        this.progressColor = typedArray.getColor(1, this.progressColor);
        this.unfilledColor = typedArray.getColor(0, this.unfilledColor);
        this.progress = typedArray.getInt(3, this.progress);
        // getDimension returns pixels, so dividing by density keeps textSize in dp: the default of
        // 36 goes in as 36 * density pixels and comes back out as 36.
        this.textSize = typedArray.getDimension(6, this.textSize * density) / density;
        this.labelTextSize = typedArray.getDimension(2, this.labelTextSize);
        this.textColor = typedArray.getColor(4, this.textColor);
        this.textHintColor = typedArray.getColor(5, this.textHintColor);
        typedArray.recycle();

        // Dot sizes and the label offset are fixed in dp and converted to pixels here.
        dotRadius = 3*density;
        dotRadiusSmall = 2*density;
        labelOffset = 10*density;
        labelTextSize = 12*density;

        textBounds = new Rect();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setProgress(angleToProgress(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(angleToProgress(event.getX(), event.getY()));
                break;
        }
        return true;
    }

    /**
     * 将触摸事件触发的横纵坐标值，映射为进度百分比进度值。
     *
     * @param x 落点x坐标
     * @param y 落点y坐标
     * @return 进度值
     */
    private int angleToProgress(float x, float y) {
        // Angles are measured from the vertical above the center and from the horizontal below it,
        // splitting the ring into bands: lower-left 0 to 16, upper-left 16 to 49, upper-right 50
        // to 83 and lower-right 83 up to 99.
        int result;
        float dy = Math.abs(y - center.y);
        float dx = Math.abs(x - center.x);
        double degree;
        //在中心上方
        if (y < center.y) {
            degree = Math.toDegrees(Math.atan(dx / dy));
            AppLogger.log("degree is " + degree);
            if (x < center.x) {//在左上角
                // Straight up gives (90 - 0) * 33 / 90 + 16 = 49, and horizontal left gives 16.
                result = (int) ((90 - degree) * 33.0 / 90 + 16);
            } else {//在右上角
                // Straight up gives 50, 45° gives about 66.7, truncated to 66, and horizontal
                // right gives 83.
                result = (int) (degree / 90 * 50 * 2 / 3 + 50);
            }
        } else {//中心以下
            // Below the center, atan(dy/dx) is the angle under the horizontal; directly below the
            // center dx is 0, the angle is 90 and the result is -1, and a touch exactly on the
            // center yields NaN, which also falls through to -1.
            degree = Math.toDegrees(Math.atan(dy / dx));
            AppLogger.log("degree is " + degree);
            if (x < center.x && degree <= 45) {//在左下角
                // 0° under the horizontal on the left gives 16, and 45° gives 0.
                result = (int) ((45 - degree) * 16 / 45);
            } else if (x >= center.x && degree <= 45) {//在右下角
                // 22.5° on the right gives 22.5 / 45 * 50 / 3 + 83 ≈ 91.3, truncated to 91.
                result = (int) (degree / 45 * 50 / 3 + 83);
            } else {
                // More than 45° below the horizontal is the open gap of the dial.
                result = -1;
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring must fit from its top (center minus R) down to its lowest ticks at 45° below
        // the horizontal (center plus R·sin 45°); with center.y equal to R, R·(1 + 1/√2) = h, so h
        // = 340 gives R ≈ 199.
        outerRadius = (float) (h/(1+1/Math.sqrt(2)));
        innerRadius =  (outerRadius*0.6f);
        float tickHeight = outerRadius - innerRadius;
        tickWidth = 3*density;
        // Ticks are drawn in a rotated frame starting near the top of the view, which lies R above
        // the center, so ending them at y = R - innerRadius puts their inner end on the inner
        // radius.
        tickInnerRadius = tickHeight;
        // h / (1 + sin 45°) equals outerRadius, so the top of the ring touches the top of the
        // view.
        center = new Point(w / 2,  (int)(h/(1+Math.sin(Math.toRadians(45)))));
        tickX = w / 2 - tickWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawTicks runs first because it leaves the paint's text size at labelTextSize, which
        // drawEdgeLabels then uses for "0" and "100".
        drawTicks(canvas);//拖动进度条底层时钟或逆时钟的刻点
        drawEdgeLabels(canvas);
        drawPercentText(canvas);
    }

    /**
     * 拖动进度条底层时钟或逆时钟的刻点
     * @param canvas 界面画布
     */
    private void drawTicks(Canvas canvas) {
        // Each i is a clockwise rotation in degrees from straight up; rotations 136 to 226 are
        // skipped to leave the bottom gap, and only every ninth degree (i = 1, 10, 19, …) draws a
        // tick.
        for (int i = 1; i <= 360; i++) {
            if (i - 1 >= 135 && i - 1 <= 225) {
                continue;
            }
            if (i % 9 == 1) {
                //画刻度顶部圆点
                paint.setStrokeWidth(tickWidth);

                int color;
                //若刻度未滑过，设为底线颜色，否则为进度条颜色
                float ratio = 0;
                // Left-side ticks, from i = 235 to 352, map to ratios from about 0.04 to 0.47, and
                // right-side ticks, from i = 1 to 127, map from 0.5 to about 0.97; a tick takes
                // the progress color once its ratio is at most progress / 100, so at 50 the top
                // tick (0.5) is filled and i = 10 (0.53) is not.
                if (i >= 225) {
                    ratio = (i - 225) / 135f / 2;
                }
                if (i <= 135) {
                    ratio =  0.5f + ((i -1)/270f);
                }
                if (ratio > progress /100f) {
                    color = unfilledColor;
                } else {
                    color = progressColor;
                }
                paint.setColor(color);

                //刻点长度
                float tickLen;
                // The top tick starts at 2 dp instead of 15 dp, so it reaches closer to the outer
                // edge and stands out.
                if (i - 1 == 0) {
                    tickLen = 2*density;
                } else {
                    tickLen = 15*density;
                }

                // save and restore around each tick keep the rotations from adding up.
                canvas.save();
                canvas.rotate(i, center.x, center.y);
                canvas.drawLine(tickX, tickLen, tickX, tickInnerRadius, paint);

                //画滑块底层的刻点
                float radius;
                // Because i - 1 is a multiple of 9, only i = 1, 64, 127, 235 and 298 pass these
                // divisibility-by-7 tests and get the large dot.
                if ((i < 180 && (i - 1) % 7 == 0) ||
                        (i > 180 && (i + 17) % 7 == 0)) {
                    radius = dotRadius;
                } else {
                    radius = dotRadiusSmall;
                }

                // The dot sits labelOffset inside the tick's inner end, still in the rotated
                // frame.
                float dotY = tickInnerRadius + labelOffset + radius / 2;
                paint.setColor(unfilledColor);
                canvas.drawCircle(tickX, dotY, radius, paint);

                //画刻度下方文字 50
                if (i - 1 == 0) {
                    paint.setTextSize(labelTextSize);
                    drawMidLabel(canvas, radius);
                }
                canvas.restore();
            }
        }
    }

    //画中间百分比数字
    private void drawPercentText(Canvas canvas) {
        // Produces text such as "75%"; the default locale decides the digits.
        String text = String.format(Locale.getDefault(), "%d%%", progress);
        paint.setColor(textColor);
        paint.setTextSize(textSize*density);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Centers the text horizontally on the dial center and drops its baseline a fifth of its
        // height below it.
        canvas.drawText(text, center.x - textBounds.width() / 2, center.y + textBounds.height() / 5, paint);
    }

    //画两边刻度值
    private void drawEdgeLabels(Canvas canvas) {
        paint.setColor(textHintColor);
        canvas.save();
        // An offset along a 45° diagonal from the center line, used to place "0" at the lower left
        // and "100" at the lower right near the ends of the dial.
        float y = (float) ((innerRadius - labelOffset) / Math.sqrt(2));
        canvas.translate(tickX - y + 10, outerRadius + y - 20);
        canvas.drawText("0", 0, 0, paint);
        canvas.restore();
        canvas.save();
        float measureText = paint.measureText("100");
        // "100" is shifted left by its own width, so its right edge rather than its start lines up
        // with the diagonal point.
        canvas.translate(tickX + y - measureText, y + outerRadius - 20);
        canvas.drawText("100", 0, 0, paint);
        canvas.restore();
    }

    //画中间刻度值
    private void drawMidLabel(Canvas canvas, float dotRadius) {
        paint.setColor(textHintColor);
        // Centers "50" under the top dot by subtracting half its width.
        float measureText = paint.measureText("50");
        canvas.drawText("50",
                tickX - measureText / 2,
                tickInnerRadius + labelOffset + dotRadius + labelTextSize + 10,
                paint);
    }

    public void setColor(int color) {
        // Forces full alpha, so 0x336699 becomes 0xff336699.
        this.progressColor = 0xff000000 | color;
        invalidate();
    }

    public void setTextHintColor(int textHintColor) {
        this.textHintColor = textHintColor;
        invalidate();
    }

    /**
     * Taken in dp, like the attribute value.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values, including the -1 from the dial's gap, are dropped without
        // notifying; a valid value notifies even when it is unchanged.
        if(progress < 0 || progress > 100) return;
        AppLogger.log("applying progress:" + progress);
        this.progress = progress;
        invalidate();
        if(progressListener!=null){
            progressListener.onProgressChanged(progress);

        }
    }

    /**
     * Takes a fraction: 0.754f becomes 75 by truncation, while negative fractions and values well
     * above 1 are dropped by the range check.
     */
    public void setProgress(float progress) {
        setProgress((int) (progress * 100));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l){
        this.progressListener = l;
    }
}
