/*
 * Declares the Dagger Android injector for HeadDeviceActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.fastInstall.HeadDeviceActivity;

import dagger.android.AndroidInjector;

public abstract class HeadDeviceActivitySubcomponent {

    public interface Builder extends AndroidInjector<HeadDeviceActivity> {

        abstract class Factory extends AndroidInjector.Builder<HeadDeviceActivity> {

        }
    }

}
