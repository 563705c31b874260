/*
 * Shows the rule list that RuleViewModel provides (device timers, device triggers and scene
 * schedules) in a swipe-to-refresh RecyclerView. It also turns the view model's LiveData events
 * into dialogs and toasts. initViews gets the view model through the injected factory and binds
 * the ScheduleAdapter. It then registers observers that draw the list, the refresh spinner,
 * request errors, conflict prompts and device-state warnings. User input goes back to the view
 * model: row taps open details, switch toggles go to toggleRule, and the conflict dialog's
 * continue button calls confirmConflictToggle.
 */
package com.branenia.branenia.ui.main.ruler;

import com.logging.util.AppLogger;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.ScheduleAdapter;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.model.SwitchItem;
import com.branenia.branenia.ui.base.MBaseFragment;
import com.branenia.model.protocol.OriginDevice;

import java.util.ArrayList;
import java.util.List;

public class RuleFragment extends MBaseFragment {

    /**
     * Must be set before initViews passes it to ViewModelProviders; RuleFragmentInjector is what
     * writes it.
     */
    ViewModelProvider.Factory viewModelFactory;
    RuleViewModel viewModel;

    @BindView(R.id.rv_rule)
    RecyclerView rcRule;

    private ScheduleAdapter adapter;

    /**
     * Inflated lazily by updateRuleCount the first time a non-empty list arrives, then reused for
     * every later count.
     */
    private TextView headerView;

    @BindView(R.id.srl_rule)
    SwipeRefreshLayout srlRule;

