/*
 * Holds one device's per-channel scene actions and turns them into a JSON array of SceneCmd
 * commands. getJSON sorts the channels ascending, skips no-action entries and skips main channel 0
 * when there are several channels. It emits one toggle or light command per remaining channel, and
 * if all emitted actions agree it collapses them into a single channel 0 command. setChannels
 * sorts the list descending, and getJSON re-sorts it ascending in place, so the stored order
 * depends on which ran last.
 */
package com.branenia.model.scene;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branenia.enums.ProtocolType;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Toggle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSceneAction implements Serializable {

    private List<SceneAction> channels = new ArrayList<>();
    private OriginDevice device;


    public DeviceSceneAction() {
    }

    public DeviceSceneAction(OriginDevice device) {
        this.device = device;
    }

    public DeviceSceneAction(OriginDevice device, List<SceneAction> channels) {
        this.device = device;
        this.channels = channels;
    }

    public JSONArray getJSON() {
        JSONArray array = new JSONArray();
        int size = channels.size();
        // 对通道进行顺序排列
        Collections.sort(channels, (o1, o2) -> compare(o1, o2));

        // Collapsing is possible only with more than one channel, so a single-channel device
        // always keeps its own command. Any NO_ACTION channel rules out both collapses.
        boolean onAll = size > 1;
        boolean noAction = true;
        boolean offAll = size > 1;

        for (int i = 0; i < size; i++) {
            SceneAction action = channels.get(i);
            // getAction is an Integer compared with an int, so a null action throws
            // NullPointerException on unboxing.
            if (action.getAction() == SceneAction.ACTION_NO_ACTION) {
                onAll = false;
                offAll = false;
                continue;
            }
            // Example: channels 0 ON, 1 ON, 2 ON. Channel 0 is skipped, 1 and 2 emit ON toggles,
            // onAll stays true, and the array is replaced by one ON toggle for channel 0.
            if (size > 1 && action.getChannel() == 0) { // 忽略有多个通道的主通道
                noAction = false;
                continue;
            }
            actionToJSON(array, action);
            noAction = false;
            if (onAll && action.getAction().equals(SceneAction.ACTION_OFF))
                onAll = false;
            if (offAll && action.getAction().equals(SceneAction.ACTION_ON))
                offAll = false;
        }
        // noAction stays true only when the list is empty or every channel is NO_ACTION, and the
        // result is then empty.
        if (noAction) {
            array.clear();
        } else if (onAll) {
            array.clear();
            // The collapsed command always uses the ToggleX namespace whatever the protocol type,
            // and it is added as a SceneCmd object rather than through JSON.toJSON.
            array.add(new SceneCmd(Toggle.getOnToggle(0), true));
        } else if (offAll) {
            array.clear();
            array.add(new SceneCmd(Toggle.getOffToggle(0), true));
        }
        return array;
    }

    /**
     * Ascending by channel number via subtraction; used only by getJSON's sort.
     */
    private int compare(SceneAction o1, SceneAction o2) {
        return o1.getChannel() - o2.getChannel();
    }

    private void actionToJSON(JSONArray array, SceneAction action) {
        // A Light command is produced only for ON with a Light set; OFF with a Light still becomes
        // an off toggle.
        if (action.getLight() != null && action.getAction() == SceneAction.ACTION_ON) {
            SceneCmd toJSON = new SceneCmd(action.getLight());
            array.add(JSON.toJSON(toJSON));
        } else {
            Toggle toggle = action.getAction() == SceneAction.ACTION_ON
                    ? Toggle.getOnToggle(action.getChannel())
                    : Toggle.getOffToggle(action.getChannel());

            // Only PROTOCOL_7687 devices get the ToggleX namespace and "togglex" key. device must
            // be set here or this throws.
            SceneCmd toJSON = new SceneCmd(toggle, device.protocolType() == ProtocolType.PROTOCOL_7687);
            array.add(JSON.toJSON(toJSON));
        }

    }

    /**
     * True only when the list holds exactly one entry and it is channel 0.
     */
    private boolean mainChannel() {
        return channels.size() == 1
                && channels.get(0).getChannel() == 0;
    }


    public List<SceneAction> getChannels() {
        return channels;
    }

    /**
     * Sorts the given list itself, descending, so the caller's list is reordered; a null list
     * makes the sort throw.
     */
    public void setChannels(List<SceneAction> channels) {
        this.channels = channels;
        // 对通道进行倒序排列
        Collections.sort(this.channels, (o1, o2) -> {
            return o2.getChannel() - o1.getChannel();
        });
    }

    public OriginDevice getDevice() {
        return device;
    }

    public void setDevice(OriginDevice device) {
        this.device = device;
    }

    /**
     * Both this and getDevName read from device and throw NullPointerException when no device is
     * set.
     */
    public String getUuid() {
        return this.device.uuid;
    }

    public String getDevName() {
        return this.device.devName;
    }
}
