// A small replacement for the WheelPicker library's WheelPicker (com.aigestudio.wheelpicker), only the members this app
// uses: a view listing its data as a vertical wheel around the selected item (optionally cyclic); dragging or flinging
// turns it, a tap turns the tapped item to the middle, and the item that settles in the middle becomes the current one
// and is reported to the OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedItemPosition;
    private int currentItemPosition;
    private boolean cyclic;
    private int itemAlign = ALIGN_CENTER;
    private final int visibleItemCount = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private final int itemTextColor = Color.GRAY;
    private final int selectedItemTextColor = Color.BLACK;
    private int itemHeight;
    private int itemSpace;

    /** Pixels the wheel is turned from the current item (positive: earlier items move down into view). */
    private float scrollOffset;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;

    /**
     * Only View gets attrs here, so the library's own XML attributes (visible item count, text
     * size and colours, cyclic, alignment) have no effect; in this stub they stay at the fixed
     * values above or what the setters give.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        computeItemHeight();
    }

    private void computeItemHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        itemHeight = (int) Math.ceil(metrics.bottom - metrics.top) + itemSpace;
    }

    // ----- data and selection -----

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        int position = Math.max(0, Math.min(selectedItemPosition, this.data.size() - 1));
        selectedItemPosition = position;
        currentItemPosition = position;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Turns the wheel to this item at once (without telling the listener).
     */
    public void setSelectedItemPosition(int position) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        selectedItemPosition = position;
        currentItemPosition = position;
        scrollOffset = 0;
        invalidate();
    }

    /**
     * The item now in the middle.
     */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * A cyclic wheel goes on from the last item to the first.
     */
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    /**
     * ALIGN_CENTER, ALIGN_LEFT or ALIGN_RIGHT.
     */
    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    // ----- measuring and drawing -----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight() + itemSpace * 2;
        int height = itemHeight * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The (fractional) item position now in the middle. */
    private float middlePosition() {
        return currentItemPosition - scrollOffset / itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = data.size();
        if (size == 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float middle = middlePosition();
        int half = visibleItemCount / 2 + 1;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        float x;
        switch (itemAlign) {
            case ALIGN_LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft() + itemSpace;
                break;
            case ALIGN_RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight() - itemSpace;
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
                break;
        }
        int nearest = Math.round(middle);
        for (int k = (int) Math.floor(middle) - half; k <= (int) Math.ceil(middle) + half; k++) {
            int index = k;
            if (cyclic) {
                index = ((k % size) + size) % size;
            } else if (k < 0 || k >= size) {
                continue;
            }
            float y = centerY + (k - middle) * itemHeight;
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
            paint.setColor(k == nearest ? selectedItemTextColor : itemTextColor);
            paint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance)));
            canvas.drawText(String.valueOf(data.get(index)), x, y + baselineShift, paint);
        }
        paint.setAlpha(255);
    }

    // ----- turning -----

    private float minOffset() {
        return cyclic ? -Float.MAX_VALUE : (currentItemPosition - (data.size() - 1)) * (float) itemHeight;
    }

    private float maxOffset() {
        return cyclic ? Float.MAX_VALUE : currentItemPosition * (float) itemHeight;
    }

    private float clampOffset(float offset) {
        return Math.max(minOffset(), Math.min(maxOffset(), offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    dragging = true;
                } else {
                    dragging = false;
                }
                lastTouchY = event.getY();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset = clampOffset(scrollOffset + event.getY() - lastTouchY);
                    invalidate();
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minimumVelocity) {
                        scroller.fling(0, (int) scrollOffset, 0, velocity, 0, 0,
                                (int) Math.max(Integer.MIN_VALUE / 2, minOffset()),
                                (int) Math.min(Integer.MAX_VALUE / 2, maxOffset()));
                        scroller.setFinalY(snap(scroller.getFinalY()));
                    } else {
                        scroller.startScroll(0, (int) scrollOffset, 0, snap(scrollOffset) - (int) scrollOffset);
                    }
                } else {
                    // A tap turns the tapped item to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    int target = (int) clampOffset(scrollOffset - steps * (float) itemHeight);
                    scroller.startScroll(0, (int) scrollOffset, 0, snap(target) - (int) scrollOffset);
                }
                postInvalidateOnAnimation();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                scroller.startScroll(0, (int) scrollOffset, 0, snap(scrollOffset) - (int) scrollOffset);
                postInvalidateOnAnimation();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** The nearest offset that puts a whole item in the middle. */
    private int snap(float offset) {
        return (int) clampOffset(Math.round(offset / itemHeight) * (float) itemHeight);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        settle();
                    }
                });
            }
            postInvalidateOnAnimation();
        }
    }

    /** Makes the item in the middle the current one and tells the listener. */
    private void settle() {
        int size = data.size();
        if (size == 0 || !scroller.isFinished() || velocityTracker != null) {
            return;
        }
        int position = Math.round(middlePosition());
        position = cyclic ? ((position % size) + size) % size : Math.max(0, Math.min(size - 1, position));
        scrollOffset = 0;
        dragging = false;
        boolean changed = position != currentItemPosition;
        currentItemPosition = position;
        selectedItemPosition = position;
        invalidate();
        if (changed && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }
}
