package com.branenia.branenia.scene.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.j;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseViewModel<T> extends ViewModel {

    protected List<Subscription> subscriptions = new ArrayList<>();

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    protected j<String> messageLiveData;
    protected j<Boolean> loadingState;
    protected j<Boolean> finishState;
    protected j<Boolean> refreshState;
    protected j<T> dataLiveData;
    protected j<T> initialValueLiveData;

    /*
     * get的方法用来保证只给创建一个对象
     * */
    public j<String> getMessage() {
        if (messageLiveData == null) {
            messageLiveData = new j<>();
        }
        return messageLiveData;
    }

    public j<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new j<>();
        }
        return loadingState;
    }

    public j<Boolean> getFinishState() {
        if (finishState == null) {
            finishState = new j<>();
        }
        return finishState;
    }

    public j<Boolean> getRefreshState() {
        if (refreshState == null) {
            refreshState = new j<>();
        }
        return refreshState;
    }

    public j<T> getData() {
        if (dataLiveData == null) {
            dataLiveData = new j<>();
        }
        return dataLiveData;
    }

    public j<T> initValue(T initValue) {
        if (initialValueLiveData == null) {
            initialValueLiveData = new j<>();
            initialValueLiveData.a(initValue);
        }
        return initialValueLiveData;
    }

    protected void showLoading() {
        getLoadingState().a(true);
    }

    protected void hideLoading() {
        getLoadingState().a(false);
    }

    protected void showMessage(String message) {
        getMessage().a(message);
    }

    protected void startRefresh() {
        getRefreshState().a(true);
    }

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
