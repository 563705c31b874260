/*
 * Declares the Dagger Android injector for SceneScheduleTimeActivity, with the nested Factory
 * builder Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.addRule.SceneScheduleTimeActivity;

import dagger.android.AndroidInjector;

public abstract class SceneScheduleTimeActivitySubcomponent {

    public interface Builder extends AndroidInjector<SceneScheduleTimeActivity> {

        abstract class Factory extends AndroidInjector.Builder<SceneScheduleTimeActivity> {

        }
    }

}
