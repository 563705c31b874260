/*
 * Declares a dagger.android injector subcomponent for AutoOffTimeActivity, whose nested abstract
 * Builder extends the matching injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.addRule.AutoOffTimeActivity;

import dagger.android.AndroidInjector;

public abstract class AutoOffTimeActivityModule {

    public interface Subcomponent extends AndroidInjector<AutoOffTimeActivity> {
        abstract class Builder extends AndroidInjector.Builder<AutoOffTimeActivity> {
        }
    }
}
