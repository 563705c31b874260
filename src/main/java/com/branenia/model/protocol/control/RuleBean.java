/*
 * Holds a rule as three JSON objects under the keys _if_, _then_ and _do_, with a duration and a
 * week alongside. Cloning copies each non-null JSON object, so a clone can be edited apart from
 * its source. Equality and hashing look only at the three JSON objects.
 */
package com.branenia.model.protocol.control;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RuleBean implements Serializable,Cloneable{
    @JSONField(name = "_if_")
    public JSONObject _if_;
    @JSONField(name = "_then_")
    public JSONObject _then_;
    @JSONField(name = "_do_")
    public JSONObject _do_;
    /**
     * Boxed, so both stay null until set; the setters take int, so they cannot set the fields back
     * to null.
     */
    public Integer duration;
    public Integer week;

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RuleBean b = (RuleBean) super.clone();
        if (_if_!=null)
            b._if_=(JSONObject) _if_.clone();
        if (_then_!=null)
            b._then_=(JSONObject) _then_.clone();
        if (_do_!=null)
            b._do_=(JSONObject) _do_.clone();
        return b;
    }

    /**
     * duration and week are ignored, so two rules that differ only in them are equal; hashCode
     * uses the same three fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        boolean result=false;
        if (o!=null&&o instanceof RuleBean){
            RuleBean b= (RuleBean) o;
            if (eq(_if_,b.get_if_())&&eq(_then_,b._then_)&&eq(_do_,b._do_)){
                result=true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int h = _if_ != null ? _if_.hashCode() : 0;
        h = 31 * h + (_then_ != null ? _then_.hashCode() : 0);
        h = 31 * h + (_do_ != null ? _do_.hashCode() : 0);
        return h;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public JSONObject get_if_() {
        return _if_;
    }

    public void set_if_(JSONObject _if_) {
        this._if_ = _if_;
    }

    public JSONObject get_then_() {
        return _then_;
    }

    public void set_then_(JSONObject _then_) {
        this._then_ = _then_;
    }

    public JSONObject get_do_() {
        return _do_;
    }

    public void set_do_(JSONObject _do_) {
        this._do_ = _do_;
    }
}
