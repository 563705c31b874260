/*
 * Lets the user pick a different scene for a scene schedule and returns the updated schedule.
 * initViews wires the list to a ChangeSceneViewModel: loadScenes feeds the adapter, taps select a
 * position, and Save commits. The view model's change status then drives the loading dialog and
 * either finishes with a result or shows a toast.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneAdapter;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.widget.DividerDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class ChangeSceneActivity extends MBaseActivity {
    @BindView(R.id.rv_device)
    RecyclerView recyclerView;
    @BindView(R.id.bt_save)
    Button btnSave;


    /**
     * Filled by AndroidInjection in beforeCreate, before initViews uses it.
     */
    @Inject
    SceneAdapter sceneAdapter;
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    ChangeSceneViewModel viewModel;

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_device);
        getTitleLayout().setTitle(getString(R.string.selectAscene));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> {
            // Back reports RESULT_CANCELED explicitly, so the caller sees no schedule.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_0_5),
                ContextCompat.getColor(this, R.color.div),
                recyclerView));

        // Set by createIntent.
        SceneSchedule schedule = (SceneSchedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        recyclerView.setAdapter(sceneAdapter);
        sceneAdapter.setOnItemClickListener((adapter, view, position) -> {
            // viewModel is assigned a few lines later; the listener only reads it when a tap
            // arrives.
            viewModel.selectScene(position);
        });

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ChangeSceneViewModel.class);
        // Both observers are tied to this activity's lifecycle.
        viewModel.loadScenes(schedule).observe(this, scenes -> showScenes(scenes));
        viewModel.getChangeStatus().observe(this, status -> handleStatus(status));
        // throttleFirst lets one commit through per 300 ms, so a quick double tap commits once.
        RxView.clicks(btnSave)
                .compose(bindToLifecycle())
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    viewModel.commitSceneChange();
                });
    }

    /**
     * The dialog follows status.loading. A success with no data finishes without a result, and any
     * finished status that isn't success shows status.message.
     */
    private void handleStatus(RequestStatus<SceneSchedule> status) {
        // Returning early here stops a loading status from reaching the success branch.
        if (status.loading) {
            showLoadingDialog(false);
            return;
        } else {
            dismissDialog();
        }
        if (status.success) {
            if (status.data == null) {
                finish();
            } else {
                finishWithResult(status.data);
            }
        } else {
            showToast(status.message);
        }
    }

    private void showScenes(List<Scene> scenes) {
        sceneAdapter.setNewData(scenes);
    }

    /**
     * Builds the intent with the schedule under the extra key that initViews reads.
     */
    public static Intent createIntent(Context context, SceneSchedule schedule) {
        Intent intent = new Intent(context, ChangeSceneActivity.class);
        intent.putExtra("EXTRA_SCHEDULE", schedule);
        return intent;
    }

    public void finishWithResult(SceneSchedule sceneSchedule) {
        Intent intent = new Intent();
        // The caller reads the chosen schedule under the "sceneSchedule" key.
        intent.putExtra("sceneSchedule", sceneSchedule);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
