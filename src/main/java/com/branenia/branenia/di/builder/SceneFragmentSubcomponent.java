package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.fragment.SceneFragment;

import dagger.android.AndroidInjector;

/**
 * Holds the Dagger Android injector that fills SceneFragment's injected fields.
 */
public abstract class SceneFragmentSubcomponent {
    public interface Injector extends AndroidInjector<SceneFragment> {
        public abstract class Builder extends AndroidInjector.Builder<SceneFragment> {}
    }
}
