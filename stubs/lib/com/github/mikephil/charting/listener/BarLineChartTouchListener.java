// A small replacement for MPAndroidChart's BarLineChartTouchListener (com.github.mikephil.charting), used by the
// stand-in LineChart: one finger drags the visible x range, two fingers scale it, a tap selects the nearest point;
// each gesture is reported to the chart's OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.Utils;

public class BarLineChartTouchListener extends ChartTouchListener<LineChart> {

    private final PointF mTouchStartPoint = new PointF();
    private float mStartLowestX;
    private float mStartRange;
    private float mSavedXDist = 1f;
    private final float mDragTriggerDist;

    public BarLineChartTouchListener(LineChart chart) {
        super(chart);
        mDragTriggerDist = Utils.convertDpToPixel(3f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event);
        }
        if (!mChart.isDragEnabled() && !mChart.isScaleXEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                saveTouchStart(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only x scaling here, keyed on the fingers' horizontal distance, while
                // MPAndroidChart's listener picks pinch, x or y zoom from the finger spacing.
                if (event.getPointerCount() >= 2 && mChart.isScaleXEnabled()) {
                    mSavedXDist = Math.abs(event.getX(0) - event.getX(1));
                    if (mSavedXDist > 10f) {
                        saveTouchStart(event);
                        mTouchMode = X_ZOOM;
                        disableScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    disableScroll();
                    performDrag(event);
                } else if (mTouchMode == X_ZOOM) {
                    disableScroll();
                    performZoom(event);
                } else if (mTouchMode == NONE
                        && distance(event.getX(), mTouchStartPoint.x, event.getY(), mTouchStartPoint.y) > mDragTriggerDist
                        && mChart.isDragEnabled()) {
                    mLastGesture = ChartGesture.DRAG;
                    mTouchMode = DRAG;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = POST_ZOOM;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No drag deceleration here, while MPAndroidChart's listener lets the chart keep
                // sliding after a quick drag when deceleration is enabled.
                mTouchMode = NONE;
                enableScroll();
                endAction(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void saveTouchStart(MotionEvent event) {
        mTouchStartPoint.set(event.getX(), event.getY());
        mStartLowestX = mChart.getLowestVisibleX();
        mStartRange = mChart.getVisibleXRange();
    }

    private void performDrag(MotionEvent event) {
        float dX = event.getX() - mTouchStartPoint.x;
        float dY = event.getY() - mTouchStartPoint.y;
        float width = mChart.getViewPortHandler().contentWidth();
        if (width > 0) {
            mChart.moveViewToX(mStartLowestX - dX / width * mStartRange);
        }
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, dX, dY);
        }
    }

    private void performZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float xDist = Math.abs(event.getX(0) - event.getX(1));
        if (xDist <= 10f) {
            return;
        }
        float scaleX = xDist / mSavedXDist;
        mLastGesture = ChartGesture.X_ZOOM;
        float centre = mStartLowestX + mStartRange / 2f;
        mChart.setVisibleXRange(mStartRange / scaleX, centre);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(event, scaleX, 1f);
        }
    }

    private void disableScroll() {
        ViewParent parent = mChart.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void enableScroll() {
        ViewParent parent = mChart.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        // Always highlights here, while MPAndroidChart's listener returns early when
        // highlight-per-tap is disabled.
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()));
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only reported here, while MPAndroidChart's listener also zooms in around the tap when
        // double-tap zoom is enabled.
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }
}
