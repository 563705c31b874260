/*
 * Shows a device's energy use as a line chart of daily log entries, above a three-page pager of
 * totals and daily averages for the past week, the past month and all time. initViews reads the
 * device from the intent, sets up the chart and subscribes to a device refresh. The refresh result
 * merges today's reading into consumptionLogs, adjusts the total, sorts the logs, redraws the
 * chart and rebuilds the pages. loadConsumption controls the progress bar and reveals the chart
 * when its request ends. Selecting a page narrows or widens the visible chart range and sets
 * rangeLocked, which the next touch gesture clears by relaxing the range limits.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.MyMarkerView;
import com.branenia.model.protocol.Consumption;
import com.branenia.model.protocol.ConsumptionLog;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.PowerConsumption;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.widget.viewpager.MyViewPager;

import dagger.android.AndroidInjection;

import rx.android.schedulers.AndroidSchedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity listens to its own chart's gestures and value selections. consumption,
 * consumptionLogs and device are shared by the network callbacks, the pager pages and the chart
 * code, and all of these run as main-thread callbacks.
 */
public class NewPowerConsumptionActivity extends MBaseActivity implements OnChartGestureListener, OnChartValueSelectedListener {

    ViewModelProvider.Factory viewModelFactory;
    NewPowerConsumptionViewModel viewModel;
    @BindView(R.id.chart)
    LineChart chart;
    private OriginDevice device;

    /**
     * The device travels as a Serializable under EXTRA_DEVICE. initViews reads it back and
     * dereferences it at once, so callers must pass a non-null device.
     */
    public static Intent createIntent(Context context, OriginDevice device) {
        Intent intent = new Intent(context, NewPowerConsumptionActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        return intent;
    }

    @Override
    protected void beforeCreate() {
        // Injects dependencies such as viewModelFactory, which initViews passes to
        // ViewModelProviders.
        AndroidInjection.inject(this);
    }

    private PowerConsumption consumption;
    PagerAdapter pagerAdapter;
    @BindView(R.id.tv_label)
    TextView label;

    @BindView(R.id.main_tab)
    TabLayout tab;
    @BindView(R.id.main_vp)
    MyViewPager viewPager;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    /**
     * After a refresh merge these logs are sorted oldest first. Index 0 supplies firstLog, and the
     * week and month chart positions count back from the end of the list.
     */
    private List<ConsumptionLog> consumptionLogs = new ArrayList<>();

    private int[] tabTitles = new int[]{R.string.pastOneWeek, R.string.pastOneMonth, R.string.allTime};


    /**
     * Counts merges of a refreshed device into consumptionLogs; the merge runs only while this is
     * below 2.
     */
    private int refreshCount = 0;
    /**
     * Cleared when a loadConsumption request finishes, whether it succeeds or fails.
     */
    private volatile boolean loading = false;
    private int pageCount = 0;
    /**
     * Reassigned to the oldest log on every updateChart call that has data.
     */
    ConsumptionLog firstLog = null;
    /**
     * One day is 86,400,000 ms. Chart x values are epoch milliseconds divided by this, which gives
     * whole days since 1970.
     */
    private long msPerDay = 1000 * 60 * 60 * 24;
    private String currentMonth;
    /**
     * Formats x-axis labels as year/month/day without zero padding.
     */
    private DateFormat dayFormat = new SimpleDateFormat("yyyy/M/d");

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_new_power_consumption);

        getTitleLayout().setTitle(getString(R.string.energyUsage));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The extra is put there by createIntent under the same key.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(NewPowerConsumptionViewModel.class);
        setupChart();

        // Initial figures come from channel 0 of the intent's device; the refresh below may
        // replace them.
        consumption = device.getChannels().get(0).consumption;

