/*
 * Public-field bean that combines a channel's consumption sums for several periods with its live
 * power, current and voltage. Nothing here converts units or checks that day, week, month and
 * total are ordered by size.
 */
package com.branenia.model.protocol.control;

import java.io.Serializable;

/**
 * Consumption of a channel (Appliance.Control.Consumption): sums for the day, week, month and in
 * total, plus the live power, current and voltage.
 */
public class PowerConsumption implements Serializable {
    public int channel;
    /**
     * Each period sum is its own int set as received, and none is derived from another here.
     */
    public int total;
    public int week;
    public int month;
    /**
     * day is declared after month even though it is the shorter period. The mapper matches JSON
     * fields by name, so this order has no effect.
     */
    public int day;
    public int power;
    public int current;
    public int voltage;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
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

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}
