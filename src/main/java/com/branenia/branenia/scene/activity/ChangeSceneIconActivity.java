/*
 * Shows a three-column grid of scene icons and lets the user pick one, in one of two modes taken
 * from the "type" intent extra. Type 1 starts a new scene with no scene extra, and the Next button
 * applies the chosen icon and moves on to scene settings. Type 2 edits an existing scene, and Save
 * confirms the pick and closes. Icon lists, the selection and the type live in
 * ChangeSceneIconViewModel, and this activity observes its LiveData to redraw the grid and relabel
 * the title and button.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneIconAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneIcon;

import dagger.android.AndroidInjection;

import java.util.List;

import javax.inject.Inject;

public class ChangeSceneIconActivity extends MBaseActivity {

    @Inject
    ViewModelProvider.Factory viewModelFactory;
    ChangeSceneIconViewModel viewModel;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Inject
    SceneIconAdapter adapter;

    @BindView(R.id.bt_next)
    Button next;

    int sceneType;

    /**
     * Mode 1 carries no scene, so the view model builds a new Scene.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ChangeSceneIconActivity.class);
        i.putExtra("type", 1);
        return i;
    }

    /**
     * Mode 2 passes the scene as a Serializable extra so its current icon can be preselected.
     */
    public static Intent createIntentForScene(Context context, Scene s) {
        Intent i = new Intent(context, ChangeSceneIconActivity.class);
        i.putExtra("type", 2);
        i.putExtra("scene", s);
        return i;
    }

    @Override
    protected void beforeCreate() {
        // Injection runs before initViews, which reads the injected viewModelFactory and adapter.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_change_scene_icon);
        // The view model is scoped to this activity, so its LiveData survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ChangeSceneIconViewModel.class);
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> finish());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // A missing extra falls back to mode 1.
        sceneType = getIntent().getIntExtra("type", 1);

        adapter.setOnItemClickListener((adp, view, position) -> onIconSelected(position));
        recyclerView.setAdapter(adapter);

        // The type LiveData is only set on first creation, so after recreation the stored type is
        // used rather than the intent value passed again.
        viewModel.getSceneTypeLiveData(sceneType).observe(this, this::onTypeChanged);

        // This is null in mode 1.
        Scene scene = (Scene) getIntent().getSerializableExtra("scene");

        viewModel.getIconsLiveData(scene).observe(this, this::showIcons);
    }

    private void showIcons(List<SceneIcon> icons) {
        adapter.setNewData(icons);
    }

    private void onIconSelected(int position) {
        viewModel.selectIcon(position);
    }

    private void onTypeChanged(Integer type) {
        sceneType = type;
        // Mode 1 gets the changeSceneIcon title and a Next label; any other type gets
        // changeSceneIcon2 and Save.
        getTitleLayout().setTitle(getString(sceneType == 1 ? R.string.changeSceneIcon : R.string.changeSceneIcon2));
        next.setText(sceneType == 1 ? R.string.next : R.string.save);
    }


    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // Mode 2 finishes right away, while mode 1 stays open beneath the settings screen. Any
        // other type does nothing.
        if (sceneType == 2) {
            viewModel.confirmSelection();
            finish();
        } else if (sceneType == 1) {
            viewModel.applySelection(this, sceneType);
        }
    }
}
