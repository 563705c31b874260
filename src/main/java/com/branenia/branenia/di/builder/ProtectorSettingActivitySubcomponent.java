/*
 * Declares the Dagger Android injector for ProtectorSettingActivity, with the nested Factory
 * builder Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.protector.ProtectorSettingActivity;

import dagger.android.AndroidInjector;

public abstract class ProtectorSettingActivitySubcomponent {

    public interface Builder extends AndroidInjector<ProtectorSettingActivity> {

        abstract class Factory extends AndroidInjector.Builder<ProtectorSettingActivity> {

        }
    }

}
