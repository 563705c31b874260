/*
 * Shows a draggable list of devices in two row layouts, picked by device type: bulb rows and
 * single plug-style rows. Each bind sets the row's name, icon, power dot and loading spinner. For
 * online devices it also fills a status line, which updateStatus works out from the first
 * channel's toggle, its auto-off triggers, its timers and the scenes in the SceneRepository.
 * Online rows' info text views and tag icons are kept in two parallel lists. startCountdown runs a
 * one-second RxJava ticker on the main thread that recomputes every tracked row, while
 * stopCountdown and clearAll unsubscribe it, and clearAll also empties both lists.
 */
package com.branenia.branenia.adapter;

import com.logging.util.AppLogger;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.branenia.R;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.LightUtils;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.branenia.widget.BulbProgressView;
import com.branenia.enums.TimerType;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.DrawableUtils;
import com.mivira.framework.widget.TextDrawableView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceAdapter extends BaseItemDraggableAdapter {

    /**
     * Source of scenes read by updateStatus on every online bind and every tick, so it must be set
     * before any online row is bound.
     */
    SceneRepository repository = null;
    private Context context;
    /**
     * The one running ticker from startCountdown; each new start unsubscribes the previous one
     * first.
     */
    private Subscription subscription;
    /**
     * Info views of rows currently bound to online devices, each tagged with its device; onTick
     * pairs entry i here with entry i of iconViews by position.
     */
    private List<TextDrawableView> textViews;
    private List<ImageView> iconViews;


    /**
     * Passes null data to the base adapter so the list starts empty; the context is kept for
     * strings, colors and dimensions used during binding.
     */
    public DeviceAdapter(Context context, SceneRepository repository) {
        super(null);

        this.repository = repository;
        textViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        this.context = context;
        // The view type of each row is the device's own getType() value, which must match one of
        // the types registered below.
        setMultiTypeDelegate(new MultiTypeDelegate<OriginDevice>() {
            @Override
            protected int getItemType(OriginDevice o) {
                return resolveType(o);
            }

            protected int resolveType(OriginDevice item) {
                return item.getType();
            }
        });
        // Bulbs get their own layout, while the four plug, protector, outdoor plug and
        // multi-channel wall switch types share item_device_single.
        getMultiTypeDelegate()
                .registerItemType(OriginDevice.TYPE_SMART_BULB, R.layout.item_smart_bulb)
                .registerItemType(OriginDevice.TYPE_SMART_OUTDOOR_PLUG, R.layout.item_device_single)
                .registerItemType(OriginDevice.TYPE_SMART_PLUG_MINI, R.layout.item_device_single)
                .registerItemType(OriginDevice.TYPE_SMART_PROTECTOR, R.layout.item_device_single)
                .registerItemType(OriginDevice.TYPE_SMART_WALL_SWITCH_MULTI_CHANNEL, R.layout.item_device_single);
    }

    /**
     * The adapter is raw-typed, so every item handed to it must be an OriginDevice or this cast
     * throws.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        OriginDevice device = (OriginDevice) item;
        bindDevice(helper, device);
    }

    /**
     * Fills the type-specific parts first, then the parts every row has: click targets,
     * online/offline status and the loading spinner.
     */
    protected void bindDevice(BaseViewHolder helper, OriginDevice device) {
        switch (helper.getItemViewType()) {
            case OriginDevice.TYPE_SMART_PLUG_MINI:
            case OriginDevice.TYPE_SMART_PROTECTOR:
            case OriginDevice.TYPE_SMART_OUTDOOR_PLUG:
            case OriginDevice.TYPE_SMART_WALL_SWITCH_MULTI_CHANNEL:
                bindPlug(helper, device);
                break;
            case OriginDevice.TYPE_SMART_BULB:
                bindBulb(helper, device);
                break;
            default:
                break;
        }
        // Registering the settings icon and head image as child click targets lets the adapter's
        // child click listener tell the two taps apart.
        helper.addOnClickListener(R.id.iv_setting);
        helper.addOnClickListener(R.id.iv_head);
        TextDrawableView tvInfo = helper.getView(R.id.tv_info);
        ImageView ivRuleTag = helper.getView(R.id.iv_rule_tag);
        if (device.isOnline()) {
            //在线才显示升级中或者正常状态
            helper.setVisible(R.id.iv_upgrading, device.getOnlineStatus() == OriginDevice.UPDATE);
            tvInfo.setTextColor(ContextCompat.getColor(context,R.color.tv_gray));
            updateStatus(device, tvInfo, ivRuleTag);
            // The tag holds the device object itself, so each tick recomputes the status from
            // whatever state that object has by then.
            tvInfo.setTag(device);
            // Recycled view holders come back through here, so the contains checks stop one view
            // being added twice and updated twice per tick.
            if (!textViews.contains(tvInfo)) {
                textViews.add(tvInfo);
            }
            if (!iconViews.contains(ivRuleTag)) {
                iconViews.add(ivRuleTag);
            }
        } else {
            //离线不显示升级中
            helper.setVisible(R.id.iv_upgrading, false);
            tvInfo.setText(context.getString(R.string.deviceOffline));
            tvInfo.setTextColor(ContextCompat.getColor(context, R.color.tv_red));
            tvInfo.setDrawableLeft(null);
            // Offline rows drop their tag and leave both lists, so the ticker stops writing into a
            // view that may be recycled for another device.
            tvInfo.setTag(null);
            ivRuleTag.setVisibility(View.GONE);
            if (textViews.contains(tvInfo)) {
                textViews.remove(tvInfo);
            }
            if (iconViews.contains(ivRuleTag)) {
                iconViews.remove(ivRuleTag);
            }
        }
        ImageView ivLight = helper.getView(R.id.iv_circle);
        // The spinner follows the first channel's loading flag, so every device is expected to
        // have at least one channel.
        if (device.getChannels().get(0).loading) {
            startRotate(ivLight);
        } else {
            stopRotate(ivLight);
        }
    }

    /**
     * Chooses the bulb's icon and name, then drives the BulbProgressView ring from light state
     * when powered on or shows the logo when off.
     */
    private void bindBulb(BaseViewHolder holder, OriginDevice device) {
        BulbProgressView ivHead = holder.getView(R.id.iv_head);
        int resId = R.drawable.icon_lb;
        String devName = device.getDevName();
        // Without a custom icon id, "msl320" and "msl420" get fixed images and localized names in
        // place of getDevName; any other type keeps icon_lb and its own name.
        if (StringUtils.isEmpty(device.devIconId)) {
            if (device.getDeviceType().equals("msl320")) {
                resId = R.drawable.device021_un;
                devName = context.getString(R.string.smartLightStrip);
            }
            if (device.getDeviceType().equals("msl420")) {
                resId = R.drawable.device037;
                devName = context.getString(R.string.smartAmbientLight);
            }
        } else {
            resId = DrawableUtils.getDrawableIdOrDefault(context, device.getDevIconId(), R.drawable.branenia_logo_square);
            devName = device.getDevName();
        }
        holder.setText(R.id.tv_name, devName);
        holder.setGone(R.id.iv_dot, device.isOpen());
        // In RGB mode the ring uses the brightened RGB color; otherwise the color temperature is
        // mapped between the two temperature colors. If the channel has no light data, the ring is
        // left as it was.
        if (DeviceUtils.isPoweredOn(device)) {
            Light light = device.getChannels().get(0).light;
            if (light != null) {
                Integer lum = light.getLuminance();
                int rgb = getDisplayColor(light);
                Integer temperature = light.getTemperature();
                if (light.rgbMode()) {
                    ivHead.showProgress(lum, rgb);
                } else {
                    int temperatureColor = LightUtils.INSTANCE.getTemperatureColor(
                        temperature,
                        context.getResources().getColor(R.color.temperature_min_color),
                        context.getResources().getColor(R.color.temperature_max_color)
                    );
                    ivHead.showProgress(lum, temperatureColor);
                }
            }
        } else {
            ivHead.showLogo(device.getDevIconId());
        }
        // A user-chosen icon replaces the state icon; otherwise the icon is shown as lit only when
        // the device is both online and open.
        if (device.usesUserIcon()) {
            ivHead.setImage(device.userDevIcon);
        } else {
            ivHead.setIconState(resId, device.isOnline() && device.isOpen());
        }

    }

    /**
     * Keeps colors whose HSV value is above 0.5 and lifts darker ones by 0.2, so they stay visible
     * on the ring. For example, 0x202020 has value 32/255 ≈ 0.125 and is raised to 0.325. The
     * result never exceeds 0.7.
     */
    private int getDisplayColor(Light light) {
        float[] hsv = new float[3];
        Color.colorToHSV(light.getRgb(), hsv);
        float v = hsv[2];
        if (v > 0.5) {
            return light.getRgb();
        }
        v = v + 0.2f;
        hsv[2] = v;
        return Color.HSVToColor(hsv);
    }


    /**
     * Starts from the device001 image and the generic plug name, then refines both by device type
     * and sub-type unless the device has a custom icon id.
     */
    private void bindPlug(BaseViewHolder holder, OriginDevice device) {
        int resId = R.drawable.device001;
        ImageView ivHead = holder.getView(R.id.iv_head);
        String devName = context.getString(R.string.smartPlugMini);
        if (StringUtils.isEmpty(device.devIconId)) {
            switch (device.getDeviceType()) {
                case "mss110":
                    resId = R.drawable.device001;
                    // This branch lower-cases getSubType(), so "mss110" devices need a non-null
                    // sub-type; the eu/uk checks below call equalsIgnoreCase on the literal and
                    // also accept null.
                    if (device.getSubType().toLowerCase().equals("jp")) {
                        resId = R.drawable.device001_jp;
                    }
                    break;
                case "mss210":
                case "mss310":
                    resId = R.drawable.device023;
                    devName = context.getString(R.string.livingRoomLight);
                    if ("eu".equalsIgnoreCase(device.getSubType())) resId = R.drawable.device024;
                    if ("uk".equalsIgnoreCase(device.getSubType())) resId = R.drawable.device025;
                    break;
                case "mss510":
                    resId = R.drawable.device022;
                    devName = context.getString(R.string.livingRoomLight);
                    break;
                case "mss620":
                    resId = R.drawable.device026;
                    devName = context.getString(R.string.smartOutdoorPlug);
                    break;
                case "mss425":
                    resId = R.drawable.device020;
                    devName = context.getString(R.string.officeSurgeProtector);
                    if ("eu".equalsIgnoreCase(device.getSubType())) { resId = R.drawable.device020_eu;}
                    if ("uk".equalsIgnoreCase(device.getSubType())) { resId = R.drawable.device020_uk;}
                    break;
                // Any other type keeps device001 and the generic plug name rather than getDevName.
                default:
                    break;
            }
        } else {
            resId = DrawableUtils.getDrawableIdOrDefault(context, device.getDevIconId(), R.drawable.branenia_logo_square);
            devName = device.getDevName();
        }
        holder.setText(R.id.tv_name, devName);
        if (device.usesUserIcon()) {
            // User icons are loaded through ImageLoader with zero padding, and the tinting below
            // is skipped for them.
            ivHead.setPadding(0, 0, 0, 0);
            ImageLoader.load(context, ivHead, device.userDevIcon, true);
        } else {
            holder.setImageResource(R.id.iv_head, resId);
        }

        // Powered-on rows get a blue dot, an icon tinted with the open color and a selected row
        // state; powered-off rows get the same steps with the white dot and close color.
        if (DeviceUtils.isPoweredOn(device)) {
            holder.setImageResource(R.id.iv_dot, R.drawable.shape_oval_blue);
            if (!device.usesUserIcon()) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
                ivHead.setPadding(padding, padding, padding, padding);
                // mutate() gives this view its own drawable state, so the SRC_IN tint, which
                // colors only the icon's shape, does not spread to other views using the same
                // resource. getDrawable() relies on the setImageResource call above.
                Drawable drawable = ivHead.getDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(holder.getConvertView().getContext(), R.color.head_color_open), PorterDuff.Mode.SRC_IN);
                setHeadDrawable(ivHead, drawable);
                ivHead.setBackgroundResource(R.drawable.selector_head_shadow);
                holder.getConvertView().setSelected(true);
            }
        } else {
            holder.setImageResource(R.id.iv_dot, R.drawable.shape_oval_white);
            if (!device.usesUserIcon()) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
                ivHead.setPadding(padding, padding, padding, padding);
                Drawable drawable = ivHead.getDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(holder.getConvertView().getContext(), R.color.head_color_close), PorterDuff.Mode.SRC_IN);
                setHeadDrawable(ivHead, drawable);
                ivHead.setBackgroundResource(R.drawable.selector_head_shadow);
                holder.getConvertView().setSelected(false);
            }
        }
    }

    /**
     * Any exception from setting the image is logged at debug level instead of breaking the bind.
     */
    private void setHeadDrawable(ImageView ivHead, Drawable drawable) {
        try {
            ivHead.setImageDrawable(drawable);
        } catch (Exception e) {
            AppLogger.debug("设备头像不存在");
        }
    }

    /**
     * Resets the rotation to 0 so every bind starts from the same angle. It then turns 3600
     * degrees over 20 seconds at a steady rate, which is ten turns at two seconds each.
     */
    private void startRotate(ImageView ivLight) {
        if (ivLight == null) return;
        ivLight.setRotation(0);
        ivLight.animate().rotation(3600).setDuration(20000).setInterpolator(new LinearInterpolator()).start();
        ivLight.setVisibility(View.VISIBLE);
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the row layout does not shift when loading ends.
     */
    private void stopRotate(ImageView ivLight) {
        if (ivLight == null) return;
        ivLight.clearAnimation();
        ivLight.setVisibility(View.INVISIBLE);
    }

    /**
     * Forgets all tracked rows and stops the ticker; until rows bind again, a restarted ticker has
     * nothing to update.
     */
    public void clearAll() {
        textViews.clear();
        iconViews.clear();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Starts the ticker only when at least one online row is tracked; startCountdown itself
     * replaces any ticker already running.
     */
    public void refreshCountdown() {
        if (textViews.size() > 0) {
            startCountdown();
        }
    }

    /**
     * Unlike clearAll, this keeps the tracked views, so a later startCountdown resumes updating
     * the same rows.
     */
    public void stopCountdown() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Unsubscribes first so that only one ticker runs. The interval's first emission comes after
     * one second, ticks are dropped if the main thread falls behind, and observeOn puts the view
     * updates on the main thread.
     */
    public void startCountdown() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // refresh the status text of all online devices every second
        subscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onTick((Long) o);
                }

                // The tick value is ignored. Each tracked view is refreshed from its tagged
                // device, and its tag icon is taken by matching index, or null when iconViews is
                // shorter.
                public void onTick(Long duration) {
                    for (int i = 0; i < textViews.size(); i++) {
                        TextDrawableView tvInfo = textViews.get(i);
                        ImageView ivStatus = null;
                        if (i < iconViews.size()) {
                            ivStatus = iconViews.get(i);
                        }
                        OriginDevice device = (OriginDevice) tvInfo.getTag();
                        // A device that went offline after binding gets the offline text here but
                        // stays tracked until its row is bound again.
                        if (!device.isOnline()) {
                            tvInfo.setText(context.getString(R.string.deviceOffline));
                            tvInfo.setTextColor(ContextCompat.getColor(context, R.color.tv_red));
                            tvInfo.setDrawableLeft(null);
                            if (ivStatus != null) {
                                ivStatus.setVisibility(View.GONE);
                            }
                        } else {
                            tvInfo.setTextColor(ContextCompat.getColor(context, R.color.tv_gray));
                            updateStatus(device, tvInfo, ivStatus);
                        }
                    }
                }
            });

    }

    /**
     * Works out up to three countdowns in seconds: auto-off trigger, timer and scene.
     * Long.MAX_VALUE means none was found. The smallest countdown decides which status text and
     * icon are shown, and clearStatus runs when none exists.
     */
    private void updateStatus(OriginDevice device, TextDrawableView tvInfo, ImageView ivStatus) {
        Toggle toggle = device.getChannels().get(0).toggle;
        // A missing toggle counts as off, so no auto-off trigger is checked and only timers or
        // scenes that would switch the device on can apply.
        if (toggle == null) {
            toggle = Toggle.getOffToggle();
        }
        boolean isOpen = toggle.onoff == Toggle.OPEN;
        // lmTime is combined directly with currentTime, which is in seconds, so both are treated
        // as epoch seconds.
        long lastTime = toggle.lmTime;
        long timerCountdown = Long.MAX_VALUE;
        long triggerCountdown = Long.MAX_VALUE;
        long sceneCountdown = Long.MAX_VALUE;
        Trigger nextTrigger = null;
        Timer nextTimer = null;
        SceneSchedule sceneSchedule = null;
        SceneAction sceneAction = null;
        // Today's weekday is taken in the device's own time zone and mapped from DAY_OF_WEEK
        // (Sunday=1 … Saturday=7) to 1=Monday … 7=Sunday; for example, Tuesday's 3 becomes 2 and
        // Sunday's 1 becomes 7.
        TimeZone timeZone = TimeZone.getTimeZone(device.system.time.getTimezone());
        Calendar calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        int weekBit = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekBit == 1) {
            //周天
            weekBit = 7;
        } else {
            weekBit = weekBit - 1;
        }
        calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        long currentTime = calendar.getTimeInMillis() / 1000;
        // For each enabled trigger set for today, leftTime = lastTime + duration − now. For
        // example, on at 1000, duration 600 and now 1300 leave 300 seconds. Expired triggers are
        // skipped, and on a tie the earlier trigger is kept.
        if (isOpen) {
            //获取自动关闭信息
            for (Trigger trigger : device.triggers(0)) {
                if (trigger.able() && ScheduleUtils.isWeekBitSet(trigger.thenWeek(), weekBit)) {
                    long duration = trigger.duration();
                    long leftTime = lastTime + duration - currentTime;
                    if (leftTime > 0) {
                        if (nextTrigger != null && triggerCountdown <= leftTime) {
                            continue;
                        }
                        triggerCountdown = leftTime;
                        nextTrigger = trigger;
                    }
                }
            }
        }
        //获取定时信息
        Collection<Timer> channelTimers = device.timers(0);
        try {
            for (Timer timer : channelTimers) {
                boolean activeToday;
                // One-shot timers count whenever they are enabled; repeating ones also need
                // today's bit set in their week mask.
                if (timer.type == TimerType.SINGLE_SINGLE.value) {
                    activeToday = timer.able();
                } else {
                    activeToday = timer.able() && ScheduleUtils.isWeekBitSet(timer.week, weekBit);
                }
                if (activeToday) {
                    // Only timers that would change the current on/off state can produce a
                    // countdown.
                    boolean changesState = timer.toggleExtend().onoff != device.getChannels().get(0).getToggle().onoff;
                    if (changesState) {
                        //将时间定位到其实时间
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        int planTime = timer.getTime();
                        int offset = timer.getSunOffset();
                        if (planTime == -100) {
                            planTime = timer.sunriseTime;
                        }
                        if (planTime == -200) {
                            planTime = timer.sunsetTime;
                        }
                        long at = calendar.getTimeInMillis() / 1000 + planTime * 60 + offset * 60;
                        long countdown = at - currentTime;
                        if (countdown > 0) {
                            if (nextTimer == null) {
                                nextTimer = timer;
                                timerCountdown = countdown;
                            } else {
                                if (timerCountdown > countdown) {
                                    nextTimer = timer;
                                    timerCountdown = countdown;
                                }
                            }
                        }
                    }// end timer on
                }
            }//end for
        } catch (Exception e) {

        }


        //处理场景信息
        for (Scene scene : repository.getScenes()) {
            DeviceSceneAction mAction = null;
            for (DeviceSceneAction action : scene.getActions()) {
                if (action.getUuid().equals(device.uuid)) {
                    mAction = action;
                    break;
                }
            }
            if (mAction != null) {
                for (SceneSchedule schedule : scene.getSchedules()) {
                    // Schedules are skipped when the action's first channel is no-action or
                    // already matches the current state, since they would change nothing.
                    if (schedule.able() && mAction.getChannels() != null && mAction.getChannels().size() != 0) {
                        if (isOpen && mAction.getChannels().get(0).getAction() == SceneAction.ACTION_ON) {
                            continue;
                        }
                        if (!isOpen && mAction.getChannels().get(0).getAction() == SceneAction.ACTION_OFF) {
                            continue;
                        }
                        if (mAction.getChannels().get(0).getAction() == SceneAction.ACTION_NO_ACTION) {
                            continue;
                        }
                        // Works out the current minute of day in the schedule's own zone, so only
                        // schedules later today qualify. For example, at 14:30 the value is 870,
                        // and a schedule at 900 passes.
                        timeZone = TimeZone.getTimeZone(schedule.getTz());
                        calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
                        long curTime = calendar.getTimeInMillis();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        long zeroTime = calendar.getTimeInMillis();
                        int actionTime = (int) ((curTime - zeroTime) / (1000 * 60));
                        if (schedule.getTime() > actionTime) {
                            int week = calendar.get(Calendar.DAY_OF_WEEK);
                            if (week == 1) {
                                week = 7;
                            } else {
                                week = week - 1;
                            }
                            // Across all scenes the earliest qualifying schedule is kept; one-shot
                            // schedules qualify on any day, repeating ones only when today's week
                            // bit is set.
                            if (schedule.getType() == TimerType.SINGLE_SINGLE.value) {
                                if (sceneSchedule == null) {
                                    sceneSchedule = schedule;
                                } else {
                                    if (sceneSchedule.getTime() > schedule.getTime()) {
                                        sceneSchedule = schedule;
                                    }
                                }
                            } else {
                                int scheduleWeek = schedule.getWeek();
                                if (ScheduleUtils.isWeekBitSet(scheduleWeek, week)) {
                                    if (sceneSchedule == null) {
                                        sceneSchedule = schedule;
                                    } else {
                                        if (sceneSchedule.getTime() > schedule.getTime()) {
                                            sceneSchedule = schedule;
                                        }
                                    }
                                }
                            }

                            // The main-channel action that flips the current state becomes the
                            // action shown with the chosen schedule.
                            if (sceneSchedule != null) {
                                List<SceneAction> actions = mAction.getChannels();
                                for (SceneAction mSceneAction : actions) {
                                    if (mSceneAction.getChannel() == Channel.CHANNEL_MAIN) {
                                        if (isOpen && mSceneAction.getAction() == SceneAction.ACTION_OFF) {
                                            sceneAction = mSceneAction;
                                        }
                                        if (!isOpen && mSceneAction.getAction() == SceneAction.ACTION_ON) {
                                            sceneAction = mSceneAction;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        // The scene countdown is measured in the chosen schedule's zone as midnight + time×60
        // seconds minus now, and only when that moment is still ahead.
        if (sceneSchedule != null && sceneAction != null) {
            timeZone = TimeZone.getTimeZone(sceneSchedule.getTz());
            calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
            long curTime = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long nowSeconds = curTime / 1000;
            long scheduleTime = calendar.getTimeInMillis() / 1000 + sceneSchedule.getTime() * 60;
            if (nowSeconds < scheduleTime) {
                sceneCountdown = scheduleTime - nowSeconds;
            }
        }
        if (timerCountdown == Long.MAX_VALUE && triggerCountdown == Long.MAX_VALUE && sceneCountdown == Long.MAX_VALUE) {
            clearStatus(tvInfo, ivStatus);
        } else {
            // The checks run in the order timer, trigger, scene, so ties go in that order; equal
            // timer and trigger countdowns of 300 seconds show the timer.
            long curCountdown = Math.min(Math.min(timerCountdown,triggerCountdown),sceneCountdown);
            if (curCountdown == timerCountdown) {
                showTimer(nextTimer, tvInfo, ivStatus);
            } else if (curCountdown == triggerCountdown) {
                showAutoOff(triggerCountdown, tvInfo, ivStatus);
            } else if(curCountdown == sceneCountdown){
                showScene(sceneAction,sceneSchedule, tvInfo, ivStatus);
            }
        }
    }

    /**
     * Empties the text and icon so a recycled or ticking row shows no stale status.
     */
    private void clearStatus(TextDrawableView tvInfo, ImageView ivStatus) {
        tvInfo.setText("");
        tvInfo.setDrawableLeft(null);
        if (ivStatus != null) {
            ivStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds. For example, 3725 gives 62 minutes in
     * total, so 1 hour, 2 minutes and 5 seconds, shown as "01:02:05" inside the offIn string.
     */
    private void showAutoOff(long triggerCountdown, TextDrawableView tvInfo, ImageView ivStatus) {
        int total = (int) (triggerCountdown / 60);
        int hour = total / 60;
        int second = (int) (triggerCountdown % 60);
        int minute = total - hour * 60;
        String timeInfo = context.getString(R.string.offIn, String.format("%02d:%02d:%02d", hour, minute, second));
        tvInfo.setText(timeInfo);
        tvInfo.setDrawableLeft(R.drawable.ic_auto_off_mini);
        if (ivStatus != null) {
            ivStatus.setImageResource(R.drawable.ic_auto_off_mini);
            ivStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A negative time with a non-zero sun offset is shown as sunrise/sunset text; otherwise the
     * clock time in minutes goes into the on-at or off-at string depending on the timer's target
     * state.
     */
    private String getTimerText(Timer timer) {
        boolean isOpen = timer.toggleExtend().open();
        if (timer.getTime() < 0 && timer.getSunOffset() != 0) {
            return getSunText(timer);
        } else {
            return formatTimeText(isOpen ? R.string.onAt : R.string.offAt, timer.time);
        }
    }

    private String getSceneText(SceneAction action, SceneSchedule schedule) {
        boolean isOpen = action.on();
        return formatTimeText(isOpen ? R.string.onAt : R.string.offAt, schedule.getTime());
    }

    /**
     * Minutes of day are turned into clock text by ScheduleUtils, following the 24-hour setting,
     * with labels resolved through getString.
     */
    private String formatTimeText(int formatId, int timeMinutes) {
        return String.format(getString(formatId), ScheduleUtils.getTimeText(timeMinutes, DeviceTimeFormat.is24Hour(context), resId -> getString(resId)));
    }

    /**
     * Positive offsets get an explicit "+", negative ones keep their own "-", and zero prints "0";
     * for example, 15 becomes "+15" and -10 stays "-10".
     */
    private String getSunText(Timer timer) {
        int offset = timer.sunOffset;
        return String.format(getString(timer.toggleExtend().open() ? R.string.onAtAnd : R.string.offAtAnd),
            getString(timer.sunrise() ? R.string.sunriseLower : R.string.sunsetLower),
            offset > 0 ? "+" + offset : "" + offset
        );
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Timer and scene statuses share the schedule icon; only the auto-off status uses its own
     * icon.
     */
    private void showTimer(Timer nextTimer, TextDrawableView tvInfo, ImageView ivStatus) {
        tvInfo.setText(getTimerText(nextTimer));
        tvInfo.setDrawableLeft(R.drawable.ic_schedule);
        if (ivStatus != null) {
            ivStatus.setImageResource(R.drawable.ic_schedule);
            ivStatus.setVisibility(View.VISIBLE);
        }
    }

    private void showScene(SceneAction scene,SceneSchedule schedule, TextDrawableView tvInfo, ImageView ivStatus) {
        tvInfo.setText(getSceneText(scene, schedule));
        tvInfo.setDrawableLeft(R.drawable.ic_schedule);
        if (ivStatus != null) {
            ivStatus.setImageResource(R.drawable.ic_schedule);
            ivStatus.setVisibility(View.VISIBLE);
        }
    }
}
