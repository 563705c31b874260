/*
 * Android service that receives Firebase Cloud Messaging messages. It logs each message's data
 * map, wraps it in a MapResult and posts it on the app-wide RxBus. Components subscribed to that
 * bus then react to push data, and no notification is built here.
 */
package com.branenia.message;

import com.logging.util.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branenia.result.MapResult;
import com.mivira.framework.base.rx.RxBus;

public class BraneniaFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.trace();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        AppLogger.info("New FCM message:" + remoteMessage.getData());
        // Only the key-value data payload is forwarded; notification fields of the message are not
        // passed on.
        RxBus.getInstance().post(new MapResult(remoteMessage.getData()));
    }
}
