/*
 * Shows the screen where the user picks the days and the minutes of an auto-off rule for a device
 * trigger passed in the intent. The day chooser and the minute picker push each change into
 * AutoOffViewModel, and the activity only renders the LiveData that the view model emits. Pressing
 * next calls saveRule, after which the view model signals a same-rule toast, an overlap dialog, a
 * time zone dialog or the final result. The continue buttons of the two dialogs call back into
 * checkTimeZone and onSaveRequested to resume that chain. A new trigger ends on GiveNameActivity,
 * and an existing one finishes this screen when the refresh state turns true.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.enums.RuleType;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.utils.StringUtils;
import com.branenia.widget.WheelMinutesPicker;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class AutoOffTimeActivity extends MBaseActivity {
  private static final String EXTRA_TRIGGER = "EXTRA_TRIGGER";
  @BindView(R.id.bt_next)
  Button btNext;
  @BindView(R.id.mc_day)
  MultipleChoice dayChoice;
  @BindView(R.id.minutePicker)
  WheelMinutesPicker picker;
  @BindView(R.id.hint)
  TextView hint;

  @Inject
  ViewModelProvider.Factory viewModelFactory;

  AutoOffViewModel viewModel;

  /**
   * Start this screen through this factory so the trigger lands under the key that initViews reads
   * back.
   */
  public static Intent createIntent(Context context, Trigger trigger) {
    Intent intent = new Intent(context, AutoOffTimeActivity.class);
    intent.putExtra(EXTRA_TRIGGER, trigger);
    return intent;
  }

  @Override
  protected void beforeCreate() {
    // Injection runs before creation so that viewModelFactory is already set when initViews builds
    // the view model.
    AndroidInjection.inject(this);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int densityDpi = dm.densityDpi;
    // Screens with a densityDpi of 720 or more get the alternate layout, while 640, for example,
    // gets the regular one. Both layouts must contain every id bound by the view binding.
    setContentView(densityDpi >= 720 ? R.layout.activity_off_time_hi : R.layout.activity_off_time);
    viewModel = ViewModelProviders.of(this, viewModelFactory).get(AutoOffViewModel.class);
    getTitleLayout().setTitle(getString(R.string.step2SelectTime));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> {
      finish();
    });

    // A trigger with an empty id means a new rule, and both updateTrigger and the view model
    // branch on that.
    Trigger trigger = (Trigger)getIntent().getSerializableExtra(EXTRA_TRIGGER);

    dayChoice.setOnChoiceListener(data -> viewModel.setWeekMask(data));
    picker.setListener(data -> viewModel.setDurationMinutes(data));
    // The returned LiveData holds the trigger, and each value reseeds the hint, the title and both
    // pickers.
    viewModel.initValue(trigger)
        .observe(this, this::updateTrigger);
    viewModel.getDuplicateVisible()
        .observe(this, active -> {
          if (active) {
            showDuplicateDialog();
          }
        });
    viewModel.getConflictVisible()
        .observe(this, active -> {
          if (active) {
            showSameRuleToast();
          }
        });
    viewModel.getTimeZoneVisible()
        .observe(this, state -> {
          if (state) {
            showTimeZoneDialog();
          }
        });
    viewModel.getFinishState()
        .observe(this, state -> {
          if (state) {
            showDeviceDisabledDialog();
          }
        });
    viewModel.getSaveEnabled()
        .observe(this, enable -> btNext.setEnabled(enable != null && enable));
    viewModel.getData().observe(this, this::navigateToGiveName);
    viewModel.getRefreshState().observe(this, this::closeOnSuccess);
    viewModel.getLoadingState().observe(this, this::onLoadingChanged);
  }

  private void onLoadingChanged(Boolean active) {
    if (active) {
      showLoadingDialog(false);
    } else {
      dismissDialog();
    }
  }

  private void closeOnSuccess(Boolean aBoolean) {
    if (aBoolean) {
      finish();
    }
  }

  private void updateTrigger(Trigger trigger) {
    String sub = String.format(getString(R.string.autoTimeSub), trigger.getDeviceName());
    hint.setText(sub);

    // An empty id means a new rule, so the picker defaults to 15 minutes and the chooser to the
    // current week bit. Otherwise the stored duration in seconds is divided by 60, for example
    // 1800 becomes 30 minutes, and the stored week mask is restored.
    final boolean add = StringUtils.isEmpty(trigger.getId());
    getTitleLayout().setTitle(getString(add ? R.string.step2SelectTime : R.string.selectATime));
    if (add) {
      picker.setTime(15);
      dayChoice.setSelectedMask(ScheduleUtils.getCurrentWeekBit());
    } else {
      picker.setTime(trigger.duration() / 60);
      dayChoice.setSelectedMask(trigger.thenWeek());
    }
  }

  @OnClick(R.id.bt_next)
  public void onClick() {
    viewModel.saveRule();
  }

  private void showSameRuleToast() {
    showToast(getString(R.string.sameRule, getString(R.string.auto_off)));
  }

  private void showTimeZoneDialog() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.differentTimeZone)
        .setMessage(R.string.differentTimeZoneDesc)
        .setPositiveButton(R.string.existContinue, (dialog, which) -> {
          // Continuing despite a different time zone skips straight to the save or naming step.
          viewModel.onSaveRequested();
        })
        .setNegativeButton(R.string.existCancel, null)
        .show();
  }

  private void showDuplicateDialog() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.existTitle)
        .setMessage(R.string.existContent)
        .setPositiveButton(R.string.existContinue, (dialog, which) -> {
          // Continuing past the overlap warning resumes the chain at the time zone check, without
          // repeating the conflict checks already passed.
          viewModel.checkTimeZone();
        })
        .setNegativeButton(R.string.existCancel, null)
        .show();
  }

  private void navigateToGiveName(Trigger trigger) {
    Intent intent = new Intent(this, GiveNameActivity.class);
    // GiveNameActivity reads both extras under these keys, and the trigger already carries the
    // rule that saveRule wrote into it.
    intent.putExtra("EXTRA_RULE_TYPE", RuleType.AUTO_OFF);
    intent.putExtra(EXTRA_TRIGGER, trigger);
    startActivity(intent);
  }
}
