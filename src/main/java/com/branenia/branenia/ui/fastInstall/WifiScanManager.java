/*
 * Runs a WiFi scan through the LAN gateway and delivers the result as a sticky ScanResultEvent on
 * RxBus. It times the scan both with Date stamps and with a GA timing event. The shared instance
 * is made on the first getInstance. release cancels the running scan, drops the sticky result and
 * discards the instance, so the next getInstance starts fresh. The end time stays null until a
 * scan has succeeded or failed.
 */
package com.branenia.branenia.ui.fastInstall;

import android.net.wifi.WifiInfo;
import android.util.Base64;

import com.branenia.lan.LanGateway;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.event.ScanResultEvent;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.model.local.LScanInfo;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class WifiScanManager {

    /**
     * Created lazily by getInstance without locking, and set back to null by release.
     */
    private static WifiScanManager instance;

    private Date scanStartTime;
    private Date scanEndTime;

    /**
     * Held so that release can stop a scan that is still running; each startScan replaces it.
     */
    private Subscription subscription;

    public static WifiScanManager getInstance() {
        if (instance == null) {
            instance = new WifiScanManager();
        }
        return instance;
    }

    public Date getScanStartTime() {
        return scanStartTime;
    }

    public Date getScanEndTime() {
        return scanEndTime;
    }

    //扫描设备(失败重试3次)
    public void startScan(final WifiInfo wifiInfo) {
        //1、测量扫描时间
        scanStartTime = new Date();
        // The timing event starts here and is stopped only on success. A failed scan leaves it
        // running and posts no event object.
        final GAEvent event = GAEvent.startTimingTask(GACategory.SCAN_WIFI_TIME);

        // The chain first normalises the raw list, then retry(3) resubscribes on any error from
        // the scan or from the mapping. The gateway is therefore asked up to four times before
        // onFailure runs.
        subscription = LanGateway.getInstance().scanWifiList()
                .compose(RxSchedulers.executorToMain())
                .map(new Func1<List<LScanInfo>, List<LScanInfo>>() {
                    @Override
                    public List<LScanInfo> call(List<LScanInfo> scanInfoList) {
                        // A null result is replaced by a list holding only the phone's current
                        // network, marked open with no cipher. Without a WifiInfo the list stays
                        // empty.
                        if (scanInfoList == null) {
                            // 扫描结果为空时，加入当前连接的WiFi
                            scanInfoList = new ArrayList<>();
                            if (wifiInfo != null) {
                                LScanInfo s = new LScanInfo();
                                s.setSsid(wifiInfo.getSSID());
                                s.setBssid(wifiInfo.getBSSID());
                                s.setCipher(LScanInfo.Cipher.NONE.ordinal());
                                s.setEncryption(LScanInfo.Encryption.OPEN.ordinal());
                                scanInfoList.add(s);
                            }
                        } else {
                            // SSIDs from the gateway arrive Base64-encoded and are decoded with
                            // the platform default charset. A malformed value throws, and the
                            // retry treats that like a scan error.
                            for (LScanInfo s : scanInfoList) {
                                // For example, "SG9tZQ==" decodes to "Home".
                                s.setSsid(new String(Base64.decode(s.getSsid(), Base64.DEFAULT)));//SSID为Base64编码，解码后返回给UI
                            }
                            // 列表为空时也加入当前连接的WiFi
                            if (scanInfoList.size() == 0 && wifiInfo != null) {
                                LScanInfo s = new LScanInfo();
                                // Android reports the SSID of a UTF-8 network in double quotes, so
                                // the quotes are stripped here to match the decoded names.
                                s.setSsid(wifiInfo.getSSID().replaceAll("\"", ""));
                                s.setBssid(wifiInfo.getBSSID());
                                s.setCipher(LScanInfo.Cipher.NONE.ordinal());
                                s.setEncryption(LScanInfo.Encryption.OPEN.ordinal());
                                scanInfoList.add(s);
                            }
                        }
                        return scanInfoList;
                    }
                })
                .retry(3L)
                .subscribe(new ResponseCallback<List<LScanInfo>>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // A failure posts an event with no list and no timing object, which is how
                        // listeners tell it apart from a success.
                        scanEndTime = new Date();
                        //扫描失败
                        RxBus.getInstance().postSticky(new ScanResultEvent(null, null));
                    }

                    @Override
                    public void onSuccess(List<LScanInfo> response) {
                        // The GA timing stops just before scanEndTime is set, so both measure the
                        // same scan.
                        event.stopTimingTask();
                        scanEndTime = new Date();

                        // The timing event travels with the list so the receiver can finish
                        // reporting it.
                        RxBus.getInstance().postSticky(new ScanResultEvent(response, event));
                    }

                });
    }

    public void release() {
        // Does nothing once the instance has already been cleared.
        if (instance != null) {

            if (subscription != null) {
                subscription.unsubscribe();
            }

            // Removing the sticky result keeps a stale scan from being handed to the next
            // listener.
            RxBus.getInstance().removeSticky(ScanResultEvent.class);
            instance = null;
        }
    }

}
