/*
 * Lets the user pick the channels of a device for a schedule from a sectioned list: an outlets
 * header, the outlet rows, a USB header, then the USB rows. In single mode the Save button maps
 * the chosen row back to a channel index, runs duplicate and conflict checks through
 * TriggerScheduler or TimerScheduler, saves through ScheduleManager and returns the channel and
 * the new schedule id as the result. In multiple mode, tapping rows toggles them, the headers act
 * as select-all for their section, and Next passes the channel list to AutoOffTimeActivity or
 * SetStatusActivity. The index arithmetic shared by loadChannels, saveSelectedChannel, goNext and
 * toggleItem depends on the rows being in this fixed order.
 */
package com.branenia.branenia.ui.addRule;

import com.logging.util.AppLogger;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.enums.ChannelType;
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

@Deprecated
public class SelectChannelActivity extends MBaseActivity {
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  /**
   * Lives in the list footer rather than the bound layout, so it is looked up by hand in
   * initViews.
   */
  Button nextButton;
  private ChannelSectionAdapter2 adapter;
  /**
   * Adapter rows in display order: position 0 is the outlets header, positions 1 to n are the n
   * outlets, position n+1 is the USB header, and the USB rows follow.
   */
  private List<ChannelSelectEntity> entities = new ArrayList<>();
  /**
   * Holds the same objects as the matching rows of entities, so changing selected here changes the
   * displayed rows too.
   */
  private List<ChannelSelectEntity> outletEntities = new ArrayList<>();
  private List<ChannelSelectEntity> usbEntities = new ArrayList<>();
  private OriginDevice device;
  private boolean multiple = false;
  private Schedule schedule;

