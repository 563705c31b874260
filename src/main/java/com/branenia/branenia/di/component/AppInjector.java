/*
 * Declares one method that injects into an App and returns it.
 */
package com.branenia.branenia.di.component;

import com.branenia.branenia.App;

public interface AppInjector {

    App injectApp(App app);
}
