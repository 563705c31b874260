/*
 * Gives view models a shared set of lazily created LiveData holders for messages, loading, finish,
 * refresh and data, plus a list of Rx subscriptions that is unsubscribed when the view model is
 * cleared. Subclasses register work with addSubscription and report progress through the show and
 * hide helpers. Those helpers post values, so they can be called from any thread. Each getter
 * creates its holder only on its first call, so observers and subclasses always reach the same
 * LiveData instance.
 */
package com.branenia.branenia.scene.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseViewModel<T> extends ViewModel {

    /**
     * Every subscription added here stays in the list; onCleared walks it to stop any work still
     * running, so no callback reaches a cleared view model.
     */
    protected List<Subscription> subscriptions = new ArrayList<>();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * These holders start null and are created by their getters on demand; code reading a field
     * before its getter has been called sees null, so go through the getters.
     */
    protected MutableLiveData<String> messageLiveData;
    protected MutableLiveData<Boolean> loadingState;
    protected MutableLiveData<Boolean> finishState;
    protected MutableLiveData<Boolean> refreshState;
    protected MutableLiveData<T> dataLiveData;
    protected MutableLiveData<T> initialValueLiveData;

    /*
     * get的方法用来保证只给创建一个对象
     * */
    public MutableLiveData<String> getMessage() {
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    public MutableLiveData<Boolean> getFinishState() {
        if (finishState == null) {
            finishState = new MutableLiveData<>();
        }
        return finishState;
    }

    public MutableLiveData<Boolean> getRefreshState() {
        if (refreshState == null) {
            refreshState = new MutableLiveData<>();
        }
        return refreshState;
    }

    public MutableLiveData<T> getData() {
        if (dataLiveData == null) {
            dataLiveData = new MutableLiveData<>();
        }
        return dataLiveData;
    }

    /**
     * Only the first call creates the holder and posts its argument; later calls return that same
     * holder and ignore the value passed, so whoever calls first fixes the initial value.
     */
    public MutableLiveData<T> initValue(T initValue) {
        if (initialValueLiveData == null) {
            initialValueLiveData = new MutableLiveData<>();
            initialValueLiveData.postValue(initValue);
        }
        return initialValueLiveData;
    }

    /**
     * postValue rather than setValue lets these helpers run on background Rx threads; observers
     * still receive the value on the main thread.
     */
    protected void showLoading() {
        getLoadingState().postValue(true);
    }

    protected void hideLoading() {
        getLoadingState().postValue(false);
    }

    protected void showMessage(String message) {
        getMessage().postValue(message);
    }

    protected void startRefresh() {
        getRefreshState().postValue(true);
    }

    /**
     * Subscriptions that already finished are skipped; the list itself is left intact, so a later
     * call only re-checks the same entries.
     */
    protected void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        unsubscribeAll();
    }
}
