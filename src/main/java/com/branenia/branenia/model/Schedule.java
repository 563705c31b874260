/*
 * Wraps exactly one Timer, Trigger or SceneSchedule so a multi-type list can show all three
 * through getItemType. Each constructor rejects null and fixes type. Nearly every accessor then
 * branches on type and forwards the call to the matching payload. getChannel chains getUuid and
 * getChannelIndex into a DeviceManager lookup. Alongside the payload it carries view-side state:
 * loading, tempEnable, newId and newChannel.
 */
package com.branenia.branenia.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.EnableStatus;
import com.branenia.enums.ToggleStatus;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.SceneSchedule;

import java.io.Serializable;

public class Schedule implements MultiItemEntity, Serializable {
    public static final int TYPE_TRIGGER = 1;
    public static final int TYPE_TIMER = 2;
    public static final int TYPE_SCENE_SCHEDULE = 3;

    private Timer timer;
    private Trigger trigger;
    private SceneSchedule sceneSchedule;
    /**
     * Plays no part in equals or hashCode, and it is the only view-side field that copy() carries
     * over.
     */
    private boolean loading = false;

    private int type;
    private boolean tempEnable;
    private String newId;
    private int newChannel;

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public int getNewChannel() {
        return newChannel;
    }

    public void setNewChannel(int newChannel) {
        this.newChannel = newChannel;
    }

    public boolean sunrise() {
        // True only for a timer whose time is -100, and sunset() checks -200 the same way. Testing
        // type first means a non-timer's null timer field is never read.
        return type == TYPE_TIMER && timer.getTime() == -100;
    }

