/*
 * Shows the channels of one device as list rows, using a plug or USB layout chosen by each
 * channel's type value. Binding a row sizes and tints the switch button for the on or off state,
 * shows a spinner while the channel is loading, and keeps the row's time label and status icon in
 * two lists. A once-per-second ticker started by startTicking reruns updateStatus for every kept
 * label. updateStatus picks the soonest of the next timer, auto-off trigger or scene schedule and
 * writes it into the label, and release stops the ticker.
 */
package com.branenia.branenia.channel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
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

public class ChannelAdapter2 extends BaseQuickAdapter {
  /**
   * Source of the scenes that updateStatus scans on every bind and every tick.
   */
  private SceneRepository sceneRepository;

  private Context context;

  /**
   * Every time label bound so far, in first-bind order, each carrying its current Channel as tag;
   * the ticker pairs it by index with imageViews.
   */
  private List<TextView> textViews;
  private List<ImageView> imageViews;

  /**
   * Supplies the uuid used to look up timers, triggers and scene actions, and the timezone used
   * for timer and trigger times.
   */
  private OriginDevice device;

  /**
   * The running ticker, replaced by startTicking and ended by release.
   */
  private Subscription subscription;

  /**
   * The library calls this for each row; items are cast to Channel, so the data list must hold
   * only channels.
   */
  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindChannel(helper, (Channel) item);
  }

  public ChannelAdapter2(Context context, OriginDevice device, SceneRepository sceneRepository) {
    super(null);
    this.sceneRepository = sceneRepository;
    this.context = context;
    this.device = device;
    textViews = new ArrayList<>();
    imageViews = new ArrayList<>();

    // A row's view type is the channel's type value; only the plug and USB values below get a
    // layout, and bindChannel's switch leaves any other type unstyled.
    setMultiTypeDelegate(new MultiTypeDelegate<Channel>() {
      @Override
      protected int getItemType(Channel channel) {
        return channelType(channel);
      }

      protected int channelType(Channel channel) {
        return channel.getTypeValue();
      }
    });
    getMultiTypeDelegate().registerItemType(Channel.CHANNEL_VALUE_PLUG, R.layout.item_channel_plug);
    getMultiTypeDelegate().registerItemType(Channel.CHANNEL_VALUE_USB, R.layout.item_channel_usb);
  }

  /**
   * mutate gives this drawable its own state, so the color filter set below does not tint other
   * uses of the same switch icon.
   */
  protected void bindChannel(BaseViewHolder helper, Channel item) {
    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_prot_switch).mutate();
    TextView text = helper.getView(R.id.tv_name);
    ImageView status = helper.getView(R.id.iv_rule_tag);
    helper.addOnClickListener(R.id.iv_switch);
    TextView time = helper.getView(R.id.tv_time);
    // The ticker reads the channel back from this tag; rebinding a recycled row overwrites it, so
    // the label follows whatever channel the row now shows.
    time.setTag(item);

    text.setText(item.getDevName());
    // Rebinding a recycled holder returns the same views, and contains stops them from being
    // listed twice.
    if (!textViews.contains(time)) textViews.add(time);
    if (!imageViews.contains(status)) imageViews.add(status);

    ImageView switchBtn = helper.getView(R.id.iv_switch);
    // These params are changed in place and set back; each branch writes width, height and both
    // margins so a recycled row keeps nothing from the other state.
    ConstraintLayout.LayoutParams params =
      (ConstraintLayout.LayoutParams) switchBtn.getLayoutParams();
    switch (helper.getItemViewType()) {
      case Channel.CHANNEL_VALUE_PLUG:
        // An on plug gets a 48dp accent circle with 12dp padding and the open tint; an off plug
        // gets a 60dp shadow with 18dp padding and the off tint.
        if (item.getToggle().onoff == Toggle.OPEN) {
          int bigger = context.getResources().getDimensionPixelSize(R.dimen.dp_48);
          int bg_padding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
          int top_margin = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
          int tx_name_top = context.getResources().getDimensionPixelSize(R.dimen.dp_10);

          params.width = bigger;
          params.height = bigger;
          params.topMargin = top_margin;
          params.bottomMargin = top_margin;
          switchBtn.setLayoutParams(params);
          ConstraintLayout.LayoutParams name_params =
            (ConstraintLayout.LayoutParams) text.getLayoutParams();
          name_params.topMargin = tx_name_top;
          text.setLayoutParams(name_params);
          switchBtn.setPadding(bg_padding, bg_padding, bg_padding, bg_padding);
          text.setTextColor(context.getResources().getColor(R.color.tv_title));
          switchBtn.setBackgroundResource(R.drawable.bg_accent_circle);
          drawable.setColorFilter(
            ContextCompat.getColor(helper.getConvertView().getContext(), R.color.head_color_open),
            PorterDuff.Mode.SRC_IN);
        } else {
          int smaller = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
          int small_bg_padding = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
          int small_top_margin = context.getResources().getDimensionPixelSize(R.dimen.dp_0);
          int small_tx_name_top = context.getResources().getDimensionPixelSize(R.dimen.dp_4);

          params.width = smaller;
          params.height = smaller;
          params.topMargin = small_top_margin;
          params.bottomMargin = small_top_margin;
          switchBtn.setLayoutParams(params);
          ConstraintLayout.LayoutParams name_params =
            (ConstraintLayout.LayoutParams) text.getLayoutParams();
          name_params.topMargin = small_tx_name_top;
          text.setLayoutParams(name_params);
          switchBtn.setPadding(
            small_bg_padding, small_bg_padding, small_bg_padding, small_bg_padding);
          text.setTextColor(context.getResources().getColor(R.color.prot_setting_desc_color));
          switchBtn.setBackgroundResource(R.drawable.bg_switch_shadow);
          drawable.setColorFilter(
            ContextCompat.getColor(
              helper.getConvertView().getContext(), R.color.prot_setting_switch_off_color),
            PorterDuff.Mode.SRC_IN);
        }
        break;
      case Channel.CHANNEL_VALUE_USB:
        // An on USB channel gets a 60 by 32dp rounded rectangle with 4dp padding; an off one gets
        // 72 by 44dp with 10dp padding and the shadow background.
        if (item.getToggle().onoff == Toggle.OPEN) {
          int width = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
          int height = context.getResources().getDimensionPixelSize(R.dimen.dp_32);
          int top_margin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
          int tx_name_top = context.getResources().getDimensionPixelSize(R.dimen.dp_10);

          params.topMargin = top_margin;
          params.bottomMargin = top_margin;
          params.width = width;
          params.height = height;
          int usb_bg_padding = context.getResources().getDimensionPixelSize(R.dimen.dp_4);

          switchBtn.setPadding(usb_bg_padding, usb_bg_padding, usb_bg_padding, usb_bg_padding);
          switchBtn.setLayoutParams(params);
          ConstraintLayout.LayoutParams name_params =
            (ConstraintLayout.LayoutParams) text.getLayoutParams();
          name_params.topMargin = tx_name_top;
          text.setLayoutParams(name_params);
          text.setTextColor(context.getResources().getColor(R.color.tv_title));
          switchBtn.setBackgroundResource(R.drawable.bg_radius_rectangle);
          drawable.setColorFilter(
            ContextCompat.getColor(helper.getConvertView().getContext(), R.color.head_color_open),
            PorterDuff.Mode.SRC_IN);
        } else {
          int width = context.getResources().getDimensionPixelSize(R.dimen.dp_72);
          int height = context.getResources().getDimensionPixelSize(R.dimen.dp_44);
          int top_margin = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
          int tx_name_top = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
          params.width = width;
          params.height = height;
          params.topMargin = top_margin;
          params.bottomMargin = top_margin;
          switchBtn.setLayoutParams(params);
          ConstraintLayout.LayoutParams name_params =
            (ConstraintLayout.LayoutParams) text.getLayoutParams();
          name_params.topMargin = tx_name_top;
          text.setLayoutParams(name_params);

          int usb_padding1 = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
          switchBtn.setPadding(usb_padding1, usb_padding1, usb_padding1, usb_padding1);
          text.setTextColor(context.getResources().getColor(R.color.prot_setting_desc_color));
          switchBtn.setBackgroundResource(R.drawable.ic_usb_shadow);
          drawable.setColorFilter(
            ContextCompat.getColor(
              helper.getConvertView().getContext(), R.color.prot_setting_switch_off_color),
            PorterDuff.Mode.SRC_IN);
        }
        break;
      default:
        break;
    }

    // While loading, the switch icon is removed and the ring turns 3600 degrees over 20 seconds,
    // ten turns at half a turn per second; rotation is reset to 0 first so each bind starts from
    // the same angle.
    ImageView iv_circle = helper.getView(R.id.iv_circle);
    if (item.loading) {
      switchBtn.setImageDrawable(null);
      iv_circle.setRotation(0);
      iv_circle.animate()
        .rotation(3600)
        .setDuration(20000)
        .setInterpolator(new LinearInterpolator())
        .start();
      iv_circle.setVisibility(View.VISIBLE);
    } else {
      iv_circle.clearAnimation();
      iv_circle.setVisibility(View.GONE);
      switchBtn.setImageDrawable(drawable);
    }
    // Filled in at once so a newly bound row is correct before the first tick.
    updateStatus(item, time, status);
  }

  /**
   * Starts the ticker only when at least one row has been bound; with no labels there is nothing
   * to update.
   */
  public void resumeTicking() {
    if (textViews.size() > 0) startTicking();
  }

  /**
   * Unsubscribes only a live ticker, so calling this before any startTicking just flushes the
   * logger.
   */
  public void release() {
    AppLogger.flush();
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  /**
   * Ends any earlier ticker first so only one interval updates the labels at a time.
   */
  public void startTicking() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    // The first tick comes one second after subscribing; ticks that arrive while the main thread
    // is busy are dropped, and the handler runs on the main thread because it changes views.
    subscription =
      Observable.interval(1000, TimeUnit.MILLISECONDS)
        .onBackpressureDrop()
        .compose(RxSchedulers.<Long>executorToMain())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          tick -> {
            for (int i = 0; i < textViews.size(); i++) {
              TextView text = textViews.get(i);
              // img is null when imageViews is shorter; updateStatus and the show methods check
              // status for null.
              ImageView img = i < imageViews.size() ? imageViews.get(i) : null;
              text.setTextColor(ContextCompat.getColor(context, R.color.tv_gray));
              updateStatus((Channel) text.getTag(), text, img);
            }
          });
  }

  /**
   * Works in epoch seconds and uses Long.MAX_VALUE for "no candidate" in each of the three
   * sources, then shows the smallest.
   */
  private void updateStatus(Channel channel, TextView time, ImageView status) {
    List<Timer> timers =
      DeviceManager.getInstance().getTimersByChannel(device.uuid, channel.id);
    List<Trigger> triggers =
      DeviceManager.getInstance().getTriggersByChannel(device.uuid, channel.id);

    Timer closestTimer = null;
    Trigger closestTrigger = null;

    TimeZone zone = TimeZone.getTimeZone(device.system.time.getTimezone());
    Calendar cal = zone == null ? Calendar.getInstance() : Calendar.getInstance(zone);
    // Day of week as Monday = 1 ... Sunday = 7
    int day = cal.get(Calendar.DAY_OF_WEEK);
    // Example: DAY_OF_WEEK 1 (Sunday) becomes 7 and 4 (Wednesday) becomes 3, matching what
    // isWeekBitSet is given; day uses the device zone, while toDay uses the phone's default zone
    // and serves the scene schedules.
    day = day == 1 ? 7 : day - 1;
    int toDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    toDay = toDay == 1 ? 7 : toDay - 1;
    // now is the current time in seconds; base below is midnight today in the device zone.
    long now = cal.getTimeInMillis() / 1000;

    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    long base = cal.getTimeInMillis() / 1000;
    for (Timer t : timers) {
      // A timer counts only if enabled and set to the opposite of the channel's current on/off
      // state; single-shot timers skip the weekday check, repeating ones need today's bit.
      boolean valid =
        t.type == TimerType.SINGLE_SINGLE.value
          ? t.able() && t.toggleExtend().onoff != channel.getToggle().onoff
          : (t.able()
            && ScheduleUtils.isWeekBitSet(t.week, day)
            && t.toggleExtend().onoff != channel.getToggle().onoff);
      if (valid) {
        int minuteOfDay = t.getTime();
        // -100 and -200 mark sunrise and sunset; the timer's own sunriseTime or sunsetTime then
        // gives the minute of day.
        if (minuteOfDay == -100) {
          minuteOfDay = t.sunriseTime;
        }
        if (minuteOfDay == -200) {
          minuteOfDay = t.sunsetTime;
        }
        // Only timers still ahead today qualify. Among them the earliest resolved time wins; on a
        // tie the later one in the list wins.
        if (base + minuteOfDay * 60 >= now) {
          closestTimer = closestTimer != null && resolvedTime(closestTimer) < minuteOfDay
            ? closestTimer
            : t;
        }
      }
    }

    // A trigger only matters while the channel is on, since it is shown as an off countdown.
    boolean isOpen = channel.getToggle().onoff == Toggle.OPEN;
    if (!isOpen) closestTrigger = null;
    else {
      for (Trigger trigger : triggers) {
        // A trigger stays valid until lmTime plus its duration passes; with lmTime 1000 and
        // duration 600 it fires at 1600, so at now 1500 it has 100 s left.
        boolean valid =
          trigger.able()
            && ScheduleUtils.isWeekBitSet(trigger.thenWeek(), day)
            && channel.getToggle().lmTime + trigger.duration() >= now;
        if (valid) {
          // All triggers share lmTime, so the shortest duration is the earliest firing; on a tie
          // the later trigger in the list wins.
          closestTrigger =
            closestTrigger != null
              && closestTrigger.duration() < trigger.duration()
            ? closestTrigger
            : trigger;
        }
      }
    }
    long timerAt = closestTimer != null ? base + resolvedTime(closestTimer) * 60 : Long.MAX_VALUE;
    long triggerAt =
      closestTrigger != null ? channel.getToggle().lmTime + closestTrigger.duration() : Long.MAX_VALUE;
    List<Scene> scenes = sceneRepository.getScenes();
    SceneSchedule closestSchedule = null;
    SceneAction closestAction = null;
    for (Scene scene : scenes) {
      DeviceSceneAction deviceAction = null;
      // Uses the first action for this device's uuid; scenes without one are skipped.
      for (DeviceSceneAction action : scene.getActions()) {
        if (action.getUuid().equals(device.uuid)) {
          deviceAction = action;
          break;
        }
      }
      if (deviceAction == null) continue;
      for (SceneSchedule schedule : scene.getSchedules()) {
        if (!schedule.able()) continue;
        if (deviceAction.getChannels() == null) continue;
        // The channel id is used as an index into the action list, so a list too short for it
        // skips the schedule.
        if (deviceAction.getChannels().size() <= channel.getId()) continue;
        // Skips actions that would leave the channel as it is or that do nothing.
        if (isOpen && deviceAction.getChannels().get(channel.getId()).getAction() == SceneAction.ACTION_ON) {
          continue;
        }
        if (!isOpen && deviceAction.getChannels().get(channel.getId()).getAction() == SceneAction.ACTION_OFF) {
          continue;
        }
        if (deviceAction.getChannels().get(channel.getId()).getAction() == SceneAction.ACTION_NO_ACTION) {
          continue;
        }
        // Minutes since midnight in the schedule's own zone; example: at 14:05:30 that is 845, so
        // a schedule at 846 counts and one at 845 does not.
        TimeZone zoneS = TimeZone.getTimeZone(schedule.getTz());
        Calendar calCurrentTimeS =
          zoneS == null ? Calendar.getInstance() : Calendar.getInstance(zoneS);

        long currentTimeS = calCurrentTimeS.getTimeInMillis();
        calCurrentTimeS.set(Calendar.HOUR_OF_DAY, 0);
        calCurrentTimeS.set(Calendar.MINUTE, 0);
        calCurrentTimeS.set(Calendar.SECOND, 0);
        long todayBeginTimeS = calCurrentTimeS.getTimeInMillis();
        if (schedule.getTime() > (currentTimeS - todayBeginTimeS) / (1000 * 60)) {
          // A single-shot schedule replaces the candidate outright; a repeating one must have
          // today's bit, and the earlier of it and the current candidate is kept.
          if (schedule.getType() == TimerType.SINGLE_SINGLE.value) {
            closestSchedule = schedule;
          } else if (ScheduleUtils.isWeekBitSet(schedule.getWeek(), toDay)) {
            if (closestSchedule == null) closestSchedule = schedule;
            else {
              closestSchedule =
                closestSchedule.getTime() > schedule.getTime()
                  ? schedule
                  : closestSchedule;
            }
          }
          if (closestSchedule == null) continue;
          // Matches by each action's channel field and keeps the last action that switches the
          // channel the other way.
          for (SceneAction action : deviceAction.getChannels()) {
            if (action.getChannel() == channel.getId()) {
              if (isOpen && action.getAction() == SceneAction.ACTION_OFF) closestAction = action;
              if (!isOpen && action.getAction() == SceneAction.ACTION_ON) closestAction = action;
            }
          }
        }
      }
    }
    long sceneAt;
    if (closestSchedule != null && closestAction != null) {
      // Recomputes midnight in the picked schedule's zone to turn its minute of day into epoch
      // seconds.
      TimeZone zoneS = TimeZone.getTimeZone(closestSchedule.getTz());
      Calendar calCurrentTimeS =
        zoneS == null ? Calendar.getInstance() : Calendar.getInstance(zoneS);
      long currentTimeS = calCurrentTimeS.getTimeInMillis();
      calCurrentTimeS.set(Calendar.HOUR_OF_DAY, 0);
      calCurrentTimeS.set(Calendar.MINUTE, 0);
      calCurrentTimeS.set(Calendar.SECOND, 0);
      long nowS = currentTimeS / 1000;
      // Converts the picked schedule to seconds since the epoch so it can be compared with timerAt
      // and triggerAt. A time already passed counts as none.
      sceneAt = calCurrentTimeS.getTimeInMillis() / 1000 + closestSchedule.getTime() * 60;
      if (nowS >= sceneAt) {
        sceneAt = Long.MAX_VALUE;
      }
    } else {
      sceneAt = Long.MAX_VALUE;
    }
    if (timerAt == Long.MAX_VALUE
      && triggerAt == Long.MAX_VALUE
      && sceneAt == Long.MAX_VALUE) {
      showBlank(time, status);
    } else {
      // On equal times the timer wins, then the trigger, then the scene schedule.
      long min = Math.min(Math.min(timerAt, triggerAt), sceneAt);
      if (min == timerAt) showTimer(closestTimer, time, status);
      else if (min == triggerAt) {
        // triggerAt was only kept while triggerAt >= now, so the remaining seconds are never negative.
        showCountdown(triggerAt - now, time, status);
      } else if (min == sceneAt) {
        showSceneSchedule(closestAction, closestSchedule, time, status);
      }
    }
  }

  private String timerText(Timer t) {
    // The on or off pattern follows the state the timer switches to, and the text shows the
    // timer's time field.
    String pattern = t.toggleExtend().open() ? resolveString(R.string.onAt) :
      resolveString(R.string.offAt);
    return formatTimeText(pattern, t.time);
  }

  private String actionText(SceneAction t, SceneSchedule scheduleTime) {
    String pattern = t.on() ? resolveString(R.string.onAt) :
      resolveString(R.string.offAt);

    return formatTimeText(pattern, scheduleTime.getTime());
  }

  /**
   * Turns a minute of day into clock text using the user's 12 or 24 hour setting and puts it into
   * the pattern with String.format.
   */
  private String formatTimeText(String pattern, int minuteInDay) {
    return String.format(
      pattern,
      ScheduleUtils.getTimeText(
        minuteInDay, DeviceTimeFormat.is24Hour(context), context::getString));
  }

  private String resolveString(@StringRes int strRes) {
    return context.getString(strRes);
  }

  /**
   * Applies the same sunrise and sunset substitution as the timer loop, so the comparison and
   * timerAt there use the resolved minute.
   */
  private static int resolvedTime(Timer t) {
    int time = t.getTime();
    if (time == -100) return t.sunriseTime;
    if (time == -200) return t.sunsetTime;
    return time;
  }

  /**
   * Clears the icon and puts the space string resource into the label.
   */
  private void showBlank(TextView tvTitle, ImageView status) {
    if (status != null) status.setImageDrawable(null);
    tvTitle.setText(R.string.space);
  }

  private void showSceneSchedule(
    SceneAction action, SceneSchedule scheduleTime, TextView tvTitle, ImageView status) {
    tvTitle.setText(actionText(action, scheduleTime));
    if (status != null) {
      status.setImageResource(R.drawable.ic_schedule);
      status.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Labels with the timer's on or off text and the schedule icon.
   */
  private void showTimer(Timer t, TextView tvTitle, ImageView status) {
    tvTitle.setText(timerText(t));
    if (status != null) {
      status.setImageResource(R.drawable.ic_schedule);
      status.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Example: 3725 seconds gives 62 minutes, then hour 1, minute 2, second 5, shown as 01:02:05;
   * hours are not wrapped, so 90000 seconds shows 25:00:00.
   */
  private void showCountdown(long seconds, TextView tvTitle, ImageView status) {
    int min = (int) (seconds / 60);
    int hour = min / 60;
    min = min - (hour * 60);
    int sec = (int) (seconds % 60);
    tvTitle.setText(
      " Off in " + String.format("%02d:%02d:%02d", hour, min, sec));
    if (status != null) {
      status.setImageResource(R.drawable.ic_auto_off_mini);
      status.setVisibility(View.VISIBLE);
    }
  }
}
