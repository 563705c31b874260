/*
 * Draws a gauge of tick marks around a circle whose centre sits at half the width and one radius
 * below the top. onSizeChanged derives the radius and the tick geometry from the view size, and
 * onDraw reads them, so a size must be set before drawing. Ticks run from below the horizontal on
 * the left, over the top, and down to below the horizontal on the right. Each tick is drawn inward
 * along its own radius.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class LuminanceCircle extends View {

    private RectF bounds;
    private float radius;
    private Point center;
    private int tickColor = Color.parseColor("#ccd0da");
    /**
     * Read at construction and used to scale the fixed dp offsets into pixels.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    private float tickStartRadius;
    private float tickLength;
    private float midRadius;
    private float labelRadius;
    private Paint paint = new Paint();

    public LuminanceCircle(Context context) {
        this(context, null);
    }

    public LuminanceCircle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuminanceCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF();
        bounds.left = 0;
        bounds.right = w;
        bounds.top = 0;
        bounds.bottom = h;

        //按照45向外phi的斜边为中轴画圆
        radius = (float) (h / (1.0 / Math.sqrt(2) + 1));
        // The radius above is chosen so that the points 45 degrees below the horizontal land on
        // the bottom edge: centre y plus radius*sin45 equals radius*(1+1/√2) = h. For h = 100 the
        // radius is about 58.6, the centre y is truncated to 58, and the 45 degree points reach
        // about 100.
        center = new Point(w / 2, (int) radius);

        // Ticks start 10 dp inside the circle. labelRadius works out to 0.4*radius - 10 dp and
        // tickLength to 0.4*radius - 20 dp, so a radius of 100 dp gives ticks 20 dp long.
        tickStartRadius = radius - 10 * density;
        midRadius = radius * 0.6f;
        labelRadius = radius - midRadius - 10 * density;
        tickLength = labelRadius - 10 * density;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(tickColor);
        paint.setStrokeWidth(3 * density);

        //左下
        for (int i = 0; i < 5; i++) {
            // Integer arithmetic gives angles of 36, 27, 18, 9 and 0 degrees below the horizontal,
            // so the 45 degree point itself gets no tick.
            double angle = Math.toRadians(45 - (i + 1) * 45 / 5);
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

            double startX = center.x - tickStartRadius * cosAngle;
            double startY = center.y + tickStartRadius * sinAngle;

            // The end point moves tickLength back toward the centre along the same radius, so each
            // tick points inward.
            double endX = startX + tickLength * cosAngle;
            double endY = startY - tickLength * sinAngle;

            canvas.drawLine((float) endX, (float) endY, (float) startX, (float) startY, paint);
        }

        //左上
        for (int i = 0; i < 10; i++) {
            // Angles from 9 to 90 degrees above the horizontal, in 9 degree steps.
            double angle = Math.toRadians(9 * (i + 1));
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

            double startX = center.x - tickStartRadius * cosAngle;
            double startY = center.y - tickStartRadius * sinAngle;

            // The topmost tick, at 90 degrees, starts 2 dp from the top edge rather than at
            // tickStartRadius from the centre.
            if (i == 9) {
                startY = 2 * density;
            }

            double endX = startX + tickLength * cosAngle;
            double endY = startY + tickLength * sinAngle;

            canvas.drawLine((float) endX, (float) endY, (float) startX, (float) startY, paint);
        }

        //右上
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(9 * (i + 1));
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

            // Mirror of the upper-left loop across the vertical centre line.
            double startX = center.x + tickStartRadius * cosAngle;
            double startY = center.y - tickStartRadius * sinAngle;

            double endX = startX - tickLength * cosAngle;
            double endY = startY + tickLength * sinAngle;

            canvas.drawLine((float) endX, (float) endY, (float) startX, (float) startY, paint);
        }

        //右下
        for (int i = 0; i < 5; i++) {
            // Mirror of the lower-left loop, with the same five angles.
            double angle = Math.toRadians(45 - (i + 1) * 45 / 5);
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

            double startX = center.x + tickStartRadius * cosAngle;
            double startY = center.y + tickStartRadius * sinAngle;

            double endX = startX - tickLength * cosAngle;
            double endY = startY - tickLength * sinAngle;

            canvas.drawLine((float) endX, (float) endY, (float) startX, (float) startY, paint);
        }
    }
}
