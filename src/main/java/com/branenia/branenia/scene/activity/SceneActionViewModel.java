/*
 * Holds the state of the scene-action screen: the option list, the selected option, and the
 * colour, temperature and luminance the user picked. Streams are created lazily by their getters.
 * loadActions must run first, because it stores the action whose uuid getDeviceLiveData uses to
 * look up the device and seed the light stream. Slider and button callbacks update plain fields or
 * the light stream. save finds the selected option, refuses a no-action choice that would leave
 * the scene with no active action, fills in the light values, and posts a SceneActionEvent on
 * RxBus.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.view.View;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.event.scene.SceneActionEvent;
import com.branenia.branenia.scene.SceneActionChecker;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.mivira.framework.base.rx.RxBus;

import java.util.List;

import javax.inject.Inject;

public class SceneActionViewModel extends ViewModel {

    @Inject
    SceneRepository sceneRepository;

    @Inject
    DeviceManager deviceRepository;

    Scene scene;
    SceneAction action;

    /**
     * Shared option list: loadActions stamps it with the device, selectAction toggles selection,
     * and save reads the selected entry.
     */
    List<SceneAction> sceneActions;

    // Data
    MutableLiveData<List<SceneAction>> actionsLiveData;
    MutableLiveData<OriginDevice> deviceLiveData;

    MutableLiveData<Integer> colorLiveData;
    MutableLiveData<Integer> progressLiveData;
    MutableLiveData<Boolean> visibilityLiveData;
    MutableLiveData<Boolean> warningLiveData;
    MutableLiveData<Light> lightLiveData;

    /**
     * Each stays null until the user moves the matching control; null means the value from the
     * light stream or the device is kept.
     */
    private Integer colorValue;
    private Integer temperatureValue;
    private Integer luminanceValue;

    public MutableLiveData<Boolean> getWarningLiveData() {
        if (warningLiveData == null) {
            warningLiveData = new MutableLiveData<>();
        }

        return warningLiveData;
    }

    public MutableLiveData<Integer> getColorLiveData() {
        if (colorLiveData == null) {
            colorLiveData = new MutableLiveData<>();
        }

        return colorLiveData;
    }

    public MutableLiveData<Integer> getProgressLiveData() {
        if (progressLiveData == null) {
            progressLiveData = new MutableLiveData<>();
        }

        return progressLiveData;
    }

    /**
     * The first call looks up the device and fills the light stream. It uses the action's saved
     * light if there is one; otherwise it builds a new Light copying capacity, RGB, temperature
     * and luminance from channel 0, so later edits change that copy and not the device's object.
     */
    public MutableLiveData<OriginDevice> getDeviceLiveData() {
        ensureLightLiveData();

        if (deviceLiveData == null) {
            deviceLiveData = new MutableLiveData<>();

            OriginDevice device = deviceRepository.findDevice(action.getUuid());
            deviceLiveData.setValue(device);

            if (device.isLight()) {
                if (action.getLight() != null) {
                    lightLiveData.setValue(action.getLight());
                } else {
                    Light configuredLight = new Light();

                    Light light = device.getChannels().get(0).getLight();
                    configuredLight.setCapacity(light.getCapacity());
                    configuredLight.setRgb(light.getRgb());
                    configuredLight.setTemperature(light.getTemperature());
                    configuredLight.setLuminance(light.getLuminance());

                    lightLiveData.setValue(configuredLight);
                }
            }
        }

        return deviceLiveData;
    }

    private void ensureLightLiveData() {
        if (lightLiveData == null) {
            lightLiveData = new MutableLiveData<>();
        }
    }

    public MutableLiveData<Boolean> getVisibilityLiveData() {
        ensureVisibilityLiveData();
        return visibilityLiveData;
    }

    public MutableLiveData<Light> getLightLiveData() {
        ensureLightLiveData();
        return lightLiveData;
    }

    /**
     * Each call refreshes action and scene, but options are stamped only on the first call; later
     * calls return the existing stream. An option is selected when its action code equals the
     * incoming action's code, and the light section starts visible only for ACTION_ON.
     */
    public MutableLiveData<List<SceneAction>> loadActions(Scene scene, SceneAction action) {
        this.action = action;
        this.scene = scene;

        if (actionsLiveData == null) {
            actionsLiveData = new MutableLiveData<>();

            if (action != null) {
                for (SceneAction option : sceneActions) {
                    option.setUuid(action.getUuid());
                    option.setDevName(action.getDevName());
                    option.setChannel(action.getChannel());
                    option.setSelected(action.getAction().equals(option.getAction()));
                }
            }

            actionsLiveData.setValue(sceneActions);

            ensureVisibilityLiveData();
            visibilityLiveData.setValue(action.getAction().equals(SceneAction.ACTION_ON));
        }

        return actionsLiveData;
    }

    private void ensureVisibilityLiveData() {
        if (visibilityLiveData == null) {
            visibilityLiveData = new MutableLiveData<>();
        }
    }

    /**
     * Leaves exactly the option at position selected, re-posts the list, and shows the light
     * controls only for index 0.
     */
    public void selectAction(int position) {
        if (sceneActions != null) {
            for (int k = 0; k < sceneActions.size(); k++) {
                sceneActions.get(k).setSelected(position == k);
            }

            actionsLiveData.setValue(sceneActions);
            visibilityLiveData.setValue(position == 0);
        }
    }

    /**
     * Only stored here; it is applied when save or a mode button builds a Light.
     */
    public void onLuminanceChanged(int luminance) {
        luminanceValue = luminance;
    }

    /**
     * Echoed to colorLiveData so the ring takes the new colour.
     */
    public void onColorChanged(int color) {
        colorValue = color;
        colorLiveData.setValue(colorValue);
    }

    /**
     * The float is truncated, so 3999.7 becomes 3999. The ring gets the slider's matching colour.
     */
    public void onTemperatureChanged(float value, int color) {
        temperatureValue = (int) value;
        colorLiveData.setValue(color);
    }

    /**
     * Save action based on changed values of temperature, color, luminance.
     * @return false if the scene check failed and a warning was posted, true otherwise.
     */
    public boolean save() {
        // Takes the first selected option. If none is selected, nothing is posted, but save still
        // returns true.
        SceneAction targetAction = null;

        for(SceneAction action : sceneActions) {
            if (action.getSelected()) {
                targetAction = action;
                break;
            }
        }

        // Applies only when a scene is present: choosing no action is refused when
        // SceneActionChecker reports this as the scene's only active action.
        if (scene != null &&
                targetAction != null &&
                targetAction.getAction().intValue() == SceneAction.ACTION_NO_ACTION &&
                SceneActionChecker.isOnlyActiveAction(scene, targetAction)) {
            warningLiveData.setValue(true);
            return false;
        }

        if (targetAction != null) {
            applyAction(targetAction);
        }
        return true;
    }

    private void applyAction(SceneAction targetAction) {
        // Light values are attached only for ACTION_ON on a light device; any other action is
        // posted as it is.
        if (targetAction.getAction().equals(SceneAction.ACTION_ON)) {
            if (deviceLiveData.getValue().isLight()) {
                Light light = buildLight(deviceLiveData.getValue());

                // The slider colour carries alpha 0xFF; masking stores 0xFF00FF00, for example, as
                // 0x00FF00.
                if (colorValue != null) {
                    // Strip the alpha channel.
                    light.setRgb(Integer.valueOf(0xFFFFFF & colorValue));
                }
                if (temperatureValue != null) {
                    light.setTemperature(temperatureValue);
                }
                targetAction.setLight(light);
            }
        }

        RxBus.getInstance().post(new SceneActionEvent(targetAction));
    }

    @NonNull
    private Light buildLight(OriginDevice device) {
        // Starts from the light stream's current Light object and changes it in place. If the user
        // has not moved the ring, luminance falls back to the device's channel 0.
        Light light = lightLiveData.getValue();
        if (light == null) {
            light = new Light();
        }
        if (luminanceValue != null) {
            light.setLuminance(luminanceValue);
        } else if (device != null) {
            light.setLuminance(device.getChannels().get(0).getLight().getLuminance());
        }

        return light;
    }

    /**
     * Switches the light to colour mode, keeping the picked colour or else the device's colour. If
     * the device stream has no value, the device is looked up again. Posting the light makes the
     * activity swap sliders.
     */
    public void onColorClick(View view) {
        OriginDevice origin = deviceLiveData.getValue();
        if (origin == null) {
            origin = deviceRepository.findDevice(action.getUuid());
        }

        Light configuredLight = buildLight(origin);

        if (colorValue != null) {
            configuredLight.setRgb(colorValue);
        } else if (origin != null) {
            configuredLight.setRgb(origin.getChannels().get(0).getLight().getRgb());
        }

        configuredLight.setCapacity(Light.MODE_RGB_LUMINANCE);
        lightLiveData.setValue(configuredLight);
    }

    /**
     * Same as onColorClick but for temperature mode, keeping the picked temperature or else the
     * device's.
     */
    public void onTemperatureClick(View view) {
        OriginDevice origin = deviceLiveData.getValue();
        if (origin == null) {
            origin = deviceRepository.findDevice(action.getUuid());
        }

        Light configuredLight = buildLight(origin);

        if (temperatureValue != null) {
            configuredLight.setTemperature(temperatureValue);
        } else if (origin != null) {
            configuredLight.setTemperature(origin.getChannels().get(0).getLight().getTemperature());
        }

        configuredLight.setCapacity(Light.MODE_TEMPERATURE_LUMINANCE);
        lightLiveData.setValue(configuredLight);
    }

}
