/*
 * Singleton that builds Firebase Cloud Messaging topic names from user, app, locale and device
 * values and subscribes or unsubscribes the app instance to them. Each helper concatenates a fixed
 * prefix with its arguments and passes the result to subscribeTopic or unsubscribeTopic, which
 * call FirebaseMessaging directly.
 */
package com.branenia.message;

import com.logging.util.AppLogger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivira.framework.utils.LocaleSettings;

public enum MessageManager {

    Instance;

    // for the topic
    public void subscribeTopic(String topic) {
        // A null or empty topic is ignored silently; any other string is sent as-is.
        if (topic == null || topic.equals(""))
            return;
        AppLogger.info("Subscribe to topic: ".concat(topic));
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeTopic(String topic) {
        // Unlike subscribeTopic there is no guard, so a null topic makes concat throw a
        // NullPointerException.
        AppLogger.info("Unsubscribe from topic: ".concat(topic));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    // for the user
    public void subscribe(String userId, String bundleId, String versionName) {
        String lang = LocaleSettings.getInstance().getLanguage();
        String region = LocaleSettings.getInstance().getLocaleCountry();

        // Each argument becomes a suffix, so userId "42" gives "user_42". An empty bundleId still
        // yields "app_bundle_" and is subscribed, and a null argument makes concat throw.
        subscribeTopic("user_".concat(userId));
        subscribeTopic("app_type_2");
        subscribeTopic("app_bundle_".concat(bundleId));
        subscribeTopic("app_version_".concat(versionName));
        subscribeTopic("app_2_".concat(bundleId));
        subscribeTopic("lang_".concat(lang));
        subscribeTopic("region_".concat(region));
    }

    public void unsubscribeUser(String userId) {
        unsubscribeTopic("user_".concat(userId));
    }

    // for the device
    public void unsubscribeDeviceType(String deviceType, String deviceId) {
        // No separator follows "device_type", so type "3" with id "ab" gives "device_type3" and
        // "device_3_ab".
        unsubscribeTopic("device_type".concat(deviceType));
        unsubscribeTopic("device_".concat(deviceType).concat("_").concat(deviceId));
    }

    public void subscribeDeviceType(String deviceType, String deviceId) {
        subscribeTopic("device_type".concat(deviceType));
        subscribeTopic("device_".concat(deviceType).concat("_").concat(deviceId));
    }
}
