/*
 * Shows three troubleshooting steps whose titles and texts come from the device type passed in.
 * The third step's content is formatted with the type's SSID string. Retry restarts the automatic
 * connection screen and closes both the error page and this one, while exit returns to
 * MainActivity.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.ClickFilter;

public class TroubleShootsActivity extends MBaseActivity {

    private DeviceType deviceType;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_troubleshoots);
        getTitleLayout().setTitle(getString(R.string.troubleshootings));
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The intent extra is preferred, and saved state is read only when it is missing;
        // deviceType must be non-null for the lines below.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        step1Title.setText(deviceType.getTsStep1Title());
        step1Content.setText(deviceType.getTsStep1Content());
        step2Title.setText(deviceType.getTsStep2Title());
        step2Content.setText(deviceType.getTsStep2Content());
        step3Title.setText(deviceType.getTsStep3Title());
        // Unlike the other steps, this text is built by inserting the type's SSID string into
        // content3sub.
        step3Content.setText(String.format(getString(R.string.content3sub), getString(deviceType.getSsid())));
    }

    @BindView(R.id.step1Title)
    TextView step1Title;
    @BindView(R.id.step1Content)
    TextView step1Content;
    @BindView(R.id.step2Title)
    TextView step2Title;
    @BindView(R.id.step2Content)
    TextView step2Content;
    @BindView(R.id.step3Title)
    TextView step3Title;
    @BindView(R.id.step3Content)
    TextView step3Content;

    /**
     * ClickFilter.acceptClick ignores repeated taps.
     */
    @OnClick(R.id.bt_retry)
    public void onClick() {
        if (ClickFilter.acceptClick()) {
            Intent intent = new Intent(this, AutoConnectActivity.class);
            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
            startActivity(intent);
            // ConnectErrorActivity and this activity are both finished after the new
            // AutoConnectActivity starts, so back does not return to the failed attempt.
            ActivityStack.getInstance().finishActivityByClass(ConnectErrorActivity.class);
            finish();
        }
    }

    /**
     * Opens MainActivity and finishes only this activity; other add-device screens in the stack
     * are not closed here.
     */
    @OnClick(R.id.tv_exit)
    public void exit() {
        if (ClickFilter.acceptClick()) {
            openActivity(MainActivity.class);
            finish();
        }
    }

}
