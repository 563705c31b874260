/*
 * Shown when a scan finds no networks, and offers three ways forward: router troubleshooting, the
 * ConfigWifiActivity setup path, or a restart that scans again and reopens JoinHomeWifiActivity.
 * The restart scans directly when matchesDeviceSsid accepts the phone's current SSID. Otherwise it
 * goes through ManualConnectWifiActivity, whose OK result leads to the same scan. Back is
 * disabled, and the device type is kept in saved state and passed with each intent.
 */
package com.branenia.branenia.ui.fastInstall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.ManualConnectWifiActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;

public class NoWifiActivity extends MBaseActivity {

    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_no_wifi);
        getTitleLayout().setTitle(getString(R.string.noWifiTitle));
        getTitleLayout().hideLeftIcon();
        getTitleLayout().hideRightButton();

        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        // The intent extra wins, and saved state is used only when the extra is missing.
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

    }

    private void startManualConnect() {
        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        // Request code 1000 is matched in onActivityResult, which continues to the scan.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            scanAndOpenJoinHomeWifi();
        }
    }

    @OnClick({R.id.bt_trouble, R.id.tv_setup, R.id.bt_restart})
    public void onClick(View view) {
        if (ClickFilter.acceptClick()) {
            // Every button first releases the scan manager. Only the restart path starts a new
            // scan, in scanAndOpenJoinHomeWifi.
            WifiScanManager.getInstance().release();
            switch (view.getId()) {
                case R.id.bt_trouble:
                    Intent intent = new Intent(this, CheckRouterActivity.class);
                    intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                    startActivity(intent);
                    break;
                case R.id.tv_setup:
                    Intent setupIntent = new Intent(this, ConfigWifiActivity.class);
                    setupIntent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                    startActivity(setupIntent);
                    break;
                case R.id.bt_restart:
                    // Quote characters are removed from the SSID before it is matched against the
                    // device type.
                    String ssid = WifiObservables.getCurrentSsid(NoWifiActivity.this).replaceAll("\"", "");
                    if (matchesDeviceSsid(deviceType, ssid)) {
                        scanAndOpenJoinHomeWifi();
                    } else {
                        startManualConnect();
                    }
                    break;
            }
        }

    }

    private void scanAndOpenJoinHomeWifi() {
        // The scan is started before JoinHomeWifiActivity opens. This screen then finishes, so
        // back does not return to it.
        WifiScanManager.getInstance().startScan(WifiObservables.getConnectedWifiInfo(this));
        Intent scan = new Intent(this, JoinHomeWifiActivity.class);
        scan.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(scan);
        finish();
    }
}
