package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.a.c;

import javax.a.a;

/**
 * Each call builds a new NewSelectDeviceViewModel. Nothing is cached between calls.
 */
public final class NewSelectDeviceViewModel_Factory implements c {
    private final a<Navigator> navigatorProvider;
    private final a<SceneRepository> sceneRepositoryProvider;
    private final a<DeviceManager> dataProvider;

    @Override
    public Object c() {
        return createViewModel();
    }

    public NewSelectDeviceViewModel_Factory(a<Navigator> navigatorProvider,
                                            a<SceneRepository> sceneRepositoryProvider,
                                            a<DeviceManager> dataProvider) {
        this.navigatorProvider = navigatorProvider;
        this.sceneRepositoryProvider = sceneRepositoryProvider;
        this.dataProvider = dataProvider;
    }

    public NewSelectDeviceViewModel createViewModel() {
        // Dependencies are set after construction, one per provider field, in this fixed order.
        NewSelectDeviceViewModel viewModel = new NewSelectDeviceViewModel();
        NewSelectDeviceViewModelInjector.setNavigator(viewModel, navigatorProvider.c());
        NewSelectDeviceViewModelInjector.setSceneRepository(viewModel, sceneRepositoryProvider.c());
        NewSelectDeviceViewModelInjector.setDataRepository(viewModel, dataProvider.c());
        return viewModel;
    }

    public static c<NewSelectDeviceViewModel> create(a<Navigator> navigatorProvider,
                                                     a<SceneRepository> sceneRepositoryProvider,
                                                     a<DeviceManager> dataProvider) {
        return new NewSelectDeviceViewModel_Factory(navigatorProvider, sceneRepositoryProvider, dataProvider);
    }
}
