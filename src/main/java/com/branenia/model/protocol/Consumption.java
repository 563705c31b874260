/*
 * Bean for a cloud consumption response. list holds the logged days, and total, week and month are
 * sums sent alongside it rather than computed here.
 */
package com.branenia.model.protocol;

import java.io.Serializable;
import java.util.List;

/**
 * Daily consumption logs from the cloud (/v1/electriconsume/list) with the sums in Wh.
 */
public class Consumption implements Serializable {
    private List<ConsumptionLog> list;
    /**
     * These are separate ints, and nothing here checks them against the list entries.
     */
    private int total;
    private int week;
    private int month;

    public List<ConsumptionLog> getList() {
        return list;
    }

    public void setList(List<ConsumptionLog> list) {
        this.list = list;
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
}
