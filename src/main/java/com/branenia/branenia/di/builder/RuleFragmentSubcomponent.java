/*
 * Declares the Dagger Android injector for RuleFragment, with the nested Factory builder Dagger
 * uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.main.ruler.RuleFragment;

import dagger.android.AndroidInjector;

public abstract class RuleFragmentSubcomponent {

    public interface Builder extends AndroidInjector<RuleFragment> {

        public abstract class Factory extends AndroidInjector.Builder<RuleFragment> {}
    }

}
