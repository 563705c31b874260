/*
 * Holds one consumption sample keyed by a "yyyy-MM-dd" date string. Setting the date parses it
 * into a Date plus cached year, month and day, and setting the raw value derives kwh by dividing
 * by 1000. Both constructors go through these setters, so the derived fields start in step.
 * testData returns a fixed eight-entry array built the same way.
 */
package com.branenia.model.protocol;


import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsumptionLog implements Serializable {

    public static ConsumptionLog[] testData() {
        ConsumptionLog[] logs = new ConsumptionLog[8];
        logs[0] = new ConsumptionLog("2018-3-1", 1023);
        logs[1] = new ConsumptionLog("2018-3-2", 2023);
        logs[2] = new ConsumptionLog("2018-3-3", 5023);
        logs[3] = new ConsumptionLog("2018-3-4", 6023);
        logs[4] = new ConsumptionLog("2018-3-5", 4023);
        logs[5] = new ConsumptionLog("2018-3-6", 9023);
        logs[6] = new ConsumptionLog("2018-3-7", 8023);
        logs[7] = new ConsumptionLog("2018-3-8", 10023);
        return logs;
    }


    public ConsumptionLog() {
        super();
    }

    public ConsumptionLog(String date, int value) {
        super();
        setDate(date);
        setValue(value);
    }


    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
        // Single-digit months and days still parse with this pattern, which the testData strings
        // use.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            realDate = format.parse(date);
            // Deprecated Date accessors: the year is counted from 1900, the month is zero-based
            // and the day is the day of the month.
            year = realDate.getYear();
            month = realDate.getMonth();
            day = realDate.getDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // Float division, e.g. a value of 1023 gives 1.023 kwh; calling setKwh afterwards can
        // override it without changing value.
        setKwh((float) value / 1000);
    }

    private Date realDate;

    public Date getRealDate() {
        return realDate;
    }

    public void setRealDate(Date realDate) {
        this.realDate = realDate;
    }

    private float kwh;


    public float getKwh() {
        return kwh;
    }

    public void setKwh(float kwh) {
        this.kwh = kwh;
    }

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
