/*
 * Wraps each server call the app makes: every public method builds a map of request fields, passes
 * it through RequestSigner.signParams together with RequestSigner.getHeaders(), and calls the
 * matching ApiService method from RetrofitClient's current service. Each result then goes through
 * concatMap with a BaseResponseMapper, which turns the raw BaseResponse<T> stream into the
 * Observable<T> callers receive. Because getService() is called again on every request, a service
 * rebuilt by RetrofitClient.init is picked up by the next call. Retrofit's RxJava adapter sends
 * the request only when the returned Observable is subscribed. Some calls add a per-request
 * timeout on top of the client-wide ones.
 */
package com.branenia.http;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.branenia.http.net.BaseResponseMapper;
import com.branenia.http.net.RequestSigner;
import com.branenia.model.AppVersion;
import com.branenia.model.QueryOrder;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.protocol.Consumption;
import com.branenia.model.remote.RUpdateConfig;
import com.branenia.model.remote.ResultCheckCode;
import com.branenia.model.remote.ResultForget;
import com.branenia.model.remote.ResultLogin;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.DeviceId;
import com.mivira.framework.utils.LocaleSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ApiManager {
    private static ApiManager instance;

    /**
     * Creates the object on first call and reuses it afterwards; it has no other fields, so all
     * request state lives in RetrofitClient and RequestSigner.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * The map keys are the field names sent to the server, so renaming a key changes the request,
     * not just local code; the same holds for every method below.
     */
    public Observable<ResultLogin> login(String strEmail, String strPwd) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("email", strEmail);
        params.put("password", strPwd);
        return RetrofitClient.getInstance().getService()
                .login(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }

    /**
     * Builds a device report from android.os.Build values and DeviceId, then emits the String
     * payload of the server's reply.
     */
    public Observable<String> uploadUserLog(String vendor) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("system", "Android");
        params.put("version", Build.VERSION.RELEASE);
        // Joins brand and model with a comma and no space, e.g. BRAND "b1" and MODEL "m2" give
        // "b1,m2".
        params.put("model", String.format("%s,%s", Build.BRAND, Build.MODEL));
        params.put("uuid", DeviceId.getDeviceId());
        // An empty nested map is put in as a value, so how it appears on the wire depends on how
        // signParams turns Object values into the String field map.
        params.put("extra", new HashMap<String, Object>());
        // The vendor name travels in the "vendor" field.
        params.put("vendor", vendor);

        return RetrofitClient.getInstance().getService()
                .uploadUserLog(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }


    /**
     * Passes null instead of a field map, as getLatestVersion does; getCommonConfig passes an
     * empty map instead.
     */
    public Observable<Void> logout() {
        return RetrofitClient.getInstance().getService()
                .logout(RequestSigner.getHeaders(), RequestSigner.signParams(null))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<ResultLogin> register(String strEmail, String strPwd, String vendor, String region) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("email", strEmail);
        params.put("password", strPwd);
        params.put("vendor", vendor);
        // Sends an empty string when StringUtils.isEmpty reports the region empty, otherwise the
        // upper-cased region, e.g. "us" becomes "US"; the upper-casing uses the default locale.
        params.put("regionCode", StringUtils.isEmpty(region) ? "" : region.toUpperCase());
        return RetrofitClient.getInstance().getService()
                .register(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<ResultForget> forgetPassword(String strEmail) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("email", strEmail);
        return RetrofitClient.getInstance().getService()
                .forgetPassword(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());

    }

    /**
     * The code goes out under the key "vertifyCode" and the ticket under "ticket".
     */
    public Observable<ResultCheckCode> verifyForgetCode(String strCode, String strTicket) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("vertifyCode", strCode);
        params.put("ticket", strTicket);
        return RetrofitClient.getInstance().getService()
                .checkCode(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }


    /**
     * Unlike verifyForgetCode, the ticket here is sent under "resetPasswordTicket".
     */
    public Observable<Void> resetPassword(String strPassword, String strTicket) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("newPassword", strPassword);
        params.put("resetPasswordTicket", strTicket);
        return RetrofitClient.getInstance().getService()
                .resetPassword(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<List<RUpdateConfig>> getLatestVersion() {
        return RetrofitClient.getInstance().getService()
                .getLatestVersion(RequestSigner.getHeaders(), RequestSigner.signParams(null))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> sendComment(String strContent) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("content", strContent);
        return RetrofitClient.getInstance().getService()
                .sendUserComments(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<String> getTimeRule(String zoneId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz", zoneId);
        return RetrofitClient.getInstance().getService()
                .getTimeRuleByTz(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }


    /**
     * The caller builds the whole field map; the 15-second timeout sits before concatMap, so it
     * limits the wait for the raw server response and ends the stream with a timeout error if none
     * arrives in time.
     */
    public Observable<Void> reportBindFailed(Map<String, Object> params) {
        return RetrofitClient.getInstance().getService()
                .reportBindDeviceFailed(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .timeout(15L, TimeUnit.SECONDS)
                .concatMap(new BaseResponseMapper());
    }

    /**
     * Same pattern as reportBindFailed but allows 30 seconds before timing out.
     */
    public Observable<Void> reportBindFailedReason(Map<String, Object> params) {
        return RetrofitClient.getInstance().getService()
                .reportBindDeviceFailedReason(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .timeout(30L, TimeUnit.SECONDS)
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> renameDevice(String strId, String strNewName) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("uuid", strId);
        params.put("devName", strNewName);
        return RetrofitClient.getInstance().getService()
                .setDeviceName(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }


    public Observable<Void> setSysIcon(String dev_uuid, String icon_sysid) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("uuid", dev_uuid);
        params.put("devIconId", icon_sysid);
        return RetrofitClient.getInstance().getService()
                .setSysDeviceIcon(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());
    }

    /**
     * Shortcut that searches in DESC order and returns results in ASC order.
     */
    public Observable<Consumption> getConsumption(String uuid, String start, int count) {
        return queryConsumption(uuid, start, count, QueryOrder.DESC, QueryOrder.ASC);
    }


    public Observable<Consumption> queryConsumption(String uuid, String start, int count, QueryOrder searchOrder, QueryOrder returnOrder) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("start", start);
        // count is put in as an int; signParams is what turns it into a String field.
        params.put("count", count);
        // Each order is sent as the lower-cased toString() of the QueryOrder value.
        params.put("searchOrder", searchOrder.toString().toLowerCase());
        params.put("returnOrder", returnOrder.toString().toLowerCase());

        return RetrofitClient.getInstance().getService()
                .getConsumptionList(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .timeout(15L, TimeUnit.SECONDS)
                .concatMap(new BaseResponseMapper());
    }

    public Observable<AppVersion> getAppVersion(String bundleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("bundleId", bundleId);
        // appType is always sent as the integer 2.
        params.put("appType", 2);
        // Language and region are read from LocaleSettings at call time, so a locale change takes
        // effect on the next request.
        params.put("appLanguage", LocaleSettings.getInstance().getLanguage());
        params.put("regionCode", LocaleSettings.getInstance().getLocaleCountry());

        return RetrofitClient.getInstance().getService()
                .getAppVersion(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .timeout(15L, TimeUnit.SECONDS)
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> setUserIcon(String dev_uuid, String userIcon) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", dev_uuid);
        params.put("userDevIcon", userIcon);

        return RetrofitClient.getInstance().getService()
                .setUserDeviceIcon(RequestSigner.getHeaders(), RequestSigner.signParams(params))
                .concatMap(new BaseResponseMapper());

    }

    public Observable<CommonConfig> getCommonConfig() {

        // Signs an empty map rather than null, unlike logout and getLatestVersion.
        return RetrofitClient.getInstance().getService()
                .getCommonConfig(RequestSigner.getHeaders(), RequestSigner.signParams(new HashMap<String, Object>()))
                .concatMap(new BaseResponseMapper());
    }

}
