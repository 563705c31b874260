/*
 * Field-injection helper that assigns a SceneRepository to a ChangeNameActivity's sceneRepository
 * field.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.branenia.data.SceneRepository;

public final class ChangeNameActivityInjector {
  public static void injectRepository(ChangeNameActivity instance, SceneRepository repository) {
    instance.sceneRepository = repository;
  }
}
