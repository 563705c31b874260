/*
 * Keeps a persisted set of device uuids whose install failed, stored as a JSON array of strings
 * under one preferences key. The first getInstance call loads that array into the set, and each
 * add or effective remove rewrites the whole set back.
 */
package com.branenia.branenia.utils;

import com.alibaba.fastjson.JSON;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.PrefsManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstallFailedDeviceStore {

    private static InstallFailedDeviceStore instance;

    /**
     * Static, so the set is shared by every caller and is filled only once, when the singleton is
     * first created.
     */
    private static Set<String> installFailedDevices = new HashSet<>();

    public static InstallFailedDeviceStore getInstance() {
        if(instance == null) {
            instance = new InstallFailedDeviceStore();
            String devices = PrefsManager.getInstance().getString("installFailedDevice", "");
            if(!StringUtils.isEmpty(devices)) {
                List<String> deviceArray = JSON.parseArray(devices, String.class);
                if(deviceArray != null) {
                    installFailedDevices.addAll(deviceArray);
                }
            }
        }
        return instance;
    }

    public void addFailedDevice(String uuid) {
        installFailedDevices.add(uuid);
        save();
    }


    private void save() {
        PrefsManager.getInstance().putString("installFailedDevice", JSON.toJSONString(installFailedDevices));
    }

    public void removeFailedDevice(String uuid) {
        // Skips the write when the uuid is absent, so removing an unknown device leaves
        // preferences untouched.
        if(isInstallFailed(uuid)) {
            installFailedDevices.remove(uuid);
            save();
        }
    }

    public boolean isInstallFailed(String uuid) {
        return installFailedDevices.contains(uuid);
    }

}
