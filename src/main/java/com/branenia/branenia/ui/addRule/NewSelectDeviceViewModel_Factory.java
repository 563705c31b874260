/*
 * Creates NewSelectDeviceViewModel instances for the dagger Factory interface. The constructor
 * captures three providers. Each get call builds a fresh view model and, through
 * NewSelectDeviceViewModelInjector, sets the navigator, scene repository and device manager in
 * that order before returning it. The static create method only wraps the constructor and takes
 * its arguments in the same order.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewSelectDeviceViewModel_Factory implements Factory<NewSelectDeviceViewModel> {
    private final Provider<Navigator> navigatorProvider;
    private final Provider<SceneRepository> sceneRepositoryProvider;
    private final Provider<DeviceManager> dataProvider;

    @Override
    public NewSelectDeviceViewModel get() {
        return createViewModel();
    }

    public NewSelectDeviceViewModel_Factory(Provider<Navigator> navigatorProvider,
                                            Provider<SceneRepository> sceneRepositoryProvider,
                                            Provider<DeviceManager> dataProvider) {
        this.navigatorProvider = navigatorProvider;
        this.sceneRepositoryProvider = sceneRepositoryProvider;
        this.dataProvider = dataProvider;
    }

    /**
     * All three providers are queried on every call, so whether dependencies are shared between
     * view models depends on how each provider is scoped. A provider that throws stops creation
     * before the view model is returned.
     */
    public NewSelectDeviceViewModel createViewModel() {
        NewSelectDeviceViewModel viewModel = new NewSelectDeviceViewModel();
        NewSelectDeviceViewModelInjector.setNavigator(viewModel, navigatorProvider.get());
        NewSelectDeviceViewModelInjector.setSceneRepository(viewModel, sceneRepositoryProvider.get());
        NewSelectDeviceViewModelInjector.setDataRepository(viewModel, dataProvider.get());
        return viewModel;
    }

    /**
     * Parameter order is navigator, scene repository, device manager. The schedule-time factory
     * uses a different order, so check it when wiring either one.
     */
    public static Factory<NewSelectDeviceViewModel> create(Provider<Navigator> navigatorProvider,
                                                     Provider<SceneRepository> sceneRepositoryProvider,
                                                     Provider<DeviceManager> dataProvider) {
        return new NewSelectDeviceViewModel_Factory(navigatorProvider, sceneRepositoryProvider, dataProvider);
    }
}
