/*
 * Declares the Dagger Android injector for RuleDetailActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.ruleDetail.RuleDetailActivity;

import dagger.android.AndroidInjector;

public abstract class RuleDetailActivitySubcomponent {

    public interface Builder extends AndroidInjector<RuleDetailActivity> {

        public abstract class Factory extends AndroidInjector.Builder<RuleDetailActivity> {}
    }

}
