/*
 * Declares the Dagger Android injector for PersonFragment, with the nested Factory builder Dagger
 * uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.main.person.PersonFragment;

import dagger.android.AndroidInjector;

public abstract class PersonFragmentSubcomponent {

    public interface Builder extends AndroidInjector<PersonFragment> {

        public abstract class Factory extends AndroidInjector.Builder<PersonFragment> {}
    }

}
