/*
 * Screen for choosing what one device does in a scene. It shows a list of action options and, for
 * lights only, a set of light controls: a luminance ring, colour and colour-temperature sliders,
 * and two mode buttons. The action and an optional scene arrive as serializable intent extras and
 * are handed to SceneActionViewModel through loadActions. From then on the activity forwards
 * widget events to the view model and redraws from its LiveData streams. Saving asks the view
 * model to validate and post the result, and the screen closes only when that succeeds.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneActionAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.LightUtils;
import com.branenia.branenia.widget.ColorSlider;
import com.branenia.branenia.widget.ColorTemperatureSlider;
import com.branenia.branenia.widget.ProgressCircle;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Views are bound by SceneActionActivity_ViewBinding, and the adapter and view-model factory are
 * injected by Dagger in beforeCreate.
 */
public class SceneActionActivity extends MBaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.color_btn)
    ImageView color;

    @BindView(R.id.temperature_btn)
    ImageView temperature;

    @BindView(R.id.colorSlider)
    ColorSlider colorSlider;

    @BindView(R.id.temperature_slider)
    ColorTemperatureSlider temperatureSlider;

    @BindView(R.id.progressCircle)
    ProgressCircle progressCircle;

    @BindView(R.id.rl_btns)
    View btns;

    /**
     * Wrapper around all light controls. It is hidden for non-light devices and, for lights,
     * toggled by the view model's visibility stream.
     */
    @BindView(R.id.light)
    View light;

    @Inject
    SceneActionAdapter sceneActionAdapter;

    @Inject
    ViewModelProvider.Factory viewModelFactory;
    /**
     * Assigned in initViews after the title listeners are registered; those lambdas read it only
     * at click time, when it is already set.
     */
    SceneActionViewModel viewModel;

    /**
     * Opens the screen without a scene, so the scene stays null and save skips the
     * only-active-action check.
     */
    public static Intent createIntent(Context ctx, SceneAction action) {
        Intent i = new Intent(ctx, SceneActionActivity.class);
        i.putExtra("extraAction", action);
        return i;
    }

    /**
     * Scene and action travel as serializable extras. Edits reach the caller only through the
     * event the view model posts on save.
     */
    public static Intent createIntent(Context ctx, Scene scene, SceneAction action) {
        Intent i = new Intent(ctx, SceneActionActivity.class);
        i.putExtra("extraAction", action);
        i.putExtra("extraScene", scene);
        return i;
    }

    @Override
    protected void beforeCreate() {
        // Fills the @Inject fields, which initViews uses straight away.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_scene_action);
        getTitleLayout().setTitle(getString(R.string.setAStatus));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // save returns false when the scene would be left without an active action. The warning
        // toast comes through the warning stream and the screen stays open.
        getTitleLayout().setRightText(getString(R.string.save), v -> {
            boolean saved = viewModel.save();
            if (saved)
                finish();
        });
        // Scoped to this activity, so the same view model and its streams survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SceneActionViewModel.class);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.prot_setting_background_color));

        // extraScene is absent when the screen is launched through the single-argument
        // createIntent, which leaves scene null.
        SceneAction action = (SceneAction) getIntent().getSerializableExtra("extraAction");
        Scene scene = (Scene) getIntent().getSerializableExtra("extraScene");

        // The header shows the device name and becomes the adapter's first row, above the action
        // options.
        View head = View.inflate(this, R.layout.view_scene_action_header, null);
        TextView tv_subtitle = head.findViewById(R.id.tv_subtitle);
        tv_subtitle.setText(getString(R.string.IDLikeToBe, action.getDevName()));
        sceneActionAdapter.setHeaderView(head);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sceneActionAdapter);

        // Tapping a row and tapping one of its child views both select that option.
        sceneActionAdapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            onItemClick(adapter, view, position);
        });
        sceneActionAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            onItemClick(adapter, view, position);
        });
        temperatureSlider.setOnColorTemperatureChangeListener(viewModel::onTemperatureChanged);
        // The colour slider reports only a hue; hsvColor turns it into a fully saturated,
        // full-brightness ARGB colour before the view model stores it.
        colorSlider.setOnColorChangeListener(hsv -> viewModel.onColorChanged(hsvColor(hsv)));
        // Luminance is only recorded in the view model, not sent back through a stream.
        progressCircle.setOnProgressChangeListener(viewModel::onLuminanceChanged);

        color.setOnClickListener(viewModel::onColorClick);
        temperature.setOnClickListener(viewModel::onTemperatureClick);

        // loadActions must run before the device and light streams are read. It stores the action
        // whose uuid getDeviceLiveData uses for the device lookup, and it creates the visibility
        // stream that updateForDevice later observes.
        viewModel.loadActions(scene, action).observe(this, this.sceneActionAdapter::setNewData);
        // getDeviceLiveData also seeds the light stream, so the light observer registered below
        // receives that first value.
        viewModel.getDeviceLiveData().observe(this, this::updateForDevice);
        viewModel.getColorLiveData().observe(this, this::setProgressColor);
        viewModel.getProgressLiveData().observe(this, this::setProgress);
        viewModel.getLightLiveData().observe(this, this::updateControlsForLight);
        viewModel.getWarningLiveData().observe(this, this::showAtLeastOneDeviceError);

        // Sets the initial widgets from the saved light. The ring takes the RGB value in colour
        // mode; otherwise LightUtils computes its colour from the temperature and the min and max
        // temperature colours. Both sliders are preset, so switching modes shows the stored
        // values.
        Light light = action.getLight();
        if (light != null) {
            if (light.rgbMode()) {
                progressCircle.setColor(light.getRgb().intValue());
            } else {
                progressCircle.setColor(LightUtils.INSTANCE.getTemperatureColor(
                        light.getTemperature().intValue(),
                        getResources().getColor(R.color.temperature_min_color),
                        getResources().getColor(R.color.temperature_max_color)
                ));
            }
            colorSlider.setColor(light.getRgb().intValue());
            temperatureSlider.setTemperature(light.getTemperature());
        }
    }

    /**
     * Example: hue 120 gives {120, 1, 1}, which converts to 0xFF00FF00, opaque pure green.
     */
    private int hsvColor(Integer hue) {
        float[] hsv = new float[]{
            hue,
            1.0f,
            1.0f
        };

        return Color.HSVToColor(hsv);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectAction(position);
    }

    /**
     * Only true shows the toast; false is ignored.
     */
    private void showAtLeastOneDeviceError(Boolean flag) {
        if(flag) {
            showToast(getString(R.string.setAtLeast1Device));
        }
    }

    /**
     * Runs when a mode button changes the light stream, and the shadowed background marks the
     * active mode. Any capacity other than these two modes leaves the views as they are.
     */
    private void updateControlsForLight(Light light) {
        if(light.getCapacity() == Light.MODE_RGB_LUMINANCE) {
            temperatureSlider.setVisibility(View.GONE);
            colorSlider.setVisibility(View.VISIBLE);
            color.setBackgroundResource(R.drawable.bg_circle_shadow);
            temperature.setBackgroundResource(R.drawable.bg_white_oval);
            progressCircle.setColor(light.getRgb());
            progressCircle.setProgress(light.getLuminance().intValue());
            colorSlider.setColor(light.getRgb().intValue());

        } else if(light.getCapacity() == Light.MODE_TEMPERATURE_LUMINANCE) {
            temperatureSlider.setVisibility(View.VISIBLE);
            colorSlider.setVisibility(View.GONE);
            progressCircle.setProgress(light.getLuminance().intValue());
            temperature.setBackgroundResource(R.drawable.bg_circle_shadow);
            color.setBackgroundResource(R.drawable.bg_white_oval);
            temperatureSlider.setTemperature(light.getTemperature());
        }
    }

    /**
     * Driven by the visibility stream, which is true when the loaded action is ACTION_ON or when
     * option 0 is selected.
     */
    private void setLightVisibility(Boolean flag) {
        light.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void setProgress(Integer progress) {
        progressCircle.setProgress(progress.intValue());
    }

    private void setProgressColor(Integer color) {
        progressCircle.setColor(color);
    }

    /**
     * Runs on each device emission and reads only channel 0. Luminance-only and temperature-only
     * lights hide the mode buttons; other lights show them and choose the slider from the
     * channel's current mode.
     */
    private void updateForDevice(OriginDevice origin) {
        if (origin == null || !origin.isLight()) {
            light.setVisibility(View.GONE);
        } else {
            light.setVisibility(View.VISIBLE);

            Light light = origin.getChannels().get(0).getLight();
            int capacity = origin.lightCapacity();

            progressCircle.setOnProgressChangeListener(viewModel::onLuminanceChanged);
            progressCircle.setProgress(light.getLuminance().intValue());

            if (capacity == Light.CAPACITY_LUMINANCE) {
                btns.setVisibility(View.GONE);

                colorSlider.setVisibility(View.GONE);
                temperatureSlider.setVisibility(View.GONE);
            } else if (capacity == Light.CAPACITY_TEMPERATURE_LUMINANCE) {
                btns.setVisibility(View.GONE);

                colorSlider.setVisibility(View.GONE);
                temperatureSlider.setVisibility(View.VISIBLE);
                temperatureSlider.setTemperature(light.getTemperature());
            } else {
                btns.setVisibility(View.VISIBLE);

                // The mode here comes from the device's channel light, not from the light stream.
                if (light.getCapacity() == Light.MODE_RGB_LUMINANCE) {
                    temperatureSlider.setVisibility(View.GONE);
                    colorSlider.setVisibility(View.VISIBLE);

                    color.setBackgroundResource(R.drawable.bg_circle_shadow);
                    temperature.setBackgroundResource(R.drawable.bg_white_oval);
                } else {
                    temperature.setBackgroundResource(R.drawable.bg_circle_shadow);
                    color.setBackgroundResource(R.drawable.bg_white_oval);

                    temperatureSlider.setVisibility(View.VISIBLE);
                    colorSlider.setVisibility(View.GONE);
                }

                colorSlider.setColor(light.getRgb().intValue());
                temperatureSlider.setTemperature(light.getTemperature());
            }
            
            // Observed only for light devices, so selecting options toggles the light section only
            // once a light is known.
            viewModel.getVisibilityLiveData().observe(this, this::setLightVisibility);
        }
    }

    private void selectAction(int position) {
        viewModel.selectAction(position);
    }
}
