/*
 * Declares the Dagger Android injector for MainActivity, with the nested Factory builder Dagger
 * uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.main.MainActivity;

import dagger.android.AndroidInjector;

public abstract class MainActivitySubcomponent {

    public interface Builder extends AndroidInjector<MainActivity> {

        public abstract class Factory extends AndroidInjector.Builder<MainActivity> {}
    }

}
