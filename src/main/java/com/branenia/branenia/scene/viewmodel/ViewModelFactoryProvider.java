/*
 * Dagger Factory that builds a fresh ViewModelFactory on every request. It reads the view model
 * map from the given Provider at that moment rather than at construction time.
 */
package com.branenia.branenia.scene.viewmodel;

import android.arch.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryProvider implements Factory {
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providers;

    public ViewModelFactoryProvider(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providers) {
        this.providers = providers;
    }

    @Override
    public Object get() {
        return newFactory();
    }

    /**
     * providers.get() runs on every call, so each ViewModelFactory holds whatever map the provider
     * returns at that time.
     */
    public ViewModelFactory newFactory() {
        return new ViewModelFactory(providers.get());
    }

    /**
     * Static entry point that just wraps the map provider; nothing is resolved until get is
     * called.
     */
    public static Factory<ViewModelFactory> create(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providers){
        return new ViewModelFactoryProvider(providers);
    }
}
