/*
 * Declares a dagger.android injector subcomponent for DeviceDetailActivity, with a nested abstract
 * Builder extending that activity's injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;

import dagger.android.AndroidInjector;

public abstract class DeviceDetailActivityModule {

    public interface Subcomponent extends AndroidInjector<DeviceDetailActivity> {

        abstract class Builder extends AndroidInjector.Builder<DeviceDetailActivity> {
        }
    }
}
