package com.branenia.branenia.ui.main.ruler;

import android.arch.lifecycle.p;

public final class RuleFragmentInjector {
    /**
     * Sets the factory RuleFragment reads in initViews, so it must run before then.
     */
    public static void injectViewModelFactory(RuleFragment fragment, p.a viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
