/*
 * Shows the waterproof-design picture for the device type passed under the "TYPE" extra. It starts
 * the picture as an animation once the window has focus, and returns to MainActivity when the done
 * button is tapped.
 */
package com.branenia.branenia.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.mivira.framework.activity.ActivityStack;

public class WaterproofActivity extends MBaseActivity {

    @BindView(R.id.inset)
    ImageView inset;
    private DeviceType deviceType;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mss620_waterproof);
        getTitleLayout().setTitle(getString(R.string.waterProofDesign));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The launching Intent must carry a DeviceType under "TYPE"; with the extra missing,
        // deviceType is null and the next line throws.
        deviceType = (DeviceType) getIntent().getSerializableExtra("TYPE");
        inset.setImageResource(deviceType.getWaterProofIcon());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting the animation on a focus change, not in initViews, means the view is already on
        // screen; a plain image fails the instanceof check and is left alone.
        if (inset.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) inset.getDrawable()).start();
        }
    }

    @OnClick(R.id.bt_done)
    public void onClick(View view) {
        ActivityStack.getInstance().popToOrStartNoExtra(MainActivity.class);
    }
}
