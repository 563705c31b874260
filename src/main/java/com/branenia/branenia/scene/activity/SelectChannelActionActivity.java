/*
 * Screen listing one device's channels with the action each will take in a scene, driven by
 * SelectChannelActionViewModel. initViews reads the device, scene, device action and mode from the
 * extras written by createIntent, passes them to loadChannels, and shows each new channel list in
 * the adapter. Tapping a row opens the action editor for that channel. In mode 2 the save button
 * asks the view model to save, which either shows the at-least-one-device toast or finishes the
 * screen.
 */
package com.branenia.branenia.scene.activity;

import com.logging.util.AppLogger;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneChannelAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;

import dagger.android.AndroidInjection;

public class SelectChannelActionActivity extends MBaseActivity {
    ViewModelProvider.Factory viewModelFactory;
    SelectChannelActionViewModel viewModel;
    SceneChannelAdapter adapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.bt_next)
    Button saveBtn;
    /**
     * Mode taken from the TYPE extra, defaulting to 1 when the extra is missing; only mode 2 makes
     * the save button do anything.
     */
    int actionType = 1;

    /**
     * Always sets TYPE to 2. The extra keys must match the ones read back in initViews.
     */
    public static Intent createIntent(Context context, Scene scene, DeviceSceneAction deviceSceneAction, OriginDevice device) {
        Intent intent = new Intent(context, SelectChannelActionActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra("sceneSchedule", scene);
        intent.putExtra("sceneAction", deviceSceneAction);
        intent.putExtra("TYPE", 2);
        return intent;
    }

    @Override
    protected void beforeCreate() {
        // Runs before initViews, which uses viewModelFactory and adapter without creating them.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_scene_settings);
        getTitleLayout().setTitle(getString(R.string.selectADevice));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left,v -> finish());
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SelectChannelActionViewModel.class);
        OriginDevice device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Taps on a row and on its child views go to the same handler with the row position, which
        // the view model uses as the channel index.
        adapter.setOnItemChildClickListener((BaseQuickAdapter baseQuickAdapter, View childView, int position) -> onChannelClick(baseQuickAdapter, childView, position));
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> onChannelClick(baseQuickAdapter, view, position));
        recyclerView.setAdapter(adapter);

        actionType = getIntent().getIntExtra("TYPE", 1);
        DeviceSceneAction deviceSceneAction = (DeviceSceneAction) getIntent().getSerializableExtra("sceneAction");
        Scene scene = (Scene) getIntent().getSerializableExtra("sceneSchedule");
        // loadChannels keeps only its first arguments, so re-running initViews reuses the existing
        // list.
        viewModel.loadChannels(actionType, device, scene, deviceSceneAction).observe(this, entities -> adapter.setNewData(entities));
        viewModel.getErrorLiveData().observe(this, b -> showMinDeviceError(b));
        viewModel.getFinishLiveData().observe(this, aBoolean -> finishOnSuccess(aBoolean));
        saveBtn.setText(R.string.save);
    }

    private void finishOnSuccess(Boolean aBoolean) {
        if (aBoolean) {
            finish();
        }
    }

    private void onChannelClick(BaseQuickAdapter baseQuickAdapter, View childView, int position) {
        AppLogger.log("clicking:" + childView.getId());
        viewModel.openChannelAction(this, position);
    }

    private void showMinDeviceError(Boolean show) {
        if (show) {
            showToast(getString(R.string.setAtLeast1Device));
        }
    }

    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        if(actionType ==  2) {
            viewModel.saveAction();
        }
    }
}
