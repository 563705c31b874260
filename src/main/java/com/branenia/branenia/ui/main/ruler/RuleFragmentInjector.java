/*
 * Writes the given factory into RuleFragment's package-visible field, the value initViews later
 * hands to ViewModelProviders.
 */
package com.branenia.branenia.ui.main.ruler;

import android.arch.lifecycle.ViewModelProvider;

public final class RuleFragmentInjector {
    public static void injectViewModelFactory(RuleFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
