/*
 * Central place for opening app screens. Each method asks the target activity's static factory for
 * an Intent carrying the given arguments and starts it from the caller's Context. As a
 * single-constant enum it holds no state and is reached as Navigator.INSTANCE. Callers choose
 * among overloads by which objects they have at hand, such as a whole Scene or only its action.
 */
package com.branenia.branenia.ui;

import android.content.Context;

import com.branenia.enums.RuleType;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.scene.activity.ChangeSceneIconActivity;
import com.branenia.branenia.scene.activity.ChangeSceneNameActivity;
import com.branenia.branenia.scene.activity.SceneActionActivity;
import com.branenia.branenia.scene.activity.SceneSettingsActivity;
import com.branenia.branenia.scene.activity.SelectChannelActionActivity;
import com.branenia.branenia.ui.addRule.GiveNameActivity;
import com.branenia.branenia.ui.addRule.NewSelectDeviceActivity;
import com.branenia.branenia.ui.addRule.SceneScheduleTimeActivity;
import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionActivity;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.branenia.ui.ruleDetail.RuleDetailActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneSchedule;

public enum Navigator {
    /**
     * The only instance; the enum form gives one shared object without any setup code.
     */
    INSTANCE;
    /**
     * Overload for when there is no scene yet; the other overload passes a Scene through
     * createIntentForScene instead.
     */
    public void navigateToSceneIcon(Context context) {
        context.startActivity(ChangeSceneIconActivity.createIntent(context));
    }

    public void navigateToSceneIcon(Context context, Scene scene) {
        context.startActivity(ChangeSceneIconActivity.createIntentForScene(context, scene));
    }

    public void navigateToSceneSettings(Context context, int sceneId, Scene scene) {
        context.startActivity(SceneSettingsActivity.createIntent(context, sceneId, scene));
    }

    /**
     * The two navigateToSceneAction overloads differ only in whether a Scene is passed along to
     * SceneActionActivity with the action.
     */
    public void navigateToSceneAction(Context context,SceneAction sceneAction) {
        context.startActivity(SceneActionActivity.createIntent(context, sceneAction));
    }

    public void navigateToSceneAction(Context context, Scene scene, SceneAction sceneAction) {
        context.startActivity(SceneActionActivity.createIntent(context, scene, sceneAction));
    }

    /**
     * Unlike the other methods, this one accepts a null context and then does nothing; every other
     * method calls startActivity on the context directly and would throw NullPointerException.
     */
    public void navigate2SceneName(Context context, String name) {
        if (null != context) {
            context.startActivity(ChangeSceneNameActivity.createIntent(context, name));
        }
    }

    /**
     * Argument order differs from the factory: the device comes first here but is passed last to
     * createIntent.
     */
    public void navigate2SceneChannel(Context context, OriginDevice originDevice, Scene scene, DeviceSceneAction sceneAction) {
        context.startActivity(SelectChannelActionActivity.createIntent(context, scene, sceneAction, originDevice));
    }

    /**
     * The rule type is passed through so NewSelectDeviceActivity can decide what to list.
     */
    public void navigate2SelectDeviceOrScene(Context context, RuleType ruleType) {
        context.startActivity(NewSelectDeviceActivity.createIntent(context, ruleType));
    }

    /**
     * Creating and editing a schedule time open the same activity but go through different
     * factories, createIntent here and createEditIntent below.
     */
    public void navigate2SceneScheduleTime(Context context, SceneSchedule sceneSchedule) {
        context.startActivity(SceneScheduleTimeActivity.createIntent(context, sceneSchedule));
    }

    public void navigate2EditSceneScheduleTime(Context context, SceneSchedule sceneSchedule) {
        context.startActivity(SceneScheduleTimeActivity.createEditIntent(context, sceneSchedule));
    }

    public void navigate2GiveScheduleName(Context context, SceneSchedule sceneSchedule) {
        context.startActivity(GiveNameActivity.createIntent(context, sceneSchedule));
    }

    /**
     * Takes the app-level Schedule model, not the SceneSchedule used by the neighbouring methods.
     */
    public void navigate2RuleDetail(Context context, Schedule schedule) {
        context.startActivity(RuleDetailActivity.createIntent(context, schedule));
    }

    public void navigate2OutdoorPlug(Context context, OriginDevice originDevice) {
        context.startActivity(OutdoorPlugActivity.createIntent(context, originDevice));
    }

    public void navigate2NewPowerConsumption(Context context, OriginDevice originDevice) {
        context.startActivity(NewPowerConsumptionActivity.createIntent(context, originDevice));
    }

    /**
     * This activity's factory is named newIntent rather than createIntent.
     */
    public void navigate2WallSwitchChannel(Context context, OriginDevice originDevice) {
        context.startActivity(WallSwitchActivity.newIntent(context, originDevice));
    }
}
