/*
 * Screen for creating or editing a scene, depending on an int type: 1 is create mode with a Done
 * button that saves, and 2 is edit mode with an icon header and a Delete button behind a
 * confirmation dialog. The scene arrives as a serializable extra and is passed to
 * SceneSettingsViewModel.loadScene, and the entities it returns fill the list. Tapping a row asks
 * the view model to open that entity. The request status drives a loading dialog, then either
 * returns to MainActivity on success or shows the error message.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneSettingsAdapter;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.model.scene.SceneSettingsEntity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.model.scene.Scene;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.DrawableUtils;
import com.mivira.framework.utils.LocaleSettings;

import dagger.android.AndroidInjection;

import java.util.List;

import javax.inject.Inject;

public class SceneSettingsActivity extends MBaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.bt_next)
    Button button;

    @Inject
    SceneSettingsAdapter adapter;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Set only from the view model's type stream in onTypeLoaded. Until then it is 0, and the
     * bottom button does nothing.
     */
    int type;
    List<SceneSettingsEntity> entities;
    /**
     * Created once by showSceneHeader; non-null means the header is already in the adapter.
     */
    ImageView headImage = null;

    SceneSettingsViewModel viewModel;

    Scene scene;

    public static Intent createIntent(Context ctx, int type, Scene scene) {
        Intent i = new Intent(ctx, SceneSettingsActivity.class);
        i.putExtra("scene", scene);
        i.putExtra("type", type);
        return i;
    }

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_scene_settings);
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> {
            finish();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // May be replaced later by onSceneLoaded with the scene from the view model.
        scene = (Scene) getIntent().getSerializableExtra("scene");

        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            onItemClick(adapter, view, position);
        });
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            onItemChildClick(adapter, view, position);
        });
        // A missing extra defaults to 1, create mode. This local shadows the field, which only
        // onTypeLoaded fills.
        int type = getIntent().getIntExtra("type", 1);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SceneSettingsViewModel.class);
        viewModel.observeSceneType(type).observe(this, this::onTypeLoaded);
        viewModel.getSceneLiveData().observe(this, this::onSceneLoaded);
        viewModel.loadScene(scene).observe(this, this::onEntitiesLoaded);
        viewModel.getRequestStatus().observe(this, this::onRequestStatus);
        viewModel.getInvalidLiveData().observe(this, this::showAtLeastOneDeviceError);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        viewModel.openEntity(this, position);
    }

    private void showAtLeastOneDeviceError(Boolean flag) {
        if(flag) {
            showToast(getString(R.string.setAtLeast1Device));
        }
    }

    /**
     * In edit mode the header is refreshed, so an icon picked later shows up; showSceneHeader
     * reuses the header if it is already built.
     */
    private void onSceneLoaded(Scene scene) {
        this.scene = scene;
        if (type == 2) {
            showSceneHeader();
        }
    }

    private void onEntitiesLoaded(List<SceneSettingsEntity> entities) {
        this.entities = entities;

        adapter.setNewData(this.entities);
    }

    /**
     * Null means no request yet and is ignored. On success the stack is popped back to
     * MainActivity, closing this screen and any screens above MainActivity.
     */
    private void onRequestStatus(RequestStatus status) {
        if(status == null)
            return;

        if (status.loading) {
            showDialogById(R.string.loading);
        } else {
            dismissDialog();

            if (status.success) {
                ActivityStack.getInstance().popTo(MainActivity.class);
            } else {
                showToast(status.message);
            }
        }
    }

    private void onTypeLoaded(int type) {
        this.type = type;
        if (this.type == 1) {
            showCreateMode();
        } else if (this.type == 2) {
            showEditMode();
        }
    }

    private void showEditMode() {
        getTitleLayout().setTitle(getString(R.string.sceneSettings));
        button.setText(R.string.deleteScene);
        button.setBackgroundResource(R.drawable.selector_bt_red);
        showSceneHeader();
    }

    /**
     * Inflates and attaches the header only once; later calls just reset the icon, with the square
     * logo as DrawableUtils' default.
     */
    private void showSceneHeader() {
        if (headImage == null) {
            View inflateView = LayoutInflater.from(this).inflate(R.layout.layout_scene_settings_head, null);
            headImage = inflateView.findViewById(R.id.iv_head);
            headImage.setImageResource(DrawableUtils.getDrawableIdOrDefault(this, scene.getIconId(), R.drawable.branenia_logo_square));
            TextView tvChange = inflateView.findViewById(R.id.tv_change);
            View bottomTag = inflateView.findViewById(R.id.bottom_tag);

            // German and French get smaller text on the change link (13 and 11); other languages
            // keep the layout's size.
            String language = LocaleSettings.getInstance().getLanguage();

            if (language.toLowerCase().equals("de")){
                tvChange.setTextSize(13);
            }

            if (language.toLowerCase().equals("fr")){
                tvChange.setTextSize(11);
            }
            // The link and the bottom tag share onClick, which sends them to the icon picker
            // before looking at type.
            tvChange.setOnClickListener(this::onClick);
            bottomTag.setOnClickListener(this::onClick);
            adapter.setHeaderView(inflateView);
        }
        headImage.setImageResource(DrawableUtils.getDrawableIdOrDefault(this, scene.getIconId(), R.drawable.branenia_logo_square));
    }

    private void showCreateMode() {
        getTitleLayout().setTitle(getString(R.string.sceneSettings2));
        button.setText(R.string.done);
        button.setBackgroundResource(R.drawable.selector_bt);
    }

    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // Clicks rejected by ClickFilter are ignored. The header views are checked first, so they
        // open the icon picker in either mode; otherwise type 1 saves and type 2 asks before
        // deleting.
        if (ClickFilter.acceptClick()) {
            if (view.getId() == R.id.tv_change || view.getId() == R.id.bottom_tag) {
                viewModel.openIconPicker(this);
            } else if (type == 1) {
                viewModel.save();
            } else if (type == 2) {
                showDeleteDialog();
            }
        }
    }

    /**
     * AlertDialog.getButton returns the button only after the dialog is shown, so the builder's
     * show() must come before the delete button is recoloured red.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.deleteSceneTitle))
            .setMessage(getString(R.string.deleteSceneContent))
            .setNegativeButton(getString(R.string.cancelUp), null)
            .setPositiveButton(R.string.deleteUp, (DialogInterface dialogInterface, int which) -> {
                viewModel.deleteScene();
            })
            .show();

        Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBtn.setTextColor(ContextCompat.getColor(this, R.color.tv_red));
        dialog.show();
    }
}
