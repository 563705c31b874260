/*
 * Renders three kinds of schedule row: device triggers, device timers and scene schedules, each
 * with a title, an icon, a description and an enable switch. The text comes from ScheduleUtils
 * through the formatter, which resolves string resources against the stored context, and times
 * follow the device's 24-hour setting. A user tap does not change the switch directly: the switch
 * is put back, the wanted state is stored on the item, and the listener is given the row. A
 * spinner replaces the switch while the item reports it is loading.
 */
package com.branenia.branenia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.ScheduleUtils.FormattedResolver;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.SceneSchedule;

public class ScheduleAdapter extends BaseQuickAdapter<Schedule, BaseViewHolder> {


    private OnItemCheckedListener listener;

    private Context context;

    public ScheduleAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
    }

    /**
     * Bridges ScheduleUtils to resources. formatString passes the varargs as the format array of
     * Context.getString, and getString forwards to the private helper.
     */
    FormattedResolver formatter = new FormattedResolver() {
        @Override
        public String formatString(int resid, String... formatArgs) {
            Object[] objects = formatArgs.clone();
            return context.getString(resid, objects);
        }

        @Override
        public String getString(int resId) {
            return ScheduleAdapter.this.getString(resId);
        }
    };


    @Override
    protected void convert(BaseViewHolder helper, Schedule item) {
        bindSchedule(helper, item);
    }

    protected void bindSchedule(BaseViewHolder helper, Schedule item) {

        SwitchCompat switchCompat = helper.getView(R.id.switch_enable);

        // Clears the previous listener before the setChecked calls below. Otherwise, rebinding a
        // recycled holder would fire the listener left by the row it showed before.
        switchCompat.setOnCheckedChangeListener(null);

        if (item.getItemType() == Schedule.TYPE_TRIGGER) {// 定时设置
            helper.setText(R.id.tv_name, buildTitle(item.getAlias(), item.getDeviceName()));
            Trigger trigger = item.getTrigger();
            helper.setImageResource(R.id.iv_head, R.drawable.icon_timer_big);
            helper.setText(R.id.tv_info, ScheduleUtils.getAutoOffText(trigger, formatter));
            switchCompat.setChecked(trigger.able());
        } else if (item.getItemType() == Schedule.TYPE_TIMER) {// 日程设置
            helper.setText(R.id.tv_name, buildTitle(item.getAlias(), item.getDeviceName()));
            Timer timer = item.getTimer();
            helper.setImageResource(R.id.iv_head, R.drawable.icon_schedule_big);
            // The prompt is on or off depending on the timer's toggle, and the timer's sun offset
            // is passed through.
            helper.setText(R.id.tv_info, formatTimerText(timer.toggleExtend().open() ? R.string.on : R.string.off, timer.week, timer.time, timer.sunOffset));
            switchCompat.setChecked(timer.able());
        } else if (item.getItemType() == Schedule.TYPE_SCENE_SCHEDULE) {// 日程设置
            SceneSchedule sceneSchedule = item.getSceneSchedule();
            helper.setText(R.id.tv_name, buildTitle(sceneSchedule.getName(), sceneSchedule.getScene().getName()));
            helper.setImageResource(R.id.iv_head, R.drawable.icon_schedule_big);
            // Scene schedules have no sun offset, so null is passed, and the prompt is execute.
            helper.setText(R.id.tv_info, formatTimerText(R.string.execute, sceneSchedule.getWeek(), sceneSchedule.getTime(), null));
            switchCompat.setChecked(sceneSchedule.able());
        }

        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed separates a user tap from the programmatic setChecked calls made during
            // binding, which would otherwise be reported as changes.
            if (switchCompat.isPressed()) {
                switchCompat.setChecked(!isChecked); // 操作时还原其状态
                // The requested state is stored on the item for the listener to act on, and the
                // switch shows it only after a later rebind.
                item.setTempEnable(isChecked);
                // Read at tap time and shifted down by one for the header, so rows moved since
                // the bind report their current position.
                if (listener != null) listener.onItemChecked(helper.getAdapterPosition() - 1);
            }

        });

        ImageView ivLoading = helper.getView(R.id.loading);
        // The loading state is applied on every bind so that a recycled row does not keep the
        // spinner of another item.
        if (item.isLoading()) {
            startLoading(ivLoading, switchCompat);
        } else {
            stopLoading(ivLoading, switchCompat);
        }

    }

    private String formatTimerText(int promptStr, int week, int time, Integer sunOffset) {
        return ScheduleUtils.getScheduleTimeText(promptStr, week, time, sunOffset, DeviceTimeFormat.is24Hour(context), formatter);
    }

    private String getString(int id) {
        return context.getString(id);
    }


    @NonNull
    private SpannableString buildTitle(String name, String deviceName) {
        String content = String.format("%s (%s)", name, deviceName);
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tv_gray)), name.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void startLoading(ImageView view, SwitchCompat sw) {
        if (view != null) {
            view.setRotation(0f);
            // Resets the rotation first so that each start spins from zero. It then turns 10 times
            // (3600 degrees) over 20 s at constant speed, which is 180 degrees per second.
            view.animate().rotation(10 * 360).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
            view.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the switch's space, so the row layout does not
            // shift while loading.
            if (sw != null) sw.setVisibility(View.INVISIBLE);
        }
    }

    private void stopLoading(ImageView view, SwitchCompat sw) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
            if (sw != null) sw.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called only for user taps on a row's switch, with a position adjusted for the header.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(int position);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }
}
