package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionActivity;

import dagger.android.AndroidInjector;

/**
 * Holds the Dagger Android injector that fills NewPowerConsumptionActivity's injected fields.
 */
public abstract class NewPowerConsumptionActivitySubcomponent {

    public interface Injector extends AndroidInjector<NewPowerConsumptionActivity> {

        abstract class Builder extends AndroidInjector.Builder<NewPowerConsumptionActivity> {

        }
    }

}
