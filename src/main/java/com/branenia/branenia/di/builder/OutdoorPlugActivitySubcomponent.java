/*
 * Declares the Dagger Android injector for OutdoorPlugActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.protector.OutdoorPlugActivity;

import dagger.android.AndroidInjector;

public abstract class OutdoorPlugActivitySubcomponent {

    public interface Builder extends AndroidInjector<OutdoorPlugActivity> {

        abstract class Factory extends AndroidInjector.Builder<OutdoorPlugActivity> {

        }
    }

}
