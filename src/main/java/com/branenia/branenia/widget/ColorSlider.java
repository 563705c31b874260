/*
 * Horizontal hue picker: a gradient bar of 361 fully saturated colors with a circular thumb whose
 * fill shows the selected color. The stored hue runs from 0 at the bar's left end to 360 at its
 * right end. The gradient is built in reverse order, so the real HSV hue is 360 minus the stored
 * value. Touches map the finger's x to a stored hue, recompute the color, report the real hue to
 * the listener and redraw. onSizeChanged must run before drawing or touch handling, because both
 * read the slider bounds it computes.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.logging.util.AppLogger;

/**
 * 颜色滑块
 */
public class ColorSlider extends View {
    private float density = 1.0f;
    private float brightness = 1.0f;

    private float hue = 0.0f;
    private int color;

    private RectF sliderRect;

    private Paint gradientPaint;
    private Shader gradientShader;
    private int[] hueColors;

    private Paint thumbPaint;

    private int radius;

    private Point touchPoint;

    private RectF viewRect;

    public interface OnColorChangeListener {
        void onHueChanged(int hue);
    }

    private OnColorChangeListener listener;

    public ColorSlider(Context context) {
        this(context, null);
    }

    public ColorSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getContext().getResources().getDisplayMetrics().density;
        gradientPaint = new Paint();
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);

        initHues();
    }

    private void initHues() {
        hueColors = new int[361];
        // Allocate an array of all the colors in the hue cycle
        int count = hueColors.length;
        int index = 0;

        // Entry 0 holds hue 360 and entry 360 holds hue 0, so the gradient's left end matches
        // stored hue 0, which is real hue 360.
        for (int i = count - 1; i >= 0; i--, index++) {
            float[] hsv = new float[]{i, 1f, brightness};
            hueColors[index] = Color.HSVToColor(hsv);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = sliderRect;
        // The shader is created once from the slider bounds of the first draw and then reused.
        if (gradientShader == null) {
            gradientShader =
                    new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, hueColors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradientShader);
        }
        canvas.drawRect(rect, gradientPaint);


        // 绘制圆点
        thumbPaint.setColor(0xFFFFFFFF);
        Point point = pointFromHue(hue);
        // A white disc of full radius is drawn first, then a disc in the current color 2 dp
        // smaller, which leaves a 2 dp white ring.
        canvas.drawCircle(point.x, viewRect.bottom / 2, radius, thumbPaint);

        thumbPaint.setColor(withAlpha(color));
        int borderWidth = (int) (2 * density);
        canvas.drawCircle(point.x, viewRect.bottom / 2, radius - borderWidth, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Handled actions return true so the view keeps receiving the rest of the gesture; cancel
        // stops updating but keeps the last hue.
        boolean consume = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchPoint == null) {
                    touchPoint = new Point((int) event.getX(), (int) event.getY());
                }
                handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                touchPoint = null;
                AppLogger.log("action up.");
                handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                touchPoint = null;
                AppLogger.log("action cancel.");
                break;
            default:
                consume = super.onTouchEvent(event);
                break;
        }

        return consume;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onHueChanged((int) (360 - hue));
        }
    }

    private void handleTouch(MotionEvent event) {
        float x = event.getX();
        hue = hueFromX(x);
        updateColor();
        notifyListener();
        invalidate();
    }

    private float hueFromX(float x) {
        RectF rect = sliderRect;

        float width = rect.width();
        // x is clamped to the bar and made relative to its left edge. With the bar from 25 to 225
        // (width 200), x = 75 gives 360 * 50 / 200 = 90 stored, reported as 270; x = 10 gives 0
        // and x = 300 gives 360.
        if (x < rect.left)
            x = 0;
        else if (x > rect.right)
            x = width;
        else
            x -= rect.left;
        return 360.f * x / width;
    }

    private Point pointFromHue(float hue) {
        RectF rect = sliderRect;

        float width = rect.width();
        Point p = new Point();
        p.y = 0;
        // Inverse of hueFromX: a stored 90 on the same 25 to 225 bar maps back to x = 25 + 200 *
        // 90 / 360 = 75.
        p.x = (int) (rect.left + width * hue / 360f);
        return p;
    }

    private int withAlpha(int targetColor) {
        return 0xFF000000 + targetColor;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Unlike the float[] overload, this overload does not call the listener.
        this.hue = 360f - hsv[0];
        updateColor();
        invalidate();
    }

    public void setColor(float[] hsv) {
        if (hsv.length != 3) {
            return;
        }
        this.hue = 360f - hsv[0];
        updateColor();
        invalidate();
        notifyListener();
    }

    public void rotateHue(int degree) {
        // Wraps once in either direction: 350 plus 20 gives 370 and then 10, while 10 minus 30
        // gives -20 and then 340. Exactly 360 is kept as it is.
        this.hue += degree;
        if (this.hue > 360f) {
            this.hue = hue % 360f;
        }
        if (this.hue < 0)
            this.hue += 360f;

        updateColor();
        invalidate();
        notifyListener();
    }

    private void updateColor() {
        this.color = Color.HSVToColor(new float[]{360f - hue, 1f, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewRect = new RectF();
        viewRect.left = 0;
        viewRect.right = w;
        viewRect.top = 0;
        viewRect.bottom = h;
        // The thumb radius is half the height, and the bar is inset by it on both sides so the
        // thumb fits at either end. For h = 50 and w = 250: radius 25, bar height 20, bar from x
        // 25 to 225 and y 15 to 35.
        this.radius = h / 2;
        int sliderHeight = (int) (h / 2.5);
        sliderRect = new RectF();
        sliderRect.left = this.radius;
        sliderRect.right = w - this.radius;
        sliderRect.top = h / 2 - sliderHeight / 2;
        sliderRect.bottom = sliderHeight + sliderRect.top;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

}
