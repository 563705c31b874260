/*
 * Declares the Dagger Android injector for NewPowerConsumptionActivity, with the nested Factory
 * builder Dagger uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionActivity;

import dagger.android.AndroidInjector;

public abstract class NewPowerConsumptionActivitySubcomponent {

    public interface Builder extends AndroidInjector<NewPowerConsumptionActivity> {

        abstract class Factory extends AndroidInjector.Builder<NewPowerConsumptionActivity> {

        }
    }

}
