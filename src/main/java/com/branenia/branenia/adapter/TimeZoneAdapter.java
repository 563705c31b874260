/*
 * Lists time zones, marks the one whose ID matches the selected ID, and labels each with its UTC
 * offset in hours. Every offset is taken at the instant the adapter was created, so later
 * daylight-saving shifts do not show until a new adapter is made.
 */
package com.branenia.branenia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneAdapter extends BaseQuickAdapter<TimeZone, BaseViewHolder> {

    private String selectedZoneId;

    private Date now = new Date();

    public TimeZoneAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeZone item) {
        bindTimeZone(helper, item);
    }

    protected void bindTimeZone(BaseViewHolder helper, TimeZone item) {
        if (item.getID().equals(selectedZoneId)) {
            helper.setVisible(R.id.iv_check, true);
        } else {
            helper.setVisible(R.id.iv_check, false);
        }

        // Converts milliseconds to hours. For example, 19800000 ms gives 5.5 and -10800000 ms
        // gives -3.0.
        float offset = item.getOffset(now.getTime()) / 3600000f;
        String time = String.format(offset >= 0 ? "+%.1f %s" : "%.1f %s", offset, item.getID());
        // Whole-hour offsets drop the decimal: -3.0 becomes "-3 ID" and 0 becomes "+0 ID". For
        // 5.5, 55 % 10 is 5, so the label keeps "+5.5 ID".
        String showText = ((offset * 10) % 10 == 0f) ?
                String.format(offset >= 0 ? "+%d %s" : "%d %s", (int) offset, item.getID())
                : time;
        helper.setText(R.id.tv_time, showText);
    }


    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they identify list slots rather than particular zones.
        return position;
    }

    /**
     * Changes only the rows that are bound after this call.
     */
    public void setSelectedZoneId(String selectedZoneId) {
        this.selectedZoneId = selectedZoneId;
    }
}
