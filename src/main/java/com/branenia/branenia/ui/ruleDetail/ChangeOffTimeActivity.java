/*
 * Edits the delay and weekdays of an automatic-off trigger. initViews loads the trigger's day mask
 * and duration into the pickers. Each picker change re-evaluates whether Save is enabled, and Save
 * passes minutes and mask to the presenter. The presenter reports back through showDuplicateRule,
 * showRuleConflict or showTimezoneWarning, and the last two can continue to save.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.MinutesPicker;
import com.branenia.branenia.widget.MultipleChoice;

@Deprecated
public class ChangeOffTimeActivity extends MBaseActivity<RuleDetailContract.RuleDetailPresenter> implements RuleDetailContract.RuleDetailView {
    @BindView(R.id.minutePicker)
    MinutesPicker picker;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.mc_day)
    MultipleChoice dayChoice;
    @BindView(R.id.hint)
    TextView sub;
    private Schedule schedule;
    private int dayMask;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // High-density screens (densityDpi 720 or more) get a separate layout.
        setContentView(getResources().getDisplayMetrics().densityDpi >= 720 ? R.layout.activity_off_time_hi : R.layout.activity_off_time);
        getTitleLayout().setTitle(getString(R.string.autoTimeTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        dayMask = schedule.getTrigger().thenWeek();
        sub.setText(String.format(getString(R.string.autoTimeSub), schedule.getTrigger().getDeviceName()));

        dayChoice.setOnChoiceListener(mask -> {
            dayMask = mask;
            updateSaveEnabled();
        });
        picker.setOnChoiceListener(minutes -> {
            updateSaveEnabled();
        });
        showTrigger();
        bindPresenter(new ScheduleRulePresenter(schedule));
    }

    private void showTrigger() {
        // Save starts enabled whatever the loaded values are; it is only re-checked after the
        // first picker change.
        btNext.setEnabled(true);
        btNext.setText(R.string.save);
        // duration() is divided by 60 with integer division, so 150 gives 2.
        picker.setMinutes(schedule.getTrigger().duration() / 60);
        dayChoice.setSelectedMask(dayMask);
    }

    private void updateSaveEnabled() {
        dayMask = dayChoice.getChoice();
        // Save needs a mask above 128 and at least one minute; a mask of exactly 128 keeps it
        // disabled.
        btNext.setEnabled(dayMask > 128 && picker.getMinutes() > 0);
    }

    @OnClick(R.id.bt_next)
    public void onClick() {
        int minutes = picker.getMinutes();
        // Reads the mask again in case it changed without a listener call.
        dayMask = dayChoice.getChoice();
        presenter.updateDelay(minutes, dayMask);
    }

    @Override
    public void showDuplicateRule() {
        // Here showDuplicateRule reports an identical rule, while showRuleConflict lets the user save
        // anyway.
        showToast(getString(R.string.sameRule, getString(R.string.auto_off)));
    }

    @Override
    public void showRuleConflict() {
        // Continue saves through the presenter despite the conflict.
        new AlertDialog.Builder(this)
                .setTitle(R.string.existTitle)
                .setMessage(R.string.existContent)
                .setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        presenter.save();
                    }
                })
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    @Override
    public void showTimezoneWarning(boolean exit) {
        // Only the Continue button goes on to validateAndSave, passing along the same exit flag.
        new AlertDialog.Builder(this)
                .setTitle(R.string.differentTimeZone)
                .setMessage(R.string.differentTimeZoneDesc)
                .setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        presenter.validateAndSave(exit);
                    }
                })
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }
}
