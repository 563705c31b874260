/*
 * Lets the user choose whether a timer should turn its device on or off. The Timer arrives as the
 * EXTRA_TIMER intent extra and is kept across recreation in the saved state. When the user taps
 * one of the two rows, the timer gets a Toggle holding the chosen status. NewScheduleTimeActivity
 * is then started with the timer.
 */
package com.branenia.branenia.ui.addRule;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.enums.ToggleStatus;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.DeviceStatusChecker;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;

import java.io.Serializable;

public class SetStatusActivity extends MBaseActivity {

    @BindView(R.id.tv_status_sub)
    TextView sub;

    private Timer timer;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key as the intent extra, so onRestoreInstanceState can read it back
        // with that key.
        outState.putSerializable("EXTRA_TIMER", timer);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_status);

        getTitleLayout().setTitle(getString(R.string.step1SelectStatus));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // Without the extra, timer stays null here and the subtitle keeps whatever text the layout
        // gives it.
        Serializable object = getIntent().getSerializableExtra("EXTRA_TIMER");
        if (object != null) {
            timer = (Timer) object;
            sub.setText(String.format(getString(R.string.idLike2TurnFormat), timer.getDeviceName()));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A timer already read from the intent takes precedence. The saved copy is used only when
        // timer is still null.
        if (timer == null) {
            timer = (Timer) savedInstanceState.getSerializable("EXTRA_TIMER");
        }
    }

    @OnClick({R.id.ll_on, R.id.ll_off})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_on:
                setStatus(ToggleStatus.ON);
                break;
            case R.id.ll_off:
                setStatus(ToggleStatus.OFF);
                break;
        }
    }

    private void setStatus(ToggleStatus status) {
        // Returns silently when the device check fails, leaving the timer untouched and opening no
        // screen. This relies on timer being non-null, which holds only if it came from the intent
        // or the saved state.
        if (!DeviceStatusChecker.isDeviceAvailable(this, timer.getUuid())) {
            return;
        }

        Toggle toggle = new Toggle();
        // The status value becomes the toggle's onoff field, and the toggle replaces any earlier
        // one on the timer before the timer is passed to the next screen.
        toggle.setOnoff(status.value);
        timer.setToggleExtend(toggle);
        startActivity(NewScheduleTimeActivity.createIntent(this, timer));
    }
}
