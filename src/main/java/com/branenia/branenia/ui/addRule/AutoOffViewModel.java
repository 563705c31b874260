/*
 * Holds the week mask and duration chosen for an auto-off trigger and carries them through
 * validation to either a naming hand-off or a server update. saveRule writes an if/then/do rule
 * into the trigger held in initialValueLiveData. checkConflicts, checkTimeZone and onSaveRequested
 * then run in that order, and each stops at a LiveData signal when the user must confirm. A
 * trigger with an empty id is posted to dataLiveData for naming, while one with an id is sent
 * through TriggerScheduler. The trigger must already be set in initialValueLiveData before
 * saveRule or the check methods run.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.MutableLiveData;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.RuleBean;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.List;
import java.util.TimeZone;

public class AutoOffViewModel extends BaseViewModel<Trigger> {
  DeviceManager deviceManager;
  /**
   * This is the day bitmask from the chooser. The value 128 keeps save disabled.
   */
  private int weekMask;
  /**
   * This value is in minutes and is multiplied by 60 whenever it is compared with a trigger's
   * duration or written into one.
   */
  private int durationMinutes;

  private MutableLiveData<Boolean> conflictVisible = new MutableLiveData<>();
  private MutableLiveData<Boolean> duplicateVisible = new MutableLiveData<>();
  private MutableLiveData<Boolean> timeZoneVisible = new MutableLiveData<>();
  private MutableLiveData<Boolean> saveEnabled = new MutableLiveData<>();

  public void saveRule() {
    Trigger trigger = this.initialValueLiveData.getValue();
    // An existing trigger whose days and duration still match needs no server call, so the screen
    // just refreshes.
    if (isUnchanged(trigger)) {
      startRefresh();
    } else {
      // update the rule in the trigger object;
      RuleBean bean = new RuleBean();
      bean.set_if_(Toggle.getOnToggle()
          .toJSONObject());
      // The delay is stored in seconds, so 30 minutes is written as 1800.
      bean.set_then_(Trigger.composeDelay(durationMinutes * 60, weekMask));
      bean.set_do_(Toggle.getOffToggle()
          .toJSONObject());
      trigger.setRule(bean);

      checkConflicts();
    }
  }

  private boolean isUnchanged(Trigger trigger) {
    // Both sides are compared in seconds, so a duration() of 900 matches durationMinutes of 15. An
    // empty id always counts as changed, which means a new rule is never skipped.
    return !StringUtils.isEmpty(trigger.getId()) && weekMask == trigger.thenWeek() && durationMinutes * 60 == trigger.duration();
  }

  private void checkConflicts() {
    Trigger trigger = this.initialValueLiveData.getValue();

    // An identical rule on any channel stops the chain, and only the same-rule toast signal is
    // posted.
    if (TriggerScheduler.getInstance().findDuplicateOnAnyChannel(trigger) != null) {
      conflictVisible.postValue(true);
    } else {
      List<Trigger> timers = TriggerScheduler.getInstance()
          .listOverlappingTriggers(trigger);
      // Overlapping triggers only raise a warning, and the dialog's continue button resumes the
      // chain at checkTimeZone.
      if (timers != null && timers.size() > 0) {
        duplicateVisible.postValue(true);
      } else {
        checkTimeZone();
      }
    }
  }

  public void checkTimeZone() {
    TimeZone localeZone = TimeZone.getDefault();
    // find the appliance from the device list
    OriginDevice device = DeviceManager.getInstance().findDevice(this.initialValueLiveData.getValue().getUuid());
    // compare the timezone, if not same, show up;
    if (!localeZone.getID().equals(device.system.getTime().getTimezone())) {
      // The chain pauses until the user confirms in the time zone dialog, which then calls
      // onSaveRequested.
      timeZoneVisible.postValue(true);
    } else {
      onSaveRequested();
    }
  }

  private void saveToServer(Trigger trigger) {
    // Loading is hidden in doOnTerminate, so it clears on both success and failure. Success starts
    // the refresh that closes the screen, and failure posts the server message.
    showLoading();
    addSubscription(TriggerScheduler.getInstance()
        .updateTrigger(trigger)
        .compose(RxSchedulers.executorToMain())
        .doOnTerminate(this::hideLoading)
        .subscribe(new ResponseCallback<Void>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
            AutoOffViewModel.this.showMessage(errorMessage);
          }

          @Override
          public void onSuccess(Void data) {
            AutoOffViewModel.this.startRefresh();
          }
        }));
  }

  public void onSaveRequested() {
    Trigger trigger = this.initialValueLiveData.getValue();
    // A trigger without an id is not on the server yet. Posting it to dataLiveData makes the
    // activity open the naming screen, which assigns the id and saves it.
    if (StringUtils.isEmpty(trigger.getId())) {
      dataLiveData.postValue(initialValueLiveData.getValue());
    } else {
      saveToServer(trigger);
    }
  }

  public MutableLiveData<Boolean> getConflictVisible() {
    return conflictVisible;
  }

  public MutableLiveData<Boolean> getDuplicateVisible() {
    return duplicateVisible;
  }

  public MutableLiveData<Boolean> getTimeZoneVisible() {
    return timeZoneVisible;
  }

  public MutableLiveData<Boolean> getSaveEnabled() {
    return saveEnabled;
  }

  public void setWeekMask(int weekMask) {
    this.weekMask = weekMask;
    // Both setters apply the same rule, so save is enabled only when the mask is not 128 and the
    // duration is non-zero. For example, a mask of 128 with 30 minutes stays disabled.
    saveEnabled.setValue(weekMask != 128 && durationMinutes != 0);
  }

  public void setDurationMinutes(int durationMinutes) {
    this.durationMinutes = durationMinutes;
    saveEnabled.setValue(weekMask != 128 && durationMinutes != 0);
  }

}
