/*
 * Shows the screen for a device that could not find the WiFi network, offering retry, a jump to
 * the system settings, or exit. The device type comes from the intent, with saved state as a
 * fallback, and is forwarded on retry. Clicks are handled only when ClickFilter.acceptClick allows
 * them, and back is swallowed, so the three buttons are the only way out.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.model.local.LScanInfo;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.ClickFilter;

/**
 * 配置设备找不到WiFi页面：
 * 尝试跳转Settings，手动操作
 *
 */
public class SetWifiFailNoNetActivity extends MBaseActivity {

    @BindView(R.id.bt_retry)
    Button btRetry;
    @BindView(R.id.bt_set)
    Button btSet;
    @BindView(R.id.tv_exit)
    TextView tvExit;

    private DeviceType deviceType;
    /**
     * The network the user chose, read from the "choice" extra; unlike deviceType it is not
     * written to saved state.
     */
    private LScanInfo scanInfo;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the device type is saved, and the intent extras are still available after the
        // activity is recreated.
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_no_net);
        getTitleLayout().setTitle(getString(R.string.setNoNet));
        getTitleLayout().hideLeftIcon();

        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        scanInfo = (LScanInfo) getIntent().getSerializableExtra("choice");

    }



    @Override
    public void onBackPressed() {

    }

    @OnClick({R.id.bt_retry,R.id.bt_set,R.id.tv_exit})
    public void onClick(View view) {
        // A rejected click does nothing, on top of the debouncing already done by the binding.
        if (ClickFilter.acceptClick()){
            switch (view.getId()) {
                //重试
                case R.id.bt_retry:
                    // Retry moves forward to AlmostDoneActivity with the same device type and
                    // finishes this screen, so it is no longer on the stack when that step runs.
                    Intent intent = new Intent(this,AlmostDoneActivity.class);
                    intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.bt_set:
                    // Opening settings does not finish this screen, so the user can come back to
                    // it and retry.
                    AppSettingsUtil.openSettings(this);
                    break;
                //退出
                case R.id.tv_exit:
                    // Exit returns to MainActivity and closes this screen.
                    openActivity(MainActivity.class);
                    finish();

                    break;
            }
        }

    }
}
