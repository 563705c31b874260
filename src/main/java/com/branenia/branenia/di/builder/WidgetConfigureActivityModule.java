/*
 * Declares a dagger.android injector subcomponent for WidgetConfigureActivity, with a nested
 * abstract Builder extending that activity's injector builder.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.widget.WidgetConfigureActivity;

import dagger.android.AndroidInjector;

public abstract class WidgetConfigureActivityModule {

    public interface Subcomponent extends AndroidInjector<WidgetConfigureActivity> {
        abstract class Builder extends AndroidInjector.Builder<WidgetConfigureActivity> {
        }
    }
}
