/*
 * Static helpers around OriginDevice. They merge received device data into another instance,
 * format the device's local time, check a firmware update config against the installed version and
 * test the power state. mergeDeviceInfo is the shared merge step used by both the fetch and fix
 * paths.
 */
package com.branenia.data.device.sync;

import android.text.format.DateFormat;

import com.logging.util.AppLogger;
import com.branenia.enums.ProtocolType;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.remote.RUpdateConfig;
import com.mivira.framework.utils.DateFormats;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.StringUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class DeviceUtils {

    /**
     * Copies the scalar fields from remoteDevice onto localDevice without checks, so empty or zero
     * values overwrite set ones. For channels, a null remote list leaves local channels alone, and
     * a missing or shorter local list is replaced by the remote list. Otherwise local channels are
     * kept and relinked: channel 0 takes the device-level name and icon, and channels also present
     * remotely take their name, icon and type. Example: with 3 local channels and 2 remote,
     * channel 2 is only relinked.
     */
    public static void mergeDeviceInfo(OriginDevice localDevice, OriginDevice remoteDevice) {
        AppLogger.trace();
        localDevice.setDeviceType(remoteDevice.getDeviceType());
        localDevice.setSubType(remoteDevice.getSubType());
        localDevice.setFmwareVersion(remoteDevice.getFirmwareVersion());
        localDevice.setHdwareVersion(remoteDevice.getHdwareVersion());
        localDevice.setBindTime(remoteDevice.getBindTime());
        localDevice.setDevIconId(remoteDevice.getDevIconId());
        localDevice.setUserDevIcon(remoteDevice.getUserDevIcon());
        localDevice.setIconType(remoteDevice.iconType);
        localDevice.setDevName(remoteDevice.getDevName());
        localDevice.setSort(remoteDevice.getSort());
        localDevice.setUuid(remoteDevice.getUuid());
        localDevice.setOnlineStatus(remoteDevice.getOnlineStatus());
        localDevice.setLastGetAllDate(remoteDevice.getLastGetAllDate());
        localDevice.setRegion(remoteDevice.region);
        localDevice.setLocalFailTimes(remoteDevice.getLocalFailTimes());
        localDevice.setDomain(remoteDevice.domain);
        localDevice.setReservedDomain(remoteDevice.reservedDomain);

        if (remoteDevice.getChannels() != null) {
            if (localDevice.getChannels() == null || localDevice.getChannels().size() < remoteDevice.getChannels().size()) {
                localDevice.setChannels(remoteDevice.getChannels());
            } else {
                for (int i = 0; i < localDevice.getChannels().size(); i++) {
                    Channel localChannel = localDevice.getChannels().get(i);
                    localChannel.setDevice(localDevice);
                    if (i == 0) {
                        localChannel.setDeviceName(remoteDevice.getDevName());
                        localChannel.setDevName(remoteDevice.getDevName());
                        localChannel.setDevIconId(remoteDevice.getDevIconId());
                    } else if (i < remoteDevice.getChannels().size()) { // avoid IndexOutOfBoundsException
                        Channel remoteChannel = remoteDevice.getChannels().get(i);
                        localChannel.setDeviceName(remoteDevice.devName);
                        localChannel.setDevName(remoteChannel.getDevName());
                        localChannel.setDevIconId(remoteChannel.getDevIconId());
                        localChannel.setType(remoteChannel.getType());
                    }
                }
            }
        }

        // For PROTOCOL_7687 the direction reverses: localDevice's timers and triggers are put into
        // remoteDevice's maps, replacing entries with the same key.
        if (localDevice.protocolType() == ProtocolType.PROTOCOL_7687) {
            for (String key : localDevice.getTimers().keySet()) {
                Timer timer = localDevice.getTimers().get(key);
                remoteDevice.getTimers().put(key, timer);
            }

            for (String key : localDevice.getTriggers().keySet()) {
                Trigger trigger = localDevice.getTriggers().get(key);
                remoteDevice.getTriggers().put(key, trigger);
            }
        }
    }


    public static String randomToken() {
        return MiscUtils.randomString(16);
    }


    public static String formatDeviceTime(OriginDevice device, boolean is24Hour) {
        String tz = device.system.time.timezone;
        // A null timezone becomes the empty id, and TimeZone.getTimeZone returns GMT for an id it
        // does not recognize, including the empty one that placeholder systems carry.
        TimeZone timeZone = TimeZone.getTimeZone(tz != null ? tz : "");
        // The current moment, viewed in the device's zone, is what gets formatted.
        Calendar deviceTime = Calendar.getInstance(timeZone);

        CharSequence text;
        if (is24Hour) {
            text = DateFormat.format(DateFormats.FORMAT_M_D_YYYY_HH_MM, deviceTime);
        } else {
            text = DateFormat.format(DateFormats.FORMAT_M_D_YYYY_H_MM_A, deviceTime);
        }

        return text.toString();
    }


    /**
     * True only when the config is valid, type and subtype match the device, and both versions
     * have at least three dot-separated parts. The major parts must also be equal, with the latest
     * version higher in minor, or equal in minor and higher in patch. Example: installed 1.2.5
     * with latest 1.3.0 gives true; 1.2.5 against 1.2.5 gives false; 1.9.9 against 2.0.0 gives
     * false because the majors differ. Parts after the third are ignored.
     */
    public static boolean isUpdateAvailable(OriginDevice device, RUpdateConfig config) {
        if (!config.isValid()) {
            return false;
        } else {
            String deviceType = device.getDeviceType();
            String subType = device.getSubType();
            String fmwareVersion = device.getFirmwareVersion();
            if (!StringUtils.isEmpty(deviceType) && !StringUtils.isEmpty(subType) && !StringUtils.isEmpty(fmwareVersion)) {
                String[] current = fmwareVersion.split("\\.");
                String[] latest = config.version.split("\\.");
                // newer when major matches and minor, or minor then patch, is higher
                return latest.length >= 3 && current.length >= 3 && deviceType.equals(config.getType()) && subType.equals(config.getSubType()) &&
                        Integer.valueOf(latest[0]).intValue() == Integer.valueOf(current[0]).intValue() && (Integer.valueOf(latest[1]) > Integer.valueOf(current[1]) ||
                        Integer.valueOf(latest[1]).intValue() == Integer.valueOf(current[1]).intValue() && Integer.valueOf(latest[2]) > Integer.valueOf(current[2]));
            } else {
                return false;
            }
        }
    }


    public static boolean isPoweredOn(OriginDevice device) {
        // Requires the device to be online and channel 0's toggle to be present and OPEN.
        Toggle toggle = device.getChannels().get(0).toggle;
        return device != null && device.isOnline() && toggle != null && toggle.onoff == Toggle.OPEN;
    }

}
