/*
 * Field-injection helpers for RuleDetailActivity. Each one assigns a single dependency (scene
 * repository, navigator or RxBus) straight to the activity's matching field, and they can run in
 * any order.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;
import com.mivira.framework.base.rx.RxBus;

public final class RuleDetailActivityInjector {
  public static void injectRepository(RuleDetailActivity instance, SceneRepository repository) {
    instance.sceneRepository = repository;
  }

  public static void injectNavigator(RuleDetailActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  /**
   * Assigns the RxBus to rxBus.
   */
  public static void injectRxBus(RuleDetailActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
