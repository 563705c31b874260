// A plain stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging), only the members
// this app uses: a Service that hands each message it is started with (the intent's extras, e.g. an intent with
// action com.google.firebase.MESSAGING_EVENT) to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Called on the main thread in this stub, unlike Firebase, which calls
            // onMessageReceived on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
