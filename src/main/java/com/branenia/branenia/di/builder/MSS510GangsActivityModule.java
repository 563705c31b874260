/*
 * Declares a dagger.android injector subcomponent for MSS510GangsActivity, whose nested abstract
 * Builder extends the matching injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.wallswitch.MSS510GangsActivity;

import dagger.android.AndroidInjector;

public abstract class MSS510GangsActivityModule {

    public interface Subcomponent extends AndroidInjector<MSS510GangsActivity> {
        abstract class Builder extends AndroidInjector.Builder<MSS510GangsActivity> {
        }
    }
}
