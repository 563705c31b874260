/*
 * Declares a dagger.android injector subcomponent for SelectChannelActionActivity in the scene
 * screens, with a nested abstract Builder for its injector.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.activity.SelectChannelActionActivity;

import dagger.android.AndroidInjector;

public abstract class SelectChannelActionActivityModule {

    public interface Subcomponent extends AndroidInjector<SelectChannelActionActivity> {
        abstract class Builder extends AndroidInjector.Builder<SelectChannelActionActivity> {
        }
    }
}
