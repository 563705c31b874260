/*
 * Lets the user move an existing schedule to another device and hands the chosen device, schedule
 * id and channel back to the caller. initViews reads the schedule, loads every device into the
 * list and tracks the pick in selectedUuid. A multi-channel device opens NewSelectChannelActivity,
 * and its result (request code 1) fills editedSchedule and closes at once. Saving on a
 * single-channel device clones the schedule with the new device and a random id, runs duplicate
 * and conflict checks for enabled schedules, and copies it. close() writes editedSchedule into the
 * activity result.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.logging.util.AppLogger;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.OriginDeviceAdapter;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.addRule.NewSelectChannelActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.DeviceStatusChecker;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.widget.DividerDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class ChangeDeviceActivity extends MBaseActivity<RuleDetailContract.RuleDetailPresenter> implements RuleDetailContract.RuleDetailView {
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.bt_save)
    Button btnSave;
    private OriginDeviceAdapter deviceAdapter;
    /**
     * Starts as the schedule's own device; the save handler compares against it to tell "no
     * change" from a real move.
     */
    private String selectedUuid;
    /**
     * schedule is the original as received and is only read; editedSchedule is a clone carrying
     * the target device, new id and channel. close() sets a result only when editedSchedule is
     * non-null.
     */
    private Schedule schedule, editedSchedule;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_device);
        getTitleLayout().setTitle(getString(R.string.deviceTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The schedule extra is required: it is cast and dereferenced straight away.
        schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        selectedUuid = schedule.getUuid();

        rvDevice.setHasFixedSize(true);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        rvDevice.addItemDecoration(new DividerDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_0_5), ContextCompat.getColor(this, R.color.div), rvDevice));
        deviceAdapter = new OriginDeviceAdapter(R.layout.item_head_change);
        deviceAdapter.setSelectedUuid(selectedUuid);
        rvDevice.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            OriginDevice originDevice = (OriginDevice) deviceAdapter.getData().get(position);
            // timers with a negative time need a device that knows its position
            if (schedule.getType() == Schedule.TYPE_TIMER && schedule.getTimer().time < 0 && !originDevice.hasPosition()
                    ) {
                // A rejected device leaves selectedUuid and the list highlight unchanged.
                showSunriseNotSupportedHint(originDevice);
            } else {
                // The selection is updated before any channel picker opens, so the list shows the
                // tapped device while the picker is up.
                selectedUuid = ((OriginDevice) deviceAdapter.getData().get(position)).getUuid();
                deviceAdapter.setSelectedUuid(selectedUuid);
                deviceAdapter.notifyDataSetChanged();
                if (originDevice.isMultiChannel()) {
                    Intent intent = new Intent(this, NewSelectChannelActivity.class);
                    intent.putExtra("EXTRA_DEVICE", originDevice);
                    intent.putExtra("EXTRA_SCHEDULE", schedule);
                    // The select type is 2 when the tapped device is the schedule's current one
                    // and 3 otherwise.
                    intent.putExtra("EXTRA_SELECT_TYPE", originDevice.uuid.equals(schedule.getUuid()) ? 2 : 3);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The presenter works on the original schedule, not on the edited clone.
        bindPresenter(new ScheduleRulePresenter(schedule));
        // If the device list fails to load, the screen shows the error and finishes, since there
        // is nothing to choose from.
        DeviceManager.getInstance().getAllDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override
                    public void onFailure(int errorId, String response) {
                        showToast(response);
                        finish();
                    }

                    @Override
                    public void onSuccess(List<OriginDevice> response) {
                        deviceAdapter.setNewData((List) response);
                    }
                });

        // throttleFirst passes the first tap and drops any others in the next 300 ms, so a double
        // tap at 0 and 200 ms saves once.
        RxView.clicks(btnSave)
                .compose(bindToLifecycle())
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    // Picking the schedule's own device closes without copying anything.
                    if (selectedUuid.equals(schedule.getUuid())) {
                        close();
                    } else if (DeviceStatusChecker.isDeviceAvailable(this,
                            selectedUuid)) {
                        // The clone keeps the original schedule untouched; only the copy gets the
                        // new device and a fresh random id.
                        editedSchedule = ScheduleUtils.cloneSchedule(schedule);
                        editedSchedule.setUuid(selectedUuid);
                        editedSchedule.setNewId(ScheduleUtils.generateRandomId());

                        // Disabled schedules skip the duplicate and conflict checks and are copied
                        // straight away.
                        if (!editedSchedule.isEnable()) {
                            copyScheduleToDevice();
                        } else {
                            checkConflictsAndCopy();
                        }
                    }
                });
    }


    private void showSunriseNotSupportedHint(OriginDevice originDevice) {
        showSingleButtonDialog(getString(R.string.hint),
                getString(R.string.sunriseNotSupportHint), getString(R.string.ok), (dialogInterface, i) -> {
                }).show();
    }

    /**
     * Copies the original schedule to editedSchedule's device under its new id on channel 0. On
     * success it closes with the result; on failure it logs, toasts and keeps the screen open so
     * the user can try again.
     */
    private void copyScheduleToDevice() {
        showLoadingDialog(false);
        ScheduleManager.getInstance()
                .copySchedule(schedule, editedSchedule.getUuid(), editedSchedule.getNewId(), 0)
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorId, String response) {
                        AppLogger.log(response);
                        showToast(response);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void response) {
                        dismissDialog();
                        close();
                    }
                });
    }

    private void checkConflictsAndCopy() {
        AppLogger.log();
        // Triggers and timers use separate schedulers, so the item type picks which check runs.
        if (editedSchedule.getItemType() == Schedule.TYPE_TRIGGER) {
            checkTriggerConflicts();
        } else {
            checkTimerConflicts();
        }
    }

    /**
     * Blocks the copy with a toast when an identical trigger exists on any channel. Otherwise it
     * copies directly when nothing overlaps, or asks first through showDuplicateRule.
     */
    private void checkTriggerConflicts() {
        try {
            // The trigger is cloned so that setting channel 0 for the lookup leaves editedSchedule
            // unchanged; channel 0 matches the channel passed to copySchedule.
            Trigger trigger = (Trigger) editedSchedule.getTrigger().clone();
            trigger.setChannel(0);
            Trigger conflictTrigger = TriggerScheduler.getInstance().findDuplicateOnAnyChannel(trigger);

            // An identical trigger blocks the copy with a toast. Overlapping triggers instead ask
            // the user through showDuplicateRule.
            if (conflictTrigger != null) {
                showToast(getString(R.string.sameRule, getString(R.string.auto_off)));
            } else {
                List<Trigger> conflicts = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);
                if (conflicts == null || conflicts.size() == 0) {
                    copyScheduleToDevice();
                } else {
                    showDuplicateRule();
                }
            }
        } catch (CloneNotSupportedException e) {
            // A clone failure is only printed: no copy is made and the user sees no message.
            e.printStackTrace();
        }
    }


    /**
     * Same flow as checkTriggerConflicts but for timers: an identical timer blocks the copy, and
     * conflicting timers lead to showRuleConflict.
     */
    private void checkTimerConflicts() {
        try {
            Timer timer = (Timer) editedSchedule.getTimer().clone();
            timer.setChannel(0);
            Timer conflictTimer = TimerScheduler.getInstance().findDuplicateOnAnyChannel(timer);

            if (conflictTimer != null) {
                showToast(getString(R.string.sameRule, getString(R.string.schedule)));
            } else {
                List<Timer> conflicts = TimerScheduler.getInstance().listConflictingTimers(timer);
                if (conflicts == null || conflicts.size() == 0) {
                    copyScheduleToDevice();
                } else {
                    showRuleConflict();
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDuplicateRule() {
        // Title and message follow the original schedule's type. Continue copies anyway, and
        // Cancel leaves the screen as it is.
        int title, content;
        if (schedule.getType() == Schedule.TYPE_TIMER) {
            title = R.string.existTitleSchedule;
            content = R.string.existContentSchedule;
        } else {
            title = R.string.existTitle;
            content = R.string.existContent;
        }
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.existContinue, (dialogInterface, i) -> {
                    copyScheduleToDevice();
                })
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    @Override
    public void showRuleConflict() {
        // Continue copies despite the timer conflict; Cancel does nothing.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.conflictSchedule)
                .setMessage(R.string.conflictScheduleDesc)
                .setPositiveButton(R.string.existContinue, (dialogInterface, i) -> {
                    copyScheduleToDevice();
                })
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    @Override
    public void showTimezoneWarning(boolean exit) {
        // No dialog is shown here; the call goes straight on to the presenter.
        presenter.validateAndSave(exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the channel picker's successful result counts. editedSchedule is rebuilt from its
        // device, id and channel (0 when missing), and the screen closes right away without the
        // conflict checks.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String scheduleId = data.getStringExtra("EXTRA_SCHEDULE_ID");
            String deviceId = data.getStringExtra("EXTRA_DEVICE_ID");
            int channel = data.getIntExtra("EXTRA_CHANNEL", 0);
            editedSchedule = ScheduleUtils.cloneSchedule(schedule);
            editedSchedule.setUuid(deviceId);
            editedSchedule.setNewId(scheduleId);
            editedSchedule.setNewChannel(channel);
            close();
        }
    }

    @Override
    public void close() {
        // The result uses the same three extra keys that the channel picker returns, so the caller
        // reads one format whichever path was taken.
        if (editedSchedule != null) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_DEVICE_ID", editedSchedule.getUuid());
            intent.putExtra("EXTRA_SCHEDULE_ID", editedSchedule.getNewId());
            intent.putExtra("EXTRA_CHANNEL", editedSchedule.getNewChannel());
            setResult(RESULT_OK, intent);
        }
        super.close();
    }
}
