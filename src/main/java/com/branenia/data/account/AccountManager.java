/*
 * Holds the signed-in account's session values (token, key, user id, email) and server endpoints,
 * each cached in a field and backed by PrefsManager so they outlive the process. Getters read a
 * preference only while the field is null, and setters write both the field and the preference.
 * Login and registration store the server's session values and then call initSession, which points
 * RetrofitClient at the HTTP base URL and, when a token is present, fills the shared MqttConfig
 * and sets up the push and ack topics. logout clears fields and preferences, resets device data
 * and drops every MQTT connection.
 */
package com.branenia.data.account;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.logging.util.AppLogger;
import com.branenia.BraneniaConfig;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.dispatch.PushReceiver;
import com.branenia.http.ApiManager;
import com.branenia.http.RetrofitClient;
import com.branenia.lan.LanGateway;
import com.branenia.message.MessageManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.remote.ResultLogin;
import com.branenia.mqtt.DeviceCommander;
import com.branenia.result.ObjectResult;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.AppUtils;
import com.mivira.framework.utils.DeviceId;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.mqtt.MqttConfig;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AccountManager {

    /**
     * Written through setKey; initSession hashes it into the MQTT password.
     */
    public String key;
    private static AccountManager instance;
    private String httpUrl;
    private String host;
    private Integer port;
    private Integer secondPort;
    private String secondHost;
    private String email;
    private String token;
    private String userId;
    private String vendor;
    /**
     * Preference key holding the version code of the last user log upload that succeeded.
     */
    String versionCodeKey = "AppVersionCode";

    /**
     * The getters are called here to load the cached fields from preferences once; isLoggedIn
     * reads the token field directly, so without getToken here it would report false after a
     * restart. secondHost, secondPort and vendor are not loaded here.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
            instance.getToken();
            instance.getKey();
            instance.getUserId();
            instance.getEmail();
            instance.getPort();
            instance.getHost();
            instance.getHttpUrl();
        }

        return instance;
    }

    /**
     * The session is saved in doOnNext before the item goes downstream, and the item is then
     * mapped to null, so subscribers only learn that login finished.
     */
    public Observable<Void> login(final String username, String md5Pwd, String vendor, String bundleId, String versionName) {
        return ApiManager.getInstance().login(username, md5Pwd).doOnNext(login -> AccountManager.this.saveLoginSession(username, login,vendor,bundleId,versionName)).map(login -> null);
    }

    public Observable<Void> logoutRemote() {
        // Local state is cleared only when the remote logout emits, and that clearing runs on the
        // main thread.
        return ApiManager.getInstance().logout().observeOn(AndroidSchedulers.mainThread()).doOnNext(v -> {
            AccountManager.this.logout();
        });
    }

    public Observable<ResultLogin> registerAndLogin(final String email, String md5Pwd, String vendor, String regionCode, String bundleId, String versionName) {
        return ApiManager.getInstance().register(email, md5Pwd, vendor, regionCode).doOnNext(login -> AccountManager.this.saveLoginSession(email, login,vendor,bundleId,versionName));
    }

    private void saveLoginSession(String email, ResultLogin login,String vendor,String bundleId, String versionName) {
        setKey(login.getKey());
        setToken(login.getToken());
        setEmail(email);
        setUserId(login.getUserid());
        this.initSession(vendor,bundleId, versionName);
        // Uploads regardless of the stored version code, while uploadUserLogIfNewVersion inside
        // initSession compares first.
        this.uploadUserLogNow(vendor);
    }

    /**
     * Reads the installed versionCode; if the package lookup throws, the stack trace is printed
     * and nothing is uploaded.
     */
    private void uploadUserLogNow(String vendor) {
        PackageInfo packageInfo;
        try {
            packageInfo = AppUtils.getContext().getPackageManager().getPackageInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int loginVersion = packageInfo.versionCode;
            this.uploadUserLog(loginVersion,vendor);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a stored code of 0 (the default when none was saved) and an installed code of 12
     * gives an upload; stored 12 and installed 12 gives none. Nothing happens while no token is
     * held.
     */
    public void uploadUserLogIfNewVersion(String vendor) {
        PackageInfo packageInfo;
        if (AccountManager.this.isLoggedIn()) {
            int localVersion = PrefsManager.getInstance().getInt(versionCodeKey, 0);
            try {
                packageInfo = AppUtils.getContext().getPackageManager().getPackageInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
                int currentVersion = packageInfo.versionCode;
                if (currentVersion > localVersion) {
                    this.uploadUserLog(currentVersion,vendor);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the vendor is sent. versionCode is written to prefs after a successful answer, so a
     * failed upload leaves the old value, and the next uploadUserLogIfNewVersion tries again.
     */
    private void uploadUserLog(final int versionCode,String vendor) {
        // retry(3) resubscribes up to three more times after an error before the error reaches the
        // callback.
        ApiManager.getInstance().uploadUserLog(vendor)
                .compose(RxSchedulers.executorToMain())
                .retry(3L)
                .subscribe(new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, String msg) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        AppLogger.log(result);
                        PrefsManager.getInstance().putInt(versionCodeKey, versionCode);
                    }
                });
    }

    public void logout() {
        AppLogger.log();
        this.token = null;
        this.key = null;
        this.email = null;
        this.userId = null;
        this.host = null;
        this.port = null;
        this.httpUrl = null;
        // userId is already null here, so getUserId rereads the "userid" preference, which still
        // holds the old id because it is blanked only on the following lines; moving those writes
        // above this call would pass an empty id.
        MessageManager.Instance.unsubscribeUser(this.getInstance().getUserId());
        PrefsManager.getInstance().putString("token", "");
        PrefsManager.getInstance().putString("key", "");
        PrefsManager.getInstance().putString("userid", "");
        DeviceManager.getInstance().reset();
        DeviceCache.getInstance().clearCache();
        PrefsManager.getInstance().putBoolean("firstHome", false);
        PrefsManager.getInstance().putString("com.branenia.branenia.WidgetItem", "");
        // RxBus subscribers are sent an ObjectResult wrapping null after the account data has been
        // reset.
        RxBus.getInstance().post(new ObjectResult(null));
        MqttConnectionManager.getInstance().disconnectAll();
    }

    /**
     * Falls back to BraneniaConfig.baseUrl when no "httpUrl" preference exists; once cached, the
     * preference is not read again until logout nulls the field.
     */
    public String getHttpUrl() {
        if (this.httpUrl == null) {
            this.httpUrl = PrefsManager.getInstance().getString("httpUrl", BraneniaConfig.baseUrl);
        }

        return this.httpUrl;
    }

    /**
     * The HTTP client is reinitialized at once, so later requests go to the new base URL.
     */
    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
        PrefsManager.getInstance().putString("httpUrl", httpUrl);
        RetrofitClient.getInstance().init(httpUrl);
    }

    public String getHost() {
        if (this.host == null) {
            this.host = PrefsManager.getInstance().getString("host", BraneniaConfig.baseHost);
        }

        return this.host;
    }

    /**
     * Also overwrites MqttConfig.defaultHost, the same field initSession sets.
     */
    public void setHost(String host) {
        this.host = host;
        PrefsManager.getInstance().putString("host", host);
        MqttConfig.defaultHost = host;
    }

    public Integer getPort() {
        if (this.port == null) {
            this.port = PrefsManager.getInstance().getInt("port", BraneniaConfig.port);
        }

        return this.port;
    }

    /**
     * Updates the field, MqttConfig.defaultPort and the preference together.
     */
    public void setPort(int port) {
        this.port = port;
        MqttConfig.defaultPort = port;
        PrefsManager.getInstance().putInt("port", port);
    }

    public String getEmail() {
        if (this.email == null) {
            this.email = PrefsManager.getInstance().getString("email", "");
        }

        return this.email;
    }

    private void setEmail(String email) {
        this.email = email;
        PrefsManager.getInstance().putString("email", email);
    }

    public String getToken() {
        if (this.token == null) {
            this.token = PrefsManager.getInstance().getString("token", "");
        }

        return this.token;
    }

    private void setToken(String token) {
        this.token = token;
        PrefsManager.getInstance().putString("token", token);
    }

    public String getKey() {
        if (this.key == null) {
            this.key = PrefsManager.getInstance().getString("key", "");
        }

        return this.key;
    }

    private void setKey(String key) {
        this.key = key;
        PrefsManager.getInstance().putString("key", key);
    }

    public String getUserId() {
        if (this.userId == null) {
            this.userId = PrefsManager.getInstance().getString("userid", "");
        }

        return this.userId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
        PrefsManager.getInstance().putString("userid", userId);
    }

    /**
     * Checks only the cached field without loading from preferences; a null or empty token counts
     * as signed out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(this.token);
    }

    /**
     * replaceAll treats "userId" as a pattern; with user id 42 the result is /app/42/subscribe.
     */
    public String getPushPath() {
        return "/app/userId/subscribe".replaceAll("userId", instance.getUserId());
    }

    public String getAckPath() {
        // The suffix is md5(vendor + deviceId), the same value buildClientId gives, so the
        // ack topic matches the MQTT client id. vendor is only set by initSession, so call
        // this after it.
        return "/app/userId-appId/subscribe".replaceAll("userId-appId", instance.getUserId() + "-" + MiscUtils.md5(vendor + DeviceId.getDeviceId()));
    }

    public String getSecondHost() {
        if (this.secondHost == null) {
            this.secondHost = PrefsManager.getInstance().getString("secondHost", BraneniaConfig.smartHost);
        }

        return this.secondHost;
    }

    /**
     * Only the field and preference change here; MqttConfig is left as it is.
     */
    public void setSecondHost(String host) {
        this.secondHost = host;
        PrefsManager.getInstance().putString("secondHost", host);
    }

    public Integer getSecondPort() {
        if (this.secondPort == null) {
            this.secondPort = PrefsManager.getInstance().getInt("secondPort", BraneniaConfig.port);
        }

        return this.secondPort;
    }

    /**
     * Once useBackupServer is set, smartBaseUrl is always used. Otherwise the stored http URL is
     * used, or baseUrl when that is empty.
     */
    public void initSession(String vendor, String bundleId, String versionName) {
        this.vendor = vendor;
        if (!TextUtils.isEmpty(AccountManager.getInstance().getHttpUrl()) && !BraneniaConfig.useBackupServer) {
            RetrofitClient.getInstance().init(AccountManager.getInstance().getHttpUrl());
        } else {
            RetrofitClient.getInstance().init(BraneniaConfig.useBackupServer ? BraneniaConfig.smartBaseUrl : BraneniaConfig.baseUrl);
        }

        // Everything below needs a token, so before login only the HTTP client is set up. The MQTT
        // password is the md5 of the user id followed by the key, and the client id is "app:" plus
        // md5(vendor + device id).
        if (AccountManager.this.isLoggedIn()) {
            AppLogger.log("getAckPath " + AccountManager.this.getInstance().getAckPath());
            AppLogger.log("getPushPath " + AccountManager.this.getInstance().getPushPath());
            MqttConfig.clientId = "app:" + buildClientId(vendor);
            MqttConfig.userName = AccountManager.this.getInstance().getUserId();
            MqttConfig.password = MiscUtils.md5(MqttConfig.userName + AccountManager.this.getInstance().getKey());
            MqttConfig.cleanSession = true;
            MqttConfig.subscribeQos = 1;
            MqttConfig.publishQos = 0;
            MqttConfig.keepAliveInterval = 15;
            if (!TextUtils.isEmpty(AccountManager.this.getInstance().getHost())) {
                MqttConfig.defaultHost = AccountManager.this.getInstance().getHost();
            } else {
                MqttConfig.defaultHost = BraneniaConfig.baseHost;
            }

            if (AccountManager.this.getInstance().getPort() != null) {
                MqttConfig.defaultPort = AccountManager.this.getInstance().getPort();
            } else {
                MqttConfig.defaultPort = BraneniaConfig.port;
            }

            LanGateway.getInstance().setBaseLanUrl("http://10.10.10.1");
            // The ack topic includes vendor, which is assigned at the top of this method, so this
            // must stay after that assignment.
            DeviceCommander.getInstance().setSource(AccountManager.this.getInstance().getAckPath());
            PushReceiver.initPushPath(AccountManager.this.getInstance().getPushPath());
            // Uploads only when the installed version is newer than the stored one; the login path
            // then calls uploadUserLogNow as well.
            this.uploadUserLogIfNewVersion(vendor);
            MessageManager.Instance.subscribe(AccountManager.this.getInstance().getUserId(),bundleId,versionName);
        }
    }

    /**
     * Depends on the device id, so the same vendor gives a different client id on each device.
     */
    private String buildClientId(String vendor) {
        return MiscUtils.md5(vendor + DeviceId.getDeviceId());
    }
}
