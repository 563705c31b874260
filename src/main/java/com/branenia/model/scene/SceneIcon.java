/*
 * Describes one selectable scene icon: an int icon, an int defaultName, a string iconId, a
 * selected flag and a defaultAction. The three shorter constructors all chain to the five-argument
 * one, filling in false for selected and 1 for defaultAction when these are left out.
 */
package com.branenia.model.scene;

import java.io.Serializable;

public class SceneIcon implements Serializable {

    private boolean selected;
    private int icon;
    private int defaultName;
    private String iconId;
    /**
     * Every constructor chains to the full one, so this initial 1 is always overwritten by the
     * value passed or filled in.
     */
    private int defaultAction = 1;

    public SceneIcon(int icon, int defaultName, String iconId, boolean selected, int defaultAction) {
        this.selected = selected;
        this.icon = icon;
        this.defaultName = defaultName;
        this.iconId = iconId;
        this.defaultAction = defaultAction;
    }

    /**
     * Example: SceneIcon(i, n, "id") calls (i, n, "id", false), which calls (i, n, "id", false,
     * 1).
     */
    public SceneIcon(int icon, int defaultName, String iconId) {
        this(icon, defaultName, iconId, false);
    }


    public SceneIcon(int icon, int defaultName, String iconId, int defaultAction) {
        this(icon, defaultName, iconId, false, defaultAction);
    }

    public SceneIcon(int icon, int defaultName, String iconId, boolean selected) {
        this(icon, defaultName, iconId, selected, 1);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }


    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public int getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(int defaultName) {
        this.defaultName = defaultName;
    }

    public int getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(int defaultAction) {
        this.defaultAction = defaultAction;
    }
}
