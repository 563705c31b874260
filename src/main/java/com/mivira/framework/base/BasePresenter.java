package com.mivira.framework.base;

import android.content.Context;
import android.content.Intent;

import rx.subscriptions.CompositeSubscription;

/**
 * presenter basic class ，manage observer and binder with view
 *
 * @param <V>
 */
public abstract class BasePresenter<V> {

    protected V view;

    protected Context context;

    /**
     * After onDestroy the composite unsubscribes anything added later at once, so a destroyed
     * presenter cannot be reused.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Called from bindPresenter; view and context stay null until then.
     */
    public void attach(Context context, V view) {
        this.view = view;
        this.context = context;
    }

    /**
     * onResume
     */
    public abstract void onResume();

    /**
     * onPause
     */
    public abstract void onPause();

    /**
     * activity result forward
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * activity destroyed ，force finish observer。
     */
    public void onDestroy() {
        subscriptions.unsubscribe();
    }
}
