/*
 * Shows the first step of adding a device: a list of device types to pick from, plus a help link.
 * On start it loads country, UUID and MAC lists from bundled JSON assets into static fields that
 * other classes can read, and it records the current WiFi BSSID in preferences. Picking a type
 * goes straight to setup when the phone is on WiFi; otherwise it goes through a dialog that waits
 * for WiFi to be enabled. startSetup and openNextStep then choose the next screen from the device
 * type.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.DeviceTypeAdapter;
import com.branenia.branenia.model.Country;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.wallswitch.MSS510GangsActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchInstallActivity;
import com.branenia.model.config.CommonConfig;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.NetworkUtils;
import com.mivira.framework.utils.PrefsManager;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddStep1Activity extends MBaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_hint)
    TextView hint;
    DeviceTypeAdapter adapter;
    /**
     * key is country's code
     */
    public static Map<String, Country> countries = new HashMap<>();
    /**
     * Replaced by a newly parsed list in initViews rather than appended to; if loading fails
     * before that point, the previous contents remain.
     */
    public static List<String> uuids = new ArrayList<>();
    public static List<String> macs = new ArrayList<>();
    private List<DeviceType> deviceTypes;
    private AlertDialog dialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add1);

        getTitleLayout().setTitle(getString(R.string.step1Title));
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AssetManager assetManager = getResources().getAssets();
        //Read countries
        try {
            // Each asset is read with one read call into a buffer sized by available(), then
            // decoded with the platform default charset.
            InputStream is = assetManager.open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String result = new String(buffer);
            List<Country> countryList = JSON.parseArray(result, Country.class);
            if (countryList != null) {
                for (Country country : countryList) {
                    countries.put(country.getCode(), country);
                }
            }
            is = assetManager.open("mss426s_uuids.json");
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer);
            // Both lists come from one object in the second asset, under the keys mss426s_uuids
            // and mss426f_macs.
            JSONObject jsonObject = JSON.parseObject(result);
            String uuidsJson = jsonObject.getString("mss426s_uuids");
            String macsJson = jsonObject.getString("mss426f_macs");

            macs = JSON.parseArray(macsJson, String.class);
            uuids = JSON.parseArray(uuidsJson, String.class);

        } catch (Exception e) {
        }

        // The list built with true is shown first; the footer appends the list built with false.
        deviceTypes = DeviceType.getRegionDeviceList(true);
        adapter = new DeviceTypeAdapter(deviceTypes);
        adapter.setOnItemClickListener((adapter2, view, position) -> {
            // Clicks rejected by ClickFilter do nothing. Without WiFi, the dialog is shown instead
            // of starting setup.
            if (ClickFilter.acceptClick()) {
                DeviceType type = deviceTypes.get(position);
                if (NetworkUtils.isWifi()) {
                    startSetup(type);
                } else {
                    showWifiDialog(type);
                }

            }
        });

        View footerView = getLayoutInflater().inflate(R.layout.footer_device_type, null);
        footerView.setOnClickListener(v -> {
            // The local list shadows the field, hence this.deviceTypes below. The click handler
            // indexes the field, so appended types become selectable by position.
            List<DeviceType> deviceTypes = DeviceType.getRegionDeviceList(false);
            this.deviceTypes.addAll(deviceTypes);
            // Removing the footer means the append happens only once per screen; otherwise each
            // tap would add the same types again.
            adapter.removeAllFooterView();
            adapter.notifyDataSetChanged();
        });
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);

        if (WifiObservables.isWifiEnabled(this)) {
            WifiInfo wifiInfo = WifiObservables.getConnectionInfo(this);
            //save current wifi BSSID
            PrefsManager.getInstance().putString("nowWifiSsid", wifiInfo.getBSSID());
        } else {
            PrefsManager.getInstance().putString("nowWifiSsid", "");
        }

        hint.setOnClickListener(v -> {
            fetchCommonConfig()
                    .timeout(1, TimeUnit.SECONDS)
                    .subscribe(new ResponseCallback<CommonConfig>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            openHelp(null);
                        }

                        @Override
                        public void onSuccess(CommonConfig data) {
                            openHelp(data);
                        }
                    });
        });
    }

    private void openHelp(CommonConfig data) {
        // A null config, as passed on failure, selects the fixed FAQ address; otherwise the
        // config's faq009 URL is used. Either is passed through appendLocaleParams before
        // WebViewActivity gets it.
        String url = data == null ? "http://www.acme.example/faq/009.html" : data.getWebUrls().getFaq009();
        Intent intent2 = new Intent(this, WebViewActivity.class);
        intent2.putExtra("EXTRA_URL", appendLocaleParams(url));
        intent2.putExtra("EXTRA_TITLE", getString(R.string.help));
        startActivity(intent2);
    }

    /**
     * Checks go in order: mss510 and mss710 open their wall-switch install screens, mss510H and
     * mss510H_UK open the gang screen, a multi-channel type goes straight to AddStep3Activity, and
     * anything else goes to openNextStep.
     */
    private void startSetup(DeviceType type) {
        if (type == DeviceType.mss510) {
            startActivity(WallSwitchInstallActivity.createMss510Intent(this));
        } else if (type == DeviceType.mss510H || type == DeviceType.mss510H_UK) {
            startActivity(MSS510GangsActivity.newIntent(this, type));
        } else if (type == DeviceType.mss710) {
            startActivity(WallSwitchInstallActivity.createMss710Intent(this));
        } else {
            if (type.isMultiChannel()) {//选择的是多联设备
                Intent intent = new Intent(this, AddStep3Activity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                startActivity(intent);
            } else {
                openNextStep(type);
            }
        }
    }

    /**
     * Starts from AddStep2Activity and lets later checks replace it. The MSL320 check runs last,
     * so a type that is multi-channel and includes MSL320 opens ConnectStripActivity.
     */
    private void openNextStep(DeviceType type) {
        Intent intent = new Intent(this, AddStep2Activity.class);

        //多联设备
        if (type.isMultiChannel()) {
            intent = new Intent(this, AddStep3Activity.class);
        }
        if (type.getModels().contains(DeviceModel.MSL320)) {
            intent = new Intent(this, ConnectStripActivity.class);
        }
        intent.putExtra("EXTRA_DEVICE_TYPE", type);
        startActivity(intent);
    }

    private void showWifiDialog(DeviceType type) {
        // Checked again here so the dialog is not shown while WiFi is already connected.
        if (NetworkUtils.isWifi()) {
            return;
        }

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.go2WifiSettingHint)
                .setNegativeButton(R.string.cancelUp, (dialog, which) -> finish())
                .setPositiveButton(R.string.sureUp, null)
                .create();
        dialog.show();
        // The listener is attached after show() because getButton returns null before that. With
        // its own listener the button no longer dismisses the dialog by itself, so it calls
        // dismiss explicitly.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            // Waits 400 ms, subscribes to WiFi-enabled events on the main thread, delays each
            // event a further 200 ms and delivers it on the main thread. The chain is dropped when
            // the activity is destroyed.
            Observable.timer(400, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap(p -> WifiObservables.observeWifiEnabled(this))
                    .observeOn(Schedulers.io())
                    .delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(p -> {
                        Boolean b = (Boolean) p;
                        // True starts setup for the chosen type; false opens the system WiFi
                        // settings.
                        if (b) { //wifi opens
                            startSetup(type);
                        } else {
                            AppSettingsUtil.openWifiSettings(this);
                        }
                    });
        });
        // With cancel disabled, back and outside taps leave the dialog open, so only its two
        // buttons close it.
        dialog.setCancelable(false);
    }

}
