/*
 * Inspects a scene's device actions channel by channel to answer two questions. The first is
 * whether no channel has an action set. The second is whether exactly one channel is active and it
 * is the given one. A channel is unset when its action equals SceneAction.ACTION_NO_ACTION;
 * devices with a null channel list are skipped in both checks.
 */
package com.branenia.branenia.scene;

import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;

public class SceneActionChecker {
    /**
     * 检查场景是否没有任何动作
     */
    public static boolean isAllActionsUnset(Scene scene) {
        boolean allUnset = true;
        boolean unset;
        // A scene with no device actions counts as entirely unset.
        if (scene.getActions() == null || scene.getActions().size() == 0) {
            allUnset = true;
        } else {
            for (DeviceSceneAction act : scene.getActions()) {
                if (act.getChannels() != null) {
                    for (SceneAction sa : act.getChannels()) {
                        // The loop never exits early, but once one channel is active allUnset
                        // stays false.
                        unset = sa.getAction() == SceneAction.ACTION_NO_ACTION;
                        allUnset = allUnset && unset;
                    }
                }
            }
        }
        return allUnset;
    }


    /**
     * 检查是不是只有一个动作有效
     */
    public static boolean isOnlyActiveAction(Scene scene, SceneAction action) {
        // An empty scene reports true here even though the given action is not in it.
        boolean isOnly = true;
        if (scene.getActions() == null || scene.getActions().size() == 0) {
            isOnly = true;
        } else {
            int count = 0;
            boolean contained = false;
            for (DeviceSceneAction act : scene.getActions()) {
                if (act.getChannels() != null) {
                    for (SceneAction sa : act.getChannels()) {
                        if (sa.getAction() != SceneAction.ACTION_NO_ACTION) {
                            count++;
                            // contained is overwritten on each active channel, so it reflects the
                            // last one seen; it only decides the result when count is 1. The match
                            // uses the device's uuid together with the channel number.
                            contained = action.getUuid().equals(act.getUuid()) && action.getChannel() == sa.getChannel();
                        }
                    }
                }
            }
            // For example, two active channels give count 2 and so false, and one active channel
            // on a different device gives contained false.
            if (count != 1 || !contained) {
                isOnly = false;
            }
        }
        return isOnly;
    }
}
