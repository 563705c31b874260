/*
 * Factory for SelectChannelActionViewModel. get() builds a new view model and injects the
 * navigator, scene repository and event bus through SelectChannelActionViewModelInjector, calling
 * each provider once per view model.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;
import com.mivira.framework.base.rx.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectChannelActionViewModelFactory implements Factory<SelectChannelActionViewModel> {
  private final Provider<Navigator> navigatorProvider;

  private final Provider<SceneRepository> sceneRepositoryProvider;

  /**
   * Source of the RxBus that ends up in the view model's eventBus field.
   */
  private final Provider<RxBus> eventBusProvider;

  public SelectChannelActionViewModelFactory(
      Provider<Navigator> navigatorProvider,
      Provider<SceneRepository> sceneRepositoryProvider,
      Provider<RxBus> eventBusProvider) {
    this.navigatorProvider = navigatorProvider;
    this.sceneRepositoryProvider = sceneRepositoryProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public SelectChannelActionViewModel get() {
    // No instance is reused: two get() calls give two separate view models, which share
    // dependencies only if the providers return the same objects.
    SelectChannelActionViewModel instance = new SelectChannelActionViewModel();
    SelectChannelActionViewModelInjector.injectNavigator(instance, navigatorProvider.get());
    SelectChannelActionViewModelInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
    SelectChannelActionViewModelInjector.injectEventBus(instance, eventBusProvider.get());
    return instance;
  }

  /**
   * Static form of the constructor, returning the Factory interface type.
   */
  public static Factory<SelectChannelActionViewModel> create(
      Provider<Navigator> navigatorProvider,
      Provider<SceneRepository> sceneRepositoryProvider,
      Provider<RxBus> eventBusProvider) {
    return new SelectChannelActionViewModelFactory(navigatorProvider, sceneRepositoryProvider, eventBusProvider);
  }
}
