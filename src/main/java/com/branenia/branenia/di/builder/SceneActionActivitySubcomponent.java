/*
 * Declares the Dagger Android injector for SceneActionActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.activity.SceneActionActivity;

import dagger.android.AndroidInjector;

public abstract class SceneActionActivitySubcomponent {

    public interface Builder extends AndroidInjector<SceneActionActivity> {

        abstract class Factory extends AndroidInjector.Builder<SceneActionActivity> {

        }
    }

}
