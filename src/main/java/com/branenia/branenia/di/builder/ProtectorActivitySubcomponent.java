package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.protector.ProtectorActivity;

import dagger.android.AndroidInjector;

/**
 * Holds the Dagger Android injector that fills ProtectorActivity's injected fields.
 */
public abstract class ProtectorActivitySubcomponent {

    public interface Injector extends AndroidInjector<ProtectorActivity> {

        abstract class Builder extends AndroidInjector.Builder<ProtectorActivity> {

        }
    }

}
