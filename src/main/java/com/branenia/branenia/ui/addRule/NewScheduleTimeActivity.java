/*
 * Lets the user choose when a schedule timer fires and on which weekdays: either a clock time, or
 * sunrise or sunset with an optional offset. initViews sends each picker change into
 * ScheduleTimeViewModel and observes its LiveData, so the screen only reacts to values the view
 * model emits. Once the device loads, sunriseSupported and the device position decide which sun
 * controls appear, and bindTimer fills the pickers from the timer. Saving runs inside the view
 * model, and its outcomes come back as a toast or a dialog. A confirmed conflict dialog leads to
 * checkTimezone, and a confirmed time-zone dialog leads to checkExisting. Emitted data opens
 * GiveNameActivity, and a finished refresh closes the screen.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.enums.RuleType;
import com.branenia.enums.ToggleStatus;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.mivira.framework.utils.StringUtils;
import com.branenia.widget.WheelOffsetPicker;
import com.branenia.widget.WheelTimePicker;

import dagger.android.AndroidInjection;

public class NewScheduleTimeActivity extends MBaseActivity {

    @BindView(R.id.tabs)
    View tab;
    @BindView(R.id.sunrise)
    TextView sunrise;
    @BindView(R.id.sunset)
    TextView sunset;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.mc_day)
    MultipleChoice dayChoice;
    @BindView(R.id.sunrisesunset)
    ImageView sunriseSet;
    @BindView(R.id.iv_sunrise)
    ImageView ivSunrise;
    @BindView(R.id.iv_sunset)
    ImageView ivSunset;
    @BindView(R.id.wheelPicker)
    WheelTimePicker timePicker;
    @BindView(R.id.offsetPicker)
    WheelOffsetPicker offsetPicker;
    @BindView(R.id.tv_sub)
    TextView sub;

    /**
     * Stays false until onDeviceLoaded reads it from the device. When true, the sun tabs use the
     * offset picker and icons; when false, they show the static sunrise/sunset image.
     */
    private boolean sunriseSupported;

    /**
     * initViews reads the timer back under the same "EXTRA_TIMER" key, so callers should use this
     * method to start the screen.
     */
    public static Intent createIntent(Context context, Timer timer) {
        Intent intent = new Intent(context, NewScheduleTimeActivity.class);
        intent.putExtra("EXTRA_TIMER", timer);
        return intent;
    }

    ViewModelProvider.Factory viewModelFactory;

    ScheduleTimeViewModel viewModel;

    @Override
    protected void beforeCreate() {
        // Runs Dagger Android injection. It has to come before initViews, which passes
        // viewModelFactory to ViewModelProviders.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        int resourceId = R.layout.activity_schedule_time_new;
        float density = getResources().getDisplayMetrics().densityDpi;

        //屏幕密度过高，使用大屏幕的布局
        if (density >= 720) {
            resourceId = R.layout.activity_schedule_time_new_hi;
        }
        setContentView(resourceId);
        // The view model is scoped to this activity, so its state and LiveData survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ScheduleTimeViewModel.class);

        getTitleLayout().setTitle(getString(R.string.step2SelectTime));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // The timer is required: timer.uuid is read a few lines below without a null check.
        Timer timer = (Timer) getIntent().getSerializableExtra("EXTRA_TIMER");

        // Each picker change goes straight into the view model, so save works from view-model
        // state and never reads the widgets.
        dayChoice.setOnChoiceListener(i -> viewModel.setWeek(i));
        timePicker.setListener(time -> viewModel.setTime(time));

        // setSunType(1) starts the screen on the clock-time tab. bindTimer runs here from the
        // timer observer and again from onDeviceLoaded, once sunriseSupported is known.
        viewModel.loadDevice(timer.uuid).observe(this, this::onDeviceLoaded);
        viewModel.setSunType(1).observe(this, this::showTab);
        viewModel.setTimer(timer).observe(this, this::bindTimer);
        // Note the pairing: the conflict flag shows the same-rule toast, and the duplicate flag
        // opens the conflict dialog.
        viewModel.getConflictShown().observe(this, show -> {
            if (show) {
                showSameRuleToast();
            }
        });
        viewModel.getDuplicateShown().observe(this, show -> {
            if (show) {
                showConflictDialog();
            }
        });

        viewModel.getTimezoneMismatch().observe(this, show -> {
            if (show) {
                showTimeZoneDialog();
            }
        });


        viewModel.getLoadingState().observe(this, loading -> {
            if (loading) {
                showLoadingDialog(false);
            } else {
                dismissDialog();
            }
        });

        // Any emitted value starts a location request. The three callbacks send back a location,
        // an error, or the third callback's location object.
        viewModel.getLocationFailed().observe(this, show -> requestLocation(
                o -> viewModel.onLocationReceived(o),
                throwable -> viewModel.onLocationFailed(throwable),
                aMapLocation -> viewModel.onAmapLocation(aMapLocation)));


        viewModel.getMessage().observe(this, this::showToast);

        viewModel.getData().observe(this, this::openGiveName);

        viewModel.getRefreshState().observe(this, finished -> {
            if (finished) {
                finish();
            }
        });
    }

    private void bindTimer(Timer timer) {
        // An empty id marks a timer that has not been saved yet. This choice sets the title, the
        // button label ("Next" or "Save") and the picker defaults.
        boolean isNewTimer = StringUtils.isEmpty(timer.getId());
        String desc = String.format(
                getString(R.string.idLike2TurnFormatAt)
                , timer.getDeviceName()
                , getString(timer.toggleExtend().onoff == ToggleStatus.ON.value ? R.string.onLower : R.string.offLower));
        sub.setText(desc);
        getTitleLayout().setTitle(
                getString(isNewTimer ? R.string.step2SelectTime : R.string.selectATime)
        );
        btNext.setText(isNewTimer ? R.string.next : R.string.save);

        // The offset listener is attached only when offsets are supported. Otherwise offset
        // changes never reach the view model.
        sunriseSet.setVisibility(sunriseSupported ? View.GONE : View.VISIBLE);
        if (sunriseSupported) {
            offsetPicker.setListener(offset -> viewModel.setSunOffset(offset));
            offsetPicker.setTime(timer.getSunOffset());
        }


        // A new timer starts at DeviceTimeFormat.getCurrentTime() plus 5 and at today's weekday
        // bit. An existing timer restores its stored time and week mask.
        if (isNewTimer) {
            timePicker.setTime(DeviceTimeFormat.getCurrentTime() + 5);
            dayChoice.setSelectedMask(ScheduleUtils.getCurrentWeekBit());
        } else {
            timePicker.setTime(timer.getTime());
            dayChoice.setSelectedMask(timer.getWeek());

            // These checks run in order, so a timer reporting both sunrise() and sunset() ends on
            // sun type 2. A timer reporting neither keeps the current sun type.
            if (timer.sunrise()) {
                viewModel.updateSunType(0);
            }

            if (timer.sunset()) {
                viewModel.updateSunType(2);
            }
        }

    }

    /**
     * Sun type 0 shows sunrise, 1 shows clock time and 2 shows sunset. Any other value leaves the
     * tabs unchanged.
     */
    private void showTab(Integer type) {
        switch (type) {
            case 0:
                showSunriseTab();
                break;
            case 1:
                showTimeTab();
                break;
            case 2:
                showSunsetTab();
                break;
        }
    }


    //ui展示
    private void onDeviceLoaded(OriginDevice device) {
        // A null device is ignored. sunriseSupported then stays false and bindTimer is not run
        // again from here.
        if (device != null) {
            this.sunriseSupported = device.supportSunriseOffset();
            // Without a device position the sun tabs are hidden, leaving only clock time. With a
            // position the tabs appear and reset to the time tab.
            if (device.hasPosition()) {
                tab.setVisibility(View.VISIBLE);
                showTimeTab();
            } else {
                tab.setVisibility(View.GONE);
            }
            bindTimer(viewModel.getTimer());
        }
    }

    /**
     * With offset support, the offset picker and the sunset icon are shown. Without it, only the
     * static sunset image shows. The clock picker is hidden in both cases.
     */
    private void showSunsetTab() {
        resetTabColors();
        sunset.setTextColor(getResources().getColor(R.color.text_v1));
        offsetPicker.setVisibility(sunriseSupported ? View.VISIBLE : View.GONE);
        sunriseSet.setVisibility(sunriseSupported ? View.GONE : View.VISIBLE);
        sunriseSet.setImageResource(R.drawable.inset_sunset);
        timePicker.setVisibility(View.GONE);
        if (sunriseSupported) {
            ivSunrise.setVisibility(View.GONE);
            ivSunset.setVisibility(View.VISIBLE);
        } else {
            ivSunset.setVisibility(View.GONE);
            ivSunrise.setVisibility(View.GONE);
        }

    }

    /**
     * Sunrise view, the mirror of showSunsetTab.
     */
    private void showSunriseTab() {
        resetTabColors();
        sunrise.setTextColor(getResources().getColor(R.color.text_v1));
        offsetPicker.setVisibility(sunriseSupported ? View.VISIBLE : View.GONE);
        sunriseSet.setVisibility(sunriseSupported ? View.GONE : View.VISIBLE);
        sunriseSet.setImageResource(R.drawable.inset_sunrise);
        timePicker.setVisibility(View.GONE);
        if (sunriseSupported) {
            ivSunset.setVisibility(View.GONE);
            ivSunrise.setVisibility(View.VISIBLE);
        } else {
            ivSunset.setVisibility(View.GONE);
            ivSunrise.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every sun control and shows the clock picker, whether or not offsets are supported.
     */
    private void showTimeTab() {
        resetTabColors();
        time.setTextColor(getResources().getColor(R.color.text_v1));
        offsetPicker.setVisibility(View.GONE);
        sunriseSet.setVisibility(View.GONE);
        timePicker.setVisibility(View.VISIBLE);
        ivSunset.setVisibility(View.GONE);
        ivSunrise.setVisibility(View.GONE);

    }

    /**
     * All three tab labels go back to the accent color before the caller highlights one in
     * text_v1.
     */
    private void resetTabColors() {
        sunrise.setTextColor(getResources().getColor(R.color.colorAccent));
        sunset.setTextColor(getResources().getColor(R.color.colorAccent));
        time.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * A tab label and its icon map to the same sun type. The view redraws through the sun-type
     * observer and showTab, not directly from here.
     */
    @OnClick({R.id.bt_next, R.id.time, R.id.sunrise, R.id.sunset, R.id.iv_sunrise, R.id.iv_sunset})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                // save only starts the checks. Their results arrive through the toast, dialog,
                // data and refresh observers set up in initViews.
                viewModel.save();
                break;
            case R.id.sunset:
            case R.id.iv_sunset:
                viewModel.updateSunType(2);
                break;
            case R.id.sunrise:
            case R.id.iv_sunrise:
                viewModel.updateSunType(0);
                break;
            case R.id.time:
                viewModel.updateSunType(1);
                break;
        }
    }

    private void showSameRuleToast() {
        showToast(getString(R.string.sameRule, getString(R.string.schedule)));
    }

    private void showConflictDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.conflictSchedule)
                .setMessage(R.string.conflictScheduleDesc)
                .setPositiveButton(R.string.existContinue, (dialog, which) -> viewModel.checkTimezone())
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    private void showTimeZoneDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.differentTimeZone)
                .setMessage(R.string.differentTimeZoneDesc)
                .setPositiveButton(R.string.existContinue, (dialog, which) -> viewModel.checkExisting())
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    private void openGiveName(Timer timer) {
        Intent intent = new Intent(this, GiveNameActivity.class);
        intent.putExtra("EXTRA_TIMER", timer);
        // The next screen receives the timer and the SCHEDULE rule type.
        intent.putExtra("EXTRA_RULE_TYPE", RuleType.SCHEDULE);
        startActivity(intent);
    }
}
