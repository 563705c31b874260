/*
 * Wraps device configuration calls over the local network in Rx observables. Most methods build a
 * BaseBean with RequestBuilder and post it to "/config" under the stored base URL through
 * postConfig. postConfig adds a close-connection header and maps the reply with ResponseMapper.
 * The base URL is persisted in preferences and read back when the singleton is first created, so
 * setBaseLanUrl must run before the configuration calls if nothing was saved yet. Firmware upload
 * and reset use the multipart and command endpoints instead.
 */
package com.branenia.lan;

import com.alibaba.fastjson.JSONArray;
import com.logging.util.AppLogger;
import com.branenia.BraneniaConfig;
import com.branenia.branenia.OriginDeviceMapper;
import com.branenia.branenia.RequestBuilder;
import com.branenia.branenia.ResponseMapper;
import com.branenia.branenia.ResponseParser;
import com.branenia.model.local.LScanInfo;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.config.Trace;
import com.branenia.throwable.LocalThrowable;
import com.mivira.framework.utils.PrefsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Action1;

public class LanGateway {
    /**
     * Created lazily in getInstance without locking.
     */
    private static LanGateway instance;
    /**
     * Read from preferences once, when the singleton is created; empty if nothing was saved.
     */
    private String baseLanUrl = PrefsManager.getInstance().getString("baseLanUrl", "");

    public static LanGateway getInstance() {
        if (instance == null) instance = new LanGateway();
        return instance;
    }

    private LanGateway() {
    }

    /**
     * Stores the URL in preferences first, so a new process picks it up, then updates the
     * in-memory copy the builder methods use.
     */
    public void setBaseLanUrl(String url) {
        PrefsManager.getInstance().putString("baseLanUrl", url);
        // makes sure the LAN client has been created
        LanClient.getInstance();
        this.baseLanUrl = url;
    }

    public Observable<Trace> fetchTrace(String gw) {
        String url = String.format("http://%s/config", gw);
        BaseBean baseBean = RequestBuilder.queryTrace(url);
        return LanClient.getInstance()
                .getApi()
                .postBean(new HashMap<>(), url, baseBean)
                .concatMap(response -> {
                    if (ResponseParser.isError(response)) {
                        int code = ResponseParser.getError(response).code;
                        // A failed response with code 0 is treated as a protocol error; the
                        // exception thrown inside concatMap reaches subscribers as onError.
                        if (code == 0) throw new RuntimeException("The method is error and The code is 0!");
                        // Any other code becomes a LocalThrowable carrying the localized message
                        // from BraneniaConfig.
                        return Observable.error(new LocalThrowable(code, BraneniaConfig.getErrorMessage(code)));
                    } else {
                        // The parsed payload is cast to Trace, and its data is then filled from
                        // the raw "trace" object of the same payload.
                        Trace trace = (Trace) ResponseParser.parsePayload(response);
                        trace.setData(response.payload.getJSONObject("trace"));
                        return Observable.just(trace);
                    }
                });
    }

    public Observable<Void> configKey(String userId, String key,
                                String host, Integer port,
                                String secondHost, Integer secondPort) {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.setGatewayKey(url, userId, key, host, port, secondHost, secondPort);
        return postConfig(url, bean);
    }

    /**
     * T is inferred from the caller's declared return type; the emitted objects come from
     * ResponseMapper, which decides their concrete type.
     */
    private <T> Observable<T> postConfig(String url, BaseBean bean) {
        HashMap<String, String> headers = new HashMap<>();
        // Asks the server to close the connection after replying, so each configuration request
        // uses a new connection.
        headers.put("Connection", "close");
        return LanClient.getInstance()
                .getApi()
                .postBean(headers, url, bean)
                .concatMap(new ResponseMapper());
    }

    public Observable<Void> configWifi(String ssid, String password, int channel,
                                    int encryption, int cipher, String bssid) {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.setWifi(url, ssid, password, channel, encryption, cipher, bssid);
        return postConfig(url, bean);
    }

    public Observable<List<LScanInfo>> scanWifiList() {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.queryWifiList(url);
        return postConfig(url, bean);
    }

    public Observable<Void> setDeviceTime(int timestamp, String timezone, JSONArray timeRule) {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.setTime(url, timestamp, timezone, timeRule);
        return postConfig(url, bean);
    }

    public Observable<OriginDevice> getDeviceInfo() {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.queryAll(url);
        return postConfig(url, bean);
    }

    public Observable<Void> setLocation(double longitude, double latitude) {
        String url = baseLanUrl + "/config";
        // Coordinates are scaled by one million and cast to int, truncating toward zero: a
        // longitude of 12.5 is sent as 12500000, and -0.75 as -750000.
        BaseBean bean = RequestBuilder.setPosition(url, (int) (longitude * 1e6), (int) (latitude * 1e6));
        return postConfig(url, bean);
    }

    /**
     * Sends the same queryAll request as getDeviceInfo, but OriginDeviceMapper maps the reply
     * instead of ResponseMapper.
     */
    public Observable<OriginDevice> getDeviceSystem() {
        String url = baseLanUrl + "/config";
        BaseBean bean = RequestBuilder.queryAll(url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Connection", "close");
        return LanClient.getInstance()
                .getApi()
                .postBean(headers, url, bean)
                .concatMap(new OriginDeviceMapper());
    }

    /**
     * 通用方法
     */
    public <T> Observable<T> postCommand(String ip, BaseBean baseBean) {
        // Generic form of the configuration calls: a caller-built bean is sent to any device IP
        // instead of the stored base URL.
        return postConfig(String.format("http://%s/config", ip), baseBean);
    }

    public Observable<Void> upgradeFirmware(byte[] firmware) {
        RequestBody body = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                firmware
        );
        RequestBody cmd = RequestBody.create(
                MediaType.parse("multipart/form-data"), "SYS_UPG"
        );
        RequestBody go = RequestBody.create(
                MediaType.parse("multipart/form-data")
                , "firmware.htm"
        );
        // A TreeMap orders parts by key, so they go out as CMD, GO, then files, because uppercase
        // letters sort before lowercase.
        Map<String, RequestBody> files = new TreeMap<>();
        files.put("CMD", cmd);
        files.put("GO", go);
        files.put("files", body);
        return LanClient.getInstance()
                .getApi()
                .uploadFiles(files)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppLogger.log("Local upgrade failed:" + throwable);
                    }
                });
    }

    /**
     * Sends the CMD4 command with a form content type and a fixed Basic authorization header, and
     * no body.
     */
    public Observable<Void> resetDevice() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        return LanClient.getInstance()
                .getApi()
                .sendCmd4(headers);
    }

    /**
     * Sends the image as a single multipart part with fixed boundary, authorization and
     * content-disposition headers; failures are logged and passed on.
     */
    public Observable<Void> uploadMt7687Firmware(byte[] firmware) {
        RequestBody body = RequestBody.create(
                MediaType.parse("multipart/form-data; boundary=------WebKitFormBoundaryWceMsdYG7lK4LO8S"),
                firmware
        );
        Map<String, RequestBody> files = new TreeMap<>();
        files.put("MT7687_image", body);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        headers.put("Content-Type", "multipart/form-data; boundary=------WebKitFormBoundaryWceMsdYG7lK4LO8S");
        headers.put("Content-Disposition", "form-data;name=\"MT7687_image\";filename=\"mss425-us-v1-rc0106.bin\"");
        return LanClient.getInstance()
                .getApi()
                .uploadMultipart(headers, files)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppLogger.log("Local upgrade failed:" + throwable);
                    }
                });
    }
}
