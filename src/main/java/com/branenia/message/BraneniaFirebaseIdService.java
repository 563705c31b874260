/*
 * Android service that receives Firebase instance-id token refreshes. It logs creation and writes
 * each new token to the debug log, without passing the token on anywhere.
 */
package com.branenia.message;

import com.logging.util.AppLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BraneniaFirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.trace();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Reads the refreshed token back from the FirebaseInstanceId singleton, since the callback
        // itself has no parameter.
        AppLogger.debug("New FCM token:" + FirebaseInstanceId.getInstance().getToken());
    }
}
