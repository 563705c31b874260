/*
 * Adapts MessageManager2's callback interface to RxJava. On each subscription, publish serialises
 * the bean to JSON and sends it on the Android main thread under the bean's own message id. A
 * reply emits the response bean and completes, while a failure or timeout becomes onError.
 * Unsubscribing cancels the pending callback, so later replies are dropped.
 */
package com.branenia.mqtt;

import com.alibaba.fastjson.JSON;
import com.branenia.connection.MqttConnection;
import com.branenia.model.protocol.BaseBean;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class MqttRequest {

    private static MqttRequest instance;

    public static MqttRequest getInstance() {
        if (instance == null) {
            instance = new MqttRequest();
        }

        return instance;
    }

    public Observable<BaseBean> publish(final MqttConnection connection, final String path, final BaseBean bean) {
        return Observable.create(new Observable.OnSubscribe<BaseBean>() {
            @Override
            public void call(Subscriber<? super BaseBean> subscriber) {
                MessageManager2.getInstance().send(connection, path, JSON.toJSONString(bean), bean.header.messageId, new ResponseCallback() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        subscriber.onNext(baseBean);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });

                subscriber.add(new Subscription() {

                    // compareAndSet lets cancel run only on the first unsubscribe, even if
                    // unsubscribe is called repeatedly or concurrently.
                    private final AtomicBoolean unsubscribed = new AtomicBoolean();

                    @Override
                    public void unsubscribe() {
                        if (unsubscribed.compareAndSet(false, true)) {
                            MessageManager2.getInstance().cancel(bean.header.messageId);
                        }
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return unsubscribed.get();
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
