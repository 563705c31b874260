/*
 * Presenter-driven rule list screen. initViews sets up the RecyclerView, adapter, header and swipe
 * refresh, then binds a RulerPresenterImpl. onFirstVisible starts loadSchedules, and the presenter
 * answers through showSchedules, showEmpty and showRefreshing. Row taps open RuleDetailActivity
 * directly with the tapped Schedule.
 */
package com.branenia.branenia.ui.main.ruler;

import com.logging.util.AppLogger;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.ScheduleAdapter;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.base.MBaseFragment;
import com.branenia.branenia.ui.ruleDetail.RuleDetailActivity;

import java.util.List;

@Deprecated
public class RulerFragment extends MBaseFragment<RulerContract.ChangeStatusPresenter>
        implements SwipeRefreshLayout.OnRefreshListener, RulerContract.ChangeStatusView {

    @BindView(R.id.rv_rule)
    RecyclerView rcRule;

    private ScheduleAdapter adapter;

    private TextView headerView;

    @BindView(R.id.srl_rule)
    SwipeRefreshLayout srlRule;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setLoadingEnabled(false);
        setTitleEnabled(false);
        inflateContent(R.layout.fragment_ruler);
        // recyclerview
        rcRule.setLayoutManager(new LinearLayoutManager(getContext()));
        rcRule.setHasFixedSize(true);
        rcRule.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.div)
                .sizeResId(R.dimen.dp_0_1)
                .showLastDivider()
                .build());

        adapter = new ScheduleAdapter(getContext(), R.layout.item_rule_single);
        // The tapped schedule is read from the adapter's own data at the clicked position.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openRuleDetail((Schedule) adapter.getData().get(position));
            }
        });
        // The header is created once here and attached on the first showSchedules call.
        headerView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.head_rule, rcRule, false);
        srlRule.setOnRefreshListener(this);

        adapter.bindToRecyclerView(rcRule);
        rcRule.setAdapter(adapter);
        // Binding comes after the adapter and views are ready, because the presenter's callbacks
        // use them.
        bindPresenter(new RulerPresenterImpl());
    }

    @Override
    protected void onFirstVisible() {
        presenter.loadSchedules();
    }

    /**
     * Pull-to-refresh asks the presenter to refresh devices rather than reload schedules.
     */
    @Override
    public void onRefresh() {
        presenter.loadDevices();
    }

    /**
     * Carries the loading flag across reloads: a row shown as loading marks the schedule with the
     * same id in the new list as loading too. Example: old rows A (loading) and B, new list B, A,
     * so the new A is set loading. A null list leaves the rows as they are but still attaches the
     * header.
     */
    @Override
    public void showSchedules(List<Schedule> schedules) {
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.setHeaderView(headerView);
        }
        if (schedules != null) {

            List<Schedule> ps = adapter.getData();

            for (int i = 0; i < ps.size(); i++) {
                Schedule temp = ps.get(i);
                Schedule updateSchedule = findMatchingSchedule(schedules, temp);
                if (temp.isLoading()) {
                    if (updateSchedule != null) {
                        updateSchedule.setLoading(true);
                    }
                }
            }
            adapter.setNewData(schedules);

            // Example: 3 schedules give "3 " plus the plural Rules string, and 1 gives the
            // singular Rule string.
            int count = schedules.size();
            if (count > 1) {
                headerView.setText(count + " " + getString(R.string.Rules));
            } else {
                headerView.setText(count + " " + getString(R.string.Rule));
            }
        }
    }

    /**
     * Linear search that compares ids with equals and returns null when none match, so
     * showSchedules costs old size times new size comparisons.
     */
    private Schedule findMatchingSchedule(List<Schedule> schedules, Schedule temp) {
        Schedule ms;
        for (int i = 0; i < schedules.size(); i++) {
            ms = schedules.get(i);
            if (ms.getId().equals(temp.getId())) {
                return ms;
            }
        }
        return null;
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        srlRule.setRefreshing(refreshing);
    }

    /**
     * Inflates the placeholder once, then clears the adapter's list in place and redraws so the
     * placeholder shows.
     */
    @Override
    public void showEmpty() {
        if (adapter.getEmptyView() == null) {
            adapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.empty_rule, null, false));
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {

    }

    /**
     * Schedule is put in the intent under "EXTRA_SCHEDULE", so it must be Serializable or
     * Parcelable for putExtra to accept it.
     */
    public void openRuleDetail(Schedule schedule) {
        Intent i = new Intent(getActivity(), RuleDetailActivity.class);
        i.putExtra("EXTRA_SCHEDULE", schedule);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
