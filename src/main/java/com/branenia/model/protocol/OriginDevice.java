/*
 * Represents one bound device as a fastjson-serializable bean that combines the protocol system
 * block (hardware, firmware, online state) with flat fallback fields such as deviceType,
 * fmwareVersion and hdwareVersion, which getters use when the system block lacks a value.
 * Comparisons against DeviceModel names drive the type codes, light capacity and multi-channel
 * detection. The abilities map, keyed by namespace strings, gates features such as consumption,
 * do-not-disturb, position and sunrise offsets. Local control depends on canLocalControl matching
 * the phone's BSSID against the device MAC, with localFailTimes counting failures and
 * setOnlineStatus(ONLINE) clearing them. Channels, timers and triggers hang off the device and are
 * filtered by channel number.
 */
package com.branenia.model.protocol;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.branenia.data.account.AccountManager;
import com.branenia.connection.MqttConnection;
import com.branenia.enums.DeviceModel;
import com.branenia.enums.ProtocolType;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.LightProperty;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.system.Digest;
import com.branenia.model.protocol.system.Position;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.AppUtils;
import com.mivira.framework.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OriginDevice implements Serializable {

    /**
     * Default value of sort for devices that never receive one.
     */
    public static final int MAX_SORT = 9999;

    /**
     * Values stored in onlineStatus and mirrored into system.online.status; isOnline treats UPDATE
     * the same as ONLINE.
     */
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int UPDATE = 3;

    /**
     * Fallback batch size that multipleMaxCmd returns when the ability gives no value or zero.
     */
    public static final int MULTIPLE_MAX_CMD = 5;

    /**
     * Codes returned by getType and getRawType; those two methods map some models to different
     * codes.
     */
    public static final int TYPE_SMART_BULB = 1;
    public static final int TYPE_SMART_SWITCH = 8;
    public static final int TYPE_SMART_PROTECTOR = 2;
    public static final int TYPE_SMART_PLUG_MINI = 0;
    public static final int TYPE_SMART_PLUG = 3;
    public static final int TYPE_SMART_WALL_SWITCH = 4;
    public static final int TYPE_SMART_LIGHT_STRIP = 5;
    public static final int TYPE_SMART_OUTDOOR_PLUG = 6;
    public static final int TYPE_SMART_WALL_SWITCH_MULTI_CHANNEL = 7;
    /**
     * Capacity that lightCapacity reports for MSL120, MSL320 and MSL420.
     */
    public static final int LIGHT_CAPACITY = 7;

    /**
     * Per-model light limits keyed by DeviceModel name; maxTemperature reads this map and falls
     * back to 100 for a model with no entry.
     */
    private static Map<String, LightProperty> lightProperties = new HashMap<>();


    static {
        LightProperty msl320Property = new LightProperty();
        msl320Property.setMaxTemperature(100);
        msl320Property.setMinLuminance(5);
        lightProperties.put(DeviceModel.MSL320.toString(), msl320Property);

        LightProperty msl420Property = new LightProperty();
        msl420Property.setMaxTemperature(100);
        msl420Property.setMinLuminance(5);
        lightProperties.put(DeviceModel.MSL320.toString(), msl420Property);

        LightProperty msl120Property = new LightProperty();
        msl120Property.setMaxTemperature(100);
        msl120Property.setMinLuminance(5);
        lightProperties.put(DeviceModel.MSL320.toString(), msl420Property);
    }


    public Map<String, JSONObject> getAbilities() {
        return abilities;
    }

    public void setAbilities(Map<String, JSONObject> abilities) {
        this.abilities = abilities;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    /**
     * Protocol status block; many getters prefer its hardware and firmware values over the flat
     * fallback fields.
     */
    public com.branenia.model.protocol.system.System system;


    /**
     * Treated as seconds: getBindDays multiplies it by 1000 before building a Date.
     */
    public long bindTime;

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public String devName;

    public boolean isFake = false;


    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String devIconId;
    public String userDevIcon;
    /**
     * A value of 2 means the user's own icon (see usesUserIcon); the default is 1.
     */
    public int iconType = 1;

    public String getDevIconId() {
        return devIconId;
    }

    public void setDevIconId(String devIconId) {
        this.devIconId = devIconId;
    }

    public String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private int onlineStatus;//1 在线 2 不在线 3更新中的

    public OriginDevice() {
        super();
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        // A confirmed online state clears the local-failure count, so canLocalControl can try the
        // LAN path again after giving up at three failures.
        if (onlineStatus == ONLINE) {
            localFailTimes = 0;
        }
        this.onlineStatus = onlineStatus;
        // Mirrored so that isOnline and isOffline, which read system.online.status, see the same
        // value; this assumes system.online is non-null whenever system is set.
        if (system != null) {
            this.system.online.status = onlineStatus;
        }

    }

    public com.branenia.model.protocol.system.System getSystem() {
        return system;
    }

    public void setSystem(com.branenia.model.protocol.system.System system) {
        this.system = system;
    }

    public Map<String, Timer> getTimers() {
        return timers;
    }

    public void setTimers(Map<String, Timer> timers) {
        this.timers = timers;
    }

    public String region;
    public String domain;
    public String reservedDomain;
    public Position position;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getReservedDomain() {
        return reservedDomain;
    }

    public void setReservedDomain(String reservedDomain) {
        this.reservedDomain = reservedDomain;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public boolean canLocalControl() {
        // Without a device MAC there is nothing to compare, so local control is off.
        if (system == null || system.firmware == null || TextUtils.isEmpty(system.firmware.wifiMac)) {
            return false;
        }
        // Three or more recorded failures (localControlFail) disable the LAN path until
        // localControlSucc, setLocalFailTimes or setOnlineStatus(ONLINE) resets the count.
        if (localFailTimes >= 3) {
            return false;
        }
        WifiInfo info = WifiObservables.getConnectedWifiInfo(AppUtils.getContext());
        boolean sameNetwork = false;
        // A dash-separated, uppercase MAC becomes lowercase and colon-separated, so it can be
        // compared with the BSSID string Android reports.
        String deviceBssid = system.firmware.wifiMac.toLowerCase().replaceAll("-", ":");
        // With no Wi-Fi info or an empty BSSID the result stays false.
        if (info != null) {
            if (!StringUtils.isEmpty(info.getBSSID())) {
                // Both sides drop their last octet, so the check passes when the first five octets
                // match; a device MAC and a phone BSSID that differ only in the final byte count
                // as the same network.
                deviceBssid = deviceBssid.substring(0, deviceBssid.lastIndexOf(":"));
                String phoneBssid = info.getBSSID().toLowerCase();
                phoneBssid = phoneBssid.substring(0, phoneBssid.lastIndexOf(":"));
                sameNetwork = deviceBssid.equals(phoneBssid);
            }
        }
        return sameNetwork;
    }

    public Integer getDndMode() {
        return dndMode;
    }

    public void setDndMode(Integer dndMode) {

        this.dndMode = dndMode;
    }

    public List<ConsumptionLog> getConsumptionLogs() {
        return consumptionLogs;
    }

    public void setConsumptionLogs(List<ConsumptionLog> consumptionLogs) {
        this.consumptionLogs = consumptionLogs;
    }

    public int getLocalFailTimes() {
        return localFailTimes;
    }

    public void setLocalFailTimes(int localFailTimes) {
        this.localFailTimes = localFailTimes;
    }


    /**
     * Each call adds one toward the threshold of 3 checked in canLocalControl.
     */
    public void localControlFail() {
        this.localFailTimes += 1;
    }

    public void localControlSucc() {
        this.localFailTimes = 0;
    }


    public String innerIP() {
        // Needs system and system.firmware to be non-null; there is no fallback field here.
        return system.firmware.innerIp;
    }


    /**
     * Builds a new MqttConnection on every call from this device's domains and region plus the
     * account's port.
     */
    public MqttConnection mqttServer() {
        return new MqttConnection(domain, reservedDomain, region, AccountManager.getInstance().getPort());
    }

    public boolean usesUserIcon() {
        return iconType == 2;
    }

    /**
     * Reads maxCmdNum from the "Appliance.Control.Multiple" ability. fastjson's getIntValue yields
     * 0 for a missing key, and 0 or an absent ability falls back to MULTIPLE_MAX_CMD: no ability
     * gives 5, while maxCmdNum 8 gives 8.
     */
    public int multipleMaxCmd() {
        int maxCmdNum = 0;
        JSONObject obj = abilities.get("Appliance.Control.Multiple");
        if (obj != null) {
            maxCmdNum = obj.getIntValue("maxCmdNum");
        }
        return maxCmdNum == 0 ? MULTIPLE_MAX_CMD : maxCmdNum;
    }


    /**
     * Returns a new list of the triggers whose channel equals the argument, in HashMap value
     * order; findTriggers does the same with a List return type.
     */
    public Collection<Trigger> triggers(int channel) {
        Collection<Trigger> triggerCollection = triggers.values();
        List<Trigger> result = new ArrayList<>();
        for (Trigger trigger : triggerCollection) {
            if (trigger.channel == channel) {
                result.add(trigger);
            }
        }
        return result;
    }


    /**
     * Same filtering as findTimers over the timers map; the result is a new list, so removing from
     * it leaves the map unchanged.
     */
    public Collection<Timer> timers(int channel) {
        Collection<Timer> timerCollection = timers.values();
        List<Timer> result = new ArrayList<>();
        for (Timer timer : timerCollection) {
            if (timer.channel == channel) {
                result.add(timer);
            }
        }
        return result;
    }


    public Map<String, Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(Map<String, Trigger> triggers) {
        this.triggers = triggers;
    }

    public List<Trigger> findTriggers(int channel) {
        Collection<Trigger> triggerCollection = triggers.values();
        List<Trigger> result = new ArrayList<>();
        for (Trigger trigger : triggerCollection) {
            if (trigger.channel == channel) {
                result.add(trigger);
            }
        }
        return result;
    }

    public List<Timer> findTimers(int channel) {
        Collection<Timer> timerCollection = timers.values();
        List<Timer> result = new ArrayList<>();
        for (Timer timer : timerCollection) {
            if (timer.channel == channel) {
                result.add(timer);
            }
        }
        return result;
    }

    @JSONField(serialize = false)
    public boolean isOpen() {
        // Judges the whole device by the first channel's toggle field, so channels needs an entry
        // with a non-null toggle. The annotation keeps this out of the JSON output.
        return this.channels.get(0).toggle.onoff == Toggle.OPEN;
    }

    @JSONField(serialize = false)
    public boolean isOnline() {
        // Being reachable on the LAN counts as online even when the cloud status says offline;
        // otherwise ONLINE and UPDATE both count. system must be non-null, because its status is
        // read whenever local control is not possible.
        boolean canLocal = this.canLocalControl();
        return canLocal || this.system.online.status == ONLINE || this.system.online.status == UPDATE;
    }

    @JSONField(serialize = false)
    public boolean isOffline() {
        // Reads only the cloud status, so a device can be isOnline through local control and
        // isOffline at the same time.
        return this.system.online.status == OFFLINE;
    }

    public String getChipType() {
        // Returns an empty string instead of null when any link in the chain is missing;
        // isNullDevice tests the same condition.
        if (system == null || system.hardware == null || StringUtils.isEmpty(system.hardware.chipType)) {
            return "";
        }
        return system.hardware.chipType;
    }


    public boolean isLight() {
        // True for any model that lightCapacity gives a non-zero value.
        return lightCapacity() > 0;
    }

    public int lightCapacity() {
        int capacity = 0;
        // The capacity comes from the model resolved by getDeviceType; models not listed keep 0.
        switch (DeviceModel.find(getDeviceType())) {
            case MSL100R:
            case MSL100:
                capacity = Light.CAPACITY_LUMINANCE;
                break;

            case MSL120:
            case MSL320:
            case MSL420:
                capacity = LIGHT_CAPACITY;
                break;

            case MSL110:
                capacity = Light.CAPACITY_TEMPERATURE_LUMINANCE;
                break;
        }
        return capacity;
    }


    public boolean isMultiChannel() {
        // Compares the resolved device type against the listed models, calling getDeviceType again
        // for each comparison.
        return getDeviceType().equals(DeviceModel.MSS425.toString())
                || getDeviceType().equals(DeviceModel.MSS420F.toString())
                || getDeviceType().equals(DeviceModel.MSS425E.toString())
                || getDeviceType().equals(DeviceModel.MSS425F.toString())
                || getDeviceType().equals(DeviceModel.MSS426F.toString())
                || getDeviceType().equals(DeviceModel.MSS426S.toString())
                || getDeviceType().equals(DeviceModel.MSS620.toString())
                || getDeviceType().equals(DeviceModel.MSS530H.toString())
                || getDeviceType().equals(DeviceModel.MSS520H.toString());
    }


    public String getDeviceType() {

        String type = "";
        // The hardware type reported in system wins; the stored deviceType is used only when
        // system is absent or its type is empty. When system is present, its hardware block must
        // be non-null.
        if (system != null) {
            type =system.hardware.type;
        }
        if (TextUtils.isEmpty(type)) {
            type = deviceType;
        }
        return type;
    }

    public void setDndMode(int dndMode) {
        this.dndMode = dndMode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSubType() {
        // The opposite precedence to getDeviceType: the stored subType wins, and the hardware
        // value is only a fallback.
        if (StringUtils.isEmpty(subType) && system != null) {
            return system.hardware.subType;
        }
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public ProtocolType protocolType() {
        final String deviceType = getDeviceType();
        // The hardware version comes from system when present, otherwise from hdwareVersion;
        // together with the resolved type it selects the ProtocolType.
        final    String hardwareVersion = system == null ? hdwareVersion : system.hardware.version;
        return ProtocolType.find(deviceType, hardwareVersion);
    }

    public long getLastGetAllDate() {
        return lastGetAllDate;
    }

    public void setLastGetAllDate(long lastGetAllDate) {
        this.lastGetAllDate = lastGetAllDate;
    }

    @JSONField(serialize = false)
    public int getType() {
        int type = TYPE_SMART_PLUG_MINI;
        String coredeviceType = getDeviceType();
        // The guard tests the stored deviceType field, so with no stored type the result is
        // TYPE_SMART_PLUG_MINI even when system reports a type. The first two branches compare the
        // resolved type, the later ones the stored field.
        if (!StringUtils.isEmpty(deviceType)) {
            if (coredeviceType.equals(DeviceModel.MSS110.toString()) || coredeviceType.equals(DeviceModel.MSS510.toString())) {
                type = TYPE_SMART_PLUG_MINI;
            } else if (coredeviceType.equals(DeviceModel.MSL110.toString())
                    || coredeviceType.equals(DeviceModel.MSL120.toString())
                    || coredeviceType.equals(DeviceModel.MSL100.toString())
                    || coredeviceType.equals(DeviceModel.MSL320.toString())
                    || coredeviceType.equals(DeviceModel.MSL420.toString())) {
                type = TYPE_SMART_BULB;
            } else if (deviceType.equals(DeviceModel.MSS425.toString())
                    || deviceType.equals(DeviceModel.MSS425E.toString())
                    || deviceType.equals(DeviceModel.MSS420F.toString())
                    || deviceType.equals(DeviceModel.MSS425F.toString())
                    || deviceType.equals(DeviceModel.MSS426F.toString())
                    || deviceType.equals(DeviceModel.MSS426S.toString())) {
                type = TYPE_SMART_PROTECTOR;
            } else if (deviceType.equals(DeviceModel.MSS620.toString())) {
                type = TYPE_SMART_OUTDOOR_PLUG;
            } else if (deviceType.equals(DeviceModel.MSS520H.toString()) || deviceType.equals(DeviceModel.MSS530H.toString())) {
                type = TYPE_SMART_WALL_SWITCH_MULTI_CHANNEL;
            }
        }

        return type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getFirmwareVersion() {
        // Prefers the system firmware version and falls back to fmwareVersion when system is
        // absent or its version is empty; system.firmware must be non-null whenever system is set.
        if (system == null || StringUtils.isEmpty(system.firmware.version)) {
            return fmwareVersion;
        }
        return system.firmware.version;
    }

    public void setFmwareVersion(String fmwareVersion) {
        this.fmwareVersion = fmwareVersion;
    }

    public String getHdwareVersion() {
        return hdwareVersion;
    }

    public void setHdwareVersion(String hdwareVersion) {
        this.hdwareVersion = hdwareVersion;
    }

    @JSONField(serialize = false)
    public int getRawType() {
        // Differs from getType: MSS510 and its related switches map to TYPE_SMART_WALL_SWITCH,
        // MSL320 to TYPE_SMART_LIGHT_STRIP and MSS710 to TYPE_SMART_SWITCH. Unmatched models give
        // 0, and the same stored-field guard applies.
        int type = 0;
        String coredeviceType = getDeviceType();
        if (!StringUtils.isEmpty(deviceType)) {
            if (coredeviceType.equals(DeviceModel.MSS110.toString())) {
                type = TYPE_SMART_PLUG_MINI;
            } else if ((coredeviceType.equals(DeviceModel.MSS510.toString()) || coredeviceType.equals(DeviceModel.MSS510H.toString()) || coredeviceType.equals(DeviceModel.MSS510S.toString()) || coredeviceType.equals(DeviceModel.MSS510K.toString()) || coredeviceType.equals(DeviceModel.MSS520H.toString())) || (coredeviceType.equals(DeviceModel.MSS530H.toString()))) {
                type = TYPE_SMART_WALL_SWITCH;
            } else if (coredeviceType.equals(DeviceModel.MSL110.toString()) || coredeviceType.equals(DeviceModel.MSL120.toString()) || coredeviceType.equals(DeviceModel.MSL100.toString())) {
                type = TYPE_SMART_BULB;
            } else if (deviceType.equals(DeviceModel.MSS425.toString())
                    || deviceType.equals(DeviceModel.MSS425E.toString())
                    || deviceType.equals(DeviceModel.MSS425F.toString())
                    || deviceType.equals(DeviceModel.MSS426F.toString())
                    || deviceType.equals(DeviceModel.MSS426S.toString())
                    || deviceType.equals(DeviceModel.MSS420F.toString())) {
                type = TYPE_SMART_PROTECTOR;
            } else if (deviceType.equals(DeviceModel.MSL320.toString())) {
                type = TYPE_SMART_LIGHT_STRIP;
            } else if (deviceType.equals(DeviceModel.MSS710.toString())) {
                type = TYPE_SMART_SWITCH;
            }
        }

        return type;
    }

    public List<Channel> getChannels() {

        // The first channel takes on the device name and icon while its own devName is still empty
        // (the Channel default), changing the stored channel in place. channels must hold at least
        // one entry.
        Channel channel = channels.get(0);
        if (StringUtils.isEmpty(channel.getDevName())) {
            channel.setDevName(devName);
            channel.setDeviceName(devName);
            channel.setDevIconId(devIconId);
        }
        return channels;
    }

    public List<Channel> getUSBChannels() {
        List<Channel> usbChannels = new ArrayList<>();
        for (Channel channel : channels) {
            // Calls equals on each channel's type, so every channel needs a non-null type; the
            // Channel default "Switch" satisfies that.
            if (channel.getType().equals(Channel.CHANNEL_USB)) {
                usbChannels.add(channel);
            }
        }
        return usbChannels;
    }


    public String getUserDevIcon() {
        return userDevIcon;
    }

    public boolean isUpgrading() {
        // Reads the local onlineStatus field, not system.online.status.
        return onlineStatus == UPDATE;
    }

    public void setUserDevIcon(String userDevIcon) {
        this.userDevIcon = userDevIcon;
    }

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    public boolean isNullDevice() {
        return system == null || system.hardware == null || StringUtils.isEmpty(system.hardware.chipType);
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * Starts empty so that getUSBChannels works before any list is set; getChannels and isOpen
     * still need at least one entry.
     */
    private List<Channel> channels = new ArrayList<>();


    @Override
    public String toString() {
        return "OriginDevice{" +
                "channels=" + channels +
                ", devName='" + devName + '\'' +
                ", devIconId='" + devIconId + '\'' +
                ",iconType" + iconType +
                ", uuid='" + uuid + '\'' +
                ", onlineStatus=" + onlineStatus +
                '}';
    }


    public int maxTemperature() {
        // Looks up the resolved device type; with no entry the limit is 100.
        LightProperty property = lightProperties.get(getDeviceType());
        if (property == null)
            return 100;
        return property.getMaxTemperature();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof OriginDevice) {
            // Two devices are equal when their uuids match, so uuid must be non-null for equals
            // and hashCode; hashCode uses the same uuid to stay consistent with equals.
            return this == obj || uuid.equals(((OriginDevice) obj).uuid);

        }
        return false;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    /**
     * digest and the three maps start non-null, so lookups such as hasDNDMode work before any
     * setter runs.
     */
    private Digest digest = new Digest();
    private long lastGetAllDate = 0;

    private String deviceType;
    private String subType;
    /**
     * Kept out of JSON in both directions, so it is filled only in memory.
     */
    @JSONField(deserialize = false, serialize = false)
    private List<ConsumptionLog> consumptionLogs;

    public String fmwareVersion;
    public String hdwareVersion;
    public int sort = MAX_SORT;
    private int localFailTimes;

    public int dndMode;


    private Map<String, Timer> timers = new HashMap<>();//定时器
    private Map<String, Trigger> triggers = new HashMap<>();//触发器

    private Map<String, JSONObject> abilities = new HashMap<>();


    public boolean hasPowerConsumption() {
        // Either the plain or the X consumption ability enables the feature.
        JSONObject consumption = abilities.get("Appliance.Control.Consumption");
        return consumption != null || hasPowerConsumptionX();
    }

    public boolean hasPowerConsumptionX() {
        return abilities.containsKey("Appliance.Control.ConsumptionX");
    }

    public boolean hasDNDMode() {
        return abilities.containsKey("Appliance.System.DNDMode");
    }

    public boolean hasPosition() {
        return abilities.containsKey("Appliance.System.Position");
    }

    public boolean supportSunriseOffset() {
        JSONObject timer;
        // Devices resolved to PROTOCOL_7687 advertise their timer settings under
        // "Appliance.Control.TimerX"; all other devices use "Appliance.Control.Timer".
        if (protocolType() == ProtocolType.PROTOCOL_7687) {
            timer = abilities.get("Appliance.Control.TimerX");
        } else {
            timer = abilities.get("Appliance.Control.Timer");
        }
        if (timer == null) {
            return false;
        }
        // Support needs sunOffsetSupport equal to 1 in that timer ability and also the position
        // ability; an absent timer ability already returned false above.
        Integer sunOffsetSupport = (Integer) timer.get("sunOffsetSupport");
        return abilities.containsKey("Appliance.System.Position") && sunOffsetSupport != null && sunOffsetSupport == 1;
    }


    public int getBindDays() {
        // Scales the bindTime seconds to milliseconds and counts to now; within the same year the
        // bind day itself is included.
        return differentDays(new Date(bindTime * 1000), new Date());
    }

    /**
     * Counts calendar days from DAY_OF_YEAR in the default time zone. In the same year the result
     * is day2 - day1 + 1, e.g. day 10 to day 12 gives 3. Across years it adds the lengths of each
     * year from year1 up to year2 - 1, then day2 - day1 without the +1: day 365 of a non-leap year
     * to day 1 of the next gives 365 + (1 - 365) = 1.
     */
    public static int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else
                    timeDistance += 365;
            }
            return timeDistance + (day2 - day1);
        } else {
            return day2 - day1 + 1;
        }
    }
}
