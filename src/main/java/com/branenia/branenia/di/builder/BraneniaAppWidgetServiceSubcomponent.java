package com.branenia.branenia.di.builder;

import com.branenia.branenia.widgets.BraneniaAppWidgetService;

import dagger.android.AndroidInjector;

/**
 * Holds the Dagger Android injector that fills BraneniaAppWidgetService's injected fields.
 */
public abstract class BraneniaAppWidgetServiceSubcomponent {

    public interface Builder extends AndroidInjector<BraneniaAppWidgetService> {

        public abstract class Factory extends AndroidInjector.Builder<BraneniaAppWidgetService> {
        }
    }

}
