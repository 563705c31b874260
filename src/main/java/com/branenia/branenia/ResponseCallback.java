/*
 * Adapts RxJava's Subscriber to a two-method success and failure interface with integer codes.
 * Subclasses implement onSuccess and onFailure, and onCompleted does nothing. The failure message
 * comes from the LocalThrowable itself, or from BraneniaConfig.getErrorMessage for a derived code.
 */
package com.branenia.branenia;

import com.branenia.BraneniaConfig;
import com.branenia.throwable.LocalThrowable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

/**
 * A subscriber that hands each value to {@link #onSuccess} and an error, with its code, to
 * {@link #onFailure}. Errors without a code of their own are reported as a timeout (5) or as no
 * network (6) where that is what they are, otherwise as -1.
 */
public abstract class ResponseCallback<T> extends Subscriber<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Throwable cause = e;
        // Walks the cause chain looking for a wrapped LocalThrowable, and stops at a cause that
        // points to itself. For example, a RuntimeException wrapping LocalThrowable(3) yields code
        // 3 with that throwable's message.
        while (!(cause instanceof LocalThrowable) && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        if (cause instanceof LocalThrowable) {
            onFailure(((LocalThrowable) cause).getCode(), cause.getMessage());
            return;
        }
        // Only the outer throwable is tested here. SocketTimeoutException is itself an
        // IOException, so the timeout test must come first: a socket timeout gives 5, any other
        // IOException gives 6, and anything else gives -1.
        int code = e instanceof TimeoutException || e instanceof SocketTimeoutException ? 5
                : e instanceof IOException ? 6 : -1;
        onFailure(code, BraneniaConfig.getErrorMessage(code));
    }
}
