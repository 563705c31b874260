/*
 * Builds display text for device timers and auto-off triggers, and detects clashes among the
 * schedules stored for one device channel. Week masks use bit 0 for Monday through bit 6 for
 * Sunday; getWeekDays and weekMasksIntersect ignore bit 7 (0x80). Text builders take a resolver
 * interface rather than a Context, and getScheduleTimeText combines getTimeText or getSunTimeText
 * with formatWeekDays, which relies on getWeekDays. The ...For finders fetch the channel's entries
 * from DeviceManager, then compare each one with the candidate, skipping the candidate's own id.
 */
package com.branenia.branenia.utils;

import android.util.SparseIntArray;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.branenia.R;
import com.branenia.branenia.model.Schedule;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.utils.MiscUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleUtils {

    /**
     * Lets the text builders look up strings without an Android Context; getString receives
     * R.string ids, including those returned by getWeekDays.
     */
    public interface ResourceResolver {
        String getString(int resId);
    }

    /**
     * Adds formatString for resources with placeholders; the arguments are passed as already built
     * strings.
     */
    public interface FormattedResolver extends ResourceResolver {
        String formatString(int resId, String ...args);
    }

    /**
     * Lookup keys only: -1, -2 and -3 give the everyday, weekday and weekend labels, and 7 down to
     * 1 give Monday through Sunday as getWeekDays reads them.
     */
    private static SparseIntArray weekLabelResIds = new SparseIntArray();

    static {
        weekLabelResIds.put(-1, R.string.everyday);
        weekLabelResIds.put(-2, R.string.weekday);
        weekLabelResIds.put(-3, R.string.weekends);
        weekLabelResIds.put(1, R.string.sun);
        weekLabelResIds.put(7, R.string.mon);
        weekLabelResIds.put(6, R.string.tue);
        weekLabelResIds.put(5, R.string.wed);
        weekLabelResIds.put(4, R.string.thu);
        weekLabelResIds.put(3, R.string.fri);
        weekLabelResIds.put(2, R.string.sat);
    }


    /**
     * Returns label ids in Monday-to-Sunday order, or one summary label, reading only the low
     * seven bits: 0x85 keeps 5, so bits 0 and 2 give Monday and Wednesday.
     */
    public static List<Integer> getWeekDays(int bitmask) {
        List<Integer> result = new ArrayList<>();
        // The whole week, Monday to Friday (31) and Saturday plus Sunday (96) are tested first, so
        // only other mixes are listed day by day; a mask with no day bits gives an empty list.
        if ((bitmask & 127) == 127) {
            result.add(weekLabelResIds.get(-1));
        } else if ((bitmask & 127) == 31) {
            result.add(weekLabelResIds.get(-2));
        } else if ((bitmask & 127) == 96) {
            result.add(weekLabelResIds.get(-3));
        }else {
            if((bitmask & 0x1) > 0) {
                result.add(weekLabelResIds.get(7));
            }
            if((bitmask & 0x2) > 0) {
                result.add(weekLabelResIds.get(6));
            }
            if((bitmask & 0x4) > 0) {
                result.add(weekLabelResIds.get(5));
            }
            if((bitmask & 0x8) > 0) {
                result.add(weekLabelResIds.get(4));
            }
            if((bitmask & 0x10) > 0) {
                result.add(weekLabelResIds.get(3));
            }
            if((bitmask & 0x20) > 0) {
                result.add(weekLabelResIds.get(2));
            }
            if((bitmask & 0x40) > 0) {
                result.add(weekLabelResIds.get(1));
            }
        }
        return result;
    }

    public static String generateRandomId() {
        return MiscUtils.randomString(16);
    }


    /**
     * Fails at once on a null resolver rather than letting formatWeekDays return empty week text.
     */
    public static String getAutoOffText(Trigger trigger, FormattedResolver formattedResolver) {

        if(formattedResolver == null) {
            throw new NullPointerException();
        }

        // Divides by 60 twice with truncation: 5400 gives 90, so hour is 1 and min is 30, and
        // minStr becomes the hour text followed by 30 and the plural minutes label.
        int duration = trigger.duration()/60;
        int hour = duration/60;
        int min = duration % 60;
        String hourStr = "";
        if(hour > 0) {
            hourStr = hour + " " + (hour>1 ? formattedResolver.getString(R.string.hours) : formattedResolver.getString(R.string.hour));
        }
        // Only a count above 1 takes the plural label, so 0 and 1 both use the singular one; the
        // minute part is present even when min is 0.
        int minResId = min > 1 ? R.string.mins : R.string.min;
        String minStr = hour > 0 ? String.format(Locale.getDefault(), "%s %d %s", hourStr, min, formattedResolver.getString(minResId)) :
                String.format(Locale.getDefault(), "%d %s", min, formattedResolver.getString(minResId));

        return formattedResolver.formatString(R.string.autooffStr, minStr, formatWeekDays(trigger.thenWeek(), weekDay -> {
            return formattedResolver.getString(weekDay);
        }));
    }

    /**
     * time is minutes since midnight when zero or more and a sunrise or sunset marker when
     * negative; minuteOffset is read only on the negative path, and resId names the action label
     * placed next to the time.
     */
    public static String getScheduleTimeText(int resId, int weekValue, int time, Integer minuteOffset, boolean use24Hour, FormattedResolver formattedResolver) {

        String timeResult;

        if(time >= 0) {
            //是普通时间
            timeResult = getTimeText(time, use24Hour, formattedResolver);
        } else {
            //是日出，日落的时间
            timeResult = getSunTimeText(time, minuteOffset, formattedResolver);
        }

        String weekResult = formatWeekDays(weekValue, weekDay -> {
            return formattedResolver.getString(weekDay);
        });

        // Japanese and Chinese put the time before the action label, and every other language puts
        // the label first, using the same format resources.
        String language = LocaleSettings.getInstance().getLanguage();

        if(language.equals("ja") || language.equals("zh")) {

            //日语，中文
            if (StringUtils.isEmpty(weekResult)) {
                // The NoWeek form is used when formatWeekDays yields empty text, as for a mask
                // with no day bits set.
                return formattedResolver.formatString(R.string.scheduleTimeStrNoWeek, timeResult, formattedResolver.getString(resId));
            }
            return formattedResolver.formatString(R.string.scheduleTimeStr, timeResult, formattedResolver.getString(resId), weekResult);

        } else {

            //其他语言
            if (StringUtils.isEmpty(weekResult)) {
                return formattedResolver.formatString(R.string.scheduleTimeStrNoWeek, formattedResolver.getString(resId), timeResult);
            }
            return formattedResolver.formatString(R.string.scheduleTimeStr, formattedResolver.getString(resId), timeResult , weekResult);

        }

    }

    /**
     * Appends the comma resource after each label, then cuts one trailing character, so the comma
     * resource has to be a single character for the last separator to be removed; a null resolver
     * gives empty text.
     */
    public static String formatWeekDays(int weekValue, ResourceResolver formattedResolver) {

        if(formattedResolver == null)return "";

        List<Integer> weekDays = getWeekDays(weekValue);
        StringBuilder stringBuilder = new StringBuilder();
        for(Integer resId: weekDays) {
            stringBuilder.append(formattedResolver.getString(resId));
            stringBuilder.append(formattedResolver.getString(R.string.comma));
        }
        return stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length()-1): "";
    }

    public static String getSunTimeText(int time, Integer minuteOffset, FormattedResolver formattedResolver) {
        final int DEFAULT_VALUE = 0;

        // Only -100 selects sunrise; -200 and any other negative value fall through to sunset.
        int resId = (time == -100) ? R.string.sunriseLower : R.string.sunsetLower;
        String sunTime = formattedResolver.getString(resId);
        if(minuteOffset != null && minuteOffset != DEFAULT_VALUE) {
            // Positive offsets get an explicit plus sign, so 15 becomes +15 and -10 stays -10; a
            // null or 0 offset leaves the plain label.
            String offset = minuteOffset > 0 ? "+" + minuteOffset : ""+minuteOffset;
            sunTime = formattedResolver.formatString(R.string.sunTimeStr, sunTime, offset);
        }
        return sunTime;
    }

    public static String getTimeText(int time, boolean use24Hour, ResourceResolver formattedResolver) {


        int sunRiseFlag = -100;
        int sunsetFlag = -200;
        String timeText = "";

        if(time == sunRiseFlag) {
            //日出时间
            timeText = formattedResolver.getString(R.string.sunriseLower);
        } else if(time == sunsetFlag) {
            timeText = formattedResolver.getString(R.string.sunsetLower);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Splits minutes since midnight into clock fields on today's date: 450 gives 7 and 30,
            // printed as 07:30 in 24-hour form or with the locale's AM/PM marker in 12-hour form.
            int hour = time/60;
            int minute = time%60;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String hourStr = use24Hour ? "HH:mm" : "hh:mm a";
            SimpleDateFormat format = new SimpleDateFormat(hourStr, Locale.getDefault());

            timeText = format.format(calendar.getTime());
        }

        return timeText;
    }

    /**
     * Days are 1-based, and subtraction binds tighter than the shift, so day 3 reads bit 2: (0x84
     * >> 2) & 1 is 1, giving true.
     */
    public static boolean isWeekBitSet(int dayValue, int dayIntInWeek) {
        //这一位是否被设置
        int result = (dayValue >> dayIntInWeek - 1) & 1;
        return (result == 1);
    }


    /**
     * Returns null only for a null list and an empty list when the candidate is disabled.
     * Otherwise it returns entries with the opposite on/off action at the same time whose days can
     * coincide. The clock is read in the device's own timezone, so the device must be known to
     * DeviceManager.
     */
    public static List<Timer> findConflictingTimers(List<Timer> timers, Timer timer) {
        if(timers == null)return null;

        List<Timer> duplicatedList = new ArrayList<>();

        if(!timer.able())return duplicatedList;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(DeviceManager.getInstance().findDevice(timer.getUuid()).system.time.timezone));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int nowInMinute = hour * 60 + minute;

        // DAY_OF_WEEK is 1 for Sunday, so on Wednesday dayInWeek is 3, today's bit is 4 and
        // tomorrow's is 8; on Sunday tomorrow wraps to bit 1.
        int currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        int dayInWeek = (currentWeekday == 1) ? 7 : currentWeekday-1;
        // Week bits run from Monday (1) to Sunday (64): today's bit is 2^(dayInWeek - 1), and a
        // minute already passed today next comes tomorrow, whose bit is 2^(dayInWeek % 7).

        for (Timer tempTimer: timers) {

            // A sunrise or sunset candidate is matched on the same marker, overlapping weeks and
            // opposite on/off, whatever the timer types.
            if(timer.time < 0) {
                //时间是日出或者日落，判断规则是否为同一天
                //过滤自身，并判断：1.是否交叉两个相反的时间 2.星期是否冲突
                if (tempTimer.getId().equals(timer.getId()) || timer.time != tempTimer.time
                        || !weeksOverlap(tempTimer.getWeek(), timer.getWeek()) || !isOppositeOnOff(timer, tempTimer)) {
                    continue;
                }
                duplicatedList.add(timer);
            }

            if(tempTimer.getId().equals(timer.getId()))continue;

            // Only opposite actions clash here; timers with the same action are handled by
            // findFirstDuplicateTimer.
            boolean isOppositeOnOff = isOppositeOnOff(timer, tempTimer);
            if(!isOppositeOnOff)continue;

            // Only equal times go further. Two week-loop timers clash when their weeks overlap,
            // and two single timers always clash. Any other pair clashes when one time has already
            // passed today and the other timer repeats tomorrow, or else when both include today.
            if (tempTimer.getTime() == timer.getTime()) {
                if(timer.type == tempTimer.type && tempTimer.type == TimerType.SINGLE_WEEK_LOOP.value) {
                    //比较星期是否冲突
                    if(weeksOverlap(tempTimer.getWeek(), timer.getWeek()))
                        duplicatedList.add(tempTimer);
                } else if(timer.type == tempTimer.type && tempTimer.type == TimerType.SINGLE_SINGLE.value) {
                    duplicatedList.add(tempTimer);
                } else if(nowInMinute > timer.getTime() && (tempTimer.getWeek() & (int)Math.pow(2, dayInWeek % 7)) > 0) {
                    //仅比较系统时间
                    duplicatedList.add(tempTimer);
                } else if(nowInMinute > tempTimer.getTime() && (timer.getWeek() & (int)Math.pow(2, dayInWeek % 7)) > 0) {
                    //仅比较系统时间
                    duplicatedList.add(tempTimer);
                } else {
                    //比较星期是否有交集
                    if ((tempTimer.getWeek() & (int) Math.pow(2, dayInWeek - 1)) > 0 && (timer.getWeek() & (int)Math.pow(2, dayInWeek - 1)) > 0) {
                        duplicatedList.add(tempTimer);
                    }
                }

            }
        }

        return duplicatedList;
    }

    /**
     * The ...For wrappers fetch every entry on the candidate's uuid and channel from DeviceManager
     * and pass them to the list-based finder.
     */
    public static List<Trigger> findConflictingTriggersFor(Trigger trigger) {
        return findConflictingTriggers(DeviceManager.getInstance().getTriggersByChannel(trigger.getUuid(), trigger.getChannel()), trigger);
    }

    public static Trigger findFirstDuplicateTriggerFor(Trigger trigger) {
        return findFirstDuplicateTrigger(DeviceManager.getInstance().getTriggersByChannel(trigger.getUuid(), trigger.getChannel()), trigger);
    }

    public static List<Timer> findConflictingTimersFor(Timer timer) {
        return findConflictingTimers(DeviceManager.getInstance().getTimersByChannel(timer.getUuid(), timer.getChannel()), timer);
    }

    /**
     * Timers compare their toggleExtend values, while triggers compare doToggle through
     * isSameOnOffTrigger.
     */
    private static boolean isSameOnOff(Timer timer1, Timer timer2) {
        return isSameToggle(timer1.toggleExtend(), timer2.toggleExtend());
    }

    private static boolean isOppositeOnOff(Timer timer1, Timer timer2) {
        return isOppositeToggle(timer1.toggleExtend(), timer2.toggleExtend());
    }

    public static Timer findFirstDuplicateTimerFor(Timer timer) {
        return findFirstDuplicateTimer(DeviceManager.getInstance().getTimersByChannel(timer.getUuid(), timer.getChannel()), timer);
    }

    /**
     * A duplicate needs the same type, the identical raw week value with 0x80 included, the same
     * time and the same action; the first enabled match in list order is returned, else null.
     */
    public static Timer findFirstDuplicateTimer(List<Timer> timers, Timer timer){
        if(timers == null) {
            return null;
        }
        Iterator<Timer> iterator = timers.iterator();
        while (iterator.hasNext()) {
            Timer tempTimer = iterator.next();
            if(!tempTimer.able() || !timer.able()) {
                //只要其中之一已经disable, 则没有冲突
                continue;
            }
            if(tempTimer.id.equals(timer.id))continue;
            if(tempTimer.getType() == timer.getType() && tempTimer.getWeek() == timer.getWeek()) {
                if(tempTimer.getTime() == timer.getTime() && isSameOnOff(tempTimer, timer)) {
                    return tempTimer;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null list; otherwise it returns enabled triggers other than the candidate
     * that share its action and overlap its days, and a disabled candidate gives an empty list.
     */
    public static List<com.branenia.model.protocol.control.Trigger> findConflictingTriggers(List<com.branenia.model.protocol.control.Trigger> triggers, Trigger trigger) {

        if(triggers == null) {
            return null;
        }

        List<com.branenia.model.protocol.control.Trigger> conflictingTriggers = new ArrayList<>();
        Iterator<com.branenia.model.protocol.control.Trigger> iterator = triggers.iterator();

        while (iterator.hasNext()) {
            com.branenia.model.protocol.control.Trigger tempTrigger = iterator.next();
            if(!tempTrigger.able() || !trigger.able())continue;
            if(tempTrigger.getId().equals(trigger.getId()))continue;
            if(isConflictingTrigger(trigger, tempTrigger)) {
                conflictingTriggers.add(tempTrigger);
            }
        }
        return conflictingTriggers;
    }


    /**
     * The toggle test runs first, so triggers with opposite or missing actions never reach the
     * week check.
     */
    public static boolean isConflictingTrigger(Trigger currentTrigger, Trigger trigger) {
        boolean sameToggle = isSameOnOffTrigger(currentTrigger, trigger);
        if(!sameToggle)return false;
        return haveOverlappingWeeks(currentTrigger, trigger);
    }

    /**
     * A duplicate here is an enabled trigger with the same raw thenWeek and the same duration; the
     * on/off action is not compared.
     */
    public static com.branenia.model.protocol.control.Trigger findFirstDuplicateTrigger(List<com.branenia.model.protocol.control.Trigger> triggers, Trigger trigger) {
        if(triggers == null)return null;
        Iterator<com.branenia.model.protocol.control.Trigger> iterator = triggers.iterator();
        while (iterator.hasNext()) {
            com.branenia.model.protocol.control.Trigger tempTrigger = iterator.next();
            if(trigger.able() && tempTrigger.able()) {
                if(tempTrigger.id.equals(trigger.id)) continue;
                if(tempTrigger.thenWeek() == trigger.thenWeek()) {

                    if(tempTrigger.duration() == trigger.duration()) {
                        return tempTrigger;
                    }
                }
            }

        }
        return null;
    }

    public static boolean isSameOnOffTrigger(Trigger currentTrigger, Trigger trigger) {
        return isSameToggle(currentTrigger.doToggle(), trigger.doToggle());
    }

    /**
     * Null on either side makes both this and isOppositeToggle false, so a missing toggle counts
     * as neither same nor opposite.
     */
    private static boolean isSameToggle(Toggle toggle1, Toggle toggle2) {
        return toggle1 != null && toggle2 != null && toggle1.getOnoff() == toggle2.getOnoff();
    }

    private static boolean isOppositeToggle(Toggle toggle1, Toggle toggle2) {
        return toggle1 != null && toggle2 != null && toggle1.getOnoff() != toggle2.getOnoff();
    }

    private static boolean haveOverlappingWeeks(Trigger currentTrigger, Trigger trigger) {

        int thenWeek2 = currentTrigger.thenWeek();
        int thenWeek1 = trigger.thenWeek();

        return weeksOverlap(thenWeek1, thenWeek2);
    }

    /**
     * Equal raw values count even with no day bits, so 0 and 0 give true here but false from
     * weekMasksIntersect; 0x81 and 0x01 also overlap, because 0x80 is dropped before the AND.
     */
    public static boolean weeksOverlap(int week1, int week2) {
        return week1 == week2 || weekMasksIntersect(week1, week2);
    }

    /**
     * Values above 127 lose 128 first, so 0x85 becomes 5. Masks that are equal after that step
     * return true here when any day bit is set.
     */
    public static boolean weekMasksIntersect(int week1, int week2) {

        if(week1 > 127)week1-=128;

        if(week2 > 127)week2-=128;

        if(week1 == week2) return week1 > 0;
        return (week1 & week2) > 0;
    }

    /**
     * Timer and trigger schedules are rebuilt around the item's clone(); a scene schedule is
     * returned as the same instance, and an unknown type or CloneNotSupportedException yields
     * null.
     */
    public static Schedule cloneSchedule(Schedule schedule) {
        Schedule tempSchedule = null;
        try {
            if(schedule.getItemType() == Schedule.TYPE_TIMER) {
                tempSchedule = new Schedule((Timer) schedule.getTimer().clone());
            } else if(schedule.getItemType() == Schedule.TYPE_TRIGGER) {
                tempSchedule = new Schedule((Trigger) schedule.getTrigger().clone());
            } else if(schedule.getItemType() == Schedule.TYPE_SCENE_SCHEDULE) {
                tempSchedule = schedule;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tempSchedule;
    }

    /**
     * Maps Monday to bit 0 through Sunday to bit 6 and always sets 0x80. Monday gives 0x81 and
     * Wednesday gives 0x84.
     */
    public static int getCurrentWeekBit() {
        Calendar calendar = Calendar.getInstance();
        int weekBit = calendar.get(Calendar.DAY_OF_WEEK);

        double dayValue;
        if(weekBit == 1) {
            // Sunday (1) maps to bit 6 and Monday (2) to bit 0, the same order getWeekDays reads.
            dayValue = 6;
        } else {
            dayValue = weekBit - 2;
        }

        double dayBit = Math.pow(2, dayValue);

        return (int) dayBit | 0x80;
    }


}
