/*
 * Lets the user choose the time and weekdays of a scene schedule, either as the second step of
 * creating one or while editing an existing one. The SceneSchedule and the edit flag come in the
 * launch intent, and the view model holds them from then on. The activity observes the view
 * model's LiveData to fill the pickers, switch the title and button text, and react to duplicate,
 * conflict and time zone signals. The Next/Save button passes the picked time and day mask to the
 * view model, which then saves directly, asks first, or moves on to naming. Save progress is
 * observed only in edit mode.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.model.scene.SceneSchedule;
import com.branenia.widget.WheelOffsetPicker;
import com.branenia.widget.WheelTimePicker;

import dagger.android.AndroidInjection;

public class SceneScheduleTimeActivity extends MBaseActivity {
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.mc_day)
    MultipleChoice dayChoice;
    boolean isEditMode;
    @BindView(R.id.offsetPicker)
    WheelOffsetPicker offsetPicker;
    @BindView(R.id.tv_sub)
    TextView sub;
    @BindView(R.id.wheelPicker)
    WheelTimePicker timePicker;
    ViewModelProvider.Factory viewModelFactory;
    SceneScheduleTimeViewModel viewModel;

    /**
     * Create-mode entry point; it shares the extras layout with createEditIntent through the
     * three-argument overload.
     */
    public static Intent createIntent(Context context, SceneSchedule sceneSchedule) {
        return createIntent(context, sceneSchedule, false);
    }

    public static Intent createEditIntent(Context context, SceneSchedule sceneSchedule) {
        return createIntent(context, sceneSchedule, true);
    }

    /**
     * The schedule and the edit flag go under EXTRA_TIMER and TYPE, the keys initViews reads; a
     * missing TYPE reads as create mode.
     */
    public static Intent createIntent(Context context, SceneSchedule sceneSchedule, boolean isEditMode) {
        Intent intent = new Intent(context, SceneScheduleTimeActivity.class);
        intent.putExtra("EXTRA_TIMER", sceneSchedule);
        intent.putExtra("TYPE", isEditMode);
        return intent;
    }

    @Override // com.branenia.branenia.ui.base.MBaseActivity
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override // com.branenia.branenia.ui.base.MBaseActivity
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_schedule_time_new);
        getTitleLayout().setTitle(getString(R.string.step2SelectTime));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());
        SceneSchedule sceneSchedule = (SceneSchedule) getIntent().getSerializableExtra("EXTRA_TIMER");
        // Scene schedules never use the offset picker.
        this.offsetPicker.setVisibility(View.GONE);
        this.isEditMode = getIntent().getBooleanExtra("TYPE", false);
        this.viewModel = android.arch.lifecycle.ViewModelProviders.of(this, this.viewModelFactory).get(SceneScheduleTimeViewModel.class);
        // loadSchedule keeps the schedule and edit flag only from its first call, so after
        // recreation the view model's values win over the intent's. It must run before
        // getEditModeLiveData, which returns null until then and would make the observe call fail.
        this.viewModel.loadSchedule(sceneSchedule, this.isEditMode).observe(this, schedule -> bindSchedule(schedule));
        this.viewModel.getEditModeLiveData().observe(this, value -> updateTitleForMode(value));
        // These getters also create the LiveData that onSave writes to, so they must be called
        // before the first save.
        this.viewModel.getConflictLiveData().observe(this, value -> onConflict(value));
        this.viewModel.getSameRuleLiveData().observe(this, value -> onSameRule(value));
        this.viewModel.getDifferentTimeZoneLiveData().observe(this, value -> onDifferentTimeZone(value));
        // Only edit mode reaches saveSchedule, and creating the status LiveData here is what lets
        // saveSchedule post to it.
        if (this.isEditMode) {
            this.viewModel.getRefreshState().observe(this, status -> handleSaveStatus(status));
        }
        this.btNext.setEnabled(true);
    }

    /**
     * A loading status shows a non-cancelable dialog and stops; any finished status dismisses the
     * dialog first.
     */
    private void handleSaveStatus(RequestStatus<String> requestStatus) {
        if (requestStatus.loading) {
            showLoadingDialog(false);
            return;
        } else {
            dismissDialog();
        }
        // The screen finishes only on success. Any other finished status shows its message as a toast.
        if (requestStatus.success) {
            finish();
        } else {
            showToast(requestStatus.message);
        }
    }

    /**
     * In create mode the pickers start at the current device time plus 5 and today's weekday bit.
     * In edit mode, bindSchedule fills them from the schedule instead.
     */
    private void updateTitleForMode(Boolean bool) {
        if (bool) {
            getTitleLayout().setTitle(getString(R.string.selectATime));
            this.btNext.setText(R.string.save);
            return;
        }
        getTitleLayout().setTitle(getString(R.string.step2SelectTime));
        this.btNext.setText(R.string.next);
        this.timePicker.setTime(DeviceTimeFormat.getCurrentTime() + 5);
        this.dayChoice.setSelectedMask(ScheduleUtils.getCurrentWeekBit());
    }

    private void onDifferentTimeZone(Boolean bool) {
        if (bool) {
            showTimeZoneDialog();
        }
    }

    private void onSameRule(Boolean bool) {
        if (bool) {
            showSameRuleToast();
        }
    }

    private void onConflict(Boolean bool) {
        if (bool) {
            showConflictDialog();
        }
    }

    /**
     * The subtitle always names the scene; the time and days come from the schedule only when
     * editing.
     */
    private void bindSchedule(SceneSchedule sceneSchedule) {
        this.sub.setText(String.format(getString(R.string.idLike2ExecuteAt), sceneSchedule.getScene().getName()));
        if (this.isEditMode) {
            this.dayChoice.setSelectedMask(sceneSchedule.getWeek());
            this.timePicker.setTime(sceneSchedule.getTime());
        }
    }

    /**
     * Sends the picker time and the MultipleChoice day mask; the view model writes both into the
     * schedule before checking it.
     */
    @OnClick({R.id.bt_next})
    public void onClick() {
        this.viewModel.onSave(this, this.timePicker.getTime(), this.dayChoice.getChoice());
    }

    private void showSameRuleToast() {
        showToast(getString(R.string.sameRule, getString(R.string.schedule)));
    }

    private void showConflictDialog() {
        // Continue hands off to the view model's confirmConflict; Cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.conflictSchedule).setMessage(R.string.conflictScheduleDesc).setPositiveButton(R.string.existContinue, (dialog, which) -> this.viewModel.confirmConflict()).setNegativeButton(R.string.existCancel, null).show();
    }

    /**
     * Continue saves despite the zone difference, and saveSchedule then rewrites the schedule's
     * zone to the current one. Cancel leaves the schedule unsaved.
     */
    private void showTimeZoneDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.differentTimeZone).setMessage(R.string.differentTimeZoneDescSceneSchedule).setPositiveButton(R.string.existContinue, (dialog, which) -> this.viewModel.saveSchedule()).setNegativeButton(R.string.existCancel, null).show();
    }
}
