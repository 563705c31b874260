/*
 * Decides whether the device with a given uuid can be acted on, returning true only when it is
 * known to DeviceManager, not upgrading and online. Each other case shows a one-button dialog and
 * returns false: an unknown or offline device gets the disabled message, and an upgrading device
 * gets the firmware message.
 */
package com.branenia.branenia.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.model.protocol.OriginDevice;

public class DeviceStatusChecker {

    public static boolean isDeviceAvailable(Context context, String uuid) {
        OriginDevice originDevice = DeviceManager.getInstance().findDevice(uuid);
        if(originDevice == null) {
            showDeviceDisabledDialog(context);
        } else if(originDevice.isUpgrading()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.updatingFirmwareDesc)
                    .setTitle(R.string.firmwareUpgrading)
                    .setPositiveButton(R.string.ok, null).show();
        } else if(!originDevice.isOnline()) {
            showDeviceDisabledDialog(context);
        } else {
            return true;
        }
        return false;
    }

    private static void showDeviceDisabledDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.deviceDisableContent)
                .setTitle(R.string.deviceDisable)
                .setPositiveButton(R.string.ok, null).show();
    }

}
