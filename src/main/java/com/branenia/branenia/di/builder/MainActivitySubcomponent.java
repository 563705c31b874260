package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.main.MainActivity;

import dagger.android.AndroidInjector;

/**
 * Holds the Dagger Android injector that fills MainActivity's injected fields.
 */
public abstract class MainActivitySubcomponent {

    public interface Injector extends AndroidInjector<MainActivity> {

        public abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
    }

}
