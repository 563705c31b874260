/*
 * Reads device replies in the order ResponseMapper uses them. First the sign sent with the message
 * is recomputed and compared, then the header method decides whether the reply is an error, a push
 * or a normal acknowledgement. For normal replies, parsePayload switches on the namespace and then
 * tests the method. It returns null for plain acknowledgements and a parsed model, list or JSON
 * value for queries, and it throws for namespaces it does not know. Toggle and light
 * acknowledgements also record their time in ToggleManager as a side effect.
 */
package com.branenia.branenia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.branenia.data.account.AccountManager;
import com.branenia.parser.DeviceParser;
import com.branenia.parser.LegacyDeviceParser;
import com.branenia.enums.ProtocolType;
import com.branenia.model.local.LScanInfo;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.ConsumptionLog;
import com.branenia.model.protocol.Electricity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.config.Trace;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.system.Firmware;
import com.branenia.model.protocol.system.Position;
import com.branenia.utils.ToggleManager;
import com.mivira.framework.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseParser {

    /**
     * Recomputes MD5 over message id, account key and timestamp in the same order as
     * RequestBuilder's signing, then compares it with the header sign using case-sensitive equals.
     * A null sign throws NullPointerException.
     */
    public static boolean isSignValid(BaseBean bean) {
        String expectedSign = MiscUtils.md5(bean.header.messageId + AccountManager.getInstance().getKey() + bean.header.timestamp);
        return bean.header.sign.equals(expectedSign);
    }

    /**
     * The comparison is constant-first, so a null method gives false rather than throwing.
     */
    public static boolean isError(BaseBean bean) {
        return "ERROR".equals(bean.header.method);
    }

    /**
     * Meaningful only after isError is true; the error object sits under "error" in the payload.
     */
    public static com.branenia.model.protocol.Error getError(BaseBean bean) {
        return bean.payload.getObject("error", com.branenia.model.protocol.Error.class);
    }


    public static boolean isPush(BaseBean bean) {
        return "PUSH".equals(bean.header.method);
    }

    public static Object parsePayload(BaseBean bean) {
        String method = bean.header.method;
        // a namespace whose method is not handled falls through to the checks of the next case
        switch (bean.header.namespace) {
            // For example, a GET reply for Appliance.Config.Key misses its SETACK check and
            // carries on through the following cases until one of their method tests matches or an
            // unconditional return is reached.
            case "Appliance.Config.Key":
                if ("SETACK".equals(method))
                    return null;
            case "Appliance.Config.Wifi":
                if ("SETACK".equals(method))
                    return null;
            case "Appliance.Config.WifiList":
                if ("GETACK".equals(method)) {
                    return JSON.parseArray(bean.payload.getString("wifiList"), LScanInfo.class);
                }
            case "Appliance.Config.Trace":
                if ("GETACK".equals(method)) {
                    return JSON.parseObject(bean.getPayload().getString("trace"), Trace.class);
                }
            // The "all" string is parsed twice: once as OriginDevice to learn the protocol type,
            // then again by the parser for that type. A null or null-device result, or any other
            // protocol type, falls through to the next cases.
            case "Appliance.System.All":
                if ("GETACK".equals(method)) {
                    String payload = bean.payload.getString("all");
                    OriginDevice originDevice = JSON.parseObject(payload, OriginDevice.class);
                    if (originDevice != null && !originDevice.isNullDevice()) {
                        ProtocolType protocolType = originDevice.protocolType();
                        if (protocolType == ProtocolType.PROTOCOL_7687)
                            return DeviceParser.parseDevice(payload);
                        if (protocolType == ProtocolType.PROTOCOL_7688)
                            return LegacyDeviceParser.parseDevice(payload);
                    }
                }
            case "Appliance.System.Debug":
                if ("GETACK".equals(method))
                    return bean.payload.getJSONObject("debug");
            case "Appliance.System.Firmware":
                if ("GETACK".equals(method))
                    return JSON.parseObject(bean.payload.getString("firmware"), Firmware.class);
            case "Appliance.System.Time":
                if ("SETACK".equals(method))
                    return null;
            case "Appliance.Control.Toggle":
                if ("SETACK".equals(method)) {
                    // Records the toggle time from the acknowledged message before returning.
                    // Because this case returns here, a Toggle SETACK is saved only once, not
                    // again in ToggleX.
                    ToggleManager.INSTANCE.saveToggleTime(bean);
                    return null;
                }
            case "Appliance.Control.ToggleX":
                if ("SETACK".equals(method)) {
                    ToggleManager.INSTANCE.saveToggleTime(bean);
                    return null;
                }
                // Ends the fall-through chain: any unmatched method from Key down to ToggleX
                // returns null here. For example, a GET reply for Appliance.Control.Toggle stops
                // here.
                return null;
            case "Appliance.Control.Trigger":
                if ("SETACK".equals(method) || "DELACK".equals(method))
                    return null;
            case "Appliance.Control.Timer":
                if ("SETACK".equals(method) || "DELACK".equals(method))
                    return null;
                return null;
            case "Appliance.Control.TriggerX":
                if ("SETACK".equals(method) || "DELACK".equals(method))
                    return null;
                // The payload's "digest" string is passed along with the trigger list.
                if ("GETACK".equals(method))
                    return DeviceParser.parseTrigger(bean.payload.getString("triggerx"), bean.payload.getString("digest"));
            case "Appliance.Control.TimerX":
                if ("SETACK".equals(method) || "DELACK".equals(method))
                    return null;
                if ("GETACK".equals(method))
                    return DeviceParser.parseTimer(bean.payload.getString("timerx"), bean.payload.getString("digest"));
            case "Appliance.Control.Upgrade":
                if ("SETACK".equals(method))
                    return null;
            case "Appliance.Control.Multiple":
                // Each element of the "multiple" array is added in order as a JSONObject. A
                // missing array yields an empty list, not null.
                if ("SETACK".equals(method)) {
                    List<JSONObject> list = new ArrayList<>();
                    JSONArray array = bean.payload.getJSONArray("multiple");
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                    }
                    return list;
                }
                return null;
            // Parsed for any method. The channel from the payload's top level is copied onto the
            // consumption object, and the braces keep these locals scoped to this case.
            case "Appliance.Control.Consumption": {
                int channel = bean.payload.getIntValue("channel");
                PowerConsumption consumption = JSON.parseObject(bean.payload.getString("consumption"), PowerConsumption.class);
                consumption.setChannel(channel);
                return consumption;
            }
            case "Appliance.Control.ConsumptionX":
                return JSON.parseArray(bean.payload.getString("consumptionx"), ConsumptionLog.class);
            case "Appliance.System.Ability":
                // Returns a map from each key of "ability" to its JSON object.
                return JSON.parseObject(bean.payload.getString("ability"), new TypeReference<Map<String, JSONObject>>() {});
            case "Appliance.Control.Light":
                // The light time is recorded only for SETACK, but null is returned for every
                // method.
                if ("SETACK".equals(method)) {
                    ToggleManager.INSTANCE.saveLightTime(bean);
                }
                return null;
            case "Appliance.System.Runtime":
                // Returns the raw runtime value. Other methods fall into the Position case, which
                // returns null.
                if ("GETACK".equals(method))
                    return bean.payload.get("runtime");
            case "Appliance.System.Position":
                if ("GETACK".equals(method)) {
                    return JSON.parseObject(bean.payload.getString("position"), Position.class);
                } else return null;
            case "Appliance.System.DNDMode":
                if ("GETACK".equals(method)) {
                    // Throws NullPointerException if the reply has no DNDMode object; otherwise
                    // returns the mode as an Integer, which is null when the key is absent.
                    return bean.payload.getJSONObject("DNDMode").getInteger("mode");
                } else return null;
            case "Appliance.Control.Electricity":
                return JSON.parseObject(bean.payload.getString("electricity"), Electricity.class);
            default:
                // Reached only for namespaces with no case above, so a new namespace needs its own
                // case or every reply for it throws.
                throw new RuntimeException("parsePayload error");
        }

    }

}
