/*
 * Turns a device reply into a one-item stream. The sign is checked first, then the error header,
 * and only then is the payload handed to ResponseParser. Failures become error streams carrying a
 * LocalThrowable with a code and its configured message.
 */
package com.branenia.branenia;

import com.branenia.BraneniaConfig;
import com.branenia.model.protocol.BaseBean;
import com.branenia.throwable.LocalThrowable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps a device response to a stream of its parsed payload or of the matching error.
 */
public class ResponseMapper<T> implements Func1<BaseBean, Observable<T>> {

    @Override
    public Observable<T> call(BaseBean o) {
        return toObservable(o);
    }

    /**
     * Order matters: because the sign is checked before the error header, a badly signed error
     * reply surfaces as code 1023. An error code of 0 throws RuntimeException straight from this
     * call instead of returning an error stream.
     */
    @SuppressWarnings("unchecked")
    public Observable<T> toObservable(BaseBean bean) {
        // 1. sign check
        if (!ResponseParser.isSignValid(bean)) {
            return Observable.error(new LocalThrowable(1023, BraneniaConfig.getErrorMessage(1023)));
        }
        // 2. error check
        if (ResponseParser.isError(bean)) {
            com.branenia.model.protocol.Error error = ResponseParser.getError(bean);
            int code = error.code;
            if (code == 0) {
                throw new RuntimeException("The method is error and The code is 0!");
            }
            return Observable.error(new LocalThrowable(code, BraneniaConfig.getErrorMessage(code)));
        }
        // 3. to namespace model
        return Observable.just((T) ResponseParser.parsePayload(bean));
    }


}
