/*
 * Second step of adding a device: shows text, an icon and a note chosen by the device type
 * received from the previous step, then continues to AddStep3Activity with the same type. The type
 * is saved in instance state so it survives recreation. For mss510, an extra LED button returns to
 * the main screen instead.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.ClickFilter;

public class AddStep2Activity extends MBaseActivity {
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.note)
    TextView note;
    @BindView(R.id.tv_led)
    TextView ledBtn;
    @BindView(R.id.bt_next)
    TextView nextBtn;
    @BindView(R.id.hint)
    TextView hint;
    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add2);
        // The intent extra wins, and saved state is read only when the intent has no type. Later
        // lines dereference deviceType, so one of the two must supply it.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

        hint.setText(getString(deviceType.getStep2Content()));
        icon.setImageResource(deviceType.getStep2Icon());
        note.setText(getString(deviceType.getStep2Note()));

        getTitleLayout().setTitle(getString(deviceType.getStep2Title()));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // Only mss510 shows the LED button and replaces the next button's text.
        if (deviceType.equals(DeviceType.mss510)) {
            ledBtn.setVisibility(View.VISIBLE);
            nextBtn.setText(deviceType.getStep2BtnText());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, and starts the icon only when it is a frame
        // animation.
        if ((icon.getDrawable()) instanceof AnimationDrawable) {
            ((AnimationDrawable) (icon.getDrawable())).start();
        }
    }

    @OnClick({R.id.bt_next, R.id.tv_led})
    public void onClick(View view) {
        // Clicks rejected by ClickFilter are ignored for both buttons.
        if (!ClickFilter.acceptClick())
            return;
        switch (view.getId()) {
            case R.id.bt_next:
                Intent intent = new Intent(this, AddStep3Activity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
                break;
            case R.id.tv_led:
                // Pops back to MainActivity, leaving the whole add-device flow.
                ActivityStack.getInstance().popTo(MainActivity.class);
                break;
            default:
                break;
        }
    }
}
