/*
 * Shows one schedule passed in the intent, which is a device trigger, a device timer or a scene
 * schedule, keeps it current, and routes each row to an editor screen. The displayed Schedule is
 * replaced whenever a subscription delivers a fresh copy. Device timers and triggers are watched
 * through DeviceManager, scene schedules are fetched from SceneRepository, and each delivery
 * rebuilds the Schedule and calls showScheduleDetail again. Editors started for a result with
 * request codes 1, 2 or 3 make onActivityResult resubscribe with the changed device, channel or
 * scene. Deletion asks for confirmation first, then removes the item through the matching source
 * and closes the screen.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.OnClick;
import dagger.android.AndroidInjection;

import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.addRule.AutoOffTimeActivity;
import com.branenia.branenia.ui.addRule.NewScheduleTimeActivity;
import com.branenia.branenia.ui.addRule.NewSelectChannelActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.DeviceStatusChecker;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RuleDetailActivity extends MBaseActivity {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.tv_device_name_label)
    TextView tvDeviceLabel;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.bt_del)
    Button btDel;


    private Schedule schedule;


    @BindView(R.id.ll_status)
    LinearLayout ll_status;
    @BindView(R.id.div_status)
    View divStatus;
    @BindView(R.id.ll_outlet)
    View ll_outlet;
    @BindView(R.id.tv_outlet)
    TextView tvOutlet;

    /**
     * Builds the intent this screen expects. initViews reads the same "EXTRA_SCHEDULE" key back,
     * so the two must stay in step.
     */
    public static Intent createIntent(Context context, Schedule schedule) {
        Intent intent = new Intent(context, RuleDetailActivity.class);
        intent.putExtra("EXTRA_SCHEDULE", schedule);
        return intent;
    }

    @Inject
    SceneRepository sceneRepository;

    @Inject
    RxBus rxBus;
    @Inject
    Navigator navigator;

    @Override
    protected void beforeCreate() {
        // Injection runs in beforeCreate so the injected fields are set before initViews uses
        // them.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rule_setting);
        getTitleLayout().setTitle(getString(R.string.ruleDTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The schedule extra is required. It is read once from the intent and afterwards replaced
        // by what the subscriptions deliver.
        schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        showScheduleDetail();
        // type 3 is a scene schedule
        if (schedule.getType() != Schedule.TYPE_SCENE_SCHEDULE) {
            // Device schedules are watched by device uuid, channel index and schedule id, and each
            // delivered update replaces what is shown.
            subscribeScheduleChange(schedule.getUuid(), schedule.getChannelIndex(), schedule.getId());
        }else{
            subscribeSceneSchedule(schedule.getSceneSchedule());
        }
    }

    /**
     * Holds the latest update stream so it can be cancelled before a new one starts for a changed
     * device, channel or scene.
     */
    private Subscription subscription;

    private void subscribeSceneSchedule(SceneSchedule sceneSchedule) {
        // Fetches the scene schedule by scene id and schedule id. bindToLifecycle ties the request
        // to the activity's lifecycle, and the result arrives on the main thread where the views
        // are updated. A failure leaves the current display unchanged. This method does not cancel
        // an earlier subscription itself, so callers do that first.
        subscription = sceneRepository.getSceneScheduleById(sceneSchedule.getSceneId(),sceneSchedule.getId())
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<SceneSchedule>() {
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(SceneSchedule data) {
                        // A null result keeps the schedule already shown.
                        if(data!=null){
                            schedule=new Schedule(data);
                            showScheduleDetail();
                        }
                    }
                });
    }

    private void subscribeScheduleChange(String uuid, final int channel, String id) {
        // Cancels the previous watch so that only one stream can replace schedule at a time.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Chooses the stream by item type: triggers are watched with waitForTrigger, and every
        // other item type with waitForTimer.
        if (schedule.getItemType() == Schedule.TYPE_TRIGGER) {
            AppLogger.log("Subscribing trigger change: " + uuid + "，channel:" + channel + "，id=" + id);
            // observeOn comes first so callbacks touch views on the main thread.
            // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed.
            subscription = DeviceManager.getInstance().waitForTrigger(id, uuid, channel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new ResponseCallback<Trigger>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            AppLogger.log(msg);
                        }

                        @Override
                        public void onSuccess(Trigger data) {
                            AppLogger.log(data);
                            if (data != null) {
                                // The fresh trigger replaces the whole Schedule, so later clicks
                                // and edits use the updated values.
                                schedule = new Schedule(data);
                                showScheduleDetail();
                            }
                        }
                    });
        } else {
            AppLogger.log("Subscribing timer change: " + uuid + "，channel:" + channel + "，id=" + id);
            subscription = DeviceManager.getInstance().waitForTimer(id, uuid, channel).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new ResponseCallback<Timer>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            AppLogger.log(msg);
                        }

                        @Override
                        public void onSuccess(Timer data) {
                            if (data != null) {
                                AppLogger.log("Subscribing change: " + data);
                                schedule = new Schedule(data);
                                showScheduleDetail();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the time text through ScheduleUtils. It passes the 24-hour setting read by
     * DeviceTimeFormat and a resolver that turns resource ids back into strings from this
     * activity. resId is the label shown with the time, such as on, off or execute.
     */
    private String formatTime(int resId, int week, int time, Integer sunOffset) {
        return ScheduleUtils.getScheduleTimeText(resId, week, time, sunOffset, DeviceTimeFormat.is24Hour(RuleDetailActivity.this), new ScheduleUtils.FormattedResolver() {
            @Override
            public String formatString(int resId, String... params) {
                return RuleDetailActivity.this.getString(resId, (Object[]) params);
            }

            @Override
            public String getString(int resId) {
                return RuleDetailActivity.this.getString(resId);
            }
        });
    }

    /**
     * Fills the views from the current schedule. It runs at start and again after every update
     * that a subscription delivers.
     */
    private void showScheduleDetail() {
        tvDevice.setText(schedule.getDeviceName());
        tvName.setText(schedule.getAlias());

        // type 1: trigger, 2: timer, 3: scene schedule
        if (schedule.getType() == Schedule.TYPE_TRIGGER) {
            // Triggers have no on/off status row, so the row and its divider are hidden and the
            // time line shows the auto-off text.
            ll_status.setVisibility(View.GONE);
            divStatus.setVisibility(View.GONE);
            tvTime.setText(ScheduleUtils.getAutoOffText(schedule.getTrigger(), new ScheduleUtils.FormattedResolver() {
                @Override
                public String formatString(int resId, String... params) {
                    return RuleDetailActivity.this.getString(resId, (Object[]) params);
                }

                @Override
                public String getString(int resId) {
                    return RuleDetailActivity.this.getString(resId);
                }
            }));
        } else if (schedule.getType() == Schedule.TYPE_TIMER) {
            Timer t = schedule.getTimer();
            // The same string id serves as the status text and as the label passed to formatTime,
            // so an open timer reads as on in both places.
            int statusStr = t.toggleExtend().onoff == Toggle.OPEN ? R.string.on : R.string.off;
            tvStatus.setText(getString(statusStr));
            tvTime.setText(formatTime(statusStr, t.getWeek(), t.getTime(), t.sunOffset));
        } else if (schedule.getType() == Schedule.TYPE_SCENE_SCHEDULE) {
            ll_status.setVisibility(View.GONE);
            divStatus.setVisibility(View.GONE);
            // Scene schedules reuse the device row for the scene by relabelling it. They pass no
            // sun offset, hence the null.
            tvDeviceLabel.setText(R.string.scene);
            SceneSchedule sceneSchedule = schedule.getSceneSchedule();
            tvTime.setText(formatTime(R.string.execute, sceneSchedule.getWeek(), sceneSchedule.getTime(), null));
        }

        if(schedule.getType()!=Schedule.TYPE_SCENE_SCHEDULE){
            OriginDevice device=DeviceManager.getInstance().findDevice(schedule.getUuid());
            if(device!=null){
                List<Channel> channels = device.getChannels();
                int index=schedule.getChannelIndex();
                // The outlet row shows only for an index above 0 that falls inside the channel
                // list. With three channels, index 2 shows the third channel's name, while index 0
                // or 3 hides the row. If the device is not found, the row keeps its current
                // visibility.
                if(index>0&&channels!=null&&index<channels.size()){
                    ll_outlet.setVisibility(View.VISIBLE);
                    tvOutlet.setText(channels.get(index).getDevName());
                }else{
                    ll_outlet.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnClick({R.id.ll_name, R.id.ll_device, R.id.ll_time, R.id.ll_status, R.id.bt_del, R.id.ll_outlet})
    public void onClick(View view) {
        // For device schedules, every click is ignored while DeviceStatusChecker reports the
        // device unavailable, including delete. Scene schedules skip this check.
        if (!schedule.isSceneSchedule()&&!DeviceStatusChecker.isDeviceAvailable(RuleDetailActivity.this, schedule.getUuid())) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_name:
                Intent intent = new Intent(this, ChangeNameActivity.class);
                intent.putExtra("EXTRA_SCHEDULE", schedule);
                startActivity(intent);
                break;
            case R.id.ll_device:
                if(schedule.getType()!=Schedule.TYPE_SCENE_SCHEDULE){
                    Intent intent1 = new Intent(this, ChangeDeviceActivity.class);
                    intent1.putExtra("EXTRA_SCHEDULE", schedule);
                    // Request code 1 makes onActivityResult resubscribe with the device id and
                    // channel that the device picker returns.
                    startActivityForResult(intent1, 1);
                }else{
                    // Request code 3 brings back a changed scene schedule, which onActivityResult
                    // then fetches again.
                    startActivityForResult(ChangeSceneActivity.createIntent(this,schedule.getSceneSchedule()), 3);
                }

                break;
            case R.id.ll_time:
                if (schedule.getType() == Schedule.TYPE_TRIGGER) {
                    startActivity(AutoOffTimeActivity.createIntent(this, schedule.getTrigger()));
                } else if (schedule.getType() == Schedule.TYPE_TIMER) {
                    startActivity(NewScheduleTimeActivity.createIntent(this, schedule.getTimer()));
                } else if (schedule.getType() == Schedule.TYPE_SCENE_SCHEDULE) {
                    navigator.navigate2EditSceneScheduleTime(this,schedule.getSceneSchedule());
                }
                break;
            case R.id.ll_status:
                Intent status = new Intent(this, ChangeStatusActivity.class);
                status.putExtra("EXTRA_SCHEDULE", schedule);
                startActivity(status);
                break;
            case R.id.ll_outlet:
                OriginDevice device= DeviceManager.getInstance().findDevice(schedule.getUuid());
                Intent selectChannel=new Intent(this, NewSelectChannelActivity.class);
                selectChannel.putExtra("EXTRA_DEVICE",device);
                selectChannel.putExtra("EXTRA_SCHEDULE",schedule);
                selectChannel.putExtra("EXTRA_SELECT_TYPE",2);
                // Request code 2 routes the picked channel to the channel branch of
                // onActivityResult.
                startActivityForResult(selectChannel,2);
                break;
            case R.id.bt_del:
                showDeleteDialog();
                break;
        }
    }


    /**
     * 在Activity中根据Intent获取bundle数据，携带相关数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from cancelled editors change nothing, because data is read only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                //通过getStringExtra()方法和指定字符获取返回的DeviceId
                String deviceId = data.getStringExtra("EXTRA_DEVICE_ID");
                String scheduleId = data.getStringExtra("EXTRA_SCHEDULE_ID");
                // The watch switches to the device and channel the picker returned. A missing
                // channel extra means channel 0.
                subscribeScheduleChange(deviceId, data.getIntExtra("EXTRA_CHANNEL", 0), scheduleId);
            }
            if(requestCode==2){
                int selectIndex = data.getIntExtra("EXTRA_CHANNEL", 0);
                String scheduleId = data.getStringExtra("EXTRA_SCHEDULE_ID");
                // Resubscribes only when the channel really changed. Picking the current channel
                // again leaves the existing watch running.
                if(selectIndex!=schedule.getChannelIndex()){
                    subscribeScheduleChange(schedule.getUuid(), selectIndex, scheduleId);
                }
            }
            if (requestCode == 3) {
                SceneSchedule sceneSchedule= (SceneSchedule) data.getSerializableExtra("sceneSchedule");
                // subscribeSceneSchedule does not cancel the previous request, so that is done
                // here before the returned scene schedule is fetched.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                subscribeSceneSchedule(sceneSchedule);
            }
        }
    }

    /**
     * Asks for confirmation first. Only the positive button leads to deleteSchedule, and cancel
     * just closes the dialog.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.disCard))
                .setMessage(getString(R.string.disContent))
                .setNegativeButton(getString(R.string.cancelUp), null)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSchedule();
                    }
                }).show();
    }

    /**
     * 删除
     */
    private void deleteSchedule() {
        // The loading dialog stays up until a callback dismisses it, either through
        // finishAfterDelete or in the failure branch.
        showDialogWithCancel(R.string.loading,false);
        // One callback serves all three removal calls below. It is declared with a raw type so the
        // same instance can be passed to each of them.
        ResponseCallback callback = new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                // code 5050 is handled like a successful removal
                if(code==5050){
                    finishAfterDelete();
                }else{
                    dismissDialog();
                    // Other failures keep the screen open and show the message from the failed
                    // request.
                    showToast(msg);
                }
            }

            @Override
            public void onSuccess(Void data) {
                finishAfterDelete();
            }
        };
        // Deletion goes to the source the item lives in: the device for triggers and timers, and
        // the scene repository for scene schedules.
        if (schedule.getItemType() == Schedule.TYPE_TRIGGER) {
            DeviceManager.getInstance().removeTrigger(schedule.getTrigger().getUuid(), schedule.getTrigger()).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else if (schedule.getItemType() == Schedule.TYPE_TIMER) {
            DeviceManager.getInstance().removeTimer(schedule.getTimer().getUuid(), schedule.getTimer()).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else if (schedule.getItemType() == Schedule.TYPE_SCENE_SCHEDULE) {
            sceneRepository.deleteSceneSchedule(schedule.getSceneSchedule()).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        }
    }

    private void finishAfterDelete() {
        // Closes the loading dialog, then the screen.
        dismissDialog();
        finish();
    }
}
