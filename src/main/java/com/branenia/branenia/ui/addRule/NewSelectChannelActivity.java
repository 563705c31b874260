/*
 * Lets the user pick channels of a device in one of two modes, chosen by EXTRA_SELECT_TYPE. In
 * mode 1, multi-select, row 0 ("All") toggles every other row, and Next passes the selected
 * channel indices on to the trigger or timer step. In any other mode, a single channel is picked
 * for an existing Schedule. Save then checks for duplicates and conflicts with TriggerScheduler or
 * TimerScheduler, then uses ScheduleManager either to add the schedule to a channel of the same
 * device or to copy it to another device. close returns the device, channel and schedule id as the
 * result. Row index equals channel index because row 0 stands for channel-list index 0 and each
 * later row i is built from channelList[i].
 */
package com.branenia.branenia.ui.addRule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.ChannelSectionAdapter2;
import com.branenia.branenia.model.ChannelSelectEntity;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class NewSelectChannelActivity extends MBaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ChannelSectionAdapter2 adapter;
    /**
     * The adapter shares this list. It is changed in place, then passed to setNewData so the rows
     * redraw.
     */
    private List<ChannelSelectEntity> channelEntities = new ArrayList<>();
    Button nextButton;
    private OriginDevice device;
    /**
     * The single-mode selection, taken from the schedule in loadChannels. A value of 0 means the
     * "All" row.
     */
    private int channelIndex;
    /**
     * 1 means multi-select. It also sets the adapter's isTimer flag, the footer label and the
     * button's initial state.
     */
    private int selectType = 1;
    private Schedule schedule;

    /**
     * Lets initViews recover the device, schedule and mode when the intent lacks them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE", this.device);
        outState.putSerializable("EXTRA_SCHEDULE", this.schedule);
        outState.putInt("EXTRA_SELECT_TYPE", this.selectType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitleEnabled(true);
        this.setContentView(R.layout.activity_select_channel);
        this.device = (OriginDevice) this.getIntent().getSerializableExtra("EXTRA_DEVICE");
        this.schedule = (Schedule) this.getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        this.selectType = this.getIntent().getIntExtra("EXTRA_SELECT_TYPE", this.selectType);
        // Intent extras win. Saved state is used only when the intent value is null.
        if (this.device == null && savedInstanceState != null) {
            this.device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }

        if (this.schedule == null && savedInstanceState != null) {
            this.schedule = (Schedule) savedInstanceState.getSerializable("EXTRA_SCHEDULE");
            this.selectType = this.getIntent().getIntExtra("EXTRA_SELECT_TYPE", this.selectType);
        }

        this.getTitleLayout().setLeftIcon(R.drawable.arraw_left, (v) -> {
            this.finish();
        });
        this.getTitleLayout().setTitle(this.getString(R.string.selectADevice));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must run before the adapter is built, because the adapter shares channelEntities.
        // device must be non-null by this point.
        this.loadChannels();
        boolean isTimer = this.selectType == 1;
        this.adapter = new ChannelSectionAdapter2(R.layout.item_select_channel, R.layout.item_select_channel_head, this.channelEntities, isTimer);
        // Clicking the radio button and clicking the row take the same path.
        this.adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.radioButton) {
                if (this.selectType == 1) {
                    this.toggleChannel(position);
                } else {
                    this.selectChannelOnly(position);
                }
            }

        });
        this.adapter.setOnItemClickListener((adapter, view, position) -> {
            if (this.selectType == 1) {
                this.toggleChannel(position);
            } else {
                this.selectChannelOnly(position);
            }

        });
        boolean isMultiSelect = this.selectType == 1;
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_select_channel, null);
        this.nextButton = footer.findViewById(R.id.bt_next);
        this.nextButton.setText(isMultiSelect ? R.string.next : R.string.save);
        // In multi-select the button starts disabled until a row is selected. In single mode it
        // starts enabled, since a channel is preselected.
        this.nextButton.setEnabled(!isMultiSelect);
        this.nextButton.setOnClickListener((v) -> {
            if (isMultiSelect) {
                this.proceedToNext();
            } else {
                this.saveSelectedChannel();
            }

        });
        this.adapter.setFooterView(footer);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void saveSelectedChannel() {
        // If the device and channel match the schedule's current ones, nothing needs saving. close
        // just returns the current values.
        if (this.device.uuid.equals(this.schedule.getUuid()) && this.channelIndex == this.schedule.getChannelIndex()) {
            this.close();
        } else {
            this.checkConflictsAndSave();
        }

    }

    private void checkConflictsAndSave() {
        AppLogger.log();
        if (this.schedule.getItemType() == Schedule.TYPE_TRIGGER) {
            this.checkTriggerConflicts();
        } else {
            this.checkTimerConflicts();
        }

    }

    private void checkTriggerConflicts() {
        AppLogger.log();

        try {
            // The check uses a clone, so the changes below never touch the schedule's own trigger.
            // The clone gets a fresh id, the target device's uuid when the device differs, and the
            // chosen channel, so the checks see the rule as it would be saved.
            Trigger trigger = (Trigger) this.schedule.getTrigger().clone();
            trigger.setId(ScheduleUtils.generateRandomId());
            if (!this.device.uuid.equals(this.schedule.getUuid())) {
                trigger.setUuid(this.device.getUuid());
            }

            trigger.setChannel(this.channelIndex);
            // A duplicate on any channel stops with a toast. Otherwise, no overlaps (null or
            // empty) saves at once, and overlaps ask for confirmation first.
            if (TriggerScheduler.getInstance().findDuplicateOnAnyChannel(trigger) == null) {
                List<Trigger> conflictResult = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);
                if (conflictResult == null || conflictResult.size() == 0) {
                    this.saveRule();
                } else {
                    this.showTriggerConflictDialog();
                }
            } else {
                this.showToast(this.getString(R.string.sameRule, this.getString(R.string.auto_off)));
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the exception is only printed. No save happens and no message is
            // shown.
            e.printStackTrace();
        }

    }

    /**
     * Timer counterpart of checkTriggerConflicts, with the same clone, duplicate and conflict
     * rules.
     */
    private void checkTimerConflicts() {
        AppLogger.log();

        try {
            Timer timer = (Timer) this.schedule.getTimer().clone();
            timer.setId(ScheduleUtils.generateRandomId());
            if (!this.device.uuid.equals(this.schedule.getUuid())) {
                timer.setUuid(this.device.getUuid());
            }

            timer.setChannel(this.channelIndex);
            if (TimerScheduler.getInstance().findDuplicateOnAnyChannel(timer) == null) {
                List<Timer> conflictResult = TimerScheduler.getInstance().listConflictingTimers(timer);
                if (conflictResult == null || conflictResult.size() == 0) {
                    this.saveRule();
                } else {
                    this.showTimerConflictDialog();
                }
            } else {
                this.showToast(this.getString(R.string.sameRule, this.getString(R.string.schedule)));
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    public void showTriggerConflictDialog() {
        int content;
        int title;
        // Title and message depend on schedule.getType(). Only Continue goes on to saveRule.
        if (this.schedule.getType() == Schedule.TYPE_TIMER) {
            title = R.string.existTitleSchedule;
            content = R.string.existContentSchedule;
        } else {
            title = R.string.existTitle;
            content = R.string.existContent;
        }

        (new AlertDialog.Builder(this)).setTitle(title).setMessage(content).setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewSelectChannelActivity.this.saveRule();
            }
        }).setNegativeButton(R.string.existCancel, null).show();
    }

    public void showTimerConflictDialog() {
        (new AlertDialog.Builder(this)).setTitle(R.string.conflictSchedule).setMessage(R.string.conflictScheduleDesc).setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewSelectChannelActivity.this.saveRule();
            }
        }).setNegativeButton(R.string.existCancel, null).show();
    }

    private void saveRule() {
        // The id is generated up front but is used only by the copy branch.
        final String newId = ScheduleUtils.generateRandomId();
        this.showLoadingDialog(false);
        // On the same device the schedule keeps its id as newId and is added to the chosen
        // channel. On another device it is copied under a fresh id. close returns whichever newId
        // was set.
        if (this.schedule.getUuid().equals(this.device.uuid)) {
            this.schedule.setNewId(this.schedule.getId());
            // bindToLifecycle ties the subscription to this activity, so a result arriving after
            // it is torn down does not reach these callbacks.
            ScheduleManager.getInstance().addScheduleToChannel(this.schedule, this.channelIndex).compose(RxSchedulers.executorToMain()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    NewSelectChannelActivity.this.dismissDialog();
                    NewSelectChannelActivity.this.showToast(errorMessage);
                }

                @Override
                public void onSuccess(Void content) {
                    NewSelectChannelActivity.this.dismissDialog();
                    NewSelectChannelActivity.this.close();
                }
            });
        } else {
            this.schedule.setNewId(newId);
            ScheduleManager.getInstance().copySchedule(this.schedule, this.device.getUuid(), newId, this.channelIndex).compose(RxSchedulers.executorToMain()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    NewSelectChannelActivity.this.dismissDialog();
                    NewSelectChannelActivity.this.showToast(errorMessage);
                }

                @Override
                public void onSuccess(Void content) {
                    NewSelectChannelActivity.this.dismissDialog();
                    NewSelectChannelActivity.this.close();
                }
            });
        }

    }

    /**
     * Clicking row 0 sets every row to All's toggled state. Clicking row i>0 leaves only row i
     * selected, whatever its toggle gave. So clicking a selected row 2 again keeps it selected
     * with channelIndex 2. Only deselecting "All" leaves nothing selected and disables the button.
     */
    private void selectChannelOnly(int position) {
        boolean disabled = true;
        ChannelSelectEntity channel = this.channelEntities.get(position);
        channel.selected = !channel.selected;
        this.channelIndex = position;

        for (int i = 0; i < this.channelEntities.size(); ++i) {
            this.channelEntities.get(i).selected = position == 0 ? channel.selected : position == i;
            if (this.channelEntities.get(i).selected) {
                disabled = false;
            }
        }

        this.nextButton.setEnabled(!disabled);
        this.adapter.setNewData(this.channelEntities);
    }

    @Override
    public void close() {
        Intent result = new Intent();
        // The caller receives the target device uuid, the chosen channel and the schedule id set
        // by saveRule, or the existing one when nothing changed.
        result.putExtra("EXTRA_DEVICE_ID", this.device.getUuid());
        result.putExtra("EXTRA_CHANNEL", this.channelIndex);
        result.putExtra("EXTRA_SCHEDULE_ID", this.schedule.getNewId());
        this.setResult(RESULT_OK, result);
        super.close();
    }

    private void proceedToNext() {
        List<Integer> selectedChannels = new ArrayList<>();

        // Row 0 ("All") is skipped, so the list holds real channel indices only.
        for (int i = 1; i < this.channelEntities.size(); ++i) {
            ChannelSelectEntity entity = this.channelEntities.get(i);
            if (entity.selected) {
                selectedChannels.add(i);
            }
        }

        // every channel selected is stored as an empty list
        if (selectedChannels.size() == this.device.getChannels().size() - 1) {
            selectedChannels = new ArrayList<>();
        }

        Intent intent;
        Timer timer;
        // The channel list is written into the schedule's own trigger or timer before that object
        // is passed on. Types other than trigger and timer start no activity.
        if (this.schedule.getType() == Schedule.TYPE_TRIGGER) {
            Trigger trigger = this.schedule.getTrigger();
            trigger.channels = selectedChannels;
            intent = AutoOffTimeActivity.createIntent(this, trigger);
            this.startActivity(intent);
        } else if (this.schedule.getType() == Schedule.TYPE_TIMER) {
            intent = new Intent(this, SetStatusActivity.class);
            timer = this.schedule.getTimer();
            timer.channels = selectedChannels;
            intent.putExtra("EXTRA_TIMER", timer);
            this.startActivity(intent);
        }

    }

    private void toggleChannel(int position) {
        boolean disable = true;
        ChannelSelectEntity channel = this.channelEntities.get(position);
        channel.selected = !channel.selected;
        int i;
        // Clicking "All" copies its new state to every row and enables Next only when it ended up
        // selected. Clicking another row recomputes "All". Example: with rows 1 and 2 selected,
        // selecting row 3 sets allSelected and checks row 0.
        if (position == 0) {
            for (i = 1; i < this.channelEntities.size(); ++i) {
                this.channelEntities.get(i).selected = channel.selected;
            }

            disable = !channel.selected;
        } else {
            boolean allSelected = true;

            for (i = 1; i < this.channelEntities.size(); ++i) {
                if (!this.channelEntities.get(i).selected) {
                    allSelected = false;
                } else {
                    disable = false;
                }
            }

            this.channelEntities.get(0).selected = allSelected;
        }

        this.nextButton.setEnabled(!disable);
        this.adapter.setNewData(this.channelEntities);
    }

    private void loadChannels() {
        List<Channel> channelList = this.device.getChannels();
        // If the channel list is null, channelEntities stays as it was (empty on first load), and
        // the list shows only the footer.
        if (channelList != null) {
            this.channelEntities.clear();
            this.channelEntities.add(new ChannelSelectEntity(true, this.getString(R.string.all)));
            Channel channel;
            int i;
            if (this.selectType == 1) {
                // channelList[0] is skipped because row 0 is the "All" entry built just above.
                for (i = 1; i < channelList.size(); ++i) {
                    channel = channelList.get(i);
                    this.channelEntities.add(new ChannelSelectEntity(channel));
                }
            } else {
                this.channelIndex = this.schedule.getChannelIndex();

                for (i = 1; i < channelList.size(); ++i) {
                    channel = channelList.get(i);
                    ChannelSelectEntity entity = new ChannelSelectEntity(channel);
                    // A schedule on channel 0 starts with every row selected.
                    if (this.channelIndex == 0) {
                        entity.selected = true;
                    }

                    this.channelEntities.add(entity);
                }

                // channelEntities has the same size as channelList, so this bound also keeps get
                // in range. Index 0 selects the "All" row.
                if (this.channelIndex < channelList.size()) {
                    this.channelEntities.get(this.channelIndex).selected = true;
                }
            }

        }
    }
}
