/*
 * Shows a device's channels in a two-column grid and lets the user switch them, with no web cover.
 * initViews takes the device from the intent or saved state and builds ChannelAdapter2 with a span
 * rule. It fills the list, then requests a fresh device that replaces the current one and triggers
 * another rebuild. refreshChannels reorders channels for two device models before handing them
 * over. toggleChannel sends a switch request, and switchingStates, keyed by channel id, blocks
 * repeat taps until a reply arrives.
 */
package com.branenia.branenia.ui.protector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.enums.ChannelType;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.channel.ChannelAdapter2;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;

import dagger.android.AndroidInjection;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProtectorSettingActivity extends MBaseActivity {

    /**
     * Current device, replaced by the fetched one and stored in the saved state.
     */
    OriginDevice device;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ChannelAdapter2 adapter;

    private List<Channel> channels = new ArrayList<>();

    SceneRepository sceneRepository;

    /**
     * Per channel id, false while a toggle is pending; ids never toggled read as true through the
     * get default.
     */
    private SparseBooleanArray switchingStates = new SparseBooleanArray();

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_recyclerview);
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (null == device && savedInstanceState != null)
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        // device must be non-null here; the saved bundle is used only when the intent has no
        // extra.
        getTitleLayout().setTitle(device.getDevName());
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        getTitleLayout().setRightIcon(R.drawable.ic_menu, v -> {
            Intent intent = new Intent(getBaseContext(), DeviceDetailActivity.class);
            intent.putExtra("EXTRA_DEVICE", device);
            startActivity(intent);
        });

        // Two spans per row; the lookup below decides whether an item takes one span or both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ChannelAdapter2(this, device, sceneRepository);
        // Taps are refused with a dialog while the device is offline or updating firmware, and a
        // channel with a pending toggle ignores taps.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_switch:
                    if (!device.isOnline()) {
                        showDeviceDisabledDialog();
                        return;
                    }
                    if (device.isUpgrading()) {
                        showFirmwareUpdatingDialog();
                        return;
                    }
                    Channel channel = (Channel) adapter.getData().get(position);
                    if (switchingStates.get(channel.getId(), true)) {
                        toggleChannel(channel);
                    }
                    break;
            }
        });
        // the first item and non-switch channels span the full row
        adapter.setSpanSizeLookup((gridLayoutManager1, position) -> {
            if (position == 0) {
                return 2;
            }
            // The span is read from the adapter's data at the adapter position.
            Channel channel = (Channel) adapter.getData().get(position);
            return channel.getType().equals(ChannelType.SWITCH.toString()) ? 1 : 2;
        });
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter, so the adapter exists when the data arrives.
        refreshChannels();
        // A successful fetch replaces device, resets the title and rebuilds the list; a failure
        // leaves the current data.
        DeviceManager.getInstance().getDevice(device.uuid).compose(RxSchedulers.executorToMain()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<OriginDevice>() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(OriginDevice t) {
                AppLogger.clear();
                if (t != null) {
                    device = t;
                    getTitleLayout().setTitle(device.getDevName());
                    refreshChannels();
                }
            }
        });
    }



    /**
     * Rebuilds the channel list from device and hands it to the adapter. Does nothing when the
     * device has no channel list.
     */
    private void refreshChannels() {
        AppLogger.clear();
        channels.clear();
        if (null != device.getChannels()) {
            // Copies in device order into the same list object that every rebuild reuses.
            for (int x = 0; x < device.getChannels().size(); x++) {
                channels.add(device.getChannels().get(x));
            }
            if (device.getDeviceType().equals(DeviceModel.MSS425E.toString())) {
                Collections.sort(channels, (o1, o2) -> {
                    return compareChannels(o1, o2);
                });
            }

            // reorder channels 2-5 for the MSS426S layout
            if (device.getDeviceType().equals(DeviceModel.MSS426S.toString())) {
                // Moves old positions 4, 2, 5, 3 into positions 2, 3, 4, 5, so ids 0 to 5 in order
                // become 0, 1, 4, 2, 5, 3. This needs at least six channels, or get throws
                // IndexOutOfBoundsException.
                Channel one = channels.get(4);
                Channel two = channels.get(2);
                Channel three = channels.get(5);
                Channel four = channels.get(3);
                channels.set(2,one);
                channels.set(3,two);
                channels.set(5,four);
                channels.set(4,three);
            }

            // startTicking runs after each rebuild, once the new data is set.
            adapter.setNewData(channels);
            adapter.startTicking();
        }

    }

    /**
     * A USB channel sorts before a non-USB channel; otherwise the order is by ascending id.
     */
    private int compareChannels(Channel o1, Channel o2) {

        // For example, USB id 4 against non-USB id 1 gives -1, and non-USB ids 2 and 5 give -3, so
        // 2 comes first.
        boolean usb1 = o1.getType().equals(ChannelType.USB.toString());
        boolean usb2 = o2.getType().equals(ChannelType.USB.toString());
        if (usb1 != usb2) return usb1 ? -1 : 1;
        return o1.getId() - o2.getId();
    }



    /**
     * Requests the opposite of the channel's current open state, and the id stays blocked until a
     * reply. Success stops and reports the timing event, vibrates if enabled and logs the elapsed
     * milliseconds; failure shows the message.
     */
    private void toggleChannel(Channel channel) {
        int index = channel.getId();
        switchingStates.put(index,false);
        Date start = new Date();
        GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_DEVICE, DeviceModel.find(device.getDeviceType()));
        DeviceManager.getInstance().setToggle(device.getUuid(), !channel.toggle.open(), index).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                switchingStates.put(index, true);
                showToast(msg);
            }

            @Override
            public void onSuccess(Void t) {
                switchingStates.put(index, true);
                event.stopTimingTask();
                onGaEventSent(event);
                vibrateIfEnabled();
                AppLogger.info("开关耗时："+ (System.currentTimeMillis() - start.getTime())+"ms");
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initViews recover the device after recreation when there is no intent extra.
        outState.putSerializable("EXTRA_DEVICE",device);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with release in onPause; both use the adapter built in initViews.
        adapter.resumeTicking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.release();
    }
}
