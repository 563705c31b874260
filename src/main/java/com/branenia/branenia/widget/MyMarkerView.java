package com.branenia.branenia.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.branenia.branenia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMarkerView extends MarkerView {
    private SimpleDateFormat dateFormat;
    private long dayMillis;
    private TextView contentView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateFormat = new SimpleDateFormat("yyyy/M/d");
        // 86,400,000 ms fits in an int (below 2^31), so the int product does not overflow before
        // the widening to long.
        dayMillis = 24 * 60 * 60 * 1000;
        contentView = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            // The value from e.getX(), plus one, is scaled by dayMillis to epoch milliseconds and
            // formatted in the default time zone. For example, 0 gives one day after the epoch.
            // The energy value follows with three decimals and "kWh".
            String date = String.format("%s, %s", dateFormat.format(new Date((long) (dayMillis * (e.getX() + 1)))), String.format("%.3f kWh", e.getY()));
            contentView.setText(date);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
