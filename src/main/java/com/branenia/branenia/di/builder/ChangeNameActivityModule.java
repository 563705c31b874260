/*
 * Declares a dagger.android injector subcomponent for ChangeNameActivity, whose nested abstract
 * Builder extends the matching injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.ruleDetail.ChangeNameActivity;

import dagger.android.AndroidInjector;

public abstract class ChangeNameActivityModule {

    public interface Subcomponent extends AndroidInjector<ChangeNameActivity> {
        abstract class Builder extends AndroidInjector.Builder<ChangeNameActivity> {
        }
    }
}
