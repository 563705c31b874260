/*
 * Declares the Dagger Android injector for SceneFragment, with the nested Factory builder Dagger
 * uses to create it.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.fragment.SceneFragment;

import dagger.android.AndroidInjector;

public abstract class SceneFragmentSubcomponent {
    public interface Builder extends AndroidInjector<SceneFragment> {
        public abstract class Factory extends AndroidInjector.Builder<SceneFragment> {}
    }
}
