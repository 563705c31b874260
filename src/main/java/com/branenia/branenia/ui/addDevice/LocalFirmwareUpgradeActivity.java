/*
 * Runs one firmware upload, and any retries, through three UI states. While uploading, the
 * progress bar shows, the buttons are hidden and back is blocked; after a failure Retry shows;
 * when done Next shows. startUpgrade builds the asset name from the device's reported hardware,
 * calls the inherited upgradeFirmware, and moves the callback to the main thread before it touches
 * views. The upgrading flag links these states to onBackPressed.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.enums.DeviceModel;
import com.branenia.model.protocol.OriginDevice;
import com.logging.util.AppLogger;
import com.mivira.framework.utils.ClickFilter;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Updates an old device's firmware over the LAN while the phone is on the device's hotspot, before
 * the add flow goes on. Started by MBaseInstallActivity with "EXTRA_DEVICE_TYPE" and "EXTRA_DEVICE"
 * (the OriginDevice read from the device). The image is the asset
 * "firmware/&lt;hardware type&gt;-&lt;sub type&gt;.bin", sent by MBaseInstallActivity.upgradeFirmware (7688: the
 * do_cmd.htm upload; 7687: the CMD4 reset, then the MT7687 image upload). The screen reports the
 * upload, then success (Next reconnects to the restarted device) or failure (Retry).
 */
public class LocalFirmwareUpgradeActivity extends MBaseInstallActivity {

    private ImageView inset;
    private TextView hint;
    private ProgressBar progress;
    private Button btNext;
    private Button btRetry;

    private DeviceType deviceType;
    private OriginDevice originDevice;
    /**
     * True from the start of each upload until either callback runs; onBackPressed reads it.
     */
    private boolean upgrading = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both extras are saved, because the upload needs the device's hardware fields and the
        // screen needs the type's pictures.
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
        outState.putSerializable("EXTRA_DEVICE", originDevice);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_upgrade);
        getTitleLayout().setTitle(getString(R.string.updateFirmware));
        // With no back arrow in the title, the screen is left only through Next, or through back
        // once no upload is running.
        getTitleLayout().hideLeftIcon();

        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        originDevice = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        // Each extra is taken from the saved state only when the intent lacks it, independently of
        // the other.
        if (savedInstanceState != null) {
            if (deviceType == null) deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
            if (originDevice == null) originDevice = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }

        inset = (ImageView) findViewById(R.id.inset);
        hint = (TextView) findViewById(R.id.hint);
        progress = (ProgressBar) findViewById(R.id.progress);
        btNext = (Button) findViewById(R.id.bt_next);
        btRetry = (Button) findViewById(R.id.bt_retry);

        btRetry.setOnClickListener(v -> {
            // Retry starts the whole upload again with the same file name.
            if (ClickFilter.acceptClick()) startUpgrade();
        });
        btNext.setOnClickListener(v -> {
            if (ClickFilter.acceptClick()) {
                // The device restarts on the new firmware with its hotspot on again: connect anew.
                Intent intent = new Intent(this, AutoConnectActivity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
                // finish() drops this screen, so back from the connect step does not return to a
                // finished upload.
                finish();
            }
        });

        // The first attempt starts as soon as the views exist, with no tap needed.
        startUpgrade();
    }

    private void startUpgrade() {
        // Set before anything else so that back is blocked from the first moment of the upload.
        upgrading = true;
        inset.setImageResource(deviceType.getConnectingIcon());
        hint.setText(getString(R.string.localUpgrading, getString(deviceType.getName())));
        progress.setVisibility(View.VISIBLE);
        // Both buttons are hidden, so a new attempt cannot start while one is running.
        btNext.setVisibility(View.GONE);
        btRetry.setVisibility(View.GONE);

        // For example, hardware type "a" and sub type "b" give firmware/a-b.bin; with %s, a null
        // field would print as "null".
        String fileName = String.format("firmware/%s-%s.bin",
                originDevice.system.hardware.type, originDevice.system.hardware.subType);
        // DeviceModel.find maps the reported hardware type to the model that upgradeFirmware
        // needs. observeOn is required because both callbacks change views.
        upgradeFirmware(originDevice, fileName, DeviceModel.find(originDevice.system.hardware.type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.log("Local upgrade failed: " + msg);
                        // Clearing the flag allows back again; only Retry is shown, and Next stays
                        // hidden.
                        upgrading = false;
                        progress.setVisibility(View.GONE);
                        // A zero id means the type has no upgrade-failure picture, so the
                        // connect-failure picture is used instead.
                        if (deviceType.getUpgradeFailIcon() != 0) {
                            inset.setImageResource(deviceType.getUpgradeFailIcon());
                        } else {
                            inset.setImageResource(deviceType.getConnectFailIcon());
                        }
                        hint.setText(getString(R.string.localUpgradeFailed));
                        btRetry.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Void response) {
                        upgrading = false;
                        progress.setVisibility(View.GONE);
                        // Without an upgrade-success picture, the connecting picture set by
                        // startUpgrade stays in place.
                        if (deviceType.getUpgradeSuccessIcon() != 0) {
                            inset.setImageResource(deviceType.getUpgradeSuccessIcon());
                        }
                        hint.setText(getString(R.string.localUpgradeDone));
                        btNext.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Back is ignored while the image is being sent.
     */
    @Override
    public void onBackPressed() {
        if (!upgrading) {
            super.onBackPressed();
        }
    }
}
