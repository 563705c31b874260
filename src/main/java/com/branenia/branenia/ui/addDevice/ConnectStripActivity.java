/*
 * Reads the DeviceType from the intent or the saved state and shows its connect title, picture and
 * text. On Next it passes the same type on in a new intent. This screen does not finish, so back
 * from the next step returns here.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.utils.ClickFilter;

/**
 * Light-strip route of the add flow (AddStep1 sends MSL320 here): shows how to connect the strip
 * to its controller, from the type's connect title, picture and text, then goes on to AddStep2
 * with the same device type.
 */
public class ConnectStripActivity extends MBaseActivity {

    private ImageView icon;
    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the type survives recreation; initViews reads it only when the intent has none.
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_connect_strip);
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        // Every resource used below comes from deviceType, so a null type here stops the screen
        // before any view is filled.
        getTitleLayout().setTitle(getString(deviceType.getConnectTitle()));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // Kept as a field because onWindowFocusChanged needs the same view after initViews.
        icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(deviceType.getConnectIcon());
        ((TextView) findViewById(R.id.hint)).setText(getString(deviceType.getConnectDesc()));

        findViewById(R.id.bt_next).setOnClickListener(v -> {
            if (ClickFilter.acceptClick()) {
                Intent intent = new Intent(this, AddStep2Activity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                // No finish(): this screen stays beneath AddStep2.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // An AnimationDrawable started before its window is attached may not run, so it is started
        // on focus change instead of in initViews. This also runs on loss of focus and on each
        // return to the screen; start does nothing while the animation is already running. A
        // static picture is left alone.
        if (icon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getDrawable()).start();
        }
    }
}
