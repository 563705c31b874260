/*
 * Shows scenes in a two-column grid with pull-to-refresh, and lets the user open a scene's
 * settings or run the scene. After injection fills viewModelFactory and adapter, initViews gets
 * the SceneViewModel, wires the list and its click listener, and observes six LiveData streams.
 * These streams drive the header or empty view, the spinner, vibration, each item's icon state and
 * the result messages. Each time the fragment becomes visible it asks the view model to reload
 * scenes.
 */
package com.branenia.branenia.scene.fragment;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneItemAdapter;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.base.MBaseFragment;
import com.branenia.model.scene.Scene;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.widget.FirstItemSpaceDecoration;

import dagger.android.support.AndroidSupportInjection;

import java.util.List;

public class SceneFragment extends MBaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout refresh;

    ViewModelProvider.Factory viewModelFactory;

    SceneItemAdapter adapter;

    SceneViewModel viewModel;

    TextView headerView;

    /**
     * Carried by both actionStarted and actionFinished. For actionStarted, success says whether
     * the item's icon is shown selected; for actionFinished, it picks the success or fail message.
     */
    public static class ItemStatus {

        int position;

        boolean success;

        public ItemStatus(int position, boolean success) {
            this.position = position;
            this.success = success;
        }
    }

    @Override
    protected void beforeAttach() {
        super.beforeAttach();
        // Injection happens here, before attachment, because initViews reads viewModelFactory and
        // adapter without null checks.
        AndroidSupportInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle bundle) {
        setTitleEnabled(false);
        inflateContent(R.layout.fragment_scene);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SceneViewModel.class);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new FirstItemSpaceDecoration(2, getResources().getDimensionPixelOffset(R.dimen.dp_16), recyclerView));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        refresh.setOnRefreshListener(() -> viewModel.refresh());

        // The two checks are independent. A tap on the settings icon opens settings; a tap on the
        // head icon runs the scene only when ClickFilter.acceptClick() returns true.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_setting) {
                viewModel.openSceneSettings(getActivity(), position);
            }
            if (view.getId() == R.id.iv_head && ClickFilter.acceptClick()) {
                viewModel.runScene(position);
            }
        });
        adapter.bindToRecyclerView(recyclerView);

        // Each true value vibrates; the view model posts true when a scene has no actions or when
        // its first device responds.
        viewModel.getActionLoading().observe(this, loading -> {
            vibrateOnSceneRun(loading);
        });

        viewModel.getSceneList().observe(this, list -> {
            showScenes(list);
        });

        viewModel.getLoading().observe(this, loading -> {
            refresh.setRefreshing(loading == null ? false : loading.booleanValue());
        });

        viewModel.getGaEvent().observe(this, event -> {
            reportGaEvent(event);
        });

        viewModel.getActionFinished().observe(this, status -> {
            showActionMessage(status);
        });

        // These observe calls also create the lazily built LiveData objects that runScene later
        // writes to directly, so they must be registered before any scene can be run.
        viewModel.getActionStarted().observe(this, status -> {
            updateItemState(status);
        });
    }

    private void updateItemState(ItemStatus status) {
        adapter.setIconSelected(status.position, status.success);
    }

    private void showActionMessage(ItemStatus status) {
        adapter.showResultMessage(status.position + 1, status.success ? R.string.success : R.string.fail);
    }

    private void reportGaEvent(GAEvent event) {
        ((MBaseActivity) getActivity()).onGaEventSent(event);
    }

    private void vibrateOnSceneRun(Boolean loading) {
        if (loading) {
            vibrateIfEnabled();
        }
    }

    /**
     * The empty layout is inflated only on the first empty result and reused afterwards; the
     * adapter's data is cleared in place and the whole list is redrawn.
     */
    private void showEmptyState() {
        if (adapter.getEmptyView() == null) {
            adapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.empty_scene, null, false));
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The header is inflated once and added only while the adapter has no header, so repeated
     * results update its text instead of stacking headers. For example, size 3 gives "3 " plus the
     * scenesLower string, and size 1 uses sceneLower.
     */
    private void showHeader(int size) {
        if (headerView == null) {
            headerView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.head_scene, recyclerView, false);
        }
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.setHeaderView(headerView);
        }
        headerView.setText(size > 1 ? (size + " " + getString(R.string.scenesLower)) : (size + " " + getString(R.string.sceneLower)));
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Refreshes the repository each time the fragment becomes visible, without turning on the
        // pull-to-refresh spinner.
        viewModel.reloadScenes();
    }

    private void showScenes(List<Scene> list) {
        if (list != null && list.size() > 0) {
            showHeader(list.size());
            adapter.setNewData(list);

        } else {
            showEmptyState();
        }
    }

}
