/*
 * Bean for a scene schedule that is exchanged with the cloud as JSON, plus a link to its Scene
 * object that stays local. setScene copies the scene's id into sceneId, so the serialised form
 * names the linked scene. equals and hashCode use the cloud id once one is assigned.
 */
package com.branenia.model.scene;

import com.alibaba.fastjson.annotation.JSONField;
import com.branenia.enums.EnableStatus;

import java.io.Serializable;

/**
 * A schedule that runs a scene, kept by the cloud (/v1/scene/schedule*): time in minutes after
 * midnight in zone tz, week mask, timer type, enable flag. The scene itself is linked locally and
 * never sent; sceneId goes with the schedule.
 */
public class SceneSchedule implements Serializable {
    private Integer id;
    private String name;
    private int time;
    private String tz;
    private int week;
    private int type;
    /**
     * New schedules start enabled, and able() reads this flag.
     */
    private int enable = EnableStatus.ENABLE.value;
    private long createTime;
    /**
     * This is an Integer rather than an int, so a schedule without a scene serialises with no
     * scene id instead of 0.
     */
    private Integer sceneId;

    /**
     * The field is excluded from JSON in both directions. A round trip therefore loses the link,
     * and only sceneId survives.
     */
    @JSONField(serialize = false, deserialize = false)
    private Scene scene;

    public SceneSchedule() {
    }

    public SceneSchedule(Scene scene) {
        setScene(scene);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public boolean able() {
        return enable == EnableStatus.ENABLE.value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Links the scene and takes its id.
     */
    public void setScene(Scene scene) {
        this.scene = scene;
        // Passing null clears the link but keeps the previous sceneId.
        if (scene != null) {
            this.sceneId = scene.getId();
        }
    }

    /**
     * Two schedules are equal when both carry the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SceneSchedule)) return false;
        SceneSchedule other = (SceneSchedule) o;
        // Two schedules that have no id yet are never equal, even with identical fields; such a
        // schedule equals only itself.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // The identity hash keeps hashCode consistent with equals while the id is null. Assigning
        // an id later changes the hash, so a schedule must not receive its id while it sits in a
        // HashSet.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "SceneSchedule{id=" + id + ", name='" + name + "', time=" + time + ", tz='" + tz + "', week=" + week
                + ", type=" + type + ", enable=" + enable + ", createTime=" + createTime + ", sceneId=" + sceneId + '}';
    }
}
