/*
 * Shows a plug device as a picture plus a two-column grid of its channels, whose switch buttons
 * toggle them. initViews takes the device from the intent or saved state, draws it at once, then
 * fetches it again from DeviceManager and redraws when a non-null device arrives. channelStates
 * blocks a second toggle on a position while its request is pending. Each redraw starts the
 * adapter's ticking; onResume resumes it and onPause releases it.
 */
package com.branenia.branenia.ui.protector;

import com.logging.util.AppLogger;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import butterknife.BindView;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.channel.ChannelAdapter2;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class OutdoorPlugActivity extends MBaseActivity {
    /**
     * Stores the device under the key that initViews reads back.
     */
    public static Intent createIntent(Context context, OriginDevice device) {
        Intent intent = new Intent(context, OutdoorPlugActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        return intent;
    }

    SceneRepository sceneRepository;
    ChannelAdapter2 channelAdapter;
    DeviceType deviceType;

    @BindView(R.id.iv_image)
    ImageView image;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    OriginDevice device;
    private List<Channel> channels = new ArrayList<>();

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_outdoor_plug);

        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (device == null && savedInstanceState != null) {
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }
        // device must be non-null by this point. deviceType supplies the picture set that
        // updateViews chooses from.
        deviceType = DeviceType.find(device.getDeviceType(), device.getSubType());
        getTitleLayout().setTitle(device.getDevName());
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> {
            finish();
        });
        // Passes the current device, which is the fetched one once the refresh has succeeded.
        getTitleLayout().setRightIcon(R.drawable.ic_menu, v -> {
            Intent intent = new Intent(getBaseContext(), DeviceDetailActivity.class);
            intent.putExtra("EXTRA_DEVICE", device);
            startActivity(intent);
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        channelAdapter = new ChannelAdapter2(this, device, sceneRepository);
        channelAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_switch:
                    // The checks run in order: an offline device shows a dialog, an upgrading one
                    // shows another, and otherwise the toggle is sent only if the position is not
                    // pending. A position with no entry in channelStates reads as true.
                    if (!device.isOnline()) {
                        showDeviceDisabledDialog();
                    } else if (device.isUpgrading()) {
                        showFirmwareUpdatingDialog();
                    } else {
                        if (channelStates.get(position, true)) {
                            // Adapter position p holds device channel p+1, because updateViews
                            // leaves out channel 0.
                            toggleChannel((Channel) adapter.getData().get(position), position);
                        }
                    }
                    break;
                default:
                    break;
            }
        });
        recyclerView.setAdapter(channelAdapter);
        // Draws from the passed device straight away, so the screen is filled before the fetch
        // returns.
        updateViews();

        DeviceManager.getInstance()
                .getDevice(device.uuid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        updateViews();
                    }

                    @Override
                    public void onSuccess(OriginDevice response) {
                        // A null response is ignored, and the screen keeps showing the current
                        // device.
                        if (response != null) {
                            device = response;
                            updateViews();
                        }
                    }
                });
    }

    /**
     * Lists device channels from index 1 onward and picks the picture from channels 1 and 2: both
     * on, only 1 on, only 2 on, or neither. Example: channel 1 on and channel 2 off selects
     * getToggleOneOn. With only one channel after channel 0, open2 stays false. Without channels,
     * only the title is set.
     */
    private void updateViews() {
        getTitleLayout().setTitle(device.getDevName());
        channels.clear();
        if (device.getChannels() != null && device.getChannels().size() != 0) {
            boolean open1 = false;
            boolean open2 = false;
            for (int i = 1; i < device.getChannels().size(); i++) {
                Channel channel = device.getChannels().get(i);
                channels.add(channel);
                if (i == 1) {
                    open1 = channel.open();
                }
                if (i == 2) {
                    open2 = channel.open();
                }
            }
            if (open1 && open2) {
                image.setImageResource(deviceType.getToggleAllOn());
            }
            if (open1 && !open2) {
                image.setImageResource(deviceType.getToggleOneOn());
            }
            if (!open1 && open2) {
                image.setImageResource(deviceType.getToggleTwoOn());
            }
            if (!open1 && !open2) {
                image.setImageResource(deviceType.getToggleAllOff());
            }

            // The same list object is handed to the adapter on every redraw.
            channelAdapter.setNewData(channels);
            channelAdapter.startTicking();
        }
    }

    /**
     * false marks a position whose toggle request is pending. Both callbacks in toggleChannel set
     * it back to true.
     */
    private SparseBooleanArray channelStates = new SparseBooleanArray();

    /**
     * Sends the opposite of the channel's current state for channel number index + 1, matching the
     * channel-0 offset in updateViews. On success it also vibrates, stops and sends the timing
     * event, and logs the elapsed milliseconds since startTime.
     */
    private void toggleChannel(Channel channel, final int index) {
        channelStates.put(index, false);
        final Date startTime = new Date();
        final GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_DEVICE, DeviceModel.find(device.getDeviceType()));

        DeviceManager.getInstance()
                .setToggle(device.getUuid(), !channel.toggle.open(), index + 1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        channelStates.put(index, true);
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(Void response) {
                        channelStates.put(index, true);
                        vibrateIfEnabled();
                        event.stopTimingTask();
                        onGaEventSent(event);
                        AppLogger.info("开关耗时：" + (System.currentTimeMillis() - startTime.getTime()) + "ms");
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ticking that onPause released.
        channelAdapter.resumeTicking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        channelAdapter.release();
    }
}
