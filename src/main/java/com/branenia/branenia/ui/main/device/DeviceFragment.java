/*
 * Shows the user's devices in a two-column grid with pull-to-refresh, drag-to-reorder and tap
 * actions, and serves as View2 for DevicePresenter. initViews builds the adapter, touch helper and
 * listeners, binds the presenter, and only then creates operableStates; onFirstVisible starts the
 * first load. The presenter pushes results back through showDevices, showEmptyList and
 * setItemOperable, and a tap checks operableStates before toggling. Each drag move rewrites every
 * device's sort index and saves it, and the comparator in showDevices uses that index to restore
 * the order. A single slide-in top bar is reused for connection and firmware notices, keyed by
 * snackType.
 */
package com.branenia.branenia.ui.main.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.jaychang.st.SimpleText;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.DeviceAdapter;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.base.MBaseFragment;
import com.branenia.branenia.ui.bulb.BulbSettingActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.ui.firmware.NewFirmwareActivity;
import com.branenia.branenia.ui.protector.ProtectorActivity;
import com.branenia.branenia.ui.protector.ProtectorSettingActivity;
import com.branenia.branenia.widget.ScrollChildSwipeRefreshLayout;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.widget.PaddingSpaceDecoration;
import com.mivira.framework.widget.SlideViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public class DeviceFragment extends MBaseFragment<DeviceContract.Presenter> implements SwipeRefreshLayout.OnRefreshListener, DeviceContract.View2 {

    @BindView(R.id.rv_device) RecyclerView rvDevice;
    @BindView(R.id.srl_device) ScrollChildSwipeRefreshLayout swlDevice;
    @Inject SceneRepository sceneRepository;

    private ItemTouchHelper touchHelper;
    private DeviceAdapter adapter;
    /**
     * Per-position flags set by the presenter around a toggle; a position with no entry counts as
     * operable.
     */
    private SparseBooleanArray operableStates;
    /**
     * Holds the list last passed to showDevices; it stays empty until then, so drag moves before
     * the first load save nothing.
     */
    private List<OriginDevice> devices = new ArrayList<>();
    private AlertDialog dialog;
    private SlideViewHelper noNetBar;
    private View noNetView;
    private TextView infoText;
    private ImageView closeButton;
    private ItemDragAndSwipeCallback dragCallback;
    /**
     * Type of the notice currently in the top bar (0 none-new, 1 firmware, 2 lost connection);
     * onSnackDismiss hides the bar only when asked for this type.
     */
    private int snackType = 2;

    @Override
    protected void beforeAttach() {
        AndroidSupportInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle bundle) {
        setLoadingEnabled(false);
        setTitleEnabled(false);
        inflateContent(R.layout.fragment_device);

        // Two columns, matched by the span count of 2 given to PaddingSpaceDecoration below.
        rvDevice.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvDevice.setHasFixedSize(true);
        rvDevice.addItemDecoration(new PaddingSpaceDecoration(2,
                getResources().getDimensionPixelOffset(R.dimen.dp_16), rvDevice));
        adapter = new DeviceAdapter(getContext(), sceneRepository);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_head:
                    // The tapped icon's device is read from the adapter's current data, so it
                    // reflects any reordering done by drag.
                    final OriginDevice originDevice = (OriginDevice) adapter1.getData().get(position);

                    // A device in the middle of a firmware upgrade only gets an informational
                    // dialog; no navigation or toggle happens.
                    if (originDevice.isUpgrading()) {
                        (new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.updatingFirmwareDesc)
                                .setTitle(R.string.firmwareUpgradingUpper)
                                .setPositiveButton(R.string.ok, null))
                                .show();
                        break;
                    }
                    AppLogger.log("Device can operate? " + operableStates.get(position, true));
                    // get(position, true) treats unknown positions as operable, so the first tap
                    // on any item is allowed; a position turns false only while its toggle is in
                    // flight.
                    if (operableStates.get(position, true)) {
                        int deviceType = originDevice.getType();
                        String deviceModel = originDevice.getDeviceType();

                        // Protectors, outdoor plugs and multi-channel wall switches open their own
                        // screens and return early; every other type falls through to an on/off
                        // toggle.
                        switch (deviceType) {
                            case OriginDevice.TYPE_SMART_PROTECTOR:
                                // Protectors whose lowercased model string equals the MSS426S
                                // constant's toString open the setting screen; other protector
                                // models open ProtectorActivity.
                                if (deviceModel.toLowerCase().equals(DeviceModel.MSS426S.toString())) {
                                    Intent intent = new Intent(getContext(), ProtectorSettingActivity.class);
                                    intent.putExtra("EXTRA_DEVICE", originDevice);
                                    startActivity(intent);
                                    return;
                                } else {
                                    Intent intent = new Intent(getContext(),ProtectorActivity.class);
                                    intent.putExtra("EXTRA_DEVICE", originDevice);
                                    startActivity(intent);
                                    return;
                                }
                            case OriginDevice.TYPE_SMART_OUTDOOR_PLUG:
                                Navigator.INSTANCE.navigate2OutdoorPlug(getActivity(), originDevice);
                                return;
                            case OriginDevice.TYPE_SMART_WALL_SWITCH_MULTI_CHANNEL:
                                Navigator.INSTANCE.navigate2WallSwitchChannel(getActivity(), originDevice);
                                return;
                        }

                        // With the "appToggleConfirmation" preference on, the toggle waits for a
                        // yes/no dialog; the preference defaults to false, so the toggle is
                        // immediate.
                        if (PrefsManager.getInstance().getBoolean("appToggleConfirmation", false)) {
                            confirmToggle(((OriginDevice) adapter1.getData().get(position)), position);
                        } else {
                            toggleDevice(((OriginDevice) adapter1.getData().get(position)), position);
                        }

                    }
                    break;
                case R.id.iv_setting:
                    final OriginDevice device = (OriginDevice) adapter1.getData().get(position);
                    // Bulbs open their own settings screen; all other types open the generic
                    // device detail.
                    if (device.getType() == OriginDevice.TYPE_SMART_BULB) {
                        Intent intent = new Intent(getContext(), BulbSettingActivity.class);
                        intent.putExtra("EXTRA_DEVICE", device);
                        startActivity(intent);
                    } else {
                        openDeviceDetail(device);
                    }
                    break;
                default:
                    break;
            }
        });

        OnItemDragListener dragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(className, "drag start");
            }
            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                AppLogger.log("move from: " + from + " to: " + to);

                // Every move renumbers the whole list, so each device's sort becomes its index,
                // e.g. three devices get 0, 1 and 2, and each is saved through DeviceManager.
                for (int i = 0; i < devices.size(); i++) {
                    OriginDevice originDevice = devices.get(i);
                    originDevice.setSort(i);
                    DeviceManager.getInstance().saveDevice(originDevice);
                }
            }
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(className, "drag end");
            }
        };
        dragCallback = new DeviceDragCallback(adapter);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rvDevice);
        // Allows dragging in all four directions, since items move across grid columns as well as
        // rows.
        dragCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        adapter.enableDragItem(touchHelper);
        adapter.setOnItemDragListener(dragListener);

        rvDevice.setAdapter(adapter);

        swlDevice.setScrollUpChild(rvDevice);
        swlDevice.setOnRefreshListener(this);

        // The presenter is bound only after the adapter and listeners exist, because its load
        // results are pushed straight into the adapter.
        bindPresenter(new DevicePresenter());

        // Created after the listeners are set; they read it only on a tap, which cannot happen
        // before initViews returns.
        operableStates = new SparseBooleanArray();
    }

    private void confirmToggle(OriginDevice device, int i) {
        // The message depends on the current state: isOpen selects onOffConfirmationDesc2,
        // otherwise onOffConfirmationDesc, each formatted with the device name.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(getString(device.isOpen() ? R.string.onOffConfirmationDesc2 : R.string.onOffConfirmationDesc, device.getDevName()))
                .setNegativeButton(R.string.no, (dialogInterface, which) -> dialog.dismiss())
                .setPositiveButton(R.string.yes, (dialogInterface, which) -> {
                    dialog.dismiss();
                    toggleDevice(device, i);
                })
                .create();
        dialog.show();
    }

    private void toggleDevice(OriginDevice device, int i) {
        presenter.toggleDevice(device, i);
    }

    @Override
    protected void onFirstVisible() {
        AppLogger.log("_onFirstVisible_");
        presenter.loadDevices();
    }

    @Override
    public void onRefresh() {
        AppLogger.log("_onFirstVisible_");
        presenter.refreshDevices();
    }

    @Override
    public void trackEvent(GAEvent event) {
        ((MBaseActivity) getActivity()).onGaEventSent(event);
    }

    @Override
    public void close() {

    }

    @Override
    public void showDeviceDisabledDialog() {
        (new AlertDialog.Builder(getActivity())
                .setMessage(R.string.deviceDisableContent)
                .setTitle(R.string.deviceDisable)
                .setPositiveButton(R.string.ok, null))
                .show();
    }

    private void showSortTip() {
        // Needs at least one laid-out child to anchor the highlight on; with none, no tip is
        // shown.
        if (rvDevice.getChildCount() > 0) {
            View view = rvDevice.getChildAt(0);
            int width = view.getLayoutParams().width;
            int height = view.getLayoutParams().height;

            // The highlight rectangle takes the first item's layout-param size. singleUse with a
            // fixed key means the tip is shown only once, and it appears after a 500 ms delay.
            new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(view)
                    .setDismissText(getString(R.string.gotIt))
                    .setMaskColour(Color.parseColor("#aa000000"))
                    .setContentText(getString(R.string.longPressToSort))
                    .setShape(new RectangleShape(width, height))
                    .setDelay(500)
                    .singleUse("device sort show case")
                    .show();
        }
    }

    @Override
    public void showDevices(List<OriginDevice> deviceList) {
        // A null list is ignored and the grid keeps whatever it already showed.
        if (deviceList != null) {
            devices = deviceList;
            // devices without a user sort (9999) are ordered by bind time, then by uuid
            Collections.sort(deviceList, (first, second) -> {
                // Example: two unsorted devices bound at times 100 and 200 order 100 first, and
                // equal bind times fall back to comparing uuids.
                if (first.sort == OriginDevice.MAX_SORT && second.sort == OriginDevice.MAX_SORT) {
                    if (first.getBindTime() == second.getBindTime()) {
                        return first.getUuid().compareTo(second.getUuid());
                    } else return Long.compare(first.getBindTime(), second.getBindTime());
                } else return first.sort - second.sort;
            });
            // Clears the adapter before handing it the new list and restarting its countdown.
            adapter.clearAll();
            adapter.setNewData(deviceList);
            adapter.startCountdown();

            // The long-press sort tip only makes sense with at least two devices to reorder.
            if (devices.size() > 1) showSortTip();
        }
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyList() {
        // The empty layout is inflated once and reused on later empty results.
        if (adapter.getEmptyView() == null) {
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_device, null, false);
            adapter.setEmptyView(emptyView);
        }
        // Empties the adapter's data list itself so that the empty view is displayed.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Posted to the layout's queue, so the change runs on its thread. The null check covers a
        // post that runs after the view bindings were cleared.
        swlDevice.post(() -> {
            if (swlDevice != null) {
                swlDevice.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showFirmwareAlert() {
        // A missing key reads as 0, so the first alert always passes the interval check below.
        long time = PrefsManager.getInstance().getLong("NEW_FIRMWARE_ALERT_LAST_DATE", 0L);
        long curr = System.currentTimeMillis();

        // show the new firmware hint at most once a week
        if ((curr - time) > 604800000L) {
            // 604800000 ms is 7 × 24 × 3600 × 1000; the timestamp is stored only when the bar is
            // actually shown.
            showSnack(1);
            PrefsManager.getInstance().putLong("NEW_FIRMWARE_ALERT_LAST_DATE", curr);
        }
    }

    public void dismissSnack() {
        if (noNetBar != null)
            noNetBar.hide();
    }

    @Override
    public void onSnackDismiss(int e) {
        // Hides the bar only if it still shows the notice type being dismissed, so a firmware
        // dismissal does not hide a lost-connection notice.
        if (snackType == e)
            dismissSnack();
    }

    public void openDeviceDetail(OriginDevice detail) {
        Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
        intent.putExtra("EXTRA_DEVICE", detail);
        startActivity(intent);
    }

    @Override
    public void startItemLoading(int position) {

    }

    @Override
    public void stopItemLoading(int position) {

    }

    @Override
    public void setItemOperable(int position, boolean can) {
        // Written false when a toggle starts and true when it ends; read by the icon click
        // handler.
        operableStates.put(position, can);
    }

    @Override
    public void onToggleDone() {
        vibrateIfEnabled();
    }

    private void showSnack(int newType) {
        // Recorded before the view is built so a later onSnackDismiss can tell which notice is
        // showing.
        snackType = newType;

        // The bar's view is inflated once and reused; only its text changes per notice type.
        if (noNetView == null) {
            noNetView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.topbar_no_net, new CoordinatorLayout(getContext()), false);

            closeButton = noNetView.findViewById(R.id.iv_close);
            infoText = noNetView.findViewById(R.id.tv_info);
            // The listener reads noNetBar at click time; by then showSnack has created it below.
            closeButton.setOnClickListener(v -> noNetBar.hide());
        }

        switch (newType) {
            case 1:
                String s1 = getString(R.string.snackNew);
                // Type 1 makes the "click here to upgrade" phrase an underlined link that
                // dismisses the firmware notice and opens NewFirmwareActivity.
                SimpleText st = SimpleText.create(getActivity(), s1)
                        .first(getString(R.string.clickHere2Upgrade))
                        .underline()
                        .onClick((sequence, range, tag) -> {
                            onSnackDismiss(1);
                            openActivity(NewFirmwareActivity.class);
                        });
                st.linkify(infoText);
                infoText.setText(st);
                break;
            case 2:
                infoText.setText(getString(R.string.lostConnection));
                break;
            case 0:
                infoText.setText(getString(R.string.snackNo));
                break;
            default:
                break;
        }

        // The slide helper is created once over the device list and reused for every notice.
        if (noNetBar == null) {
            noNetBar = SlideViewHelper.create(rvDevice, noNetView, false);
        }

        noNetBar.show();
    }

    @Override
    protected void onVisible() {
        // Restarts the adapter's countdown whenever the fragment becomes visible; onHidden stops
        // it to match.
        adapter.refreshCountdown();
    }

    @Override
    protected void onHidden() {
        adapter.stopCountdown();
    }

    @Override
    public void onDestroyView() {
        // The adapter is cleared before the superclass tears the view down. The null check covers
        // a view destroyed before initViews ran.
        if (adapter != null)
            adapter.clearAll();
        super.onDestroyView();
    }
}
