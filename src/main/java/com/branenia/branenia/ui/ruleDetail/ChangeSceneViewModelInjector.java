/*
 * Assigns a SceneRepository to the repository field of a ChangeSceneViewModel;
 * ChangeSceneViewModel_Factory calls it right after construction.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.branenia.data.SceneRepository;

public final class ChangeSceneViewModelInjector {
  public static void injectRepository(ChangeSceneViewModel instance, SceneRepository repository) {
    instance.repository = repository;
  }
}