        DeviceManager.getInstance().getDevice(device.uuid).compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int code, String message) {

                    }

                    @Override
                    public void onSuccess(OriginDevice o) {
                        // update consumption data and re-calculate daily average
                        if (o != null && o.getChannels().size() > 0) {
                            consumption = o.getChannels().get(0).consumption;
                            // The logs are emptied on every successful refresh and refilled only
                            // when the merge below runs, so a third refresh leaves them empty.
                            consumptionLogs.clear();
                            device = o;

                            // merge today's consumption into the logs and the total
                            if (device.getConsumptionLogs() != null && device.getConsumptionLogs().size() > 0
                                    && refreshCount < 2) {
                                // Limits the merge to the first two refreshes.
                                refreshCount++;
                                // The today key uses yyyy-MM-dd, so it matches only a log whose
                                // date string has exactly that form.
                                String today = dateFormat.format(new Date());
                                consumptionLogs.addAll(0, device.getConsumptionLogs());
                                // Only the first log is compared with today, so the device's logs
                                // must be newest first at this point.
                                if (!device.getConsumptionLogs().get(0).getDate().equals(today)) {
                                    // no record for today, add one
                                    consumptionLogs.add(new ConsumptionLog(today, o.getChannels().get(0).getConsumption().getDay()));
                                    // update total
                                    consumption.setTotal(consumption.getTotal() + o.getChannels().get(0).getConsumption().getDay());
                                } else {
                                    // already contains data for today, replace it
                                    // update total
                                    int todayData = consumption.getTotal() - consumptionLogs.get(0).getValue()
                                            + o.getChannels().get(0).getConsumption().getDay();
                                    // update log
                                    consumptionLogs.set(0, new ConsumptionLog(today, o.getChannels().get(0).getConsumption().getDay()));

                                    // Example: a total of 5000, today's logged value of 300 and a
                                    // new day reading of 450 give 5000 - 300 + 450 = 5150, so
                                    // today is counted once.
                                    consumption.setTotal(todayData);
                                }
                                // Orders the logs by whole hours since the epoch, oldest first. A
                                // newly appended entry for today therefore moves to the end, and
                                // the chart's x values increase from left to right.
                                Collections.sort(consumptionLogs, (o1, o2) -> (int) (o1.getRealDate().getTime() / 1000 / 60 / 60 - o2.getRealDate().getTime() / 1000 / 60 / 60));

                                // Runs only after a merge; refreshes past the second leave the
                                // chart as it was.
                                updateChart();
                            }

                            // Because getItemPosition returns POSITION_NONE, this destroys and
                            // re-creates every page, so they show the new consumption figures.
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                });
        setupPager();
        requestConsumptionLogs();

        // currentMonth starts at this month as yyyy-MM. Only a load with range 12 hides the
        // progress bar and reveals the chart.
        currentMonth = monthFormat.format(new Date());
        loadConsumption(12);
    }


    /**
     * Requests the device's consumption log list, bound to the activity lifecycle. Both callbacks
     * leave consumptionLogs unchanged, so it is filled only by the device refresh in initViews.
     */
    private void requestConsumptionLogs() {
        DeviceManager.getInstance().getConsumptionLogs(device.uuid).compose(bindToLifecycle()).compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<ConsumptionLog>>() {
                    @Override
                    public void onFailure(int code, String message) {

                    }

                    @Override
                    public void onSuccess(List<ConsumptionLog> consumptionLogs) {

                    }
                });


    }

    private void setupPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles[position]);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Makes notifyDataSetChanged rebuild every page instead of keeping the existing
                // ones.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int pos, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int pos) {
                // Each page is inflated fresh and filled from the current consumption and device
                // fields.
                View rootView = View.inflate(NewPowerConsumptionActivity.this, R.layout.item_power_consumption_new, null);
                TextView tvCurrentPower = rootView.findViewById(R.id.tv_current_power);
                TextView tvPowerConsumption = rootView.findViewById(R.id.tv_power_consumption);

                float dailyAverage = 0;
                float total = 0;

                // While consumption is null, the page keeps the layout's default texts.
                if (consumption != null) {
                    // Days since binding divide the totals; the week and month pages cap the
                    // divisor at 7 and 30.
                    int bindDays = device.getBindDays();

                    switch (pos) {
                        case 0:
                            total = consumption.getWeek() / 1000f;
                            // Example: a week value of 14000 scales to 14 kWh. With 10 bound days
                            // the divisor is 7, giving 2.0; with 4 bound days it is 4, giving 3.5.
                            dailyAverage = bindDays > 7 ? (total / 7) : total / bindDays;
                            break;
                        case 1:
                            total = (consumption.getMonth() / 1000f);
                            dailyAverage = bindDays > 30 ? total / 30 : (total / bindDays);
                            break;
                        case 2:
                            total = consumption.getTotal() / 1000f;
                            // All time divides by every bound day, with no cap.
                            dailyAverage = total / bindDays;
                            break;
                        default:
                            break;
                    }

                    tvPowerConsumption.setText(getString(R.string.consumptionKwh, total));
                    tvCurrentPower.setText(getString(R.string.consumptionKwh, dailyAverage));
                }

                container.addView(rootView);
                return rootView;
            }
        };

        viewPager.setSlideable(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The week page shows seven days; the month and all-time pages both use the 30-day
                // view.
                switch (i) {
                    case 0:
                        showWeekRange();
                        break;
                    case 1:
                        showMonthRange();
                        break;
                    case 2:
                        showMonthRange();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tab titles come from the adapter's getPageTitle.
        tab.setupWithViewPager(viewPager);
    }

    /**
     * With more than 7 logs, this pins the visible width to 6 x units, which is seven daily
     * points, and scrolls the left edge to the seventh-from-last log. For example, 10 logs start
     * at index 3. With fewer logs the chart is left unchanged.
     */
    private void showWeekRange() {
        if (consumptionLogs.size() > 7) {
            setMaxVisibleRange(6);
            setMinVisibleRange(6);
            moveChartTo((float) (consumptionLogs.get(consumptionLogs.size() > 7 ? consumptionLogs.size() - 7 : consumptionLogs.size() - 1).getRealDate().getTime() / msPerDay));
        }
    }

    /**
     * With more than 7 logs, this allows up to 30 units and scrolls to the 30th-from-last log, or
     * to the last log when there are 30 or fewer. It then sets the minimum width to 30 or to size
     * - 1. For example, 20 logs scroll to index 19 with a minimum of 19. rangeLocked lets the next
     * gesture loosen these limits.
     */
    private void showMonthRange() {
        if (consumptionLogs.size() > 7) {
            setMaxVisibleRange(30);
            rangeLocked = true;
            moveChartTo((float) (consumptionLogs.get(consumptionLogs.size() > 30 ? consumptionLogs.size() - 30 : consumptionLogs.size() - 1).getRealDate().getTime() / msPerDay));
            setMinVisibleRange(consumptionLogs.size() > 30 ? 30 : consumptionLogs.size() - 1);
            // Redraws with the new viewport.
            chart.invalidate();
        }
    }

    /**
     * Holds currentMonth in the yyyy-MM form sent with loadConsumption.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * Used for today's log key and for the date in moveChartTo's log line.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Holds the range of the latest loadConsumption call. The callbacks and updateChart read it
     * when they run, so a newer call changes how an older response is handled.
     */
    private int queryRange;

    /**
     * Requests consumption for currentMonth over the range i. On either outcome it clears loading,
     * and for range 12 it hides the progress bar, shows the label only if logs exist, and shows
     * the chart. A success then also passes through parseCurrentMonth.
     */
    private synchronized void loadConsumption(final int i) {
        queryRange = i;
        DeviceManager.getInstance()
                .getConsumption(device.uuid, currentMonth,
                        i).compose(RxSchedulers.executorToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Consumption>() {
                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                        loading = false;
                        if (queryRange == 12) {
                            progressbar.setVisibility(View.GONE);
                            label.setVisibility(consumptionLogs.size() > 0 ? View.VISIBLE : View.GONE);
                            chart.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(Consumption consumption) {
                        loading = false;
                        if (queryRange == 12) {
                            progressbar.setVisibility(View.GONE);
                            label.setVisibility(consumptionLogs.size() > 0 ? View.VISIBLE : View.GONE);
                            chart.setVisibility(View.VISIBLE);
                        }
                        parseCurrentMonth();
                    }
                });
    }

    /**
     * Parses currentMonth with monthFormat and formats it back. A parse failure is printed and
     * leaves the value as it was.
     */
    private void parseCurrentMonth() {
        try {
            Date date = monthFormat.parse(currentMonth);
            date.setMonth(date.getMonth());
            currentMonth = monthFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the line data from consumptionLogs, one point per log, with x as the epoch day and
     * y as getKwh(). With no logs nothing changes, so the chart keeps its earlier data or its
     * no-data text.
     */
    private void updateChart() {

        List<Entry> values = new ArrayList<>();

        if (consumptionLogs.size() != 0) {
            firstLog = consumptionLogs.get(0);
            Entry e;

            for (int i = 0; i < consumptionLogs.size(); i++) {
                ConsumptionLog log = consumptionLogs.get(i);
                e = new Entry();
                // Long division drops the time of day, so each log sits on a whole-day x value.
                e.setX(log.getRealDate().getTime() / msPerDay);
                e.setY(log.getKwh());
                values.add(e);
            }

            // create a dataset and give it a label
            LineDataSet set1;
            set1 = new LineDataSet(values, "kWh");
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setDrawFilled(false);
            set1.setLineWidth(2f);
            int color = getResources().getColor(R.color.colorAccent);
            set1.setColor(color);
            set1.setCircleColor(color);
            set1.setHighLightColor(color);
            set1.setValueTextSize(14f);
            set1.setDrawValues(true);
            // Point labels show two decimals.
            set1.setValueFormatter((value, entry, i, viewPortHandler) -> String.format("%.2f", value));
            LineData data = new LineData(set1);
            chart.setData(data);
            // Shows up to 3 x labels, forced to exactly that count only when there are more than 3
            // logs.
            chart.getXAxis().setLabelCount(Math.min(consumptionLogs.size(), 3), consumptionLogs.size() > 3);
            setMaxVisibleRange(6);
            // Dragging and zooming are enabled only above 7 points, the same threshold that
            // showWeekRange and showMonthRange use.
            chart.setDragEnabled(consumptionLogs.size() > 7);
            chart.setScaleEnabled(consumptionLogs.size() > 7);

            YAxis yAxis = chart.getAxisRight();

            // The axis top comes from getValue() / 1000 and leaves headroom. For example, a
            // maximum of 1.9 gives an axis top of 2.0, placing the highest point at 95% of the
            // height. When every value is zero, the default axis range stays.
            float max = 0;
            for (ConsumptionLog log : consumptionLogs) {
                max = Math.max(max, log.getValue() / 1000f);
            }
            if (max > 0)
                yAxis.setAxisMaximum(max / 0.95f);

            // On the range-12 load with more than 7 logs, the chart opens on the last seven days
            // and sets the lock just as the week view does.
            if (queryRange == 12 && consumptionLogs.size() > 7) {
                setMinVisibleRange(6);
                rangeLocked = true;
                moveChartTo((float) (consumptionLogs.get(consumptionLogs.size() - 7).getRealDate().getTime() / msPerDay));
            }
        }
    }

    /**
     * Logs the calendar day of x, then scrolls the viewport's left edge to it.
     */
    private void moveChartTo(float x) {
        AppLogger.log("Moving chart to:" + dateFormat.format(new Date((long) (msPerDay * x))));
        chart.moveViewToX(x);
    }

    /**
     * Only the right y-axis is drawn. Y scaling and pinch zoom are off, so gestures zoom along the
     * x-axis only.
     */
    private void setupChart() {
        YAxis yAxis = chart.getAxisRight();
        YAxis yLeftAxis = chart.getAxisLeft();
        yLeftAxis.setEnabled(false);
        yAxis.setDrawGridLines(true);
        yAxis.setTextColor(getResources().getColor(R.color.tv_gray));
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(true);
        yAxis.setLabelCount(5);

        chart.getDescription().setEnabled(false);

        // enable scaling and dragging
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        // Both listener interfaces are implemented by this activity, so chart events land in the
        // methods below.
        chart.setOnChartValueSelectedListener(this);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.setNoDataText(getString(R.string.noDataAvailable));

        MarkerView mv = new MyMarkerView(this,
                R.layout.view_chart_marker);

        // set the marker to the chart
        mv.setChartView(chart);
        chart.setMarkerView(mv);

        chart.setOnChartGestureListener(this);

        // With deceleration off, a drag stops where the finger lifts.
        chart.setDragDecelerationEnabled(false);

        chart.getLegend().setEnabled(false);

        yAxis.setGridColor(getResources().getColor(R.color.color_chart_grid));
        yAxis.setGridLineWidth(1f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.tv_gray));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(3, true);
        // Formats the moment value + 1 days after the epoch in the default time zone, so each
        // label names the day after the point's x day.
        xAxis.setValueFormatter((value, axis) -> {
            Date date = new Date((long) ((value + 1) * msPerDay));
            return dayFormat.format(date);
        });
        // Axis labels also use two decimals.
        yAxis.setValueFormatter((value, axis) -> String.format("%.02f", value));

    }

    /**
     * Logs the new limit, then applies it to the chart.
     */
    private void setMaxVisibleRange(int v) {
        AppLogger.log("setting range Max:" + v);
        chart.setVisibleXRangeMaximum(v);
    }

    /**
     * Logs the new limit, then applies it to the chart.
     */
    private void setMinVisibleRange(int v) {
        AppLogger.log("setting range Min:" + v);
        chart.setVisibleXRangeMinimum(v);
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Set when code narrows the visible range, and cleared by the first gesture that follows.
     */
    private boolean rangeLocked;

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
        // Only the first gesture after a programmatic range change relaxes the limits to between 6
        // and 30 units, letting the user zoom between a week and a month.
        if (rangeLocked) {
            setMaxVisibleRange(30);
            setMinVisibleRange(6);
            rangeLocked = false;
        }
        // Recorded at each gesture start; nothing shown here reads it.
        lastTouchX = motionEvent.getX();
    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {

    }


    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float v1) {
        AppLogger.log("onChartFling:" + velocityX);
    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float v, float v1) {

    }

    /**
     * Holds the last translation dX that passed the threshold in onChartTranslate.
     */
    private float lastDragX;
    private float lastTouchX;

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float dX, float dY) {
        // Records dX only when it differs from the last recorded value by 5 or more, ignoring
        // smaller changes.
        if (!(Math.abs(dX - lastDragX) < 5)) {
            lastDragX = dX;
        }
    }
}
