/*
 * Asks the user to name the device being installed, and fills the field with a default name taken
 * from its DeviceType. A text-change stream enables Next only for a name that is not blank and
 * cuts anything beyond 30 characters. Next saves the trimmed name in preferences and opens
 * HeadDeviceActivity. Back is disabled, and a Wi-Fi scan is started through WifiScanManager when
 * the screen is built.
 */
package com.branenia.branenia.ui.fastInstall;

import com.logging.util.AppLogger;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.PrefsManager;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class NameDeviceActivity extends MBaseInstallActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.tv_content)
    TextView content;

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
        setContentView(R.layout.activity_name_device);
        getTitleLayout().setTitle(getString(R.string.deviceNameTitle));
        getTitleLayout().hideLeftIcon();
        getTitleLayout().hideRightButton();

        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        // deviceType must be set by this point. If both the intent and saved state lack it, this
        // line throws.
        content.setText(getString(R.string.deviceNameSub, getString(deviceType.getNameDeviceContent())));
        etName.setText(deviceType.getNameDeviceContent());
        etName.setSelection(etName.getText().length());

        TextChangeOnSubscribe textChanges = new TextChangeOnSubscribe(etName);
        Observable.create(textChanges)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(
                        new Func1<Editable, Boolean>() {
                            @Override
                            public Boolean call(Editable editable) {
                                int size = editable.length();
                                // An empty field disables Next.
                                if (size == 0) {
                                    return false;
                                } else {
                                    final String s = editable.toString().trim();
                                    if (TextUtils.isEmpty(s)) {
                                        // Whitespace-only text is replaced with its empty trimmed
                                        // form through setTextSilently. For example, three spaces
                                        // become empty and Next stays disabled.
                                        setTextSilently(etName, s, textChanges, 0);
                                        return false;
                                    } else {
                                        // Names are capped at 30 characters
                                        if (size > 30) {
                                            AppLogger.log();
                                            // For example, with 33 characters, delete(30, 33) cuts
                                            // the Editable in place to 30 characters and the
                                            // cursor is placed at 30.
                                            Editable temp = editable.delete(30, size);
                                            setTextSilently(etName, temp, textChanges, 30);

                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                )
                .subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean enabled) {
                                if (!enabled) {
                                    btNext.setEnabled(false);
                                } else {
                                    btNext.setEnabled(true);
                                }
                            }
                        }
                );
        RxView.clicks(btNext)
                .compose(bindToLifecycle())
                .subscribe(v -> {
                    // The saved name is trimmed, so leading or trailing spaces that the checks
                    // allowed are not stored.
                    PrefsManager.getInstance().putString("deviceName", etName.getText().toString().trim());
                    startActivity(HeadDeviceActivity.createIntent(NameDeviceActivity.this, deviceType));
                });

        WifiScanManager.getInstance().startScan(WifiObservables.getConnectedWifiInfo(this));
    }


}
