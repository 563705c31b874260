/*
 * Creates view models for ViewModelProvider from a map of class to Provider given at construction.
 * create first looks up the exact class. If that fails, it takes the first entry whose key is a
 * subtype of the requested class, and it throws IllegalArgumentException when nothing matches.
 */
package com.branenia.branenia.scene.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import java.util.Map;

import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    //注入的map
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        Provider<? extends ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
                // In this fallback, requesting a supertype such as BaseViewModel matches any
                // registered subclass; with several matches, the map's iteration order decides
                // which provider wins.
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }

        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        try {
            //返回创建的ViewModel
            return (T) creator.get();
        } catch (Exception e) {
            // Any failure inside the provider is wrapped in an unchecked exception, so create
            // never surfaces a checked one.
            throw new RuntimeException(e);
        }
    }
}
