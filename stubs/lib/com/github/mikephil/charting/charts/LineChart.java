// A small replacement for MPAndroidChart's LineChart (com.github.mikephil.charting), only the members this app uses:
// a view that holds the LineData it is given and draws it as polylines over a visible x range (with grid lines, axis
// labels, circles, optional values, the selected point with its marker, legend and description). One finger drags
// the range, two fingers scale it, a tap selects the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends Chart {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mDrawBorders = false;
    private final int mBorderColor = Color.BLACK;
    private boolean mDrawGridBackground = false;
    private final int mGridBackgroundColor = Color.rgb(240, 240, 240);

    /** The x value at the left edge of the content, and the width of the visible x range (NaN: everything). */
    private float mLowestVisibleX;
    private float mVisibleRange = Float.NaN;
    private float mMinVisibleRange = 0f;
    private float mMaxVisibleRange = 0f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private BarLineChartTouchListener mChartTouchListener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mChartTouchListener = new BarLineChartTouchListener(this);
    }

    // ----- data -----

    /**
     * Shows the data (all of its x range, until a visible range is set or the view is moved); clears the selection.
     */
    public void setData(LineData data) {
        mData = data;
        mVisibleRange = Float.NaN;
        mHighlighted = null;
        mHighlightedEntry = null;
        if (mChartTouchListener != null) {
            mChartTouchListener.setLastHighlighted(null);
        }
        mLowestVisibleX = hasData() ? mData.getXMin() : 0f;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    // ----- interaction settings -----

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    /**
     * Nothing to set: scaling here is along x only.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    /**
     * Nothing to set: two fingers here always scale along x only.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    // ----- visible range -----

    /**
     * The visible x range is never wider than this.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mMaxVisibleRange = maxXRange;
        invalidate();
    }

    /**
     * The visible x range is never narrower than this (unless the data is).
     */
    public void setVisibleXRangeMinimum(float minXRange) {
        mMinVisibleRange = minXRange;
        invalidate();
    }

    /**
     * Shows this much of the x range (kept within the minimum and maximum), centred on centreX.
     */
    public void setVisibleXRange(float range, float centreX) {
        // MPAndroidChart's setVisibleXRange(float, float) takes a minimum and a maximum range
        // instead; here the arguments are a range and a centre, and getLowestVisibleX later clamps
        // the left edge set from them.
        mVisibleRange = range;
        float visible = getVisibleXRange();
        moveViewToX(centreX - visible / 2f);
    }

    public float getVisibleXRange() {
        if (!hasData()) {
            return 1f;
        }
        float dataRange = mData.getXMax() - mData.getXMin();
        if (dataRange <= 0f) {
            return 1f;
        }
        float range = Float.isNaN(mVisibleRange) ? dataRange : mVisibleRange;
        if (mMaxVisibleRange > 0f) {
            range = Math.min(range, mMaxVisibleRange);
        }
        if (mMinVisibleRange > 0f) {
            range = Math.max(range, mMinVisibleRange);
        }
        return Math.min(range, dataRange);
    }

    /**
     * Moves the view so that this x value is at its left edge.
     */
    public void moveViewToX(float xValue) {
        mLowestVisibleX = xValue;
        invalidate();
    }

    public float getLowestVisibleX() {
        if (!hasData()) {
            return 0f;
        }
        float dataMin = mData.getXMin();
        float dataMax = mData.getXMax();
        if (dataMax - dataMin <= 0f) {
            return dataMin - 0.5f;
        }
        float max = dataMax - getVisibleXRange();
        return Math.max(dataMin, Math.min(max, mLowestVisibleX));
    }

    // ----- selection -----

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        if (mData == null) {
            return null;
        }
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    /**
     * The point nearest (by x) to this touch point, or null when there is no data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!hasData()) {
            return null;
        }
        // Only x pixel distance counts and there is no distance limit, so a tap anywhere picks a
        // point; MPAndroidChart also weighs y and ignores points beyond its maximum highlight
        // distance.
        Entry best = null;
        int bestSet = -1;
        float bestDist = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dist = Math.abs(xToPixel(e.getX()) - x);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = e;
                    bestSet = s;
                }
            }
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), bestSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mChartTouchListener == null || !hasData() || !mTouchEnabled) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    // ----- drawing -----

    private float yMin;
    private float yMax;

    private YAxis rangeAxis() {
        return !mAxisLeft.isEnabled() && mAxisRight.isEnabled() ? mAxisRight : mAxisLeft;
    }

    private void computeYRange() {
        YAxis axis = rangeAxis();
        float dataMin = mData.getYMin();
        float dataMax = mData.getYMax();
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            dataMax += 1f;
            dataMin -= 1f;
            range = 2f;
        }
        yMin = dataMin - range / 100f * axis.getSpaceBottom();
        // One axis gives the range for both sides, and only a custom maximum is honoured; in
        // MPAndroidChart each axis computes its own range, and a custom minimum replaces the
        // bottom space.
        yMax = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : dataMax + range / 100f * axis.getSpaceTop();
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    private float xToPixel(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - getLowestVisibleX()) / getVisibleXRange() * c.width();
    }

    private float yToPixel(float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - yMin) / (yMax - yMin) * c.height();
    }

    private String formatAxisValue(AxisBase axis, float value, float range) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        return Utils.formatNumber(value, range < 10f ? 1 : 0, true);
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(axis.getTextSize());
        float width = 0f;
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            width = Math.max(width, mTextPaint.measureText(formatAxisValue(axis, value, yMax - yMin)));
        }
        return width + axis.getXOffset() * 2f;
    }

    private void calculateOffsets() {
        float minOffset = Utils.convertDpToPixel(10f);
        float left = Math.max(minOffset, yLabelWidth(mAxisLeft));
        float right = Math.max(minOffset, yLabelWidth(mAxisRight));
        float top = minOffset;
        float bottom = minOffset;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float labelHeight = mXAxis.getTextSize() + mXAxis.getYOffset() * 2f;
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelHeight;
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelHeight;
            }
        }
        if (mLegend.isEnabled()) {
            bottom += mLegend.getTextSize() + mLegend.getYOffset() * 2f;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        computeYRange();
        calculateOffsets();
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(c, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            mPaint.setColor(mBorderColor);
            canvas.drawRect(c, mPaint);
        }

        int save = canvas.save();
        canvas.clipRect(c);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            drawDataSet(canvas, mData.getDataSetByIndex(s));
        }
        drawHighlight(canvas);
        canvas.restoreToCount(save);

        for (int s = 0; s < mData.getDataSetCount(); s++) {
            drawValues(canvas, mData.getDataSetByIndex(s), s);
        }
        drawMarker(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        int count = axis.getLabelCount();
        mPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(axis.getTextSize());
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            // Labels are spread evenly from yMin to yMax, including both ends; MPAndroidChart
            // picks rounded intervals unless labels are forced.
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = yToPixel(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                mPaint.setStrokeWidth(Utils.convertDpToPixel(axis.getGridLineWidth()));
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? c.left - axis.getXOffset() : c.right + axis.getXOffset();
                canvas.drawText(formatAxisValue(axis, value, yMax - yMin), x, y + axis.getTextSize() / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            float x = left ? c.left : c.right;
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        float low = getLowestVisibleX();
        float range = getVisibleXRange();
        int count = mXAxis.getLabelCount();
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        boolean bottom = pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED
                || pos == XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean top = pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED
                || pos == XAxis.XAxisPosition.TOP_INSIDE;
        mPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(mXAxis.getTextSize());
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            // Forced labels sit at both ends and evenly between; others in the middle of equal parts.
            float value = mXAxis.isForceLabelsEnabled()
                    ? low + range * i / (count - 1)
                    : low + range * (i + 0.5f) / count;
            // MPAndroidChart places unforced x labels at rounded intervals rather than in the
            // middle of equal parts.
            float x = xToPixel(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                mPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getGridLineWidth()));
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String label = formatAxisValue(mXAxis, value, range);
                float half = mTextPaint.measureText(label) / 2f;
                float lx = Math.max(half, Math.min(getWidth() - half, x));
                if (bottom) {
                    float y = pos == XAxis.XAxisPosition.BOTTOM_INSIDE
                            ? c.bottom - mXAxis.getYOffset()
                            : c.bottom + mXAxis.getYOffset() + mXAxis.getTextSize();
                    canvas.drawText(label, lx, y, mTextPaint);
                }
                if (top) {
                    float y = pos == XAxis.XAxisPosition.TOP_INSIDE
                            ? c.top + mXAxis.getYOffset() + mXAxis.getTextSize()
                            : c.top - mXAxis.getYOffset();
                    canvas.drawText(label, lx, y, mTextPaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
            if (bottom) {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
            }
            if (top) {
                canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        mPath.reset();
        // Points are joined by straight segments in entry order whatever the set's mode;
        // MPAndroidChart also draws cubic, horizontal-bezier and stepped lines.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(xToPixel(set.getEntryForIndex(set.getEntryCount() - 1).getX()), c.bottom);
            fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), c.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        canvas.drawPath(mPath, mPaint);

        float radius = Utils.convertDpToPixel(set.getCircleRadius());
        // Circles are drawn even when a set turns them off, and the hole is always half the circle
        // radius; MPAndroidChart honours the set's circle switch and its own hole radius.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, radius / 2f, mPaint);
            }
        }
    }

    private void drawValues(Canvas canvas, ILineDataSet set, int dataSetIndex) {
        if (set == null || !set.isDrawValuesEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        IValueFormatter formatter = set.getValueFormatter();
        mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float lift = Utils.convertDpToPixel(set.getCircleRadius()) + Utils.convertDpToPixel(4f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getX());
            if (x < c.left - 1f || x > c.right + 1f) {
                continue;
            }
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, dataSetIndex, mViewPortHandler)
                    : Utils.formatNumber(e.getY(), 1, true);
            canvas.drawText(text, x, yToPixel(e.getY()) - lift, mTextPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlighted == null || mHighlightedEntry == null) {
            return;
        }
        ILineDataSet set = mData.getDataSetByIndex(mHighlighted.getDataSetIndex());
        RectF c = mViewPortHandler.getContentRect();
        float x = xToPixel(mHighlightedEntry.getX());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mPaint.setColor(set == null ? Color.GRAY : set.getHighLightColor());
        // Only the vertical line is drawn; MPAndroidChart by default also draws a horizontal line
        // through the selected point.
        canvas.drawLine(x, c.top, x, c.bottom, mPaint);
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlighted == null || mHighlightedEntry == null) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        float x = xToPixel(mHighlightedEntry.getX());
        float y = yToPixel(mHighlightedEntry.getY());
        if (x < c.left - 1f || x > c.right + 1f) {
            return;
        }
        mMarker.refreshContent(mHighlightedEntry, mHighlighted);
        mMarker.draw(canvas, x, y);
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float x = mLegend.getXOffset();
        float baseline = getHeight() - mLegend.getYOffset();
        mTextPaint.setTextSize(mLegend.getTextSize());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (set.getLabel() == null) {
                continue;
            }
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - formSize, x + formSize, baseline, mPaint);
            x += formSize + Utils.convertDpToPixel(3f);
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + Utils.convertDpToPixel(8f);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled()) {
            return;
        }
        mTextPaint.setTextSize(mDescription.getTextSize());
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(),
                getHeight() - mDescription.getYOffset(), mTextPaint);
    }
}
