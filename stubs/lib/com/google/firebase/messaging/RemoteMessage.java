// A plain stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging), only the members this app
// uses (no served Firebase version still has FirebaseInstanceIdService): a push message carried in a Bundle, whose
// getData() gives its data entries.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * The message's data entries (string values; the "from", "collapse_key", "google." and "gcm." keys left out).
     */
    public Map<String, String> getData() {
        Map<String, String> data = new ArrayMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }
}
