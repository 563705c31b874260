/*
 * Declares a dagger.android injector subcomponent for ChangeSceneIconActivity, with a nested
 * abstract Builder extending that activity's injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.activity.ChangeSceneIconActivity;

import dagger.android.AndroidInjector;

public abstract class ChangeSceneIconActivityModule {

    public interface Subcomponent extends AndroidInjector<ChangeSceneIconActivity> {
        abstract class Builder extends AndroidInjector.Builder<ChangeSceneIconActivity> {
        }
    }
}
