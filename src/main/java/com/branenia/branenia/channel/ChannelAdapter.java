/*
 * Binds a device's plug and USB channels as list rows and shows, beside each channel, the next
 * event that will flip its state. bindChannel styles the switch by on/off state, records the row's
 * time and icon views in parallel lists, tags the time view with its channel, then calls
 * updateStatus. updateStatus compares the earliest of today's timers, an auto-off trigger
 * countdown and a pending scene schedule, then writes the matching text and icon. startTicking
 * reruns updateStatus every second for every recorded view until release unsubscribes.
 */
package com.branenia.branenia.channel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.branenia.branenia.R;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChannelAdapter extends BaseQuickAdapter<Channel, BaseViewHolder> {

    private Context context;
    private OriginDevice device;
    private SceneRepository sceneRepository;
    /**
     * Handle of the one-second ticker; startTicking replaces it and release cancels it.
     */
    private Subscription subscription;
    /**
     * Time and icon views are appended on bind and read back by the same index in the ticker, so
     * entry i of each list is meant to belong to one row; a view already present is not added
     * again.
     */
    private List<TextView> timeViews;
    private List<ImageView> iconViews;
    /**
     * Top margins indexed by adapter position; a row whose position is past the end of this list
     * keeps the margin its container already has.
     */
    private List<Integer> topMargins;

    /**
     * Called by the base adapter for each visible item; all binding happens in bindChannel.
     */
    @Override
    protected void convert(BaseViewHolder helper, Channel item) {
        bindChannel(helper,item);
    }

    public ChannelAdapter(Context context, OriginDevice device, SceneRepository sceneRepository, List<Integer> topMargins){
        // No items are passed here; the list is filled through the base adapter later.
        super(null);
        this.sceneRepository = sceneRepository;
        this.context = context;
        this.device = device;
        this.topMargins = topMargins;
        this.timeViews = new ArrayList<>();
        this.iconViews = new ArrayList<>();
        // The row's view type is the channel's type value, so the two values registered below
        // select the plug and USB layouts.
        setMultiTypeDelegate(new MultiTypeDelegate<Channel>() {
            @Override
            protected int getItemType(Channel channel) {
                return typeOf(channel);
            }

            protected int typeOf(Channel channel) {
                return channel.getTypeValue();
            }
        });
        getMultiTypeDelegate().registerItemType(Channel.CHANNEL_VALUE_PLUG, R.layout.item_channel_plug_new);
        getMultiTypeDelegate().registerItemType(Channel.CHANNEL_VALUE_USB, R.layout.item_channel_usb_new);
    }

    protected void bindChannel(final BaseViewHolder helper,final Channel item){
        // mutate gives this row its own drawable state, so the color filter applied below does not
        // tint the switch drawable shown in other rows.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_prot_switch).mutate();
        final TextView name = helper.getView(R.id.tv_name);
        final ImageView iconView = helper.getView(R.id.iv_rule_tag);
        View itemView = helper.getView(R.id.container);
        helper.addOnClickListener(R.id.iv_switch);
        TextView timeView = helper.getView(R.id.tv_time);
        // The ticker reads the channel back from this tag, so a recycled view refreshes against
        // the channel it was bound to last.
        timeView.setTag(item);
        name.setText(item.getDevName());
        if(!timeViews.contains(timeView)){
            timeViews.add(timeView);
        }
        if(!iconViews.contains(iconView)){
            iconViews.add(iconView);
        }

        ImageView icon = helper.getView(R.id.iv_switch);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        int adapterPosition = helper.getAdapterPosition();
        if(topMargins != null && topMargins.size() > adapterPosition){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.topMargin = topMargins.get(adapterPosition);
            itemView.setLayoutParams(layoutParams);
        }

        // Plug on: 42dp circle, 10dp padding, 9dp left and 3dp right margins, accent background
        // and open tint. Plug off: 48dp shadowed circle, 13dp padding, and setMargins sets every
        // margin to zero except the 6dp left one.
        switch (helper.getItemViewType()){
            case Channel.CHANNEL_VALUE_PLUG:
                if (item.getToggle().onoff==Toggle.OPEN){
                    int size = context.getResources().getDimensionPixelSize(R.dimen.dp_42);
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
                    int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_9);
                    int rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_3);
                    params.width = size;
                    params.height = size;
                    params.leftMargin = leftMargin;
                    params.rightMargin = rightMargin;
                    icon.setLayoutParams(params);
                    icon.setPadding(padding,padding,padding,padding);
                    name.setTextColor(context.getResources().getColor(R.color.tv_title));
                    icon.setBackgroundResource(R.drawable.bg_accent_circle);
                    drawable.setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.head_color_open), PorterDuff.Mode.SRC_IN);
                }else {
                    int size = context.getResources().getDimensionPixelSize(R.dimen.dp_48);
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_13);
                    int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
                    params.width = size;
                    params.height = size;
                    params.setMargins(leftMargin,0,0,0);
                    icon.setLayoutParams(params);
                    icon.setPadding(padding,padding,padding,padding);
                    name.setTextColor(context.getResources().getColor(R.color.prot_setting_desc_color));
                    icon.setBackgroundResource(R.drawable.bg_switch_shadow);
                    drawable.setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.prot_setting_switch_off_color), PorterDuff.Mode.SRC_IN);
                }
                break;
            // USB on: 54x30dp rounded rectangle, 4dp padding, 3dp left and right margins. USB off:
            // 60x36dp shadow, 7dp padding, zero left margin; the name color and tint follow the
            // same rule as the plug.
            case Channel.CHANNEL_VALUE_USB:
                if (item.getToggle().onoff==Toggle.OPEN){
                    int width = context.getResources().getDimensionPixelSize(R.dimen.dp_54);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.dp_30);
                    int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_3);
                    int rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_3);
                    params.leftMargin = leftMargin;
                    params.width = width;
                    params.height = height;
                    params.rightMargin = rightMargin;
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
                    icon.setPadding(padding,padding,padding,padding);
                    icon.setLayoutParams(params);
                    name.setTextColor(context.getResources().getColor(R.color.tv_title));
                    icon.setBackgroundResource(R.drawable.bg_radius_rectangle);
                    drawable.setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.head_color_open), PorterDuff.Mode.SRC_IN);
                }else {
                    int width = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.dp_36);
                    int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_0);
                    params.width = width;
                    params.height = height;
                    params.leftMargin = leftMargin;
                    icon.setLayoutParams(params);
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_7);
                    icon.setPadding(padding,padding,padding,padding);
                    name.setTextColor(context.getResources().getColor(R.color.prot_setting_desc_color));
                    icon.setBackgroundResource(R.drawable.ic_usb_shadow);
                    drawable.setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.prot_setting_switch_off_color), PorterDuff.Mode.SRC_IN);
                }
                break;

        }

        ImageView circle = helper.getView(R.id.iv_circle);

        // While loading, the switch image is cleared and the ring turns linearly from 0 to 3600
        // degrees over 20 seconds, ten turns at 180 degrees per second; resetting the rotation
        // first restarts the spin on every rebind.
        if(item.loading){
            icon.setImageDrawable(null);
            circle.setRotation(0);
            circle.animate().rotation(3600).setDuration(20*1000).setInterpolator(new LinearInterpolator()).start();
            circle.setVisibility(View.VISIBLE);
        }else{
            circle.clearAnimation();
            circle.setVisibility(View.GONE);
            icon.setImageDrawable(drawable);
        }

        updateStatus(item,timeView, iconView);
    }

    /**
     * The ticker only walks the registered views, so it is started only once at least one row has
     * been bound.
     */
    public void refreshStatus(){
        if(timeViews.size() > 0){
            startTicking();
        }
    }

    public void release(){
        // Flushes the app logger, then stops the ticker; startTicking can start it again later.
        AppLogger.flush();
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
    public void startTicking(){
        // Cancelling first keeps at most one interval running when this is called repeatedly.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        // Emits once per second and drops ticks that arrive before the previous one is handled;
        // results are delivered on the main thread because the handler changes views.
        subscription = Observable.interval(1000, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .compose(RxSchedulers.<Long>executorToMain())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {

                    for(int index = 0; index < timeViews.size(); index++){
                        TextView timeView = timeViews.get(index);
                        // When the icon list is shorter, null is passed, and every show method
                        // checks for it.
                        ImageView iconView = index < iconViews.size() ? iconViews.get(index) : null;
                        timeView.setTextColor(ContextCompat.getColor(context,R.color.tv_gray));
                        updateStatus((Channel) timeView.getTag(),timeView,iconView);
                    }
                });

    }

    /**
     * Works in epoch seconds. A candidate that is absent is stored as Long.MAX_VALUE, so the final
     * comparison handles missing timers, triggers and scenes the same way.
     */
    private void updateStatus(Channel channel, TextView timeView, ImageView iconView) {
        List<Timer> timers = DeviceManager.getInstance().getTimersByChannel(device.uuid, channel.id);
        List<Trigger> triggers = DeviceManager.getInstance().getTriggersByChannel(device.uuid, channel.id);
        Timer shortestTimer = null;
        Trigger shortestTrigger = null;
        // 当前时间
        TimeZone tz = TimeZone.getTimeZone(device.system.time.getTimezone());
        //Device time
        Calendar rightNow = tz==null?Calendar.getInstance():Calendar.getInstance(tz);
        //当前星期
        int currentDayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2; this maps to Monday 1 through Sunday 7,
        // e.g. Sunday 1 becomes 7 and Wednesday 4 becomes 3, the numbering passed to isWeekBitSet.
        currentDayOfWeek = currentDayOfWeek == 1 ? 7 : currentDayOfWeek - 1;
        //App time
        int appWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Same mapping on the phone's default zone; only weekly scene schedules use this value.
        appWeekDay = appWeekDay == 1 ? 7 : appWeekDay - 1;
        // 当前时间秒
        long now = rightNow.getTimeInMillis() / 1000;
        // 当天零点的秒数
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        long startOfDayS = rightNow.getTimeInMillis() / 1000;
        // Timer times are minutes after midnight, with -100 and -200 replaced by the sunrise and
        // sunset minutes. A timer counts only if it is enabled, its target state differs from the
        // channel's current state, and it falls at or after now today; e.g. time 450 gives
        // startOfDayS + 27000, which is 07:30.
        for (Timer t : timers) {
            if (t.type == TimerType.SINGLE_SINGLE.value) {
                if (t.able() && t.toggleExtend().onoff != channel.getToggle().onoff) {
                    int time = t.getTime();
                    if (time == -100) {
                        time = t.sunriseTime;
                    }
                    if (time == -200) {
                        time = t.sunsetTime;
                    }
                    if (startOfDayS + time * 60 >= now) {
                        // The earlier resolved time is kept. On a tie, the later timer in the list
                        // replaces the earlier one.
                        shortestTimer = shortestTimer == null ? t : resolvedTime(shortestTimer) < time ? shortestTimer : t;
                    }
                }
            }else{
                // Repeating timers must also have today's device weekday bit set in their week
                // mask.
                if (t.able() && ScheduleUtils.isWeekBitSet(t.week, currentDayOfWeek) && t.toggleExtend().onoff != channel.getToggle().onoff) {

                    int time = t.getTime();
                    if (time == -100) {
                        time = t.sunriseTime;
                    }
                    if (time == -200) {
                        time = t.sunsetTime;
                    }
                    if (startOfDayS + time * 60 >= now) {
                        shortestTimer = shortestTimer == null ? t : resolvedTime(shortestTimer) < time ? shortestTimer : t;
                    }
                }
            }
        }




        boolean channelOn = channel.getToggle().onoff == Toggle.OPEN;
        // Triggers count only while the channel is on. One qualifies when today's bit is set in
        // its then-week mask and its deadline (lmTime plus duration, in seconds) has not passed;
        // among those, the shortest duration wins.
        for (Trigger trigger : triggers) {
            if (channelOn && trigger.able()) {
                if (ScheduleUtils.isWeekBitSet(trigger.thenWeek(), currentDayOfWeek) && (channel.getToggle().lmTime + trigger.duration() >= now)) {
                    shortestTrigger = shortestTrigger == null ? trigger : shortestTrigger.duration() < trigger.duration() ? shortestTrigger : trigger;
                }
            }
        }

        // Both deadlines become absolute epoch seconds, e.g. lmTime 1000 plus duration 3600 gives
        // triggerAt 4600.
        long timerAt = shortestTimer != null ? startOfDayS + resolvedTime(shortestTimer) * 60 : Long.MAX_VALUE;
        long triggerAt = shortestTrigger != null ? channel.getToggle().lmTime + shortestTrigger.duration() : Long.MAX_VALUE;

        List<Scene> scenes = sceneRepository.getScenes();

        SceneAction pendingSceneAction = null;
        SceneSchedule pendingSchedule = null;

        // Each scene uses only its first action entry for this device's uuid, and that entry's
        // channel list is indexed by channel id.
        for(Scene scene : scenes){
            DeviceSceneAction deviceSceneAction = null;
            for(DeviceSceneAction dsa: scene.getActions()){
                if(dsa.getUuid().equals(this.device.uuid)){
                    deviceSceneAction = dsa;
                    break;
                }
            }
            if(deviceSceneAction == null){
                continue;
            }


            for(SceneSchedule schedule : scene.getSchedules()){
                if(!schedule.able()){
                    continue;
                }
                if(deviceSceneAction.getChannels() == null || deviceSceneAction.getChannels().size() <= channel.getId()){
                    continue;
                }
                // skip actions that would not change the current state
                if((channelOn && deviceSceneAction.getChannels().get(channel.getId()).getAction() == SceneAction.ACTION_ON) || (!channelOn && deviceSceneAction.getChannels().get(channel.getId()).getAction() == SceneAction.ACTION_OFF)){
                    continue;
                }
                if(deviceSceneAction.getChannels().get(channel.getId()).getAction()==SceneAction.ACTION_NO_ACTION){
                    continue;
                }

                // Each schedule is judged in its own zone: its minute of the day must be strictly
                // greater than the minutes elapsed there, so a schedule due in the current minute
                // is skipped.
                TimeZone tmz = TimeZone.getTimeZone(schedule.getTz());
                Calendar scheduleCalendar = tmz == null ? Calendar.getInstance() : Calendar.getInstance(tmz);
                long currentMillis = scheduleCalendar.getTimeInMillis();
                scheduleCalendar.set(Calendar.HOUR_OF_DAY, 0);
                scheduleCalendar.set(Calendar.MINUTE, 0);
                scheduleCalendar.set(Calendar.SECOND, 0);
                long startOfDay2 = scheduleCalendar.getTimeInMillis();

                if(schedule.getTime() > (currentMillis - startOfDay2) / 60000){
                    // A single-run schedule always replaces the pending one; a weekly one needs
                    // the phone's weekday bit and an earlier time than the pending schedule.
                    if (schedule.getType()==TimerType.SINGLE_SINGLE.value){
                        pendingSchedule = schedule;
                    }else if (ScheduleUtils.isWeekBitSet(schedule.getWeek(), appWeekDay) && (pendingSchedule == null ||  pendingSchedule.getTime() > schedule.getTime())) {
                        pendingSchedule = schedule;
                    }

                    if(pendingSchedule != null){
                        // The action shown is this channel's entry whose action would flip the
                        // current state; when several match, the last one wins.
                        for (SceneAction sceneAction : deviceSceneAction.getChannels()) {
                            if (sceneAction.getChannel() == channel.getId()){
                                if(channelOn && sceneAction.getAction()==SceneAction.ACTION_OFF){
                                    pendingSceneAction=sceneAction;
                                }
                                if (!channelOn && sceneAction.getAction() == SceneAction.ACTION_ON){
                                    pendingSceneAction=sceneAction;
                                }
                            }
                        }
                    }
                }
            }
        }

        long sceneAt = Long.MAX_VALUE;

        // Recomputes the pending schedule's moment in epoch seconds so it can be compared with
        // timerAt and triggerAt; a moment already passed leaves no scene candidate.
        if(pendingSchedule != null && pendingSceneAction != null){
            TimeZone tmz = TimeZone.getTimeZone(pendingSchedule.getTz());
            Calendar scheduleCalendar = tmz == null ? Calendar.getInstance() : Calendar.getInstance(tmz);
            long currentMillis = scheduleCalendar.getTimeInMillis();
            scheduleCalendar.set(Calendar.HOUR_OF_DAY, 0);
            scheduleCalendar.set(Calendar.MINUTE, 0);
            scheduleCalendar.set(Calendar.SECOND, 0);
            long nowSeconds = currentMillis / 1000;
            long startOfDay2 = scheduleCalendar.getTimeInMillis() / 1000;

            sceneAt = startOfDay2 + pendingSchedule.getTime() * 60;
            if(nowSeconds >= sceneAt){
                sceneAt = Long.MAX_VALUE;
            }
        }

        if(timerAt == Long.MAX_VALUE && triggerAt == Long.MAX_VALUE && sceneAt == Long.MAX_VALUE){
            showIdle(timeView, iconView);
        }else{
            // When times are equal, the if-order prefers the timer, then the trigger, then the
            // scene.
            long min = Math.min(Math.min(timerAt, triggerAt),sceneAt);
            if(min == timerAt){
                showTimer(shortestTimer, timeView, iconView);
            }else if(min == triggerAt){
                // Counts down from now; e.g. triggerAt 4600 and now 2000 leave 2600 seconds, shown
                // as " Off in 00:43:20".
                long diff = triggerAt - now;
                showCountdown(diff, timeView, iconView);
            }else if(min == sceneAt){
                showSceneSchedule(pendingSceneAction, pendingSchedule, timeView, iconView);
            }
        }

    }

    /**
     * Uses the same sunrise and sunset substitution as the timer loop, so comparisons and timerAt
     * work with real minutes.
     */
    private int resolvedTime(Timer t) {
        int time = t.getTime();
        if (time == -100) {
            return t.sunriseTime;
        }
        if (time == -200) {
            return t.sunsetTime;
        }
        return time;
    }

    /**
     * The text uses timer.time, and picks onAt or offAt depending on whether the timer's toggle
     * opens the channel.
     */
    private String formatTimerText(Timer timer) {
        boolean openAt = timer.toggleExtend().open();
        return formatText(openAt ? R.string.onAt : R.string.offAt, timer.time);
    }

    private String formatSceneText(SceneAction sceneAction, SceneSchedule schedule) {
        boolean openAt = sceneAction.on();
        return formatText(openAt ? R.string.onAt : R.string.offAt, schedule.getTime());
    }

    /**
     * ScheduleUtils turns the minute count into clock text in 12- or 24-hour form, following the
     * device setting; the result fills the placeholder in the string resource.
     */
    private String formatText(int stringId, int time) {
        String string = resString(stringId);
        return String.format(string, ScheduleUtils.getTimeText(time, DeviceTimeFormat.is24Hour(context), ResourceStrings.create(context)));
    }

    private String resString(int stringResId) {
        return context.getString(stringResId);
    }

    /**
     * Clears the tag icon and writes the space string, so no text from an earlier event stays on
     * the row.
     */
    private void showIdle(TextView timeView, ImageView iconView) {
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }
        timeView.setText(R.string.space);

    }

    private void showSceneSchedule(SceneAction sceneAction, SceneSchedule schedule, TextView timeView, ImageView iconView) {
        timeView.setText(formatSceneText(sceneAction, schedule));
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_schedule);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private void showTimer(Timer timer, TextView timeView, ImageView iconView) {
        timeView.setText(formatTimerText(timer));
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_schedule);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private void showCountdown(long diff, TextView timeView, ImageView iconView) {
        // Hours are not capped at 24, e.g. 90000 seconds becomes 1500 minutes, shown as 25:00:00.
        int minute = (int) (diff / 60);
        int hour = minute / 60;
        int seconds = (int) (diff % 60);
        timeView.setText(String.format(" Off in %02d:%02d:%02d", hour, minute - hour*60, seconds));
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_auto_off_mini);
            iconView.setVisibility(View.VISIBLE);
        }
    }
}
