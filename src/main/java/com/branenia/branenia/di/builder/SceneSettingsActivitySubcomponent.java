/*
 * Declares the Dagger Android injector for SceneSettingsActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.activity.SceneSettingsActivity;

import dagger.android.AndroidInjector;

public abstract class SceneSettingsActivitySubcomponent {

    public interface Builder extends AndroidInjector<SceneSettingsActivity> {

        abstract class Factory extends AndroidInjector.Builder<SceneSettingsActivity> {

        }
    }

}
