/*
 * Read-only screen. It reads the DeviceType from the intent, falling back to the saved state, and
 * fills a picture and three texts from its resource ids. The only action is back, through the
 * title's left icon.
 */
package com.branenia.branenia.ui.addDevice;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.enums.DeviceModel;

/**
 * Information about the device type being added, opened from the hotspot list
 * (BraneniaWifiListActivity) with "EXTRA_DEVICE_TYPE": its picture and name, the models it covers
 * and how its own Wi-Fi network is named, so the user can tell which network in the list is the
 * device.
 */
public class BraneniaInformationActivity extends MBaseActivity {

    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the type survives recreation; initViews reads it only when the intent has none.
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_branenia_information);
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        // Precondition: the intent or the saved state must carry the type. With neither,
        // deviceType stays null and the calls below fail on it.
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        getTitleLayout().setTitle(getString(R.string.deviceInformationTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        StringBuilder models = new StringBuilder();
        for (DeviceModel model : deviceType.getModels()) {
            // The separator goes before every model but the first, so models x and y show as "X,
            // Y", a single model shows with no comma, and none leaves an empty string.
            if (models.length() > 0) models.append(", ");
            models.append(model.toString().toUpperCase());
        }
        ((ImageView) findViewById(R.id.icon)).setImageResource(deviceType.getIcon());
        ((TextView) findViewById(R.id.tv_name)).setText(getString(deviceType.getName()));
        ((TextView) findViewById(R.id.tv_model)).setText(getString(R.string.deviceInformationModels, models.toString()));
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.deviceInformationSsid, getString(deviceType.getSsid())));
    }
}
