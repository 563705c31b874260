/*
 * Supplies schedulers and transformers that move a stream's subscription off the main thread and
 * its delivery onto it. Every transformer is built by on, each with a different background
 * scheduler: the shared app pool, the io pool or the computation pool.
 */
package com.mivira.framework.base.rx;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Where the app's streams do their work and where they deliver: the ...ToMain transformers
 * subscribe on a background scheduler and observe on the main thread.
 */
public final class RxSchedulers {
    /**
     * Wraps the AppExecutors pool once, so all executorToMain streams share its threads.
     */
    private static final Scheduler EXECUTOR = Schedulers.from(AppExecutors.EXECUTOR);

    private RxSchedulers() {
    }

    public static Scheduler executorScheduler() {
        return EXECUTOR;
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static <T> Observable.Transformer<T, T> executorToMain() {
        return on(EXECUTOR);
    }

    public static <T> Observable.Transformer<T, T> ioToMain() {
        return on(Schedulers.io());
    }

    public static <T> Observable.Transformer<T, T> ioMain() {
        return on(Schedulers.io());
    }

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return on(Schedulers.io());
    }

    public static <T> Observable.Transformer<T, T> computationToMain() {
        return on(Schedulers.computation());
    }

    private static <T> Observable.Transformer<T, T> on(final Scheduler scheduler) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn decides where the source's subscription work runs, and observeOn
                // moves every emission, error and completion to the main thread, so subscribers
                // may touch views.
                return observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
