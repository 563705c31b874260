/*
 * Color temperature slider drawn as two gradient halves. The left half fades from maxColor at its
 * outer end to minColor at the middle, and the right half fades from minColor back to maxColor.
 * The thumb's x sets both the color, taken from the gradient of the half it sits on, and the
 * temperature, which falls from maxTemperature to minTemperature across the left half and rises
 * again across the right half. Drags move the thumb by the finger's change in x through moveBy,
 * while setRange and setTemperature place it from a value. onDraw reports the current temperature
 * and color to the listener on every draw.
 */
package com.branenia.branenia.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
import com.branenia.branenia.R;

/**
 * 颜色温度调节栏
 */
public class ColorTemperatureSlider extends View {
    private float density = 1.0f;
    private float minTemperature = 0.0f;
    private float maxTemperature = 100.0f;

    private LinearGradient leftGradient;
    private LinearGradient rightGradient;

    private Paint gradientPaint;
    private Paint thumbPaint;

    private int radius;

    private RectF leftRect;
    private RectF rightRect;
    private RectF viewRect;

    private float temperature = minTemperature;

    private ArgbEvaluator evaluator;


    private int minColor;
    private int maxColor;

    private int color;

    public interface OnColorTemperatureChangeListener {
        void onTemperatureChanged(float value, int color);
    }

    private OnColorTemperatureChangeListener listener;

    public ColorTemperatureSlider(Context context) {
        this(context, null);
    }

