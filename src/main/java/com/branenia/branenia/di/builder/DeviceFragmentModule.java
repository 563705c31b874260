/*
 * Declares a dagger.android injector subcomponent for DeviceFragment, with a public nested
 * abstract Builder for that fragment's injector.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.main.device.DeviceFragment;

import dagger.android.AndroidInjector;

public abstract class DeviceFragmentModule {

    public interface Subcomponent extends AndroidInjector<DeviceFragment> {

        public abstract class Builder extends AndroidInjector.Builder<DeviceFragment> {
        }
    }
}
