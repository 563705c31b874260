/*
 * A SET command for one device, built by DeviceSceneAction: a namespace plus a JSONObject payload
 * holding a single toggle or light under one key. The resulting objects form a scene's per-device
 * command array.
 */
package com.branenia.model.scene;

import com.alibaba.fastjson.JSONObject;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.Toggle;

public class SceneCmd {

    public String method;
    public String namespace;
    public JSONObject payload;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public SceneCmd() {
    }

    /**
     * useToggleX selects namespace ToggleX with payload key "togglex"; otherwise Toggle with
     * "toggle". The namespace and key must stay paired.
     */
    public SceneCmd(Toggle toggle,boolean useToggleX) {
        this.method = "SET";
        this.namespace = useToggleX
                ? "Appliance.Control.ToggleX"
                : "Appliance.Control.Toggle";
        payload = new JSONObject();
        payload.put(useToggleX?"togglex":"toggle", toggle);
    }

    /**
     * Uses the plain Toggle namespace with key "toggle".
     */
    public SceneCmd(Toggle toggle) {
        this(toggle,false);
    }

    /**
     * Light commands always use the Light namespace with the key "light".
     */
    public SceneCmd(Light light) {
        this.method = "SET";
        this.namespace = "Appliance.Control.Light";
        payload = new JSONObject();
        payload.put("light", light);
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
