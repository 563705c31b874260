/*
 * Listens on one MQTT topic, the push path stored in preferences, and hands each arriving message
 * to MessageDispatcher after checking its signature and that it is a push. initPushPath must run
 * first: it stores the path, drops the previous listener and registers a new receiver.
 */
package com.branenia.dispatch;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.branenia.BraneniaConfig;
import com.branenia.branenia.ResponseParser;
import com.branenia.model.protocol.BaseBean;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.throwable.LocalThrowable;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.mqtt.MqttConnectionListenerAdapter;

/**
 * desc  : 推送消息接收
 */
public class PushReceiver extends MqttConnectionListenerAdapter {

    private static PushReceiver receiver;

    public static void initPushPath(String path) {
        //保存推送地址
        String oldPath = PrefsManager.getInstance().getString("pushPath", "");
        // The new path is stored before construction because the constructor reads it back from
        // preferences rather than taking a parameter.
        PrefsManager.getInstance().putString("pushPath", path);
        if (receiver != null) {
            MqttConnectionManager.getInstance().removeTopicListener(oldPath);
            receiver = null;
        }
        receiver = new PushReceiver();
    }

    private PushReceiver() {
        String pushPath = PrefsManager.getInstance().getString("pushPath", "");
        //添加推送监听
        MqttConnectionManager.getInstance().addTopicListener(pushPath, this);
    }

    @Override
    public void onMessageArrived(String topic, String message) {
        BaseBean responseBean;
        try {
            responseBean = JSON.parseObject(message, BaseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AppLogger.log();
        // A bad signature raises error 1023 wrapped in a RuntimeException, and a valid non-push
        // message also throws. Malformed JSON is only printed and dropped.
        if (!ResponseParser.isSignValid(responseBean)) {
            throw new RuntimeException(new LocalThrowable(1023,
                    BraneniaConfig.getErrorMessage(1023)));
        } else {
            if (ResponseParser.isPush(responseBean)) {
                //消息分发
                MessageDispatcher.dispatch(responseBean);
            } else {
                throw new RuntimeException("push pushMethod Error");
            }
        }
    }
}
