/*
 * Serializable bean for a device rule, with id, alias, timing values, repeat, enable flag, action
 * and type. It is serialized with fastjson, except for uuid and deviceName, which are kept only in
 * memory. Value equality is defined over most fields, and toString prints the serialized fields.
 */
package com.branenia.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Rule implements Serializable {

    private String id;

    private String alias;

    private int remainingTime;

    private int repeat;

    private int at;

    private boolean enable;

    private String action;

    private int type;


    /**
     * Excluded from fastjson output, although equals still compares it.
     */
    @JSONField(serialize = false)
    private String uuid;


    /**
     * Excluded from fastjson output and ignored by equals and toString.
     */
    @JSONField(serialize = false)
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Mutable static ints, not constants, so any code can reassign them.
     */
    public static int AUTO_OFF = 1;

    public static int SCHEDULE = 0;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        Rule rule = (Rule) o;

        // Uuid is compared null-safely: both null match, and one null does not match.
        if(getUuid() == null ? rule.getUuid() != null : !getUuid().equals(rule.getUuid())) {
            return false;
        }

        // Action is checked only when this rule's action is non-null. So a rule with null action
        // equals one with action "on" when the rest matches, but not the other way round.
        if(getAction() != null
            && !getAction().equals(rule.getAction())) {
            return false;
        }

        if(getId() == null ? rule.getId() != null : !getId().equals(rule.getId()))
            return false;

        if(getAlias() == null ? rule.getAlias() != null : !getAlias().equals(rule.getAlias()))
            return false;

        // Enable and deviceName are never compared, so two rules differing only in those are
        // equal.
        if(getRemainingTime() != rule.getRemainingTime())
            return false;

        if(getType() != rule.getType())
            return false;

        if(getRepeat() != rule.getRepeat())
            return false;

        if(getAt() != rule.getAt())
            return false;


        return true;
    }

    @Override
    public String toString() {
        // Uuid and deviceName are left out of the printed form.
        return "{"
            + "id=" + id
            + ", remainingTime=" + remainingTime
            + ", repeat=" + repeat
            + ", at=" + at
            + ", enable=" + enable
            + ", action=" + action
            + ", type=" + type
            + ", alias=" + alias
            + "}";
    }
}
