/*
 * Shows the failure screen after automatic connection fails, with the device type's name in the
 * hint and its failure icon, and offers retry or troubleshooting. The type comes from the intent
 * or, after recreation, from saved state, and is passed on to whichever screen a button opens.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;

import me.grantland.widget.AutofitTextView;

/**
 * 连接详细失败的界面
 */
public class ConnectErrorActivity extends MBaseActivity {
    @BindView(R.id.hint)
    AutofitTextView hint;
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
        setContentView(R.layout.activity_connect_error);
        getTitleLayout().hideLeftIcon();
        getTitleLayout().hideRightButton();
        getTitleLayout().setTitle(getString(R.string.connectErrorTitle));
        {
            deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
            if (deviceType == null && savedInstanceState != null) {
                deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
            }
        }

        // deviceType must be non-null here, since both its name and its icon are dereferenced.
        hint.setText(String.format(getString(R.string.connectErrorSub), getString(deviceType.getName())));
        inset.setImageDrawable(getResources().getDrawable(deviceType.getConnectFailIcon()));
    }

    /**
     * super is not called, so back is ignored and this screen closes only through retry.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * Retry relaunches AutoConnectActivity with the same type and finishes this screen. Trouble
     * opens the help screen without finishing, so the user comes back here.
     */
    @OnClick({R.id.bt_retry, R.id.bt_trouble})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_retry:
                //重新尝试
                Intent intentRetry = new Intent(this, AutoConnectActivity.class);
                intentRetry.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intentRetry);
                finish();
                break;
            case R.id.bt_trouble:
                //显示帮助
                Intent intentTrouble = new Intent(this, TroubleShootsActivity.class);
                intentTrouble.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intentTrouble);
                break;
        }
    }
}
