/*
 * Keeps the icon grid's state for ChangeSceneIconActivity. An injected icon list is marked with
 * selection flags and exposed through iconsLiveData, and the scene type is held in typeLiveData.
 * getIconsLiveData must run before selectIcon, since it creates the LiveData that selectIcon
 * updates. The chosen icon is then either posted as a SceneIconEvent or written into the scene
 * before navigating to scene settings.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.branenia.branenia.event.scene.SceneIconEvent;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneIcon;
import com.mivira.framework.base.rx.RxBus;

import java.util.List;

import javax.inject.Inject;

public class ChangeSceneIconViewModel extends ViewModel {
    MutableLiveData<List<SceneIcon>> iconsLiveData;
    MutableLiveData<Integer> typeLiveData;

    @Inject
    Navigator navigator;
    @Inject
    RxBus eventBus;

    Scene scene;

    @Inject
    List<SceneIcon> icons;

    SceneIcon selectedIcon;

    public MutableLiveData<List<SceneIcon>> getIconsLiveData(Scene scene) {
        // Only the first call takes the scene; later calls, such as after rotation, keep the
        // original scene and selection.
        if (iconsLiveData == null) {
            setScene(scene);
        }
        return iconsLiveData;
    }

    private void setScene(Scene scene) {
        this.scene = scene;
        iconsLiveData = new MutableLiveData<>();
        // With no scene a blank one is created, and the icons keep whatever selection flags they
        // already had.
        if (scene == null)
            this.scene = new Scene();
        else {
            // The existing scene's icon id is compared against each icon, so the scene's current
            // icon starts out selected.
            for (SceneIcon icon : icons) {
                icon.setSelected(icon.getIconId().equals(scene.getIconId()));
            }
        }
        iconsLiveData.setValue(icons);
    }

    public void selectIcon(int position) {
        // Flags are cleared on every icon except the one at position; a position outside the list
        // clears them all and leaves selectedIcon as before.
        for (int i = 0; i < icons.size(); i++) {
            SceneIcon icon = icons.get(i);
            icon.setSelected(position == i);
            if (position == i) {
                selectedIcon = icon;
            }
        }
        // The same list instance is sent again so observers redraw the grid.
        iconsLiveData.setValue(icons);
    }

    public MutableLiveData<Integer> getSceneTypeLiveData(int type) {
        if (typeLiveData == null) {
            typeLiveData = new MutableLiveData<>();
            typeLiveData.setValue(type);
        }
        return typeLiveData;
    }

    public void confirmSelection() {
        // When the user never tapped an icon, this falls back to the first icon flagged as
        // selected, such as the one preselected from the scene.
        if (selectedIcon == null) {
            for (int i = 0; i < icons.size(); i++) {
                SceneIcon icon = icons.get(i);
                if (icon.isSelected()) {
                    selectedIcon = icon;
                    break;
                }
            }
        }

        // An event is posted only when the pick differs from the scene's current icon, so
        // confirming an unchanged icon posts nothing.
        if (selectedIcon != null && !selectedIcon.getIconId().equals(scene.getIconId())) {
            eventBus.post(new SceneIconEvent(selectedIcon));
        }
    }

    public void applySelection(Context context, int type) {
        // With no pick the first icon is used, so the icon list must not be empty.
        selectedIcon = selectedIcon == null ? icons.get(0) : selectedIcon;

        scene.setName(context.getString(selectedIcon.getDefaultName()));
        scene.setIconId(selectedIcon.getIconId());
        scene.setDefaultAction(selectedIcon.getDefaultAction());

        // The scene is navigated to after its name, icon id and default action have been
        // overwritten from the icon.
        navigator.navigateToSceneSettings(context, type, scene);
    }
}
