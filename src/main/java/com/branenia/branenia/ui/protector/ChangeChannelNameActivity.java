/*
 * Lets the user rename a device and its channels, then sends the changes. initViews reads the
 * device from the intent or from saved state, buildChannelRows turns its channel list into a flat
 * list of header and name rows, and the adapter edits those rows in place. The save footer
 * collects every changed row into one device rename and one batch channel rename, runs both
 * together, and closes the screen on success. The device is also written into the saved bundle so
 * that a recreated activity can rebuild the same rows.
 */
package com.branenia.branenia.ui.protector;

import com.logging.util.AppLogger;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ChannelType;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.ChannelSectionAdapter;
import com.branenia.branenia.model.ChannelSectionEntity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.ChannelName;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;

/**
 * Renames the device and its channels. buildChannelRows builds the row list and onClick turns the
 * changed rows into requests.
 */
public class ChangeChannelNameActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * Source of the rows. Channel ids sent on save are positions in this device's channel list.
     */
    private OriginDevice device;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ChannelSectionAdapter channelAdapter;

    /**
     * Shared with the adapter, which writes newName into these rows. onClick reads them back by
     * position, so the order set by buildChannelRows matters.
     */
    private List<ChannelSectionEntity> channelItems = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, so initViews can read the device back from either
        // source.
        outState.putSerializable("EXTRA_DEVICE", device);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_change_channel_name);
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        // The intent extra wins and the saved bundle is read only when it is missing. device must
        // be non-null after this, because buildChannelRows and onClick dereference it.
        if (device == null && savedInstanceState != null) {
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getTitleLayout().setTitle(getString(R.string.deviceNames));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        buildChannelRows();
        View footerView = getLayoutInflater().inflate(R.layout.footer_select_channel, null);
        Button nextButton = footerView.findViewById(R.id.bt_next);

        channelAdapter = new ChannelSectionAdapter(
                R.layout.item_channel_name,
                R.layout.item_channel_name_head,
                channelItems,
                new ChannelSectionAdapter.NameChangeListener() {
                    @Override
                    public void onChanged() {
                        // Save is disabled while any non-header row, including the device row, has
                        // an empty new name. The loop stops at the first empty row it finds.
                        boolean enabled = true;
                        for (int i = 0; i < channelItems.size(); i++) {
                            ChannelSectionEntity item = channelItems.get(i);
                            if (!item.isHeader) {
                                if (StringUtils.isEmpty(item.newName)) {
                                    enabled = false;
                                    break;
                                }
                            }
                        }
                        nextButton.setEnabled(enabled);
                    }
                });
        nextButton.setText(getString(R.string.save));
        nextButton.setOnClickListener(this);
        // Enabled at the start; only an edit reported through onChanged can disable it.
        nextButton.setEnabled(true);

        channelAdapter.setFooterView(footerView);

        recyclerView.setAdapter(channelAdapter);

        // Returning false leaves the touch to the RecyclerView, so scrolling and taps still work
        // after the keyboard is hidden.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * Row layout: an untitled header at 0, then the device row at 1 built from channel 0, then the
     * outlets header and the switch channels. A USB header and the USB channels follow only if any
     * exist, and channels of other types get no row. Example: channels [main, SWITCH a, USB u,
     * SWITCH b] give rows [header, main, outlets header, a#0, b#1, USB header, u#0].
     */
    private void buildChannelRows() {
        List<Channel> channels = device.getChannels();
        // With a null list no rows are added and only the footer shows.
        if (channels != null) {
            List<Channel> switchItems = new ArrayList<>();
            List<Channel> usbItems = new ArrayList<>();
            // Starts at 1 because channel 0 becomes the device row instead of a section entry.
            for (int i = 1; i < channels.size(); i++) {
                Channel c = channels.get(i);
                if (c.getType().equals(ChannelType.SWITCH.toString())) {
                    switchItems.add(c);
                } else if (c.getType().equals(ChannelType.USB.toString())) {
                    usbItems.add(c);
                }
            }
            // Cleared so that calling this again does not append a second copy of the rows.
            channelItems.clear();
            channelItems.add(new ChannelSectionEntity(true, ""));
            channelItems.add(new ChannelSectionEntity(channels.get(0)));

            String outletHead = getString(R.string.outlets);
            channelItems.add(new ChannelSectionEntity(true, outletHead));

            for (int i = 0; i < switchItems.size(); i++) {
                Channel s = switchItems.get(i);
                // i counts only within the switch channels, so the numbering starts again at 0 in
                // each section.
                ChannelSectionEntity item = new ChannelSectionEntity(s, getString(R.string.outlet), i);
                channelItems.add(item);
            }

            if (usbItems.size() > 0) {
                String usbHead = getString(R.string.usb);
                channelItems.add(new ChannelSectionEntity(true, usbHead));
                for (int i = 0; i < usbItems.size(); i++) {
                    Channel usb = usbItems.get(i);
                    // USB rows reuse the USB header text as their label.
                    ChannelSectionEntity item = new ChannelSectionEntity(usb, usbHead, i);
                    channelItems.add(item);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_next) {
            // Save proceeds only when ClickFilter accepts the click; a rejected click does
            // nothing.
            if (ClickFilter.acceptClick()) {
                List<Channel> channels = device.getChannels();
                // An empty value means no device rename, and the first branch below then sends no
                // request.
                String newDeviceName = "";
                List<ChannelName> newChannels = new ArrayList<>();
                for (int i = 0; i < channelItems.size(); i++) {
                    ChannelSectionEntity item = channelItems.get(i);
                    if (item.changed()) {
                        // Row 1 is the device row built by buildChannelRows, so its name renames
                        // the device rather than a channel.
                        if (i == 1) {
                            // name
                            newDeviceName = item.newName;
                        } else {
                            // channels
                            if (item.t != null) {
                                // The id sent is the channel's position in the device list, found
                                // through indexOf and so through Channel equality. Rows whose
                                // channel is not found there are left out of the request.
                                int index = channels.indexOf(item.t);
                                if (index != -1) {
                                    ChannelName channelName = new ChannelName();
                                    channelName.setChannelId(index);
                                    channelName.setDevName(item.newName);
                                    // The existing icon id is sent back unchanged, so only the
                                    // name differs.
                                    channelName.setDevIconId(item.t.getDevIconId());
                                    newChannels.add(channelName);
                                }
                            }
                        }
                    }
                }
                // finish only asks the activity to close. Execution still continues into the
                // request chain below, whose two branches then emit null without calling
                // DeviceManager.
                if (StringUtils.isEmpty(newDeviceName) && newChannels.size() == 0) {
                    finish();
                }
                showDialogWithCancel(R.string.loading, false);
                // combineLatest emits once both branches have produced an item, so onSuccess fires
                // only after both the device rename and the channel rename have emitted. An error
                // from either branch goes to onFailure.
                Observable.combineLatest(
                        Observable.just(newDeviceName)
                                .concatMap((Func1) (Func1<String, Observable>) deviceName -> {
                                    if (StringUtils.isEmpty(deviceName)) {
                                        // Emitting null keeps this branch producing one item when
                                        // there is no device name to send.
                                        return Observable.just((Object) null);
                                    } else {
                                        return DeviceManager.getInstance().setDeviceName(device.uuid, deviceName);
                                    }
                                }),
                        // the list is passed as a single item, not emitted element by element
                        Observable.just((Object) newChannels)
                                .concatMap((Func1) (Func1<List<ChannelName>, Observable>) channelNames -> {
                                    if (channelNames != null && channelNames.size() != 0) {
                                        return DeviceManager.getInstance().renameChannels(device.uuid, channelNames);
                                    } else {
                                        return Observable.just((Object) null);
                                    }
                                }),
                        (aVoid, aVoid2) -> null)
                        .compose(RxSchedulers.executorToMain())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseCallback<Void>() {
                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                AppLogger.log();
                                dismissDialog();
                                showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(Void response) {
                                AppLogger.log();
                                dismissDialog();
                                finish();
                            }
                        });
            }
        }
    }
}
