/*
 * Lets the user pick a time zone for a device and send it. setupTimeZoneList loads every available
 * zone into allZones sorted by UTC offset and copies them into filteredZones, which backs the
 * adapter. It then marks and scrolls to the device's current zone. Typing in the search field
 * rebuilds filteredZones from allZones, and tapping a row records selectedTimeZoneId. The next
 * button either closes the screen or, when the choice differs and the device is online, calls
 * saveTimeZone, which pushes the zone and closes on success.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.app.AlarmManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.TimeZoneAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.widget.DividerDecoration;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.android.schedulers.AndroidSchedulers;

public class ChangeTimeActivity extends MBaseActivity {

    @BindView(R.id.rv_timezone)
    RecyclerView rvTimezone;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.et_search)
    EditText etSearch;
    private TimeZoneAdapter adapter;
    private String selectedTimeZoneId;
    private List<TimeZone> allZones = new ArrayList<>();
    /**
     * Shared with the adapter: the search watcher clears and refills it in place and then notifies
     * the adapter, so this object must stay the adapter's list.
     */
    private List<TimeZone> filteredZones = new CopyOnWriteArrayList<>();

    private OriginDevice device;
    TextWatcher searchWatcher;

    /**
     * Captured once when the activity is created, so every sort compares offsets at the same
     * instant, including any daylight-saving shift in effect then.
     */
    long referenceTime = System.currentTimeMillis();
    /**
     * Orders zones from most negative to most positive offset in milliseconds; for example, -5h
     * (-18,000,000) sorts before +1h (3,600,000).
     */
    Comparator<TimeZone> offsetComparator = (o1, o2) -> {
        return o1.getOffset(referenceTime) - o2.getOffset(referenceTime);
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_time);

        getTitleLayout().setTitle(getString(R.string.changeTime));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The device must carry system.time.timezone, which setupTimeZoneList and onClick both
        // read.
        device = (OriginDevice)getIntent().getSerializableExtra("EXTRA_DEVICE");

        setupTimeZoneList();
    }

    private void setupTimeZoneList() {

        rvTimezone.setHasFixedSize(true);
        rvTimezone.setLayoutManager(new LinearLayoutManager(this));
        rvTimezone.addItemDecoration(new DividerDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_0_5),
                ContextCompat.getColor(this, R.color.div),
                rvTimezone));

        for (String id : TimeZone.getAvailableIDs()) {
            TimeZone zone = TimeZone.getTimeZone(id);
            // Zones that come back null are logged by id and left out of the list.
            if (zone == null) {
                AppLogger.log(id);
                continue;
            }
            allZones.add(zone);
        }

        Collections.sort(allZones, offsetComparator );

        // filteredZones starts as an identical copy, so indexes in allZones match adapter
        // positions until a search runs.
        filteredZones.addAll(allZones);

        adapter = new TimeZoneAdapter(R.layout.item_time_zone , filteredZones);
        adapter.setSelectedZoneId(device.system.time.timezone);
        rvTimezone.setAdapter(adapter);
        int scrollToPosition = 0;
        // Finds the index of the device's current zone to scroll to; it stays 0, the top, when no
        // id matches.
        for (int i=0; i< allZones.size(); i++) {
            if (allZones.get(i).getID().equals(device.system.time.timezone)) {
                scrollToPosition = i;
                break;
            }
        }
        rvTimezone.scrollToPosition(scrollToPosition);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Reads from the adapter's current data, so the position refers to the filtered list
            // that is on screen.
            TimeZone timeZone = this.adapter.getData().get(position);
            selectedTimeZoneId = timeZone.getID();
            this.adapter.setSelectedZoneId(selectedTimeZoneId);
            this.adapter.notifyDataSetChanged();
            etSearch.clearFocus();
            hideKeyboard();
        });

        etSearch.clearFocus();


        // Returning false leaves the touch to the list, so scrolling still works while the
        // keyboard is dismissed.
        rvTimezone.setOnTouchListener((v, event) -> {
            AppLogger.trace();
            etSearch.clearFocus();
            hideKeyboard();
            return false;
        });

        searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the full sorted list.
                if (TextUtils.isEmpty(s)) {
                    filteredZones.clear();
                    filteredZones.addAll(allZones);
                    adapter.notifyDataSetChanged();
                } else {
                    List<TimeZone> filterList = new ArrayList<>();
                    long currentTimeMillis = System.currentTimeMillis();
                    for (TimeZone timeZone : allZones) {
                        // Converts the offset to hours as a float; for example, +5:30 gives
                        // 19,800,000 / 3,600,000 = 5.5.
                        float timezoneOffset = (float)timeZone.getOffset(currentTimeMillis) / (float)AlarmManager.INTERVAL_HOUR;
                        String textToSearch;
                        // The searchable text is the signed offset followed by the zone's display
                        // name, such as +5.5 or -3.5 then the name.
                        if (timezoneOffset >= 0) {
                            textToSearch = String.format("+%.1f %s", timezoneOffset, timeZone.getDisplayName());
                        } else {
                            textToSearch = String.format("%.1f %s", timezoneOffset, timeZone.getDisplayName());
                        }
                        // whole-hour offsets are shown without a decimal part
                        if (timezoneOffset * 10 % 10 == 0) {
                            // For 3.0, 3.0 * 10 % 10 is 0, so the text becomes +3; for 5.5, 55 %
                            // 10 is 5, so +5.5 is kept.
                            if (timezoneOffset >= 0) {
                                textToSearch = String.format("+%d %s", (int)timezoneOffset, timeZone.getDisplayName());
                            } else {
                                textToSearch = String.format("%d %s", (int)timezoneOffset, timeZone.getDisplayName());
                            }
                        }
                        // Matching is a case-insensitive substring test on the trimmed query, so
                        // typing +5 matches both +5 and +5.5 zones.
                        if (textToSearch.toLowerCase().contains(s.toString().trim().toLowerCase())) {
                            filterList.add(timeZone);
                        }
                    }
                    Collections.sort(filterList, offsetComparator);

                    // The list is refilled in place rather than replaced, so the adapter keeps
                    // seeing the same list.
                    filteredZones.clear();
                    filteredZones.addAll(filterList);
                    adapter.notifyDataSetChanged();
                    // Keeps the search field focused after the list refresh so typing can
                    // continue.
                    etSearch.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        etSearch.addTextChangedListener(searchWatcher);

        // The list takes focus only when none of its children claim it.
        rvTimezone.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // etSearch is null once the bindings have been cleared, so the watcher is removed only
        // while the field is still bound.
        if (etSearch != null) {
            etSearch.removeTextChangedListener(searchWatcher);
        }
    }

    private void saveTimeZone() {
        // The loading dialog cannot be cancelled by the user, so it stays until the request
        // reports back.
        showDialog(getString(R.string.loading)).setCancelable(false);
        // Sends the device uuid, the current time in seconds and the chosen zone id. The
        // subscription ends when the activity is destroyed, and callbacks run on the main thread.
        DeviceManager.getInstance()
                .setTimeRule(device.uuid , MiscUtils.getCurrentTimeSeconds(), selectedTimeZoneId, null)
                .compose(bindUntilEvent( ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // On failure the message is shown and the screen stays open, so the user
                        // can try again.
                        showToast(errorMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        dismissDialog();
                        finish();
                    }
                });
    }

    @OnClick(R.id.bt_next)
    public void onClick() {
        // With no selection, or with the zone the device already has, the screen closes without
        // sending a request.
        if (StringUtils.isEmpty(selectedTimeZoneId) || device.system.time.timezone.equals(selectedTimeZoneId)) {
            finish();
        } else {
            // Only an online device gets the request. An upgrading device shows the
            // firmware-update dialog, and any other state shows the disabled-device dialog.
            if (device.isOnline()) {
                saveTimeZone();
            } else if (device.isUpgrading()) {
                showFirmwareUpdatingDialog();
            } else {
                showDeviceDisabledDialog();
            }
        }
    }
}
