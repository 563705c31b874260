package com.branenia.branenia.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.h.e;
import com.github.mikephil.charting.h.i;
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
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void a(Entry e, com.github.mikephil.charting.c.d highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText("" + i.a(ce.a(), 0, true));
        } else {
            // The value from e.i(), plus one, is scaled by dayMillis to epoch milliseconds and
            // formatted in the default time zone. For example, 0 gives one day after the epoch.
            // The energy value follows with three decimals and "kWh".
            String date = String.format("%s, %s", dateFormat.format(new Date((long) (dayMillis * (e.i() + 1)))), String.format("%.3f kWh", e.b()));
            contentView.setText(date);
        }
        super.a(e, highlight);
    }

    @Override
    public e getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the touched point.
        return new e(-(getWidth() / 2), -getHeight());
    }
}
