/*
 * Declares the Dagger Android injector for GiveNameActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.addRule.GiveNameActivity;

import dagger.android.AndroidInjector;

public abstract class GiveNameActivitySubcomponent {

    public interface Builder extends AndroidInjector<GiveNameActivity> {

        abstract class Factory extends AndroidInjector.Builder<GiveNameActivity> {

        }
    }

}
