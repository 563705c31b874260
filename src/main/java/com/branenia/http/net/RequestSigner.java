/*
 * Turns request parameters into the form fields and headers the cloud API expects. getHeaders
 * reads the token, app version and language each time it is called. signParams serialises the
 * parameters to JSON, Base64-encodes them and adds a fresh millisecond timestamp and a
 * 16-character nonce before signing. signObject only converts a bean to a JSON object and hands it
 * on, so both signing paths produce the same four fields.
 */
package com.branenia.http.net;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.data.account.AccountManager;
import com.mivira.framework.utils.AppUtils;
import com.mivira.framework.utils.AppVersion2;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.utils.MiscUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the headers and the signed form fields every cloud API request carries. The parameters
 * travel as Base64 of their JSON in "params", signed with md5(nonce + timestamp + params).
 */
public class RequestSigner {
    /**
     * The nonce alphabet has 62 letters and digits, and each is drawn with equal chance.
     */
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom is shared by all calls, and SecureRandom may be used from several threads
     * at once.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * The session token goes into a Basic Authorization header; logged out it is "Basic " alone.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = AccountManager.getInstance().getToken();
        headers.put("Authorization", "Basic " + (token == null ? "" : token));
        headers.put("AppType", "Android");
        String versionName = AppVersion2.getVersionName(AppUtils.getContext());
        headers.put("AppVersion", versionName == null ? "" : versionName);
        headers.put("AppLanguage", LocaleSettings.getInstance().getLanguage());
        return headers;
    }

    /**
     * A null map is signed as an empty one.
     */
    public static Map<String, String> signParams(Map<String, ?> params) {
        String json = JSON.toJSONString(params == null ? new HashMap<String, Object>() : params);
        // getBytes uses the default charset, which is UTF-8 on Android. NO_WRAP keeps the Base64
        // on a single line, so the text that is signed matches the field that is sent.
        String encoded = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = nonce(16);

        Map<String, String> fields = new HashMap<>();
        fields.put("params", encoded);
        fields.put("timestamp", timestamp);
        fields.put("nonce", nonce);
        // The hash covers nonce, timestamp and the encoded params, joined in that order. Changing
        // any of these fields after this line leaves sign stale.
        fields.put("sign", MiscUtils.md5(nonce + timestamp + encoded));
        return fields;
    }

    /**
     * Signs the object's JSON fields, as signParams does for a map.
     */
    public static Map<String, String> signObject(Object object) {
        // A null object stays null, so signParams signs an empty map. Any other object must
        // serialise to a JSON object, because a string or array makes the cast throw
        // ClassCastException.
        JSONObject fields = object == null ? null : (JSONObject) JSON.toJSON(object);
        return signParams(fields);
    }

    private static String nonce(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Example: with 62 symbols and a length of 16, each call yields one of 62^16 possible
        // strings.
        for (int i = 0; i < length; i++) {
            sb.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }
}
