/*
 * Final step of rule creation, which takes a name for an auto-off trigger, a device timer or a
 * scene schedule passed in the intent, and saves the rule. A text-change stream checks each edit,
 * strips ';', trims text over 32 bytes, and enables OK only for names that are not blank. Pressing
 * OK waits for the network, then writes the name into the object that the rule type selects, plus
 * a random id for device rules. The rule is saved through ScheduleManager or SceneRepository, and
 * success opens MainActivity with it. The submitting flag blocks further taps while a save is in
 * flight.
 */
package com.branenia.branenia.ui.addRule;

import com.logging.util.AppLogger;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.enums.RuleType;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.utils.DeviceStatusChecker;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxnet.NetMonitor;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class GiveNameActivity extends MBaseActivity {

  @BindView(R.id.et_name)
  TextInputEditText etName;
  @BindView(R.id.bt_ok)
  Button btOk;
  @BindView(R.id.tv_sub)
  TextView tvSub;

  /**
   * Which of these three objects is read depends on ruleType: AUTO_OFF uses trigger, SCHEDULE uses
   * timer, and SCENE_SCHEDULE uses sceneSchedule.
   */
  private Trigger trigger;
  private Timer timer;
  private SceneSchedule sceneSchedule;
  private RuleType ruleType;

  @Inject
  SceneRepository sceneRepository;

  @Override
  protected void beforeCreate() {
    AndroidInjection.inject(this);
  }

  /**
   * This factory is for scene schedules only. Device rules put EXTRA_TRIGGER or EXTRA_TIMER
   * themselves, as AutoOffTimeActivity does.
   */
  public static Intent createIntent(Context context, SceneSchedule schedule) {
    Intent intent = new Intent(context, GiveNameActivity.class);
    intent.putExtra("EXTRA_SCHEDULE", schedule);
    intent.putExtra("EXTRA_RULE_TYPE", RuleType.SCENE_SCHEDULE);
    return intent;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_give_name);
    etName.requestFocus();
    getTitleLayout().setTitle(getString(R.string.nameTitle));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> {
      finish();
    });

    ruleType = (RuleType)getIntent().getSerializableExtra("EXTRA_RULE_TYPE");
    timer = (Timer)getIntent().getSerializableExtra("EXTRA_TIMER");
    trigger = (Trigger)getIntent().getSerializableExtra("EXTRA_TRIGGER");
    sceneSchedule = (SceneSchedule)getIntent().getSerializableExtra("EXTRA_SCHEDULE");

    tvSub.setText(ruleType == RuleType.AUTO_OFF ? R.string.nameSubAuto : R.string.nameSub);

    TextChangeOnSubscribe textChanges = new TextChangeOnSubscribe(etName);
    // The stream is bound until DESTROY, so no button updates run after the activity is gone.
    Observable.create(textChanges)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .map(s -> {
          // The limit counts bytes, not characters. With UTF-8, eleven three-byte characters make
          // 33 bytes and get trimmed even though they are only 11 characters.
          int byteSize = s.toString()
              .getBytes().length;
          if (byteSize == 0) {
            return false;
          }
          String name = s.toString()
              .trim();
          // For whitespace-only input, the field is reset to the empty trimmed text and OK is
          // disabled.
          if (TextUtils.isEmpty(name)) {
            setTextSilently(etName, name, textChanges, 0);
            return false;
          }

          // ';' is not allowed in a name
          if (name.contains(";")) {
            // Semicolons are removed before the length trim, and the field is replaced with the
            // result.
            String filtered = trimToLimit(name.replaceAll(";", ""));
            setTextSilently(etName, filtered, textChanges, filtered.length());
            return true;
          }
          // Over 32 bytes, trailing characters are removed until the text fits.
          if (byteSize > 32) {
            AppLogger.log();
            String trimmed = trimToLimit(s.toString());
            setTextSilently(etName, trimmed, textChanges, trimmed.length());
          }
          return true;
        })
        .subscribe(result -> {
          if (!result) {
            btOk.setEnabled(false);
          } else {
            btOk.setEnabled(true);
          }
        });
  }

  /**
   * Set before the network check, and reset when there is no network, the device is unavailable,
   * or a save succeeds or fails with a general error.
   */
  boolean submitting = false;

  @OnClick(R.id.bt_ok)
  public void onClick() {
    if (submitting) {
      return;
    }
    submitting = true;

    // When there is no network, only the connection dialog appears and submitting is reset, so the
    // user can tap again.
    NetMonitor.observeNetwork(this)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(netAvailable -> {
          if (netAvailable) {
            String name = etName.getText()
                .toString()
                .trim();
            if (ruleType == RuleType.AUTO_OFF) {
              trigger.setAlias(name);
              // Device rules get their id only here, so a trigger that arrived without one from
              // AutoOffTimeActivity becomes complete just before saving.
              trigger.setId(ScheduleUtils.generateRandomId());

              saveDeviceRule();
            } else if (ruleType == RuleType.SCHEDULE) {
              timer.setAlias(name);
              timer.setId(ScheduleUtils.generateRandomId());

              saveDeviceRule();
            } else if (ruleType == RuleType.SCENE_SCHEDULE) {
              sceneSchedule.setName(name);
              saveSceneSchedule();
            }
          } else {
            showConnectionErrorDialog();
            submitting = false;
          }
        });
  }

  private void saveSceneSchedule() {
    showLoadingDialog(false);
    // The wait for the server is bounded by a 15 second timeout.
    sceneRepository.createSceneSchedule(sceneSchedule)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.executorToMain())
        .observeOn(AndroidSchedulers.mainThread())
        .timeout(15000L, TimeUnit.MILLISECONDS)
        .subscribe(new ResponseCallback<SceneSchedule>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
            dismissDialog();
            showToast(errorMessage);
            submitting = false;
          }

          @Override
          public void onSuccess(SceneSchedule data) {
            dismissDialog();
            openMainWithRule();
            submitting = false;
          }
        });
  }

  private void saveDeviceRule() {
    String uuid = ruleType == RuleType.AUTO_OFF ? trigger.getUuid() : timer.getUuid();
    // If the device is not available, the save is dropped and submitting is reset so another tap
    // can retry.
    if (!DeviceStatusChecker.isDeviceAvailable(this, uuid)) {
      submitting = false;
      return;
    }

    showLoadingDialog(false);
    ScheduleManager.getInstance()
        .addSchedule(ruleType == RuleType.SCHEDULE ? (Object) timer : (Object) trigger)
        .compose(RxSchedulers.executorToMain())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .timeout(15000L, TimeUnit.MILLISECONDS)
        .subscribe(new ResponseCallback<Void>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
            dismissDialog();
            if (errorCode == 5053) {// rule exists
              // For the duplicate code, the toast names the kind of rule, schedule or auto-off,
              // instead of showing the server text.
              int resId = ruleType == RuleType.SCHEDULE ? R.string.schedule : R.string.auto_off;
              showToast(getString(R.string.sameRule, getString(resId)));
            } else {
              showToast(errorMessage);
              submitting = false;
            }
          }

          @Override
          public void onSuccess(Void data) {
            dismissDialog();
            openMainWithRule();
            submitting = false;
          }
        });
  }

  private void openMainWithRule() {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("EXTRA_RULE_TYPE", ruleType);
    // MainActivity gets the timer for schedules and the trigger extra for every other type.
    if (ruleType == RuleType.SCHEDULE) {
      intent.putExtra("EXTRA_TIMER", timer);
    } else {
      intent.putExtra("EXTRA_TRIGGER", trigger);
    }
    startActivity(intent);
  }
}