    public boolean sunset() {
        return type == TYPE_TIMER && timer.getTime() == -200;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public Schedule(Timer timer) {
        if (timer == null)
            throw new NullPointerException();
        this.timer = timer;
        type = TYPE_TIMER;
    }

    public Schedule(Trigger trigger) {
        if (trigger == null)
            throw new NullPointerException();
        this.trigger = trigger;
        type = TYPE_TRIGGER;
    }

    public Schedule(SceneSchedule sceneSchedule) {
        if (sceneSchedule == null)
            throw new NullPointerException();
        this.sceneSchedule = sceneSchedule;
        type = TYPE_SCENE_SCHEDULE;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public SceneSchedule getSceneSchedule() {
        return sceneSchedule;
    }

    public void setSceneSchedule(SceneSchedule sceneSchedule) {
        this.sceneSchedule = sceneSchedule;
    }

    public int getType() {
        return type;
    }

    /**
     * type must keep matching the non-null payload, because the accessors below pick the payload
     * by type alone.
     */
    public void setType(int type) {
        this.type = type;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public Timer getTimer() {
        return timer;
    }

    public int getChannelIndex() {
        // Any type other than timer takes the trigger branch, so this method, getUuid and getId
        // suit only timers and triggers.
        return type == TYPE_TIMER ? timer.channel : trigger.channel;
    }

    public Channel getChannel() {
        // Finds the device by uuid, then uses the channel index as a position in its getChannels()
        // list.
        return DeviceManager.getInstance().findDevice(getUuid()).getChannels().get(getChannelIndex());
    }

    @Override
    public String toString() {
        return type == TYPE_TIMER ? timer.toString() : type == TYPE_TRIGGER ? trigger.toString() : sceneSchedule.toString();
    }

    /**
     * Only two timers or two triggers can compare equal, by their payloads. A scene schedule is
     * equal only to itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof Schedule) {
            Schedule another = (Schedule) obj;
            if (another.getItemType() == TYPE_TRIGGER && type == TYPE_TRIGGER)
                return another.getTrigger().equals(this.trigger);
            else if (another.getItemType() == TYPE_TIMER && type == TYPE_TIMER)
                return another.getTimer().equals(this.timer);
        }
        return false;
    }

    public long getCreateTime() {
        return type == TYPE_TRIGGER ? trigger.getCreateTime() :
                type == TYPE_TIMER ? timer.getCreateTime() :
                        sceneSchedule.getCreateTime();

    }

    @Override
    public int hashCode() {
        // Hashes the payload, so timers or triggers that compare equal also hash alike, which
        // keeps hashCode consistent with equals.
        return type == TYPE_TRIGGER ? trigger.hashCode()
                : type == TYPE_TIMER ? timer.hashCode() :
                sceneSchedule.hashCode();
    }

    public boolean isEnable() {
        // Unlike most accessors, this checks the payload for null and returns false instead of
        // reading it.
        return type == TYPE_TIMER && timer != null ? timer.able()
                : type == TYPE_TRIGGER && trigger != null ? trigger.able()
                : type == TYPE_SCENE_SCHEDULE ? sceneSchedule.able() : false;
    }

    public void setEnable(int able) {
        // Passes the int status straight through. The boolean overload below maps to EnableStatus
        // values only for scene schedules.
        if (type == TYPE_TIMER)
            timer.setEnable(able);
        if (type == TYPE_TRIGGER)
            trigger.setEnable(able);
        if (type == TYPE_SCENE_SCHEDULE)
            sceneSchedule.setEnable(able);

    }

    public void setEnable(boolean able) {
        if (type == TYPE_TIMER)
            timer.setEnable(able);
        if (type == TYPE_TRIGGER)
            trigger.setEnable(able);
        if (type == TYPE_SCENE_SCHEDULE)
            sceneSchedule.setEnable(able ? EnableStatus.ENABLE.value : EnableStatus.DISABLE.value);
    }

    public boolean isTempEnable() {
        return tempEnable;
    }

    public void setTempEnable(boolean tempEnable) {
        this.tempEnable = tempEnable;
    }

    public String getDeviceName() {
        // For a scene schedule the device name is its scene's name. In getAlias, a scene
        // schedule's alias is the schedule's own name.
        return type == TYPE_TIMER ? timer.getDeviceName()
                : type == TYPE_TRIGGER ? trigger.getDeviceName()
                : sceneSchedule.getScene().getName();
    }

    public String getAlias() {
        return type == TYPE_TIMER ? timer.getAlias()
                : type == TYPE_TRIGGER ? trigger.getAlias()
                : sceneSchedule.getName();
    }

    public void setAlias(String alias) {
        if (type == TYPE_TIMER && timer != null)
            timer.setAlias(alias);
        if (type == TYPE_TRIGGER && trigger != null)
            trigger.setAlias(alias);
        if (type == TYPE_SCENE_SCHEDULE)
            sceneSchedule.setName(alias);
    }

    public String getUuid() {
        return type == TYPE_TIMER ? timer.getUuid()
                : trigger.getUuid();
    }

    public boolean isSceneSchedule() {
        return type == TYPE_SCENE_SCHEDULE;
    }

    public void setUuid(String uuid) {
        if (type == TYPE_TIMER && timer != null)
            timer.setUuid(uuid);
        if (type == TYPE_TRIGGER && trigger != null)
            trigger.setUuid(uuid);
    }

    public String getId() {
        return type == TYPE_TIMER ? timer.getId()
                : trigger.getId();
    }

    public Toggle getToggle() {
        // Scene schedules have no toggle, so this returns null for them.
        return type == TYPE_TIMER ? timer.toggleExtend()
                : (type == TYPE_TRIGGER ? trigger.doToggle()
                : null);
    }

    public void setToggle(ToggleStatus toggleStatus) {
        // A new Toggle is built on each call and replaces the payload's toggle object. Scene
        // schedules are left unchanged.
        Toggle toggle = new Toggle();
        toggle.setOnoff(toggleStatus.value);
        if (type == TYPE_TIMER && timer != null)
            timer.setToggleExtend(toggle);
        if (type == TYPE_TRIGGER && trigger != null)
            trigger.setDoToggle(toggle);
    }

    public void setDevName(String name) {
        if (type == TYPE_TIMER && timer != null)
            timer.setDeviceName(name);
        if (type == TYPE_TRIGGER && trigger != null)
            trigger.setDeviceName(name);
    }

    /**
     * Timers and triggers are duplicated through their own copy(), while a scene-schedule copy
     * wraps the same SceneSchedule instance. Besides loading, no other view-side field is carried
     * over, so tempEnable, newId and newChannel start at their defaults.
     */
    public Schedule copy() {
        Schedule schedule = null;
        if (type == TYPE_TIMER && timer != null)
            schedule = new Schedule(timer.copy());
        if (type == TYPE_TRIGGER)
            schedule = new Schedule(trigger.copy());
        if (type == TYPE_SCENE_SCHEDULE)
            schedule = new Schedule(sceneSchedule);
        if (schedule != null)
            schedule.setLoading(loading);
        return schedule;
    }
}
