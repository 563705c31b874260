/*
 * Third step of adding a device: shows an animation and instructions for the chosen device type
 * and offers automatic connection or a help screen for the LED state, both receiving the type.
 * While starting, it stores the current WiFi connection info in a static field. When the phone is
 * on an ordinary WiFi network, it also saves the phone's LAN IP into the static
 * AutoConnectActivity.phoneLanIp. The type falls back to instance state if the intent lacks it.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.StringUtils;

public class AddStep3Activity extends MBaseActivity {

    @BindView(R.id.iv_anim)
    ImageView ivAnim;
    @BindView(R.id.tv_content)
    TextView content;
    @BindView(R.id.tv_led)
    TextView led;

    private DeviceType deviceType;

    /**
     * Static, so other classes can read it; reassigned on every initViews with the connection info
     * at that moment.
     */
    public static WifiInfo wifiInfo;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add3);
        // Intent extra first, saved state as fallback; getStep3Icon and the other getters below
        // need a non-null type.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

        ivAnim.setImageDrawable(getResources().getDrawable(deviceType.getStep3Icon()));
        getTitleLayout().setTitle(getString(deviceType.getStep3Title()));
        content.setText(getString(deviceType.getStep3Content()));
        led.setText(getString(deviceType.getStep3Note()));

        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wifiInfo = WifiObservables.getConnectionInfo(this);
        // remember the phone's IP address on the current wifi
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            int netType = network.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // This local shadows the static field and comes from WifiManager, not
                // WifiObservables.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    if (!StringUtils.isEmpty(ssid) && !isDeviceHotspotSsid(ssid)) {
                        // formatIpAddress turns the int address, stored low byte first, into
                        // dotted form: 0x0101A8C0 becomes 192.168.1.1.
                        AutoConnectActivity.phoneLanIp = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                    }
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the frame animation on focus change; drawables of other kinds are left as they
        // are.
        if ((ivAnim.getDrawable()) instanceof AnimationDrawable) {
            ((AnimationDrawable) (ivAnim.getDrawable())).start();
        }
    }


    @OnClick({R.id.bt_auto, R.id.tv_led})
    public void onClick(View view) {
        if (!ClickFilter.acceptClick())
            return;
        Intent intent;
        // bt_auto opens AutoConnectActivity and tv_led opens AddStep3InfoActivity; this screen
        // stays open beneath both.
        switch (view.getId()) {
            case R.id.bt_auto: {
                intent = new Intent(this, AutoConnectActivity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
            }
            break;
            case R.id.tv_led: {
                intent = new Intent(this, AddStep3InfoActivity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
            }
            break;
            default:
                break;
        }

    }

}
