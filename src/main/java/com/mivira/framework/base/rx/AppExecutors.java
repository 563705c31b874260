/*
 * Holds one cached thread pool shared by the app; RxSchedulers wraps it as the scheduler behind
 * executorToMain.
 */
package com.mivira.framework.base.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads.
 */
public final class AppExecutors {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AppExecutors() {
    }
}
