/*
 * A user scene with a name, an icon, per-device actions, schedules and local flags. toJSON builds
 * the body sent for the scene: the id when present, name, iconId and a content object mapping each
 * device uuid to that device's command array from DeviceSceneAction.getJSON. Devices whose array
 * is empty are left out. The JSONField annotations keep schedules out of fastjson output and keep
 * selected and loading out of both serialization and deserialization.
 */
package com.branenia.model.scene;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scene implements Serializable, Cloneable {
    private Integer id;
    private String name;
    private String iconId;

    /**
     * Excluded from serialization only, so schedules can still be read in from JSON.
     */
    @JSONField(serialize = false)
    private List<SceneSchedule> schedules = new ArrayList<>();
    private List<DeviceSceneAction> actions = new ArrayList<>();

    private JSONObject content;

    /**
     * This flag and loading are neither written nor read by fastjson, so they only ever hold
     * values set in code.
     */
    @JSONField(serialize = false, deserialize = false)
    private boolean selected;
    private Long createTime;

    @JSONField(serialize = false, deserialize = false)
    private Boolean loading = false;
    private Integer defaultAction;

    public Scene() {
    }

    public Scene(String name, String iconId) {
        this.name = name;
        this.iconId = iconId;
        actions = new ArrayList<>();
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }



    public Boolean getLoading() {
        return loading;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public Integer getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(Integer defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Builds content fresh from actions and ignores the stored content field. Each getJSON call
     * also re-sorts that device's channels ascending in place.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        if (this.id != null) {
            object.put("id", id);
        }
        object.put("name", name);
        object.put("iconId", iconId);
        JSONObject content=new JSONObject();
        if (actions != null) {
            for (DeviceSceneAction action : actions) {
                JSONArray array = action.getJSON();
                // Example: device A yields two commands and device B's channels are all NO_ACTION,
                // so content holds only A's uuid.
                if (array.size() > 0) {
                    // If two entries share a uuid, the later one's array overwrites the earlier
                    // one's.
                    content.put(action.getUuid(), array);
                }
            }
        }
        object.put("content", content);
        return object;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<SceneSchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<SceneSchedule> schedules) {
        this.schedules = schedules;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<DeviceSceneAction> getActions() {
        return actions;
    }

    public void setActions(List<DeviceSceneAction> actions) {
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    /**
     * Unboxes the Long, so this throws NullPointerException while createTime has never been set.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Overloads the Long setter; a primitive long argument selects this one.
     */
    public void setCreateTime(long time) {
        this.createTime = time;
    }

    /**
     * Returns true when no channel of any device has an action other than NO_ACTION, including
     * when actions is empty. A null action code throws on unboxing.
     */
    public boolean noAction() {
        for (DeviceSceneAction sceneAction : this.actions) {
            if (sceneAction.getChannels() != null && sceneAction.getChannels().size() > 0) {
                for (SceneAction action : sceneAction.getChannels()) {
                    if (action.getAction() != SceneAction.ACTION_NO_ACTION) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shallow copy: the schedules, actions and content objects are shared with this scene.
     * createTime, defaultAction, selected and loading are not copied and keep their defaults.
     */
    public Scene copy() {
        Scene scene = new Scene();
        scene.id = id;
        scene.schedules = schedules;
        scene.actions = actions;
        scene.name = name;
        scene.iconId = iconId;
        scene.content = content;
        return scene;
    }

    /**
     * Compares ids only and returns false whenever the other scene's id is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Scene) {
            if (((Scene) obj).id != null) {
                return ((Scene) obj).id.equals(id);
            }
        }
        return false;
    }
}
