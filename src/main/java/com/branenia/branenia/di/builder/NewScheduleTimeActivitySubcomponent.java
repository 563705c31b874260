/*
 * Declares the Dagger Android injector for NewScheduleTimeActivity, with the nested Factory
 * builder Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.addRule.NewScheduleTimeActivity;

import dagger.android.AndroidInjector;

public abstract class NewScheduleTimeActivitySubcomponent {

    public interface Builder extends AndroidInjector<NewScheduleTimeActivity> {

        abstract class Factory extends AndroidInjector.Builder<NewScheduleTimeActivity> {

        }
    }

}
