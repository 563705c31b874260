/*
 * Lists a device's energy use for the past 7 days, the past 30 days and all time, each row showing
 * a total and a daily average. initViews builds a quick adapter over periods, reads the device
 * from the EXTRA_DEVICE extra, and shows rows from channel 0's cached consumption. It then asks
 * DeviceManager for fresh figures and rebuilds the rows when they arrive.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.PowerConsumption;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class PowerConsumptionActivity extends MBaseActivity {

    /**
     * Binds each PeriodItem to one item_power_consumption row.
     */
    BaseQuickAdapter<PeriodItem, BaseViewHolder> adapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private OriginDevice device;

    /**
     * The backing list, which the adapter receives again through setNewData.
     */
    private List<PeriodItem> periods = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_change_channel_name);

        getTitleLayout().setTitle(getString(R.string.energyUsage));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<PeriodItem, BaseViewHolder>(R.layout.item_power_consumption, periods) {
            @Override
            protected void convert(BaseViewHolder helper, PeriodItem item) {
                bindItem(helper, item);

            }

            // Raw values are divided by 1000 for the kWh text. bindTime is treated as epoch
            // seconds, so bindDays counts whole days since binding.
            protected void bindItem(BaseViewHolder helper, PeriodItem item) {

                helper.setText(R.id.tv_usage_today, item.titleRes);
                helper.setText(R.id.tv_desc1, item.firstDescRes);
                helper.setText(R.id.tv_desc2, item.secondDescRes);

                float latest = item.value / 1000f;
                float avg = latest;
                long bindTime = device.getBindTime();
                long bindDays = (System.currentTimeMillis() / 1000 - bindTime) / (60 * 60 * 24);
                // With less than one whole day bound, the average equals the total, which also
                // avoids dividing by zero.
                if (bindDays > 0) {
                    // Rows are told apart by their title resource, so a new row needs a matching
                    // case here, or its average stays equal to its total.
                    switch (item.titleRes) {
                        case R.string.all:
                            avg = latest / bindDays;
                            break;
                        case R.string.past30Days:
                            // Example: a month value of 60000 is 60 kWh. Bound 45 days, it
                            // averages 60 / 30 = 2.0; bound 20 days, 60 / 20 = 3.0.
                            avg = bindDays > 30 ? latest / 30 : latest / bindDays;
                            break;
                        case R.string.past7Days:
                            avg = bindDays > 7 ? latest / 7 : latest / bindDays;
                            break;
                        default:
                            break;
                    }
                }
                helper.setText(R.id.tv_power_consumption, getString(R.string.consumptionKwh, latest));
                helper.setText(R.id.tv_current_power, getString(R.string.consumptionKwh, avg));
            }
        };
        recyclerView.setAdapter(adapter);
        // The device must be present in the extra before showPeriods and the request below
        // dereference it.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        showPeriods();
        DeviceManager.getInstance().updatePowerConsumption(device.uuid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<PowerConsumption>() {
                    @Override
                    public void onFailure(int code, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(PowerConsumption o) {
                        if (o != null) {
                            // Writes the new figures into the device's channel 0 so that
                            // showPeriods reads them from there.
                            device.getChannels().get(0).setConsumption(o);
                            showPeriods();
                        }
                    }
                });


    }

    /**
     * Rebuilds the three rows in place from channel 0's consumption; a null consumption yields
     * zeros.
     */
    private void showPeriods() {

        PowerConsumption consumption = device.getChannels().get(0).consumption;
        if (device != null) {
            periods.clear();

            PeriodItem day7 = new PeriodItem(R.string.past7Days, R.string.dailyAverage, R.string.totalConsumption,
                    consumption == null ? 0 : consumption.getWeek());

            PeriodItem day30 = new PeriodItem(R.string.past30Days, R.string.dailyAverage, R.string.totalConsumption,
                    consumption == null ? 0 : consumption.getMonth());

            PeriodItem allTime = new PeriodItem(R.string.all, R.string.dailyAverage, R.string.totalConsumption,
                    consumption == null ? 0 : consumption.getTotal());

            periods.add(day7);
            periods.add(day30);
            periods.add(allTime);
            // Passes the same list back to the adapter so that it redraws the rows.
            adapter.setNewData(periods);
        } else throw new NullPointerException();

    }

    /**
     * One row: three string resource ids for the title and the two descriptions, plus a raw
     * consumption value that bindItem scales by 1000.
     */
    protected static class PeriodItem {
        int titleRes;
        int firstDescRes;
        int secondDescRes;
        int value;

        public PeriodItem(int titleRes, int firstDescRes, int secondDescRes, int value) {
            this.titleRes = titleRes;
            this.firstDescRes = firstDescRes;
            this.secondDescRes = secondDescRes;
            this.value = value;
        }
    }
}