    public ColorTemperatureSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTemperatureSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.FILL);

        this.thumbPaint = new Paint();
        this.thumbPaint.setAntiAlias(true);
        this.thumbPaint.setStyle(Paint.Style.FILL);

        this.evaluator = new ArgbEvaluator();
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColorTemperatureSlider, 0, 0);
        // Colors come from the ColorTemperatureSlider styleable by position, index 2 for minColor
        // and index 1 for maxColor, with the color resources as fallback.
        minColor = array.getColor(2, getResources().getColor(R.color.temperature_min_color));
        maxColor = array.getColor(1, getResources().getColor(R.color.temperature_max_color));
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (leftGradient == null) {
            leftGradient =
                    new LinearGradient(leftRect.left, leftRect.top, leftRect.right, leftRect.bottom, maxColor, minColor, Shader.TileMode.CLAMP);
        }
        if (rightGradient == null) {
            rightGradient =
                    new LinearGradient(rightRect.left, rightRect.top, rightRect.right, rightRect.bottom, minColor, maxColor, Shader.TileMode.CLAMP);
        }
        gradientPaint.setShader(leftGradient);
        canvas.drawRect(leftRect, gradientPaint);

        gradientPaint.setShader(rightGradient);
        canvas.drawRect(rightRect, gradientPaint);

        thumbPaint.setColor(0xFFFFFFFF);
        if (thumbPoint == null) {
            thumbPoint = createThumbPoint();
        }
        canvas.drawCircle(thumbPoint.x, viewRect.bottom / 2, radius, thumbPaint);

        // A color of 0 means not yet computed; setRange resets it to 0. The value comes from the
        // gradient of the half that holds the thumb.
        if (color == 0) {
            color = thumbPoint.x <= leftRect.right ? leftColorAt(thumbPoint) : rightColorAt(thumbPoint);
        }
        thumbPaint.setColor(color);
        int borderWidth = (int) (2 * density);
        canvas.drawCircle(thumbPoint.x, viewRect.bottom / 2, radius - borderWidth, thumbPaint);

        // The listener is called on every draw, not only after touches, so redraws caused by
        // setRange, setTemperature or any invalidate also report.
        if (listener != null) {
            listener.onTemperatureChanged(temperature, color);
        }
    }

    private int leftColorAt(Point point) {
        // The fraction is x over the middle x, not measured from the left end. With the middle at
        // 200, x = 110 gives 0.55 of the way from maxColor toward minColor, and x = 200 gives
        // minColor.
        return (int) evaluator.evaluate(point.x / leftRect.right, maxColor, minColor);
    }

    private int rightColorAt(Point point) {
        // The fraction runs from 0 at the middle to 1 at the right end. With that half from 200 to
        // 380, x = 290 gives 0.5 between minColor and maxColor.
        return (int) evaluator.evaluate((point.x - rightRect.left) / (rightRect.right - rightRect.left), minColor, maxColor);
    }

    Point touchPoint;

    /**
     * Places the thumb on the left half: maxTemperature sits at x = radius and minTemperature at
     * the middle. For range 0..100, temperature 50, middle 200 and radius 20, x = 50 *
     * (200 - 20) / 100 + 20 = 110. The point is also stored in touchPoint, which touch handling reads as
     * the previous finger position.
     */
    private Point createThumbPoint() {
        touchPoint = new Point();
        touchPoint.y = (int) (viewRect.bottom / 2);
        touchPoint.x = (int) ((maxTemperature - temperature) * (leftRect.right - leftRect.left) / (maxTemperature - minTemperature)) + radius;
        return touchPoint;
    }

    private Point thumbPoint;

    private int activePointer = -1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewRect = new RectF();
        viewRect.left = 0;
        viewRect.right = w;
        viewRect.top = 0;
        viewRect.bottom = h;
        this.radius = h / 2;
        int sliderHeight = (int) (h / 2.5);
        leftRect = new RectF();
        leftRect.left = this.radius;
        // The halves meet at w / 2, and the outer ends are inset by the radius so the thumb fits.
        // For w = 400 and h = 40: radius 20, left half 20 to 200, right half 200 to 380, bar
        // height 16 from y 12 to 28.
        leftRect.right = w / 2;
        leftRect.top = h / 2 - sliderHeight / 2;
        leftRect.bottom = leftRect.top + sliderHeight;
        rightRect = new RectF();
        rightRect.left = leftRect.right;
        rightRect.right = w - this.radius;
        rightRect.top = h / 2 - sliderHeight / 2;
        rightRect.bottom = sliderHeight + rightRect.top;
    }

    /**
     * Reads thumbPoint, which is null until a draw creates it and again after setRange or
     * setTemperature clear it.
     */
    public void moveBy(int x) {
        int newX = thumbPoint.x + x;
        // Past either end the thumb wraps. On the 20 to 380 track, 375 + 10 = 385 becomes 385 -
        // 380 + 20 = 25, and 25 - 10 = 15 becomes 380 - 15 = 365.
        if (newX > rightRect.right) {
            newX = (int) (newX - rightRect.right + radius);
        }
        if (newX < radius) {
            newX = (int) (rightRect.right - newX);
        }

        thumbPoint = new Point(newX, this.thumbPoint.y);
        // Temperature units per pixel across one half; for range 0..100 over a 180 pixel half this
        // is about 0.556.
        float scale = (maxTemperature - minTemperature) / (leftRect.right - leftRect.left);
        if (newX <= leftRect.right) {
            // 左边进度
            color = leftColorAt(thumbPoint);
            // On the left half the temperature changes against the movement: from 50, a step of
            // +18 gives 50 - 10 = 40. On the right half it is recomputed from the position: x =
            // 290 gives 0 + (int) (0.556 * 90) = 50.
            temperature -= scale * x;
        } else {
            // 右边进度
            color = rightColorAt(thumbPoint);
            temperature = minTemperature + (int) (scale * (thumbPoint.x - leftRect.right));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean consume = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // An existing touchPoint is kept. Right after a draw has created the thumb point,
                // the first press therefore moves the thumb to the finger; otherwise touchPoint
                // starts at the finger and the press moves nothing.
                if (touchPoint == null) {
                    touchPoint = new Point((int) event.getX(), (int) event.getY());
                }
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // touchPoint is cleared before handleTouchMove, so lifting the finger does not
                // move the thumb.
                touchPoint = null;
                AppLogger.log("action up.");
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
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

    private void handleTouchMove(MotionEvent event) {
        if (touchPoint != null) {
            int x = touchPoint.x;
            float dx = event.getX() - x;
            AppLogger.log("距离" + dx);
            moveBy((int) dx);
        }
    }

    /**
     * 颜色温度数值区间
     *
     * @param min         最小值
     * @param max         最大值
     * @param temperature 温度
     */
    public void setRange(int min, int max, int temperature) {
        // Unlike setTemperature, the value is not checked against the new range; the thumb and
        // color are rebuilt on the next draw.
        this.maxTemperature = max;
        this.minTemperature = min;
        this.temperature = temperature;
        thumbPoint = null;
        this.color = 0;
        invalidate();
    }

    /**
     * 设置温度
     *
     * @param temperature 温度值
     */
    public void setTemperature(int temperature) {
        // Only values in (min, max] are accepted, so min itself is rejected. thumbPoint and color
        // are cleared, so the next draw recomputes them from the new value.
        if (temperature <= minTemperature || temperature > maxTemperature) {
            return;
        }
        this.temperature = temperature;
        thumbPoint = null;
        this.color = 0;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorTemperatureChangeListener(OnColorTemperatureChangeListener listener) {
        this.listener = listener;
    }
}
