/*
 * Declares a dagger.android injector subcomponent for AlmostDoneActivity, with a nested abstract
 * Builder extending the injector builder for it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.fastInstall.AlmostDoneActivity;

import dagger.android.AndroidInjector;

public abstract class AlmostDoneActivityModule {

    public interface Subcomponent extends AndroidInjector<AlmostDoneActivity> {
        abstract class Builder extends AndroidInjector.Builder<AlmostDoneActivity> {
        }
    }
}
