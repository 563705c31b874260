/*
 * Declares the Dagger Android injector for NewSelectDeviceActivity, with the nested Factory
 * builder Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.addRule.NewSelectDeviceActivity;

import dagger.android.AndroidInjector;

public abstract class NewSelectDeviceActivitySubcomponent {

    public interface Builder extends AndroidInjector<NewSelectDeviceActivity> {

        abstract class Factory extends AndroidInjector.Builder<NewSelectDeviceActivity> {

        }
    }

}
