/*
 * Declares a dagger.android injector subcomponent for ChangeSceneActivity, whose nested abstract
 * Builder extends the matching injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.ruleDetail.ChangeSceneActivity;

import dagger.android.AndroidInjector;

public abstract class ChangeSceneActivityModule {

    public interface Subcomponent extends AndroidInjector<ChangeSceneActivity> {
        abstract class Builder extends AndroidInjector.Builder<ChangeSceneActivity> {
        }
    }
}
