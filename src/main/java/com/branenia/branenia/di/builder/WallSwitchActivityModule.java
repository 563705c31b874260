/*
 * Declares a dagger.android injector subcomponent for WallSwitchActivity, whose nested abstract
 * Builder extends the matching injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;

import dagger.android.AndroidInjector;

public abstract class WallSwitchActivityModule {

    public interface Subcomponent extends AndroidInjector<WallSwitchActivity> {
        abstract class Builder extends AndroidInjector.Builder<WallSwitchActivity> {
        }
    }
}
