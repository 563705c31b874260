/*
 * Shows the device type's check-more picture with two actions, exit and restart. Both close the
 * earlier install screens still on the activity stack and release WifiScanManager. Restart also
 * opens AddStep3Activity with the same device type, and then this screen finishes in both cases.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.AddStep3Activity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.ClickFilter;

public class CheckMoreActivity extends MBaseActivity {


    @BindView(R.id.inset)
    ImageView inset;
    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_more);
        getTitleLayout().setTitle(getString(R.string.checkMoreTitle));
        // The close icon only finishes this screen and leaves the earlier install screens in
        // place.
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        // Saved-state fallback. With neither source, deviceType is null and the icon lookup below
        // throws.
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        inset.setImageResource(deviceType.getCheckMoreIcon());
    }

    @OnClick({R.id.tv_exit, R.id.bt_restart})
    public void onClick(View view) {
        // Clicks that ClickFilter rejects are ignored.
        if (!ClickFilter.acceptClick()) return;

        ActivityStack.getInstance().finishActivityByClass(HomeWifiListActivity.class);
        ActivityStack.getInstance().finishActivityByClass(JoinHomeWifiActivity.class);
        ActivityStack.getInstance().finishActivityByClass(NameDeviceActivity.class);
        ActivityStack.getInstance().finishActivityByClass(HeadDeviceActivity.class);
        ActivityStack.getInstance().finishActivityByClass(NoWifiActivity.class);
        WifiScanManager.getInstance().release();
        Intent intent;
        // Only restart opens a new screen; tv_exit falls to default and just finishes.
        switch (view.getId()) {
            case R.id.bt_restart:
                intent = new Intent(this, AddStep3Activity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
                break;
            default:
                break;
        }
        finish();
    }
}
