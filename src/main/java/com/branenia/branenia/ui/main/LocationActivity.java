/*
 * Asks the user for coarse location permission and closes itself whenever the user reaches an
 * outcome. Pressing OK starts a request through RxPermissions. The result passes through
 * XiaomiPermissionFunc and arrives on the main thread. A grant shows a toast and finishes. A
 * denial that may still be re-asked opens the rationale dialog. A denial that may not be re-asked
 * opens a dialog that leads to the app settings. The Later button, the Decline button and
 * cancelling either dialog all finish the activity.
 */
package com.branenia.branenia.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.permission.XiaomiPermissionFunc;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

public class LocationActivity extends MBaseActivity {


    private RxPermissions rxPermissions;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location);
        getTitleLayout().setTitle(getString(R.string.locationTitle));
        getTitleLayout().hideLeftIcon();
        // Created here because requestLocationPermission uses it, so initViews must run before any
        // button can trigger a request.
        rxPermissions = new RxPermissions(this);
    }

    @OnClick({R.id.bt_ok, R.id.bt_later})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ok:
                requestLocationPermission();
                break;
            case R.id.bt_later:
                finish();
                break;
        }
    }


    /**
     * The subscription is bound to the DESTROY event, so a result that arrives after the activity
     * is destroyed never shows a toast or a dialog.
     */
    private void requestLocationPermission() {
        rxPermissions
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .map(new XiaomiPermissionFunc())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(permission -> {
                    // b: permission granted, c: the request may be shown again
                    if (permission.granted) {
                        showToast(getString(R.string.auth_success));
                        finish();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Choosing Permit here calls requestLocationPermission again, so the user
                        // can loop until they grant or decline.
                        showRationaleDialog();
                    } else {
                        showSettingsDialog();
                    }
                });
    }

    /**
     * Reached when the request was denied and no rationale may be shown, so asking again here
     * would be pointless; the user is sent to the app settings instead.
     */
    private void showSettingsDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.noWifiPermissionNoAutoConnect)
                .setNegativeButton(R.string.cancelUp, null)
                .setPositiveButton(R.string.go2SettingAuth, (dialog, which) -> {
                    AppSettingsUtil.openAppSettings(this);
                    finish();
                }).show();
        // Outside taps are disabled and Back cancels into finish(), so the activity cannot be left
        // open with no dialog and nothing to press.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> finish());
    }

    /**
     * Offers another request; Decline or a Back cancel closes the activity, because blocking
     * outside taps removes the only other way out.
     */
    private void showRationaleDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.approve4WifiPermission)
                .setMessage(R.string.noWifiPermissionNoAutoConnect)
                .setNegativeButton(R.string.decline, (dialog, which) -> finish())
                .setPositiveButton(R.string.permit, (dialog, which) -> requestLocationPermission()).show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> finish());
    }
}
