/*
 * Carries a reduced set of device fields (uuid, name, icon, online status, bind time and system
 * block) as a plain serializable bean with getters and setters.
 */
package com.branenia.model.protocol;

import java.io.Serializable;

public class SimpleDevice implements Serializable {


    public String uuid;
    public String devName;
    public String devIconId;
    public int onlineStatus;
    public long bindTime;
    /**
     * The same protocol System type that OriginDevice uses for its hardware, firmware and online
     * data.
     */
    public com.branenia.model.protocol.system.System system;

    public com.branenia.model.protocol.system.System getSystem() {
        return system;
    }

    public void setSystem(com.branenia.model.protocol.system.System system) {
        this.system = system;
    }


    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevIconId() {
        return devIconId;
    }

    public void setDevIconId(String devIconId) {
        this.devIconId = devIconId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Only stores the value: unlike OriginDevice.setOnlineStatus, it neither resets a failure
     * count nor mirrors the status into system.online.
     */
    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

}
