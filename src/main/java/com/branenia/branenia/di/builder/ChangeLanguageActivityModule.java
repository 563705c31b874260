/*
 * Declares a dagger.android injector subcomponent for ChangeLanguageActivity, with a nested
 * abstract Builder extending that activity's injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.setting.ChangeLanguageActivity;

import dagger.android.AndroidInjector;

public abstract class ChangeLanguageActivityModule {

    public interface Subcomponent extends AndroidInjector<ChangeLanguageActivity> {
        abstract class Builder extends AndroidInjector.Builder<ChangeLanguageActivity> {
        }
    }
}
