/*
 * Supplies a NewSelectDeviceViewModel with its navigator, scene repository and device manager.
 * Each of the three static setters writes one field directly. NewSelectDeviceViewModel_Factory
 * calls them right after constructing the view model.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

public final class NewSelectDeviceViewModelInjector {

    public static void setNavigator(NewSelectDeviceViewModel viewModel, Navigator navigator) {
        viewModel.navigator = navigator;
    }

    public static void setSceneRepository(NewSelectDeviceViewModel viewModel, SceneRepository sceneRepository) {
        viewModel.sceneRepository = sceneRepository;
    }

    /**
     * The DeviceManager is stored in the field named deviceRepository.
     */
    public static void setDataRepository(NewSelectDeviceViewModel viewModel, DeviceManager repository) {
        viewModel.deviceRepository = repository;
    }
}
