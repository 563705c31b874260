/*
 * Gives a GiveNameActivity its SceneRepository by assigning the activity's sceneRepository field
 * directly.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.branenia.data.SceneRepository;

public final class GiveNameInjector {

  public static void injectRepository(GiveNameActivity activity, SceneRepository sceneRepository) {
    activity.sceneRepository = sceneRepository;
  }
}
