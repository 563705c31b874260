/*
 * Plain mutable bean for one selectable icon choice. It holds the icon as both a string and a
 * resource id, a kind code and a selected flag.
 */
package com.branenia.branenia.model;

public class DeviceHead {
    public static final int TYPE_PLUG = 0;
    public static final int TYPE_BULB = 1;
    public static final int TYPE_TAKE_PHOTO = 2;
    public static final int TYPE_PHOTO = 3;


    private String resIconStr;
    /**
     * Meant to hold one of the TYPE_ constants above, but any int is accepted and nothing here
     * checks it.
     */
    private int type;
    private int resId;
    /**
     * Selection flag, false until setChoice is called.
     */
    private boolean choice;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResIconStr() {
        return resIconStr;
    }

    public void setResIconStr(String resIconStr) {
        this.resIconStr = resIconStr;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
