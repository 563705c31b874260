/*
 * Holds one trigger for a device: an id, alias, enable state, channels and a RuleBean whose _if_,
 * _then_ and _do_ JSON hold a condition toggle, a delay and an action toggle. ifToggle and
 * doToggle parse the "toggle" entries into new Toggle objects, and thenWeek and duration read the
 * "delay" entry that composeDelay builds. Equality and hashing go through these helpers, so their
 * results depend on what the rule holds.
 */
package com.branenia.model.protocol.control;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.branenia.enums.EnableStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Trigger implements Serializable,Cloneable{
    public static final int STATUS_DELETE=0;
    public static final int STATUS_ADD=1;
    public String id;
    private RuleBean rule;
    public String alias;
    public int type;
    public int enable;
    public int channel=0;
    public int count=0;
    public List<Integer> channels = new ArrayList<>();
    public String uuid;
    public String deviceName;
    public long createTime;
    @JSONField(deserialize = false, serialize = false)
    int hash;
    /**
     * Builds {"delay": {"duration": d, "week": w}}, the shape that thenWeek and duration read. For
     * example, setThen(composeDelay(30, 1)) makes duration() return 30 and thenWeek() return 1.
     */
    public static JSONObject composeDelay(int duration,int week){
        JSONObject delay=new JSONObject();
        delay.put("duration",duration);
        delay.put("week",week);
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("delay",delay);
        return jsonObject;
    }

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

    public int getEnable() {
        return enable;
    }

    public void setEnable(EnableStatus enableStatus){
        enable=enableStatus.value;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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

    public RuleBean getRule() {
        return rule;
    }

    public void setRule(RuleBean rule) {
        this.rule = rule;
    }

    public boolean able(){
        return enable==EnableStatus.ENABLE.value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getChannel() {
        return channel;
    }

    @JSONField(serialize = false)
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ? EnableStatus.ENABLE.value : EnableStatus.DISABLE.value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    @Override
    public boolean equals(Object obj) {
        boolean  result=false;
        if (obj instanceof Trigger){
            Trigger trigger= (Trigger) obj;
            // Needs a non-null id and alias on this side and both toggles on both sides. It then
            // compares id, alias, enable, type, both onoff values, week and duration, but not
            // channel, uuid or the rest of the rule's JSON.
            if (alias!=null&&
                    id!=null&&
                    id.equals(trigger.getId())&&
                    alias.equals(trigger.getAlias())&&
                    enable==trigger.getEnable()&&
                    type==trigger.getType()&&
                    ifToggle()!=null&&trigger.ifToggle()!=null&&
                    ifToggle().getOnoff()==trigger.ifToggle().getOnoff()&&
                    doToggle()!=null&&trigger.doToggle()!=null&&
                    doToggle().getOnoff()==trigger.doToggle().getOnoff()&&
                    thenWeek()==trigger.thenWeek()&&
                    duration()==trigger.duration()){
                result=true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        if (hash==0) {
            // Computed once and reused. A missing toggle adds 0, and the sum is multiplied by 31
            // before the alias hash is added. For example, type 1, duration 30, week 1 and onoff
            // values 1 and 0 give (1+30+1+1+0)*31 = 1023 plus alias.hashCode().
            hash=(type + duration() + thenWeek() + (ifToggle() == null ? 0 : ifToggle().getOnoff()) + (doToggle() != null ? doToggle().getOnoff() : 0)) * 31 + alias.hashCode();
        }
        return hash;
    }

    public int thenWeek(){
        // Gives 0 when there is no rule or no _then_, so a trigger without a delay reports week 0
        // and duration 0.
        return rule!=null&&rule._then_!=null? rule._then_.getJSONObject("delay").getIntValue("week"):0;
    }

    public int duration(){
        return rule!=null&&rule._then_!=null? rule._then_.getJSONObject("delay").getIntValue("duration"):0;
    }

    public Toggle ifToggle(){
        // Returns null only when rule is null; otherwise it returns a new Toggle parsed from
        // _if_'s "toggle" entry, so editing that Toggle changes nothing stored. doToggle follows
        // the same pattern with _do_.
        return rule!=null? JSONObject.parseObject(rule._if_.getJSONObject("toggle").toJSONString(),Toggle.class):null;
    }

    public void setDoToggle(Toggle toggle){
        // Does nothing when there is no rule; otherwise _do_ is replaced by an object holding only
        // the serialised toggle.
        if (rule!=null){
            JSONObject _do_=new JSONObject();
            _do_.put("toggle",JSONObject.parseObject(JSONObject.toJSONString(toggle)));
            rule.set_do_(_do_);
        }
    }

    public void setThen(JSONObject _then_){
        // Also does nothing when there is no rule. The object passed in needs composeDelay's shape
        // for thenWeek and duration to read it.
        if (rule!=null){
            rule.set_then_(_then_);
        }
    }

    public Toggle doToggle(){
        return rule!=null? JSONObject.parseObject(rule._do_.getJSONObject("toggle").toJSONString(),Toggle.class):null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Trigger t= (Trigger) super.clone();
        // A non-null rule is deep-copied through RuleBean.clone, while the channels list stays
        // shared with the original.
        t.rule= rule!=null? (RuleBean) rule.clone():null;
        return t;
    }

    public Trigger copy(){
        // Returns null if clone throws, after printing the stack trace.
        Trigger t=null;
        try {
            t= (Trigger) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Only the copy's channel changes.
     */
    public Trigger copy(Integer channel){
        Trigger trigger = copy();
        trigger.channel = channel;
        return trigger;
    }

    @Override
    public String toString() {
        return String.format("Device:%s,Trigger:%s,week=%s,duration=%s,enable=%d",deviceName, alias,thenWeek(),duration(),enable);
    }
}
