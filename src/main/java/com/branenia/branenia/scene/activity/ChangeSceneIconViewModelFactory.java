/*
 * Builds ChangeSceneIconViewModel objects on request. get() creates a view model with its
 * no-argument constructor, then gives it the event bus, the scene icon list and the navigator
 * through ChangeSceneIconViewModelInjector, asking each provider once.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.branenia.ui.Navigator;
import com.branenia.model.scene.SceneIcon;
import com.mivira.framework.base.rx.RxBus;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class ChangeSceneIconViewModelFactory implements Factory<ChangeSceneIconViewModel> {
  private final Provider<RxBus> eventBusProvider;

  private final Provider<List<SceneIcon>> sceneIconsProvider;

  private final Provider<Navigator> navigatorProvider;

  public ChangeSceneIconViewModelFactory(
      Provider<RxBus> eventBusProvider,
      Provider<List<SceneIcon>> sceneIconsProvider,
      Provider<Navigator> navigatorProvider) {
    this.eventBusProvider = eventBusProvider;
    this.sceneIconsProvider = sceneIconsProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public ChangeSceneIconViewModel get() {
    // Every call returns a new view model and asks each provider again, so whether two view models
    // share a dependency depends only on what the providers return.
    ChangeSceneIconViewModel instance = new ChangeSceneIconViewModel();
    ChangeSceneIconViewModelInjector.injectEventBus(instance, eventBusProvider.get());
    ChangeSceneIconViewModelInjector.injectSceneIcons(instance, sceneIconsProvider.get());
    ChangeSceneIconViewModelInjector.injectNavigator(instance, navigatorProvider.get());
    return instance;
  }

  /**
   * Static form of the constructor, typed as the Factory interface.
   */
  public static Factory<ChangeSceneIconViewModel> create(Provider<RxBus> eventBusProvider,
      Provider<List<SceneIcon>> sceneIconsProvider, Provider<Navigator> navigatorProvider) {
    return new ChangeSceneIconViewModelFactory(eventBusProvider, sceneIconsProvider, navigatorProvider);
  }
}
