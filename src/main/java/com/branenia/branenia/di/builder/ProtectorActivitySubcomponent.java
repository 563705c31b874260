/*
 * Declares the Dagger Android injector for ProtectorActivity, with the nested Factory builder
 * Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.protector.ProtectorActivity;

import dagger.android.AndroidInjector;

public abstract class ProtectorActivitySubcomponent {

    public interface Builder extends AndroidInjector<ProtectorActivity> {

        abstract class Factory extends AndroidInjector.Builder<ProtectorActivity> {

        }
    }

}
