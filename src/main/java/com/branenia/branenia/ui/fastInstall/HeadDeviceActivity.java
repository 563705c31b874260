/*
 * Lets the user pick a device's icon, either while adding a device (type 1, which then goes on to
 * Wi-Fi setup) or while editing an existing one (type 2, which saves the choice to the server).
 * initViews reads the intent extras, resolves the device, fills heads through buildHeadItems and
 * wires the grid's click listeners. Both branches of buildHeadItems put the camera slot at heads
 * index 0, with the preset icons after it. Item clicks and the photo callbacks keep selectedIndex
 * and each head's choice flag in step, and onClick later reads heads.get(selectedIndex) to decide
 * whether to finish, save or move on.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jph.takephoto.model.TResult;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.DeviceHeadAdapter;
import com.branenia.branenia.model.DeviceHead;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.ManualConnectWifiActivity;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.widget.EdgeSpaceDecoration;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class HeadDeviceActivity extends MBaseInstallActivity {

    @BindView(R.id.rv_head)
    RecyclerView mRvHead;
    @BindView(R.id.bt_next)
    Button btNext;

    DeviceHeadAdapter adapter;
    private List<DeviceHead> heads;
    /**
     * Index into heads of the chosen item. -1 means nothing is chosen yet, which in edit mode
     * makes Next just finish. Index 0 is the camera slot, so the first preset icon is at 1.
     */
    private int selectedIndex = -1;
    private DeviceType deviceType;
    private OriginDevice originDevice;
    /**
     * Full URL of the uploaded custom photo. It is set only in onUploadSuccess, sent by
     * saveCustomIcon, and stays null until an upload succeeds.
     */
    private String iconPath;

    @BindView(R.id.tv_sub)
    TextView tvSub;

    /**
     * Add-mode entry point: type 1 with no device extra, because initViews takes the device from
     * AutoConnectActivity.connectedDevice instead.
     */
    public static Intent createIntent(Context context, DeviceType deviceType) {
        return createIntent(context, deviceType, 1, null);
    }

    /**
     * Edit-mode entry point: type 2 with a null device type, which makes buildHeadItems derive the
     * type from the device.
     */
    public static Intent createIntent(Context context, OriginDevice device) {
        return createIntent(context, null, 2, device);
    }

    /**
     * All three extras are written even when null, and the keys must match the ones read in
     * initViews.
     */
    public static Intent createIntent(Context context, DeviceType deviceType, int type, OriginDevice device) {
        Intent intent = new Intent(context, HeadDeviceActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra("TYPE", type);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        return intent;
    }

    // 1: choosing an icon while adding a device, 2: changing the icon of an existing device
    private int type = 1;

    @Override
    protected void onUploadFailure() {
        showToast(getString(R.string.uploadFailed));
        dismissDialog();
    }

    /**
     * After a photo upload, makes the uploaded image slot 0's icon and the only chosen item.
     */
    @Override
    protected void onUploadSuccess(String url) {
        dismissPhotoPickerDialog();
        // Prepends the storage prefix to the uploaded path. For example, prefix "p/" and url
        // "a.jpg" give "p/a.jpg".
        iconPath = String.format("%s%s", awsHelper.getS3Prefix(), url);
        for (int i = 0; i < heads.size(); i++) {
            heads.get(i).setChoice(false);
        }
        heads.get(0).setResIconStr(iconPath);
        heads.get(0).setChoice(true);
        adapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * In edit mode the base class handles the picked photo. In add mode nothing is uploaded here,
     * and the compressed local file path goes straight into slot 0.
     */
    @Override
    public void takeSuccess(final TResult result) {
        if (type == 2) {
            super.takeSuccess(result);
        } else {
            dismissPhotoPickerDialog();
            // The local path is stored under EXTRA_URL and in slot 0, and slot 0 becomes the only
            // chosen item. selectedIndex was already set by the click that opened the picker.
            PrefsManager.getInstance().putString("EXTRA_URL", result.getImage().getCompressPath());
            heads.get(0).setResIconStr(result.getImage().getCompressPath());
            for (int i = 0; i < heads.size(); i++) {
                heads.get(i).setChoice(i == 0 ? true : false);
            }
            // The refresh goes through runOnUiThread, so the adapter is updated on the UI thread
            // whichever thread delivers the result.
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The photo helper's state is saved together with deviceType. initViews restores the
        // helper first and falls back to this saved deviceType.
        this.getTakePhoto().onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_device);
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());
        // The intent extra takes priority, and saved state is read only when the intent has no
        // device type. After recreation in edit mode, the derived type is therefore restored and
        // buildHeadItems takes its non-null branch.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        // Defaults to add mode (1) when the extra is missing.
        type = getIntent().getIntExtra("TYPE", 1);
        mRvHead.setHasFixedSize(true);
        mRvHead.setLayoutManager(new GridLayoutManager(this, 3));
        heads = new ArrayList<>();
        originDevice = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        // In add mode the device always comes from the static AutoConnectActivity.connectedDevice,
        // replacing any intent extra.
        if (type == 1) {
            originDevice = AutoConnectActivity.connectedDevice;
        }
        // Must run after the type and device lookups above, because with a null deviceType it
        // dereferences originDevice.
        buildHeadItems();
        adapter.setNewData(heads);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            AppLogger.log(position);
            DeviceHead deviceHead = heads.get(position);
            selectedIndex = position;
            // Tapping an empty camera slot opens the photo picker instead of selecting it. The
            // selection is then made in takeSuccess or onUploadSuccess.
            if (deviceHead.getType() == DeviceHead.TYPE_TAKE_PHOTO && StringUtils.isEmpty(deviceHead.getResIconStr())) {
                showPhotoPickerDialog(originDevice);
            } else {
                // Single selection: every choice flag is cleared before the tapped item is set,
                // and Next is enabled.
                for (int i = 0; i < heads.size(); i++) {
                    heads.get(i).setChoice(false);
                }
                heads.get(position).setChoice(true);
                btNext.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });
        // A child-view click always reopens the picker and points selectedIndex at slot 0, even
        // when a photo is already set.
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            showPhotoPickerDialog(originDevice);
            selectedIndex = 0;
        });

        mRvHead.setAdapter(adapter);

        mRvHead.addItemDecoration(new EdgeSpaceDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_18),
                getResources().getDimensionPixelOffset(R.dimen.dp_10), mRvHead));
        // Add mode sets the titles now. Edit mode first fetches the device by uuid and sets the
        // titles only on success; on failure it only shows a toast.
        if (type == 1) {
            showModeTitles();
            fetchTrace(TaskQueueManager.getInstance().getOriginDevice());
        } else {
            // The grid was already built from the intent's copy of the device. The fetched copy
            // replaces originDevice for the later saves, but heads is not rebuilt.
            DeviceManager.getInstance().getDevice(originDevice.uuid).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ResponseCallback<OriginDevice>() {
                @Override
                public void onFailure(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(OriginDevice response) {
                    originDevice = response;
                    showModeTitles();
                }
            });
        }
    }

    /**
     * Manual Wi-Fi step. Returning with RESULT_OK on request 1000 continues to
     * saveIconAndContinue.
     */
    private void openManualConnect() {
        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the manual Wi-Fi request moves on. Any other result leaves
        // the user on this screen.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            saveIconAndContinue();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the chosen head's type and icon string to preferences, then opens
     * JoinHomeWifiActivity. selectedIndex must be a valid heads index here; with -1, heads.get
     * throws IndexOutOfBoundsException.
     */
    private void saveIconAndContinue() {
        PrefsManager.getInstance().putInt("TYPE", heads.get(selectedIndex).getType());
        PrefsManager.getInstance().putString("deviceIcon", heads.get(selectedIndex).getResIconStr());
        Intent intent = new Intent(this, JoinHomeWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
    }

    private void showModeTitles() {
        if (type == 1) {
            showNameTitle();
        } else {
            showEditTitle();
        }
    }

    private void showEditTitle() {
        getTitleLayout().setTitle(getString(R.string.headTitle));
        tvSub.setText(R.string.headSub);
        btNext.setText(R.string.save);
    }

    private void showNameTitle() {
        getTitleLayout().setTitle(getString(R.string.headNameTitle));
        tvSub.setText(R.string.headNameSub);
        // Points at the first preset icon (heads index 1), matching the choice flag that
        // buildHeadItems sets in add mode.
        selectedIndex = 1;
    }

    /**
     * Edit mode, where deviceType is null, derives the type from the device and pre-fills and
     * selects slot 0 with the device's own photo when usesUserIcon() is true. In add mode slot 0
     * starts empty.
     */
    private void buildHeadItems() {
        if (deviceType == null) {
            deviceType = DeviceType.find(originDevice.getDeviceType(), originDevice.getSubType());
            DeviceHead cameraHead = new DeviceHead();
            cameraHead.setResId(R.drawable.ic_camara);
            cameraHead.setType(DeviceHead.TYPE_TAKE_PHOTO);
            if (originDevice.usesUserIcon()) {
                cameraHead.setResIconStr(originDevice.userDevIcon);
                cameraHead.setChoice(true);
            }
            heads.add(cameraHead);
        } else {
            DeviceHead cameraHead = new DeviceHead();
            cameraHead.setType(DeviceHead.TYPE_TAKE_PHOTO);
            cameraHead.setResId(R.drawable.ic_camara);
            heads.add(cameraHead);
        }
        // The resource ids and names are parallel arrays: icons[i] names imageIds[i], and the loop
        // below indexes both by i.
        Integer[] imageIds = deviceType.getIcons();
        String[] icons = deviceType.getIconNames();

        // A type with no icon set falls back to a one-item set built from its single icon.
        if (imageIds == null) {
            imageIds = new Integer[]{deviceType.getIcon()};
            icons = new String[]{deviceType.getIconName()};
        }

        // Types that include MSS110 use the mss110_jp icon set in a "jp" locale, which replaces
        // both arrays.
        if (deviceType.getModels().contains(DeviceModel.MSS110) && LocaleSettings.getInstance().getLocaleCountry().equals("jp")) {
            imageIds = DeviceType.mss110_jp.getIcons();
            icons = DeviceType.mss110_jp.getIconNames();
        }

        // Each preset goes to heads index i + 1, after the camera slot. For example, three icons
        // give four items: the camera and two icons fill the first row of the three-column grid,
        // and the third icon starts the second row.
        for (int i = 0; i < imageIds.length; i++) {
            DeviceHead head = new DeviceHead();
            String iconName = icons[i];
            head.setType(deviceType.getLayoutType());
            head.setResIconStr(iconName);
            // Edit mode preselects the preset whose name matches the device's current icon id, but
            // only when the device is not using a custom photo.
            if (type == 2 && !originDevice.usesUserIcon() && iconName.equals(originDevice.getDevIconId())) {
                head.setChoice(true);
            } else if (i == 0 && type == 1) {
                head.setChoice(true);
                selectedIndex = 1;
            }
            head.setResId(imageIds[i]);
            heads.add(head);
        }
    }

    @OnClick(R.id.bt_next)
    public void onClick() {
        if (ClickFilter.acceptClick()) {
            if (type == 1) {
                // The quotes around the current SSID are stripped before comparing it with
                // AutoConnectActivity.connectedSsid. A non-empty match skips the manual Wi-Fi
                // step; otherwise that step runs first.
                String ssid = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");
                if (!StringUtils.isEmpty(ssid) && ssid.equals(AutoConnectActivity.connectedSsid)) {
                    saveIconAndContinue();
                } else {
                    openManualConnect();
                }
            } else {
                // With nothing selected, edit mode just closes.
                if (selectedIndex == -1) {
                    finish();
                } else {
                    String iconName = heads.get(selectedIndex).getResIconStr();
                    // Also closes without saving when the device has no custom photo and the
                    // chosen preset is the one it already uses, for example devIconId "a" with "a"
                    // selected.
                    if (StringUtils.isEmpty(originDevice.userDevIcon) && (!StringUtils.isEmpty(iconName) && iconName.equals(originDevice.getDevIconId()))) {
                        finish();
                    } else {
                        showLoadingDialog(false);
                        // Slot 0 is saved by its uploaded URL, and any other slot by its preset
                        // icon name.
                        if (selectedIndex == 0) {
                            saveCustomIcon();
                        } else {
                            saveSelectedIcon();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends iconPath, which is null unless an upload succeeded. The loading dialog is dismissed
     * either way, and the screen closes only on success.
     */
    private void saveCustomIcon() {
        updateDeviceIcon(originDevice.uuid, iconPath).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
                dismissDialog();
            }

            @Override
            public void onSuccess(Void response) {
                dismissDialog();
                finish();
            }
        });
    }

    private void saveSelectedIcon() {
        // Unlike saveCustomIcon, this request is bound to the activity's DESTROY event and
        // switched to the main thread before the callbacks run.
        DeviceManager.getInstance()
                .setDeviceIcon(originDevice.getUuid(), heads.get(selectedIndex).getResIconStr())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void response) {
                        dismissDialog();
                        finish();
                    }
                });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }
}