    /**
     * Runs Dagger's Android member injection on this fragment, which is what must fill
     * viewModelFactory before initViews uses it.
     */
    @Override
    protected void beforeAttach() {
        dagger.android.support.AndroidSupportInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setLoadingEnabled(false);
        setTitleEnabled(false);
        // rcRule and srlRule are @BindView fields of this layout, so nothing below can touch them
        // until the content is inflated and bound.
        inflateContent(R.layout.fragment_ruler);

        // The view model is scoped to this fragment, so the same RuleViewModel and its already
        // loaded LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(RuleViewModel.class);

        // recyclerview
        rcRule.setLayoutManager(new LinearLayoutManager(getContext()));
        rcRule.setHasFixedSize(true);
        rcRule.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.div)
                .sizeResId(R.dimen.dp_0_1)
                .showLastDivider()
                .build());

        adapter = new ScheduleAdapter(getContext(), R.layout.item_rule_single);
        // Pull-to-refresh only asks the view model to refresh; the spinner stops when loadingEvent
        // later reports false.
        srlRule.setOnRefreshListener(() -> viewModel.refreshSchedules());
        adapter.bindToRecyclerView(rcRule);
        rcRule.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The raw click position goes to the view model, which uses it to index its own
            // published schedules list.
            viewModel.openRuleDetail(getActivity(), position);
        });

        // Switch toggles skip the fragment entirely and reach RuleViewModel.toggleRule with the
        // row position.
        adapter.setOnItemCheckedListener(RuleItemClickListener.create(viewModel));

        // Observers follow this fragment's lifecycle; the first getSchedules call below is also
        // what starts the initial load.
        viewModel.getLoadingEvent().observe(this, loading -> showRefreshing(loading));
        viewModel.getSchedules().observe(this, schedules -> showRules(schedules));
        viewModel.getRequestStatusEvent().observe(this, requestStatus -> showRequestError(requestStatus));
        // Both conflict events end in the same dialog; showConflictDialog picks the wording from
        // the schedule's type.
        viewModel.getTimerConflictEvent().observe(this, scheduleSwitchItem -> onTimerConflict(scheduleSwitchItem));
        viewModel.getTriggerConflictEvent().observe(this, scheduleSwitchItem -> onTriggerConflict(scheduleSwitchItem));

        // These warnings appear only when the posted value is true; a false value shows nothing.
        viewModel.getOfflineEvent().observe(this, offline -> showDeviceDisabledDialog(offline));
        viewModel.getUpgradingEvent().observe(this, upgrading -> showFirmwareUpgradingDialog(upgrading));
    }

    /**
     * Inflates the placeholder only once, then empties the adapter's backing list in place and
     * redraws so the placeholder becomes visible.
     */
    private void showEmptyView() {
        if (adapter.getEmptyView() == null) {
            adapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.empty_rule, null, false));
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    private void showFirmwareUpgradingDialog(Boolean upgrading) {
        if (upgrading) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.updatingFirmwareDesc)
                    .setTitle(R.string.firmwareUpgrading)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void showDeviceDisabledDialog(Boolean offline) {
        if (offline) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.deviceDisableContent)
                    .setTitle(R.string.deviceDisable)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void onTimerConflict(SwitchItem<Schedule> schedule) {
        showConflictDialog(schedule);
    }

    private void onTriggerConflict(SwitchItem<Schedule> schedule) {
        showConflictDialog(schedule);
    }

    /**
     * Only failures reach the user, as a toast with the request's message; a successful status
     * shows nothing.
     */
    private void showRequestError(RequestStatus requestStatus) {
        if (!requestStatus.success) {
            showToast(requestStatus.message);
        }
    }

    /**
     * Null or empty input shows the placeholder. Otherwise each schedule is passed through copy(),
     * and for device schedules the displayed name is replaced by the live device's channel name.
     * Example: on a device with three channels, a schedule on channel index 2 shows channel 2's
     * name, while index 0 or 3 keeps its own name.
     */
    private void showRules(List<Schedule> schedules) {
        if (schedules == null || schedules.size() <= 0) {
            showEmptyView();
        } else {
            List<Schedule> mappedSchedules = new ArrayList<>();
            //update source message info
            for (Schedule schedule : schedules) {
                Schedule mappedSchedule = schedule.copy();
                mappedSchedules.add(mappedSchedule);

                // Scene schedules skip the device lookup and keep the name they already have.
                if (mappedSchedule.getType() != Schedule.TYPE_SCENE_SCHEDULE) {
                    //find origin device with uuid
                    OriginDevice device = DeviceManager.getInstance().findDevice(mappedSchedule.getUuid());
                    // The device must be known and the index must lie in 1..size-1, so get() is
                    // never called with an out-of-range index.
                    if (device != null && mappedSchedule.getChannelIndex() != 0 && mappedSchedule.getChannelIndex() < device.getChannels().size()) {
                        AppLogger.log(device.getChannels().get(mappedSchedule.getChannelIndex()).getDevName());
                        mappedSchedule.setDevName(device.getChannels().get(mappedSchedule.getChannelIndex()).getDevName());
                    }
                }
            }
            //update rule count
            updateRuleCount(mappedSchedules.size());
            // The count header is updated first, then the copied list replaces the adapter's data.
            adapter.setNewData(mappedSchedules);
        }
    }

    /**
     * The header is attached only when the adapter has none, so repeated loads never stack
     * headers. Example: size 1 gives "1 " plus the singular Rule string, and size 4 gives "4 "
     * plus the plural Rules string.
     */
    private void updateRuleCount(int size) {
        if (headerView == null) {
            headerView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.head_rule, rcRule, false);
        }
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.setHeaderView(headerView);
        }
        if (size > 1) {
            headerView.setText(size + " " + getString(R.string.Rules));
        } else {
            headerView.setText(size + " " + getString(R.string.Rule));
        }
    }

    private void showRefreshing(Boolean refreshing) {
        srlRule.setRefreshing(refreshing);
    }

    /**
     * Timer schedules get the schedule-conflict text and every other type gets the "exist" text.
     * Continue hands the same SwitchItem back to the view model to apply the toggle; Cancel only
     * dismisses the dialog.
     */
    private void showConflictDialog(SwitchItem<Schedule> schedule) {
        int title, content;
        if (schedule.data.getType() == Schedule.TYPE_TIMER) {
            title = R.string.conflictSchedule;
            content = R.string.conflictScheduleDesc;
        } else {
            title = R.string.existTitle;
            content = R.string.existContent;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.existContinue, (d, i) -> viewModel.confirmConflictToggle(schedule))
                .setNegativeButton(R.string.existCancel, (d, i) -> {
                })
                .show();
    }

}
