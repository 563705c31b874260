/*
 * Lets the user pick the home Wi-Fi network that the device being installed should join, and enter
 * its password. initViews sets up a password field whose Next button depends on a length check,
 * then waits for ScanResultEvents from RxBus. An empty scan either restarts the scan or opens
 * NoWifiActivity; a list of only unnamed networks opens ConfigWifiActivity; otherwise chooseWifi
 * picks a default network and showSelectedWifi displays it. The user can change the network
 * through HomeWifiListActivity. Next goes straight to AlmostDoneActivity when matchesDeviceSsid
 * accepts the phone's current SSID, and otherwise goes through ManualConnectWifiActivity first.
 * The device type is passed with every intent and is kept in saved state.
 */
package com.branenia.branenia.ui.fastInstall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.branenia.enums.DeviceModel;
import com.branenia.enums.DeviceRegion;
import com.branenia.branenia.R;
import com.branenia.branenia.event.ScanResultEvent;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.ManualConnectWifiActivity;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.model.local.LScanInfo;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.config.Trace;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JoinHomeWifiActivity extends MBaseInstallActivity {

    @BindView(R.id.tv_wifiName)
    TextView tvWifiName;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_err)
    TextView tvError;
    @BindView(R.id.et_passWd)
    EditText etPassWd;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.cb_passWd)
    CheckBox cbEye;

    /**
     * Read from the intent extra, or from saved state when the extra is missing. It is passed to
     * every screen started here, and its type is attached to analytics events.
     */
    private DeviceType deviceType;
    /**
     * Stays null until the first scan result that still has named networks, so until then the
     * password rule uses the non-WEP 8-character minimum.
     */
    private LScanInfo selectedWifi;
    /**
     * Holds the result of the latest password length check, so showSelectedWifi can reapply the
     * Next button state after the selected network changes.
     */
    private boolean passwordValid = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initViews restore the type when the intent no longer carries it.
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setLoadingEnabled(true);
        setContentView(R.layout.activity_join_home);
        getTitleLayout().setTitle(getString(R.string.joinHomeTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        // The intent extra wins, and saved state is consulted only when the extra is absent.
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

        getWindow().setBackgroundDrawableResource(R.color.bg);

        etPassWd.setTypeface(Typeface.DEFAULT);
        etPassWd.setTransformationMethod(new SingleLineTransformationMethod());
        // The password starts visible. checkedChanges emits the current checked state on
        // subscription, so the plain transformation is applied again at once.
        cbEye.setChecked(true);
        RxCompoundButton.checkedChanges(cbEye)
                .compose(bindToLifecycle())
                .subscribe(isChecked -> {
                    if (isChecked) {
                        etPassWd.setTransformationMethod(new SingleLineTransformationMethod());
                    } else {
                        etPassWd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    etPassWd.setSelection(etPassWd.getText().length());
                });

        // MSS110 (US) firmware below 1115 (dots removed) can't take ';' or encoded passwords longer than 32
        final OriginDevice connectedDevice = AutoConnectActivity.connectedDevice;
        boolean legacyPasswordLimits = false;
        // The device comes from AutoConnectActivity's static field. When that field is null, the
        // legacy limits stay off.
        if (connectedDevice != null && connectedDevice.getDeviceType().equals(DeviceModel.MSS110.toString())) {
            String subType = connectedDevice.getSubType();
            if (subType.equals(DeviceRegion.US.toString())) {
                // For example, a version of "1.1.15" becomes 1115, which is not below the limit. A
                // version that is still non-numeric after removing the dots makes parseInt throw
                // NumberFormatException.
                int version = Integer.parseInt(connectedDevice.system.firmware.version.replaceAll("\\.", ""));
                if (version < 1115) {
                    legacyPasswordLimits = true;
                }
            }
        }
        // Copied into an effectively final local so the lambda can capture it.
        boolean finalLegacyPasswordLimits = legacyPasswordLimits;
        // Each text change passes through the legacy checks, then the length rule, then skip, and
        // the result sets the Next button.
        RxTextView.textChanges(etPassWd).map(charSequence -> {
            String pw = charSequence.toString();
            if (finalLegacyPasswordLimits && pw.contains(";")) {
                showPasswordContainsCharacterDialog(connectedDevice, deviceType);
                final String temp = pw.replaceAll(";", "");
                // setText raises another text change, so the cleaned text also passes through this
                // map.
                etPassWd.setText(pw.replaceAll(";", ""));
                etPassWd.setSelection(temp.length());
                onGaCategory(GACategory.PASSWORD_SPECIAL_CHAR);
            }
            // The limit applies to the Base64 form. In standard Base64, a 24-byte password encodes
            // to 32 characters and passes, while 25 bytes encode to 36 characters and trigger the
            // dialog.
            String base64Pw = MiscUtils.base64Encode(pw);
            // passwordTooLongReported limits the dialog and its analytics event to once per
            // activity instance.
            if (finalLegacyPasswordLimits && base64Pw.length() > 32 && !passwordTooLongReported) {
                showPasswordTooLongDialog(connectedDevice, deviceType);
                onGaCategory(GACategory.PASSWORD_TOO_LONG);
                passwordTooLongReported = true;
            }
            return charSequence;
        })
                .map(charSequence -> {
                    // WEP networks need at least 5 characters and all others need at least 8. For
                    // example, "abcdef" enables Next only when a WEP network is selected.
                    if (selectedWifi != null && selectedWifi.isWEP()) {
                        if (TextUtils.isEmpty(charSequence) || charSequence.length() < 5) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (TextUtils.isEmpty(charSequence) || charSequence.length() < 8) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .skip(1)
                .compose(bindToLifecycle())
                .subscribe(enabled -> {
                    passwordValid = enabled;
                    if (passwordValid) {
                        btNext.setEnabled(true);
                    } else {
                        btNext.setEnabled(false);
                    }

                });
        RxBus.getInstance().toObservableSticky(ScanResultEvent.class)
                .compose(bindToLifecycle())
                .subscribe(scanResultEvent -> {
                    // The scan duration comes from the scan manager's start and end times and is
                    // used in the success or failure event below.
                    final GAEventTime scanTime = new GAEventTime(WifiScanManager.getInstance().getScanStartTime());
                    scanTime.setAtTime(WifiScanManager.getInstance().getScanEndTime());
                    List<LScanInfo> wifiList = scanResultEvent.data;
                    // An empty result while the phone is still on the device's network only starts
                    // another scan. Otherwise the failure is logged and NoWifiActivity replaces
                    // this screen.
                    if (wifiList == null || wifiList.size() == 0) {
                        String currentSsid = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");
                        if (matchesDeviceSsid(deviceType, currentSsid)) {
                            WifiScanManager.getInstance().startScan(WifiObservables.getConnectedWifiInfo(this));
                        } else {
                            onGaEvent(new GAEvent(GACategory.SCAN_DEVICE_WIFI, GAAction.FAIL, scanTime, deviceType.getType()));
                            Intent intent = new Intent(this, NoWifiActivity.class);
                            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Unnamed entries are collected first and removed afterwards, because
                        // removing them inside the for-each loop would throw
                        // ConcurrentModificationException.
                        List<LScanInfo> blackList = new ArrayList<>();
                        for (LScanInfo wifi : wifiList) {
                            if (TextUtils.isEmpty(wifi.getSsid())) {
                                blackList.add(wifi);
                            }
                        }
                        wifiList.removeAll(blackList);
                        // If every network was unnamed, ConfigWifiActivity replaces this screen.
                        if (wifiList.size() == 0) {
                            Intent intent = new Intent(this, ConfigWifiActivity.class);
                            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                            startActivity(intent);
                            finish();
                        } else {
                            fetchTrace(TaskQueueManager.getInstance().getOriginDevice());
                            GAEvent gaEvent = scanResultEvent.getGaEvent();
                            if (gaEvent != null) {
                                gaEvent.setModel(deviceType.getType());
                                onGaEventSent(gaEvent);
                            }
                            onGaEvent(new GAEvent(GACategory.SCAN_DEVICE_WIFI, GAAction.SUCCESS, scanTime, deviceType.getType()));

                            // scanResultEvent.data is the same list that was filtered above, so an
                            // unnamed network cannot be chosen.
                            selectedWifi = chooseWifi(scanResultEvent.data);
                            // showSelectedWifi reads selectedWifi, so the network must be chosen
                            // before this call.
                            showSelectedWifi();
                            showContent();
                            // A stored trace that reports a password error for this device's
                            // protocol shows the error text under the field.
                            if (TaskQueueManager.getInstance().hasTrace()) {
                                Trace trace = TaskQueueManager.getInstance().getTrace();
                                if (trace != null && trace.isPasswordError(deviceType.protocolType())) {
                                    tvError.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    // Prefers the strongest network that has a saved password or matches the stored current one
    private LScanInfo chooseWifi(List<LScanInfo> wifiList) {
        LScanInfo recentWifi = null;
        // Sorting descending by signal puts -40 before -70, so the first match is the strongest
        // one. The sort is in place, so the caller's list is reordered too.
        Collections.sort(wifiList, (lhs, rhs) -> rhs.getSignal() - lhs.getSignal());
        PrefsManager prefs = new PrefsManager("WIFI_CONFIG");
        // This value comes from the default preferences, while saved passwords come from
        // WIFI_CONFIG. It is compared with the stripped BSSID key below.
        String nowWifiSsid = PrefsManager.getInstance().getString("nowWifiSsid", "");
        for (LScanInfo wifi : wifiList) {
            // Separators are removed to form the preference key. showSelectedWifi builds the same
            // key when it reads the saved password.
            String bssid = wifi.getBssid().replaceAll("-", "").replaceAll(":", "");
            if (!StringUtils.isEmpty(prefs.getString(bssid, "")) || nowWifiSsid.equals(bssid)) {
                recentWifi = wifi;
                break;
            }
        }
        if (recentWifi == null) {
            // With no match, the strongest network is used. The caller only reaches this method
            // with at least one entry, so get(0) has an element.
            recentWifi = wifiList.get(0);
        }
        return recentWifi;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    boolean passwordTooLongReported = false;

    private void showSelectedWifi() {
        // An open network clears and disables the field and enables Next, because no password is
        // needed.
        if (selectedWifi.isOpen()) {
            etPassWd.setText("");
            btNext.setEnabled(true);
            etPassWd.setEnabled(false);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.INVISIBLE);
            if (passwordValid) {
                btNext.setEnabled(true);
            } else {
                btNext.setEnabled(false);
            }
            etPassWd.setEnabled(true);
            // The separators are removed in the opposite order from chooseWifi, which produces the
            // same key.
            String savedPassword = new PrefsManager("WIFI_CONFIG").getString(selectedWifi.getBssid().replaceAll(":", "")
                    .replaceAll("-", ""), "");
            if (!TextUtils.isEmpty(savedPassword)) {
                etPassWd.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Filling the field runs the text pipeline, so passwordValid and the Next button
                // are updated from the saved password.
                etPassWd.setText(savedPassword);
                etPassWd.setSelection(savedPassword.length());
            }
        }
        tvWifiName.setText(selectedWifi.getSsid());
    }

    @OnClick({R.id.ll_wifi, R.id.bt_next})
    public void onClick(View view) {
        // Clicks that ClickFilter rejects are ignored.
        if (ClickFilter.acceptClick()) {
            switch (view.getId()) {
                case R.id.ll_wifi:
                    Intent listIntent = new Intent(this, HomeWifiListActivity.class);
                    listIntent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                    // Request code 998 is matched in onActivityResult, which reads the chosen
                    // network from the result.
                    startActivityForResult(listIntent, 998);
                    break;
                case R.id.bt_next:
                    String currentSsid = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");
                    // If the phone is still on the device's network, the flow continues directly.
                    // Otherwise ManualConnectWifiActivity runs first, and its OK result (request
                    // 1000) leads to openAlmostDone.
                    if (matchesDeviceSsid(deviceType, currentSsid)) {
                        openAlmostDone();
                    } else {
                        openManualConnect();
                    }
                    break;
            }
        }
    }

    private void openManualConnect() {
        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivityForResult(intent, 1000);
    }

    private void openAlmostDone() {
        Intent nextIntent = new Intent(this, AlmostDoneActivity.class);
        nextIntent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        // The typed password is stored on the selected network, and that network is sent as the
        // "choice" extra.
        selectedWifi.setPassword(etPassWd.getText().toString());
        nextIntent.putExtra("choice", selectedWifi);
        startActivity(nextIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            String lastBssid = selectedWifi.getBssid();
            selectedWifi = (LScanInfo) data.getSerializableExtra("choice");
            // The password is cleared only when a different BSSID was picked, so choosing the same
            // network again keeps what was typed.
            if (!lastBssid.equals(selectedWifi.getBssid())) {
                etPassWd.setText("");
            }
            showSelectedWifi();
        }
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            openAlmostDone();
        }
    }


}
