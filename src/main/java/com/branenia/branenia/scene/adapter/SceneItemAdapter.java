/*
 * Renders the scene list rows. bindScene fills each row's name, icon and click targets, then scans
 * the scene's schedules for the earliest enabled one still due today and, if there is one, shows
 * its time in a schedule panel. setIconSelected swaps the icon background for a data position, and
 * showResultMessage reveals a result text at an adapter position. Both skip the change when the
 * view lookup returns null.
 */
package com.branenia.branenia.scene.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.enums.TimerType;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.utils.DrawableUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class SceneItemAdapter extends BaseQuickAdapter<Scene, BaseViewHolder> {

    public SceneItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Scene item) {
        bindScene(helper, item);
    }

    protected void bindScene(BaseViewHolder holder, Scene item) {
        holder.setText(R.id.tv_name, item.getName());
        ImageView icon = holder.getView(R.id.iv_head);
        // Uses the icon view's context for the resource lookup, with the square logo as the
        // default drawable.
        holder.setImageResource(R.id.iv_head, DrawableUtils.getDrawableIdOrDefault(icon.getContext(), item.getIconId(), R.drawable.branenia_logo_square));
        // Registers both views as child click targets so the adapter's item child click listener
        // can tell a settings tap from an icon tap.
        holder.addOnClickListener(R.id.iv_setting);
        holder.addOnClickListener(R.id.iv_head);
        // Hides the schedule panel first because rows are recycled; otherwise a row could keep a
        // panel shown for a scene bound to it earlier.
        holder.setVisible(R.id.rl_schedule, false);
        if (item.getSchedules() != null && item.getSchedules().size() > 0) {
            SceneSchedule nextSchedule = null;
            for (SceneSchedule schedule : item.getSchedules()) {
                // Reads the current day and time in the schedule's own time zone, so schedules
                // with different tz values are compared against different clocks.
                TimeZone timeZone = TimeZone.getTimeZone(schedule.getTz());
                final Calendar calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                // Converts Calendar's Sunday=1 to Saturday=7 numbering into Monday=1 to Sunday=7
                // before it is passed to isWeekBitSet. Sunday (1) becomes 7, Monday (2) becomes 1,
                // and Saturday (7) becomes 6.
                if (week == 1) {
                    week = 7;
                } else {
                    week--;
                }
                // Minutes since midnight. For example, 07:30 gives 30 + 7*60 = 450, which is
                // compared with the schedule's time.
                int minuteOfDay = calendar.get(Calendar.MINUTE);
                minuteOfDay += calendar.get(Calendar.HOUR_OF_DAY) * 60;
                // A schedule counts only if it is enabled and its time has not yet passed. At
                // 18:00 (1080), a schedule at 1080 qualifies and one at 1079 does not.
                if (schedule.able() && minuteOfDay <= schedule.getTime()) {
                    // Single-type timers qualify on any day; other types need today's bit set in
                    // their week value.
                    if (schedule.getType() == TimerType.SINGLE_SINGLE.value || ScheduleUtils.isWeekBitSet(schedule.getWeek(), week)) {
                        // Keeps the smallest qualifying time. With 480 and 1200, 480 wins, and on
                        // a tie the schedule that comes first in the list stays.
                        if (nextSchedule == null || nextSchedule.getTime() > schedule.getTime()) {
                            nextSchedule = schedule;
                        }
                    }
                }
            }
            if (nextSchedule != null) {
                holder.setVisible(R.id.rl_schedule, true);
                // Formats the time in 12- or 24-hour style per the device setting, with strings
                // looked up through a StringResolver, and inserts it into the executeAt text.
                holder.setText(R.id.tv_info, icon.getContext().getString(R.string.executeAt, ScheduleUtils
                        .getTimeText(nextSchedule.getTime(), DeviceTimeFormat.is24Hour(icon.getContext()), StringResolver.create(mContext))));
            } else {
                holder.setVisible(R.id.rl_schedule, false);
            }
        }
    }

    /**
     * 设置头像的选中状态
     */
    public void setIconSelected(int position, boolean selected) {
        // Positions at or past the data size are ignored. The header count is added because
        // getViewByPosition counts header rows, so data position 0 maps to layout position
        // getHeaderLayoutCount().
        if (position < getData().size()) {
            ImageView head = (ImageView) getViewByPosition(getHeaderLayoutCount() + position, R.id.iv_head);
            if (head != null) {
                // Selected icons get the selection background, and unselected ones return to the
                // circular shadow background.
                if (selected) {
                    head.setBackgroundResource(R.drawable.icon_scene_icon_selected);
                } else {
                    head.setBackgroundResource(R.drawable.bg_circle_shadow);
                }
            }
        }
    }

    public void showResultMessage(int position, int msgId) {
        // Unlike setIconSelected, position here already includes header rows, so it is used as is
        // and checked against the data size plus the header count.
        if (position < getData().size() + getHeaderLayoutCount()) {
            AppLogger.log("Show message at " + position);
            TextView result = (TextView) getViewByPosition(position, R.id.tv_result);
            if (result != null) {
                result.setText(msgId);
                result.setVisibility(View.VISIBLE);
            }
        }
    }
}
