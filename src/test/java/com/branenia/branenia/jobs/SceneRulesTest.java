/*
 * Checks the scene model without any screen: device builds OriginDevice values from JSON, action
 * gives each device a list of per-channel action codes, and the tests read back Scene.toJSON
 * content and SceneActionChecker verdicts. Content is round-tripped through toJSONString and
 * parseObject, so it is read as serialised JSON rather than as in-memory objects. Action code 1
 * becomes onoff 1 and code 0 becomes onoff 0. Code 2 sends nothing and counts as unset.
 */
package com.branenia.branenia.jobs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.scene.SceneActionChecker;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the scene jobs rest on: the content a scene sends the cloud (Scene.toJSON:
 * what each device's channels become) and the checks that refuse a scene with nothing to do.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
    /**
     * Five channels: channel 0 stands for the whole strip and 1 to 4 for the rest.
     */
    private final OriginDevice strip = device("strip", "mss425e", "2.0.0", 5);
    /**
     * mss310 at 1.0.0 is sent a channel-less Toggle; idle is the same type at 2.0.0 but only ever
     * gets code 2.
     */
    private final OriginDevice oldPlug = device("plug", "mss310", "1.0.0", 1);
    private final OriginDevice bulb = device("bulb", "msl120", "2.0.0", 1);
    private final OriginDevice idle = device("idle", "mss310", "2.0.0", 1);

    @Test
    public void contentKeepsWhatEachChannelDoesInItsDevicesNamespace() {
        Scene scene = new Scene("Evening", "inset_scenes_6");
        // Codes 1, 1, 0, 1, 2: channel 0 is dropped because the other channels differ, and channel
        // 4's 2 sends nothing, leaving ToggleX 1:1, 2:0, 3:1.
        scene.getActions().add(action(strip, 1, 1, 0, 1, 2));
        scene.getActions().add(action(oldPlug, 1));
        scene.getActions().add(action(idle, 2));
        DeviceSceneAction lamp = action(bulb, 1);
        // Only rgb and luminance are read back, as 0x00ffff and 40.
        lamp.getChannels().get(0).setLight(new Light(5, 0, 0x00ffff, 50, 40));
        scene.getActions().add(lamp);

        JSONObject json = scene.toJSON();
        // A scene with no id set has no id key; the next test shows that setId adds it.
        assertFalse(json.containsKey("id"));
        assertEquals("Evening", json.getString("name"));
        JSONObject content = JSON.parseObject(JSON.toJSONString(json)).getJSONObject("content");
        // a device whose channels all do nothing is left out
        assertEquals("[strip, plug, bulb]", sorted(content));
        // channel 0 of a strip and the channels with no action send nothing
        assertEquals("[ToggleX 1:1, ToggleX 2:0, ToggleX 3:1]", commands(content.getJSONArray("strip")).toString());
        assertEquals("[Toggle 0:1]", commands(content.getJSONArray("plug")).toString());
        JSONObject light = content.getJSONArray("bulb").getJSONObject(0);
        assertEquals("Appliance.Control.Light", light.getString("namespace"));
        assertEquals(0x00ffff, light.getJSONObject("payload").getJSONObject("light").getIntValue("rgb"));
        assertEquals(40, light.getJSONObject("payload").getJSONObject("light").getIntValue("luminance"));
    }

    @Test
    public void allChannelsAlikeGoAsOneChannelZeroToggleAndALightOnlyWithOn() {
        Scene scene = new Scene("Away", "inset_scenes_1");
        scene.setId(7);
        // Channel 0 and all four others on collapse to a single ToggleX 0:1.
        scene.getActions().add(action(strip, 1, 1, 1, 1, 1));
        // The bulb's code 0 becomes ToggleX 0:0 and its light is not sent, since a light goes only
        // with on.
        DeviceSceneAction lamp = action(bulb, 0);
        lamp.getChannels().get(0).setLight(new Light(5, 0, 0xff0000, 50, 40));
        scene.getActions().add(lamp);
        JSONObject content = JSON.parseObject(JSON.toJSONString(scene.toJSON())).getJSONObject("content");
        assertEquals(7, scene.toJSON().getIntValue("id"));
        assertEquals("[ToggleX 0:1]", commands(content.getJSONArray("strip")).toString());
        assertEquals("[ToggleX 0:0]", commands(content.getJSONArray("bulb")).toString());

        // All off collapses the same way, to ToggleX 0:0.
        scene.getActions().set(0, action(strip, 0, 0, 0, 0, 0));
        content = JSON.parseObject(JSON.toJSONString(scene.toJSON())).getJSONObject("content");
        assertEquals("[ToggleX 0:0]", commands(content.getJSONArray("strip")).toString());
    }

    @Test
    public void aSceneNeedsOneActionAndItsLastActionCannotBeCleared() {
        Scene scene = new Scene("Away", "inset_scenes_1");
        // A scene with no actions counts as all unset.
        assertTrue(SceneActionChecker.isAllActionsUnset(scene));
        scene.getActions().add(action(strip, 2, 2, 2, 2, 2));
        scene.getActions().add(action(oldPlug, 2));
        assertTrue(SceneActionChecker.isAllActionsUnset(scene));
        assertTrue(scene.noAction());

        // Setting oldPlug to 0 (off) gives the scene its one action.
        scene.getActions().set(1, action(oldPlug, 0));
        assertFalse(SceneActionChecker.isAllActionsUnset(scene));
        assertFalse(scene.noAction());
        // clearing the one channel that still acts would leave the scene with nothing to do
        assertTrue(SceneActionChecker.isOnlyActiveAction(scene, new SceneAction("plug", "plug", 0, 2)));
        assertFalse(SceneActionChecker.isOnlyActiveAction(scene, new SceneAction("strip", "strip", 1, 2)));
        // With strip channel 1 on as well, the plug is no longer the only active action.
        scene.getActions().set(0, action(strip, 2, 1, 2, 2, 2));
        assertFalse(SceneActionChecker.isOnlyActiveAction(scene, new SceneAction("plug", "plug", 0, 2)));
    }

    private static OriginDevice device(String uuid, String type, String hardware, int channels) {
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("devName", uuid);
        json.put("deviceType", type);
        json.put("hdwareVersion", hardware);
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels; i++) {
            list.add(new JSONObject());
        }
        json.put("channels", list);
        return JSON.parseObject(json.toJSONString(), OriginDevice.class);
    }

    private static DeviceSceneAction action(OriginDevice device, int... actions) {
        List<SceneAction> channels = new ArrayList<>();
        for (int i = 0; i < actions.length; i++) {
            // The channel index is the code's position in actions.
            channels.add(new SceneAction(device.uuid, device.devName, i, actions[i]));
        }
        return new DeviceSceneAction(device, channels);
    }

    private static String sorted(JSONObject content) {
        List<String> keys = new ArrayList<>();
        // Keys are listed in a fixed order, so the assert does not depend on JSON key order.
        for (String k : new String[]{"strip", "plug", "bulb", "idle"}) {
            if (content.containsKey(k)) {
                keys.add(k);
            }
        }
        return keys.toString();
    }

    /** Each command as "Toggle|ToggleX channel:onoff". */
    private static List<String> commands(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject cmd = array.getJSONObject(i);
            // Drops the "Appliance.Control." prefix; the lower-cased rest is the payload key, and
            // a Toggle has no channel, so getIntValue gives 0, as in "Toggle 0:1".
            String ns = cmd.getString("namespace").substring("Appliance.Control.".length());
            JSONObject t = cmd.getJSONObject("payload").getJSONObject(ns.toLowerCase());
            list.add(ns + " " + t.getIntValue("channel") + ":" + t.getIntValue("onoff"));
        }
        return list;
    }
}
