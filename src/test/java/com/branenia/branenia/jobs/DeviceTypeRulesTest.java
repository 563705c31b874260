/*
 * Checks three rules under the device-type screens, each by building the app's own objects rather
 * than a screen script. Light requests go through RequestBuilder.setLight and a fastjson round
 * trip, and the test reads back five fields of the sent light. The bulb and plug cases hand a
 * System.All-shaped JSON, assembled by device, to DeviceParser.parseDevice. The plug case then
 * opens OutdoorPlugActivity on the parsed device and compares the drawable it shows with the
 * DeviceType resource ids.
 */
package com.branenia.branenia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.R;
import com.branenia.branenia.RequestBuilder;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.parser.DeviceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the device-type screens (the Light payloads, the outdoor plug's two channels). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeRulesTest {

    @Test
    public void lightRequestCarriesOnlyTheValueOfItsCapacity() {
        // 0xff0000 is 16711680 in decimal; capacity 1 carries rgb and leaves temperature and
        // luminance at -1.
        assertEquals("1 0 16711680 -1 -1", payload(Light.rgb(0xff0000)));
        assertEquals("2 0 -1 40 -1", payload(Light.temperature(40)));
        // The expected strings pair capacity 1, 2 and 4 with rgb, temperature and luminance, and
        // only the matching field leaves -1.
        assertEquals("4 0 -1 -1 65", payload(Light.luminance(65)));
    }

    @Test
    public void lightFromTheDeviceKeepsItsLuminanceInEitherMode() {
        // the app's JSON maps give "luminance" before "capacity"
        assertEquals(30, (int) bulb("{\"luminance\":30,\"channel\":0,\"temperature\":50,\"rgb\":255,\"capacity\":6}").getLuminance());
        // Capacity 5 and capacity 6 both keep the luminance that came with the light.
        assertEquals(70, (int) bulb("{\"luminance\":70,\"channel\":0,\"temperature\":50,\"rgb\":255,\"capacity\":5}").getLuminance());
        // The same fields with capacity first must give the same luminance, so parsing cannot
        // depend on key order.
        assertEquals(30, (int) bulb("{\"capacity\":6,\"channel\":0,\"temperature\":50,\"rgb\":255,\"luminance\":30}").getLuminance());
    }

    @Test
    public void outdoorPlugPictureFollowsChannelsOneAndTwo() {
        DeviceType type = DeviceType.mss620;
        assertEquals(type.getToggleAllOff(), picture(0, 0));
        assertEquals(type.getToggleOneOn(), picture(1, 0));
        assertEquals(type.getToggleTwoOn(), picture(0, 1));
        assertEquals(type.getToggleAllOn(), picture(1, 1));
    }

    /** capacity, channel, rgb, temperature, luminance of the Control.Light request's payload. */
    private static String payload(Light light) {
        // The request is serialized and parsed again, so the values are the ones on the wire; a
        // field missing from the payload would print "null" in the string, not -1.
        JSONObject sent = JSON.parseObject(JSON.toJSONString(RequestBuilder.setLight("uuid", light)))
                .getJSONObject("payload").getJSONObject("light");
        return sent.getInteger("capacity") + " " + sent.getInteger("channel") + " " + sent.getInteger("rgb") + " "
                + sent.getInteger("temperature") + " " + sent.getInteger("luminance");
    }

    /** The light of a bulb as the app parses it from the bulb's System.All answer. */
    private static Light bulb(String light) {
        // Channel 0 is on, and the light array holds the one given object, read back from channel
        // 0.
        return device("msl120", "{\"channel\":0,\"onoff\":1}", light).getChannels().get(0).getLight();
    }

    /** The drawable OutdoorPlugActivity shows for an outdoor plug with these two channels. */
    private static int picture(int one, int two) {
        // Channel 0 is on whenever either outlet is on: picture(1, 0) gives channel 0 on, channel
        // 1 on and channel 2 off.
        OriginDevice plug = device("mss620", "{\"channel\":0,\"onoff\":" + (one | two) + "},{\"channel\":1,\"onoff\":" + one
                + "},{\"channel\":2,\"onoff\":" + two + "}", null);
        Intent intent = OutdoorPlugActivity.createIntent(RuntimeEnvironment.getApplication(), plug);
        Activity screen = Robolectric.buildActivity(OutdoorPlugActivity.class, intent).setup().get();
        // Lets work posted to the main looper run before the image is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getCreatedFromResId returns the resource id the drawable was loaded from, which can be
        // compared with the DeviceType getters.
        int shown = shadowOf(((ImageView) screen.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId();
        screen.finish();
        return shown;
    }

    private static OriginDevice device(String type, String toggles, String light) {
        // The uuid is type.hashCode() masked to an unsigned 32-bit value and zero-padded to 32 hex
        // digits, so each type name always gets the same uuid. A null light leaves the light array
        // out of the digest.
        return DeviceParser.parseDevice("{\"uuid\":\"" + String.format("%032x", type.hashCode() & 0xffffffffL)
                + "\",\"devName\":\"My " + type + "\",\"onlineStatus\":1,\"system\":{\"hardware\":{\"type\":\"" + type
                + "\",\"subType\":\"us\",\"version\":\"2.0.0\"},\"firmware\":{\"version\":\"2.1.1\",\"innerIp\":\"127.0.0.1\"},"
                + "\"online\":{\"status\":1},\"time\":{\"timestamp\":1546300800,\"timezone\":\"Europe/London\",\"timeRule\":[]}},\"digest\":{\"togglex\":[" + toggles + "]"
                + (light == null ? "" : ",\"light\":[" + light + "]") + "}}");
    }
}
