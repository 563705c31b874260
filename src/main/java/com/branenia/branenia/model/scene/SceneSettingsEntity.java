/*
 * Holds one row of a sectioned list for scene settings, built on SectionEntity so each row is
 * either a header or an item wrapping an OriginDevice. Label-based constructors pass a null device
 * and then set the inherited isHeader flag themselves. Device rows keep their DeviceSceneAction,
 * and the int action is copied from its first channel.
 */
package com.branenia.branenia.model.scene;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.SceneAction;

public class SceneSettingsEntity extends SectionEntity<OriginDevice> {
    private DeviceSceneAction act;
    private String actionString;

    private int label;

    private int action;

    public SceneSettingsEntity(int label, String action) {
        // The null argument can only match the single OriginDevice constructor, because null
        // cannot convert to int, so the row starts with no device.
        this(null);
        this.actionString = action;
        this.label = label;
        isHeader = false;
    }

    public SceneSettingsEntity(int label, int action) {
        this(null);
        this.action = action;
        this.label = label;
        isHeader = false;
    }

    public SceneSettingsEntity(OriginDevice t, DeviceSceneAction act) {
        super(t);
        this.act = act;
        // This needs act to have at least one channel; a null or empty channel list fails here.
        this.action = act.getChannels().get(0).getAction();
    }

    /**
     * A header row identified by an int label rather than by header text.
     */
    public SceneSettingsEntity(int label) {
        this(null);
        isHeader = true;
        this.label = label;
    }


    public SceneSettingsEntity(OriginDevice device) {
        super(device);
    }

    /**
     * Uses SectionEntity's own header form, leaving label, action and act at their defaults.
     */
    public SceneSettingsEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public DeviceSceneAction getAct() {
        return act;
    }

    public void setAct(DeviceSceneAction act) {
        this.act = act;
    }

    public String getActionString() {
        return actionString;
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
