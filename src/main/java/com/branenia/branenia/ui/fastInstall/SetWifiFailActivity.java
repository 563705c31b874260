/*
 * Shows the failure screen after WiFi setup of a device fails. It fills up to five hint lines from
 * string resources chosen by the DeviceType, turns the support address inside the sixth hint into
 * a tappable link, and offers retry or exit. The device type arrives as an intent extra and is
 * also written to saved state so a recreated screen can read it back. Back is swallowed, so the
 * two buttons are the only way to leave.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.AddStep3Activity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.mivira.framework.activity.ActivityStack;

/**
 * 配置WiFi配置失败页面：
 * 手动跳转页面
 * 提供联系邮箱
 *
 */
public class SetWifiFailActivity extends MBaseActivity {

    /**
     * Supplies the failure hint resource ids and is passed on unchanged when the user retries.
     */
    private DeviceType deviceType;

    @BindView(R.id.setFail1)
    TextView fail1;
    @BindView(R.id.setFail2)
    TextView fail2;
    @BindView(R.id.setFail3)
    TextView fail3;
    @BindView(R.id.setFail4)
    TextView fail4;
    @BindView(R.id.setFail5)
    TextView fail5;
    @BindView(R.id.setFail6)
    TextView fail6;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_fail);
        getTitleLayout().setTitle(getString(R.string.setFail));
        getTitleLayout().hideLeftIcon();

        // The intent extra wins, and the saved bundle is consulted only when the intent carries no
        // type; everything below reads deviceType directly, so one of the two must supply it.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

        // A value of 0 means the type has no text for that line, since Android resource ids are
        // never 0. The view is then set GONE so it takes no space, and the same rule repeats for
        // lines two to five.
        if (deviceType.getFailStr1() != 0) {
            fail1.setText(getString(deviceType.getFailStr1()));
        }else {
            fail1.setVisibility(View.GONE);
        }
        if (deviceType.getFailStr2() != 0) {
            fail2.setText(getString(deviceType.getFailStr2()));
        } else {
            fail2.setVisibility(View.GONE);

        }
        if (deviceType.getFailStr3() != 0) {
            fail3.setText(getString(deviceType.getFailStr3()));
        }else {
            fail3.setVisibility(View.GONE);
        }
        if (deviceType.getFailStr4() != 0) {
            fail4.setText(getString(deviceType.getFailStr4()));
        }else {
            fail4.setVisibility(View.GONE);
        }
        if (deviceType.getFailStr5() != 0) {
            fail5.setText(getString(deviceType.getFailStr5()));
        }else {
            fail5.setVisibility(View.GONE);
        }
        // The sixth hint keeps its text from the layout. Only when that text contains the support
        // address is the address wrapped in a ClickableSpan, running from its first index to that
        // index plus its length.
        String setFailHint6 = fail6.getText().toString();
        if (setFailHint6.contains("support@company.example")) {
            SpannableString ss = new SpannableString(setFailHint6);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    sendFeedbackEmail("support@company.example");
                }
            };
            ss.setSpan(clickableSpan, setFailHint6.indexOf("support@company.example"), setFailHint6.indexOf("support@company.example") + "support@company.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fail6.setText(ss);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            fail6.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick({R.id.bt_restart,R.id.tv_exit})
    public void onClick(View view){
        switch (view.getId()){
            //重试
            case R.id.bt_restart:
                // Retry restarts setup at AddStep3Activity with the same device type, then closes
                // the naming, head, home WiFi and failure screens through ActivityStack so they
                // are not left behind the new step.
                Intent intent = new Intent(this,AddStep3Activity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE" , deviceType);
                startActivity(intent);
                ActivityStack.getInstance().finishActivityByClass(NameDeviceActivity.class);
                ActivityStack.getInstance().finishActivityByClass(HeadDeviceActivity.class);
                ActivityStack.getInstance().finishActivityByClass(JoinHomeWifiActivity.class);
                ActivityStack.getInstance().finishActivityByClass(SetWifiFailActivity.class);
                finish();

                break;
                //退出
            case R.id.tv_exit:
                // Exit goes to MainActivity and finishes only this screen.
                openActivity(MainActivity.class);
                finish();

                break;
        }
    }

}
