// A small replacement for rxbinding-design's RxTabLayout (com.jakewharton.rxbinding.support.design.widget), only the
// member this app calls: the served rxbinding-design 1.0.0 calls TabLayout.setOnTabSelectedListener with the listener
// type of support 25, which support 28's TabLayout no longer has, so it fails at run time.
package com.jakewharton.rxbinding.support.design.widget;

import android.support.design.widget.TabLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public final class RxTabLayout {
    private RxTabLayout() {
    }

    /** The selected tab when subscribed (if any), then every tab that becomes selected. */
    public static Observable<TabLayout.Tab> selections(final TabLayout view) {
        return Observable.create(new Observable.OnSubscribe<TabLayout.Tab>() {
            @Override
            public void call(final Subscriber<? super TabLayout.Tab> subscriber) {
                // There is no main-thread check here, whereas rxbinding's version calls
                // checkUiThread and fails when subscribed off the main thread.
                final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(tab);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                };
                view.addOnTabSelectedListener(listener);
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.removeOnTabSelectedListener(listener);
                    }
                });
                int index = view.getSelectedTabPosition();
                if (index != -1) {
                    subscriber.onNext(view.getTabAt(index));
                }
            }
        });
    }
}