  /**
   * Channel index chosen in single mode. loadChannels seeds it from the schedule and
   * saveSelectedChannel overwrites it.
   */
  private int selectedChannel;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The same keys as the intent extras, so initViews can fall back to the saved state after
    // recreation.
    outState.putSerializable("EXTRA_DEVICE", device);
    outState.putSerializable("EXTRA_SCHEDULE", schedule);
    outState.putBoolean("EXTRA_MULTIPLE", multiple);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setTitleEnabled(true);
    setContentView(R.layout.activity_select_channel);
    device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
    schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
    // Intent extras come first and saved state is only a fallback. multiple is restored only when
    // the schedule was missing from the intent.
    multiple = getIntent().getBooleanExtra("EXTRA_MULTIPLE", false);
    if (device == null && savedInstanceState != null) {
      device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
    }
    if (schedule == null && savedInstanceState != null) {
      schedule = (Schedule) savedInstanceState.getSerializable("EXTRA_SCHEDULE");
      multiple = savedInstanceState.getBoolean("EXTRA_MULTIPLE", false);
    }
    this.getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SelectChannelActivity.this.finish();
      }
    });
    this.getTitleLayout().setTitle(this.getString(R.string.selectADevice));

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Channels must be loaded before the adapter is built, because the adapter receives the filled
    // entities list.
    loadChannels();
    // The section header layout depends on whether selection is multiple or single.
    int headId = multiple ? R.layout.item_select_channel_head : R.layout
        .item_select_channel_head2;
    adapter = new ChannelSectionAdapter2(R.layout.item_select_channel, headId, entities,
        multiple);
    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.radioButton) {
          if (multiple) {
            toggleItem(position);
          } else {
            selectItem(position);
          }
        }
      }
    });

    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (multiple) {
          toggleItem(position);
        } else {
          selectItem(position);
        }
      }
    });

    View footerView = LayoutInflater.from(this).inflate(R.layout.footer_select_channel, null);
    nextButton = footerView.findViewById(R.id.bt_next);
    nextButton.setText(multiple ? R.string.next : R.string.save);
    // In multiple mode Next starts disabled and toggleItem enables it once any channel row is
    // selected. In single mode Save is enabled at once.
    nextButton.setEnabled(!multiple);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (SelectChannelActivity.this.multiple) {
          SelectChannelActivity.this.goNext();
        } else {
          saveSelectedChannel();
        }
      }
    });
    adapter.setFooterView(footerView);
    recyclerView.setAdapter(adapter);
  }

  private void saveSelectedChannel() {
    // map the list position back to the channel index
    int extraCount = outletEntities.size() + 1;
    for (int i = 0; i < entities.size(); i++) {
      ChannelSelectEntity channelSelectEntity = entities.get(i);
      if (channelSelectEntity.t != null) {
        if (channelSelectEntity.selected) {
          // With 3 outlets, extraCount is 4 and the USB header sits at 4, so the first USB row at
          // position 5 maps to channel 4, while outlet rows 1 to 3 keep their index. Rows with a
          // null t are skipped, and if several rows are selected the last one wins.
          if (i > extraCount) {
            selectedChannel = i - 1;
          } else {
            selectedChannel = i;
          }
        }
      }
    }
    // Keeping the current channel needs no save; the screen just returns its result.
    if (selectedChannel == schedule.getChannelIndex()) {
      close();
    } else {
      checkConflictsAndSave();
    }
  }

  private void checkConflictsAndSave() {
    AppLogger.log();
    if (schedule.getItemType() == Schedule.TYPE_TRIGGER) {
      checkTriggerConflicts();
    } else {
      checkTimerConflicts();
    }
  }

  private void checkTriggerConflicts() {
    AppLogger.log();
    try {
      // The copy gets a fresh id and the new channel so it can be compared with existing triggers
      // without touching the schedule. A clone failure is only printed and nothing is saved.
      Trigger newTrigger = (Trigger) schedule.getTrigger().clone();
      newTrigger.setId(ScheduleUtils.generateRandomId());
      newTrigger.setChannel(selectedChannel);
      Trigger conflictTrigger = TriggerScheduler.getInstance().findDuplicateOnAnyChannel(newTrigger);
      if (conflictTrigger != null) {
        // A duplicate on any channel blocks the move with a toast and no dialog.
        this.showToast(this.getString(R.string.sameRule, this.getString(R.string.auto_off)));
      } else {
        List<Trigger> triggers = TriggerScheduler.getInstance().listOverlappingTriggers(newTrigger);
        // With no overlapping triggers it saves directly. Otherwise the user must confirm in
        // showTriggerConflictDialog's dialog.
        if (triggers == null || triggers.size() == 0) {
          this.saveSchedule();
        } else {
          this.showTriggerConflictDialog();
        }
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

  }

  private void checkTimerConflicts() {
    AppLogger.log();
    try {
      // Same steps as checkTriggerConflicts, run against TimerScheduler. Conflicting timers bring
      // up showConflictDialog.
      Timer newTimer = (Timer) schedule.getTimer().clone();
      newTimer.setId(ScheduleUtils.generateRandomId());
      newTimer.setChannel(selectedChannel);
      Timer conflictTimer = TimerScheduler.getInstance().findDuplicateOnAnyChannel(newTimer);
      if (conflictTimer != null) {
        this.showToast(this.getString(R.string.sameRule, this.getString(R.string.schedule)));
      } else {
        List<Timer> timers = TimerScheduler.getInstance().listConflictingTimers(newTimer);
        if (timers == null || timers.size() == 0) {
          this.saveSchedule();
        } else {
          this.showConflictDialog();
        }
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

  }

  public void showTriggerConflictDialog() {
    int titleResId;
    int messageResId;
    // Only the wording changes with the schedule type. Continue saves and Cancel just closes the
    // dialog.
    if (schedule.getType() == Schedule.TYPE_TIMER) {
      titleResId = R.string.existTitleSchedule;
      messageResId = R.string.existContentSchedule;
    } else {
      messageResId = R.string.existContent;
      titleResId = R.string.existTitle;
    }

    (new AlertDialog.Builder(this)).setTitle(titleResId).setMessage(messageResId).setPositiveButton(R.string.existContinue, new
        DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            SelectChannelActivity.this.saveSchedule();
          }
        }).setNegativeButton(R.string.existCancel, null).show();
  }

  public void showConflictDialog() {
    (new AlertDialog.Builder(this)).setTitle(R.string.conflictSchedule).setMessage(R.string.conflictScheduleDesc).setPositiveButton(R
        .string.existContinue, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        SelectChannelActivity.this.saveSchedule();
      }
    }).setNegativeButton(R.string.existCancel, null).show();
  }

  private void saveSchedule() {
    // The new id is set before the request so that close can return it as EXTRA_SCHEDULE_ID.
    schedule.setNewId(ScheduleUtils.generateRandomId());
    showLoadingDialog(false);
    // Bound to the activity lifecycle. On failure the dialog closes and the screen stays open with
    // a toast; on success it returns through close.
    ScheduleManager.getInstance().addScheduleToChannel(schedule, selectedChannel)
        .compose(RxSchedulers.executorToMain())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResponseCallback<Void>() {
          @Override
          public void onFailure(int errorCode, String message) {
            dismissDialog();
            showToast(message);
          }

          @Override
          public void onSuccess(Void data) {
            dismissDialog();
            close();
          }
        });
  }

  /**
   * Radio behaviour: only the tapped position stays selected, even when that position is a header.
   */
  private void selectItem(int position) {
    for (int i = 0; i < entities.size(); i++) {
      entities.get(i).selected = i == position;
    }
    adapter.setNewData(entities);
  }

  @Override
  public void close() {
    Intent intent = new Intent();
    // The caller reads the chosen channel and the schedule's new id from the result intent.
    intent.putExtra("EXTRA_CHANNEL", this.selectedChannel);
    intent.putExtra("EXTRA_SCHEDULE_ID", this.schedule.getNewId());
    this.setResult(RESULT_OK, intent);
    super.close();
  }

  private void goNext() {
    // Uses the same row-to-channel mapping as saveSelectedChannel, but collects every selected
    // row.
    List<Integer> channels = new ArrayList<>();
    int extraCount = outletEntities.size() + 1;
    for (int i = 0; i < entities.size(); i++) {
      ChannelSelectEntity channelSelectEntity = entities.get(i);
      if (channelSelectEntity.t != null) {
        if (channelSelectEntity.selected) {
          if (i > extraCount) {
            channels.add(i - 1);
          } else {
            channels.add(i);
          }
        }
      }
    }
    // When every channel except index 0 is chosen, the list is replaced by an empty one. For
    // example, a device with 6 channels and all 5 rows selected passes an empty list.
    if (channels.size() == device.getChannels().size() - 1) {
      channels = new ArrayList<>();
    }

    // Only trigger and timer schedules go on to a next screen; any other type leaves the user on
    // this one.
    if (schedule.getType() == Schedule.TYPE_TRIGGER) {
      Intent intent = new Intent(this, AutoOffTimeActivity.class);
      Trigger trigger = schedule.getTrigger();
      trigger.channels = channels;
      intent.putExtra("EXTRA_TRIGGER", trigger);
      startActivity(intent);
    } else if (schedule.getType() == Schedule.TYPE_TIMER) {
      Intent setStatusActivity = new Intent(this, SetStatusActivity.class);
      Timer timer = schedule.getTimer();
      timer.channels = channels;
      setStatusActivity.putExtra("EXTRA_TIMER", timer);
      this.startActivity(setStatusActivity);
    }
  }

  private void toggleItem(int position) {
    ChannelSelectEntity channelSelectEntity = entities.get(position);
    channelSelectEntity.setSelected(!channelSelectEntity.selected);
    // Tapping a header pushes its new state to every row of its section.
    if (position == 0) {
      for (int i = 0; i < outletEntities.size(); i++) {
        outletEntities.get(i).selected = channelSelectEntity.selected;
      }
    } else if (position == outletEntities.size() + 1) {
      for (int i = 0; i < usbEntities.size(); i++) {
        usbEntities.get(i).selected = channelSelectEntity.selected;
      }
    }

    // The count stays -1 while no outlet is selected and otherwise equals the number selected.
    // With 3 outlets, 2 selected turns the header off, 3 turn it on, and none leaves the header as
    // it is.
    int plugsSelectedCount = -1;

    for (ChannelSelectEntity outletEntity : outletEntities) {
      if (outletEntity.selected) {
        plugsSelectedCount = plugsSelectedCount < 0 ? 0 : plugsSelectedCount;
        plugsSelectedCount++;
      }
    }
    if (plugsSelectedCount == outletEntities.size()) {
      entities.get(0).selected = true;
    } else if (plugsSelectedCount >= 0) {
      entities.get(0).selected = false;
    }
    int usbSelectedCount = -1;

    for (ChannelSelectEntity usbEntity : usbEntities) {
      if (usbEntity.selected) {
        usbSelectedCount = usbSelectedCount < 0 ? 0 : usbSelectedCount;
        usbSelectedCount++;
      }
    }
    if (usbSelectedCount == usbEntities.size()) {
      entities.get(outletEntities.size() + 1).selected = true;
    } else if (usbSelectedCount >= 0) {
      entities.get(outletEntities.size() + 1).selected = false;
    }
    // Next is enabled only if at least one outlet or USB row is selected.
    if (plugsSelectedCount < 0 && usbSelectedCount < 0) {
      nextButton.setEnabled(false);
    } else {
      nextButton.setEnabled(true);
    }

    adapter.setNewData(entities);
  }

  private void loadChannels() {
    List<Channel> channels = device.getChannels();
    if (channels != null) {
      List<Channel> outlets = new ArrayList<>();
      List<Channel> usbs = new ArrayList<>();
      // Index 0 is never offered, and channels that are neither SWITCH nor USB are left out.
      for (int i = 1; i < channels.size(); i++) {
        Channel channel = channels.get(i);
        if (channel.getType().equals(ChannelType.SWITCH.toString())) {
          outlets.add(channel);
        } else if (channel.getType().equals(ChannelType.USB.toString())) {
          usbs.add(channel);
        }
      }

      entities.clear();
      String outlet = this.getString(R.string.outlets);
      entities.add(new ChannelSelectEntity(true, outlet));
      for (int i = 0; i < outlets.size(); i++) {
        ChannelSelectEntity channelSelectEntity = new ChannelSelectEntity(outlets.get(i), outlet, i);
        entities.add(channelSelectEntity);
        outletEntities.add(channelSelectEntity);
      }
      String usb = this.getString(R.string.usb);
      entities.add(new ChannelSelectEntity(true, usb));
      for (int i = 0; i < usbs.size(); i++) {
        ChannelSelectEntity channelSelectEntity = new ChannelSelectEntity(usbs.get(i), usb, i);
        entities.add(channelSelectEntity);
        usbEntities.add(channelSelectEntity);
      }

      if (!multiple) {
        selectedChannel = schedule.getChannelIndex();
        // A stored index outside the channel list selects nothing. Otherwise, with 3 outlets,
        // channel 4 is shown at position 5, one past the USB header.
        if (selectedChannel < channels.size()) {
          // skip the USB section header
          int position = selectedChannel > outlets.size() ? selectedChannel + 1 : selectedChannel;
          entities.get(position).selected = true;
        }
      }

    }
  }
}
