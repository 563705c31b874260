/*
 * Help screen reached from the third step: shows the reset title, text and animation for the
 * device type it is given. Its next button just closes it, returning to the screen beneath. The
 * type is saved so a recreated screen can restore it when the intent has none.
 */
package com.branenia.branenia.ui.addDevice;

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
import com.mivira.framework.utils.ClickFilter;

public class AddStep3InfoActivity extends MBaseActivity {

    @BindView(R.id.iv_anim)
    ImageView ivAnim;
    @BindView(R.id.content)
    TextView content;

    private DeviceType deviceType;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add3info);
        // Intent extra first, then saved state; the reset getters below need a non-null type.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }

        getTitleLayout().setTitle(getString(deviceType.getResetTitle()));
        // The close icon and the next button both end the screen with finish.
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> finish());

        content.setText(getString(deviceType.getResetContent()));
        ivAnim.setImageDrawable(getResources().getDrawable(deviceType.getResetIcon()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the animation only when the reset drawable is a frame animation.
        if ((ivAnim.getDrawable()) instanceof AnimationDrawable) {
            ((AnimationDrawable) (ivAnim.getDrawable())).start();
        }
    }


    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // A rejected click leaves the screen open.
        if (!ClickFilter.acceptClick())
            return;
        switch (view.getId()) {
            case R.id.bt_next:
                finish();
                break;
            default:
                break;
        }
    }
}
