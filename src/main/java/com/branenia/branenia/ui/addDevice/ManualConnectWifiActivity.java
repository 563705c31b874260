/*
 * Waits for the user to move the phone onto the device's hotspot. The settings button opens the
 * system Wi-Fi screen, and checkConnected runs on every onResume and on each Next tap. The first
 * match finishes with RESULT_OK. The close icon and back both go through cancel, which returns
 * RESULT_CANCELED. The inherited matchesDeviceSsid decides what counts as the device's network.
 */
package com.branenia.branenia.ui.addDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.StringUtils;

/**
 * Asks the user to join the device's hotspot by hand in the phone's Wi-Fi settings. Started for a
 * result with the device type in "EXTRA_DEVICE_TYPE": it returns RESULT_OK as soon as the phone is on
 * a network carrying the type's SSID prefix, and RESULT_CANCELED when the user leaves.
 */
public class ManualConnectWifiActivity extends MBaseActivity {

    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manual_connect);
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        getTitleLayout().setTitle(getString(R.string.manualConnectTitle));
        // The close icon and back share cancel, so both give the same result.
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> cancel());

        ImageView inset = (ImageView) findViewById(R.id.inset);
        TextView hint = (TextView) findViewById(R.id.hint);
        inset.setImageResource(deviceType.getConnectingIcon());
        hint.setText(getString(R.string.manualConnectHint, getString(deviceType.getSsid())));

        findViewById(R.id.bt_set).setOnClickListener(v -> {
            if (ClickFilter.acceptClick()) {
                // Only opens the settings; the match is found later, in onResume on return.
                AppSettingsUtil.openWifiSettings(this);
            }
        });
        findViewById(R.id.bt_next).setOnClickListener(v -> {
            // The same check as on return from the settings; a miss says which network to join.
            if (!checkConnected()) {
                showToast(getString(R.string.manualConnectNotYet, getString(deviceType.getSsid())));
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs on first display, so a phone already on the hotspot finishes at once.
        super.onResume();
        // Coming back from the Wi-Fi settings lands here.
        checkConnected();
    }

    /**
     * Finishes with RESULT_OK once the phone's current SSID (quotes removed) is the device's hotspot.
     */
    private boolean checkConnected() {
        String ssid = WifiObservables.getCurrentSsid(this);
        // A null or empty SSID never matches. All double quotes are removed first, so a reported
        // "\"abc\"" is matched as abc.
        if (!StringUtils.isEmpty(ssid) && matchesDeviceSsid(deviceType, ssid.replaceAll("\"", ""))) {
            setResult(RESULT_OK);
            // Returning true tells the Next handler to skip its toast, since the screen is already
            // finishing.
            finish();
            return true;
        }
        return false;
    }

    private void cancel() {
        // An explicit RESULT_CANCELED, so the caller always gets a defined result when the user
        // leaves.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
