/*
 * Dagger factory for ChangeSceneViewModel. It holds a SceneRepository provider, and every get()
 * builds a new view model with the no-argument constructor, then field-injects a repository taken
 * from that provider.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.branenia.data.SceneRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ChangeSceneViewModel_Factory implements Factory<ChangeSceneViewModel> {
  private final Provider<SceneRepository> repositoryProvider;

  public ChangeSceneViewModel_Factory(Provider<SceneRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChangeSceneViewModel get() {
    return newInstance();
  }

  /**
   * The repository is assigned only after the constructor returns, so the view model's constructor
   * cannot use it.
   */
  public ChangeSceneViewModel newInstance() {
    ChangeSceneViewModel instance = new ChangeSceneViewModel();
    // The provider is asked on each construction, so whether instances share one repository
    // depends on how that provider is scoped.
    ChangeSceneViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static Factory<ChangeSceneViewModel> create(Provider<SceneRepository> repositoryProvider) {
    return new ChangeSceneViewModel_Factory(repositoryProvider);
  }
}
