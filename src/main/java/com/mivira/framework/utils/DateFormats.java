/*
 * Holds date pattern strings in SimpleDateFormat syntax, plus Chinese weekday names. The fields
 * are public and not final, so any caller can reassign them.
 */
package com.mivira.framework.utils;

public class DateFormats {
    /**
     * The names run from Monday at index 0 to Sunday at index 6, so a Calendar.DAY_OF_WEEK value,
     * which counts Sunday as 1, cannot be used directly as the index.
     */
    public static String[] WEEK_NAMES = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    public static String FORMAT_MM_DD = "MM-dd";
    public static String FORMAT_YYYY_MM = "yyyy-MM";
    public static String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * "HH" is the 24-hour clock, so 14:05 prints as "14:05". "hh" would print "02:05" with no
     * AM/PM marker.
     */
    public static String FORMAT_MM_DD_HH_MM = "MM-dd HH:mm";
    public static String FORMAT_MM_DD_HH_MM_SS = "MM-dd HH:mm:ss";
    public static String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static String FORMAT_MM_SLASH_DD = "MM/dd";
    public static String FORMAT_YYYY_SLASH_MM = "yyyy/MM";
    public static String FORMAT_YYYY_SLASH_MM_DD = "yyyy/MM/dd";
    public static String FORMAT_MM_SLASH_DD_HH_MM = "MM/dd HH:mm";
    public static String FORMAT_MM_SLASH_DD_HH_MM_SS = "MM/dd HH:mm:ss";
    public static String FORMAT_YYYY_SLASH_MM_DD_HH_MM = "yyyy/MM/dd HH:mm";

    /**
     * "h" is the 12-hour clock without padding, and "a" adds the AM/PM marker, so 14:05 prints as
     * "2:05 PM" in an English locale.
     */
    public static String FORMAT_M_D_YYYY_H_MM_A = "M/d/yyyy h:mm a";
    /**
     * A single M or d prints without padding, so the third month's seventh day begins "3/7/".
     */
    public static String FORMAT_M_D_YYYY_HH_MM = "M/d/yyyy HH:mm";

    /**
     * 月, 年 and 日 are not ASCII letters, so the formatter copies them literally between the
     * numbers.
     */
    public static String FORMAT_MM_CN_DD_CN = "MM月dd日";
    public static String FORMAT_YYYY_CN_MM_CN = "yyyy年MM月";
    public static String FORMAT_YYYY_CN_MM_CN_DD_CN = "yyyy年MM月dd日";
    public static String FORMAT_MM_CN_DD_CN_HH_MM = "MM月dd日 HH:mm";
    public static String FORMAT_MM_CN_DD_CN_HH_MM_SS = "MM月dd日 HH:mm:ss";
    public static String FORMAT_YYYY_CN_MM_CN_DD_CN_HH_MM = "yyyy年MM月dd日 HH:mm";
    public static String FORMAT_YYYY_CN_MM_CN_DD_CN_HH_MM_SS = "yyyy年MM月dd日 HH:mm:ss";

    public static String FORMAT_HH_MM = "HH:mm";
    public static String FORMAT_HH_MM_SS = "HH:mm:ss";
}
