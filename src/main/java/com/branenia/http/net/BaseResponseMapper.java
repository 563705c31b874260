/*
 * Checks the envelope and either unwraps data or fails the stream with a LocalThrowable whose code
 * is the failing status, which ResponseCallback then reports. For example, sysStatus 0 with
 * apiStatus 3 gives LocalThrowable(3), while a nonzero sysStatus wins over any API status.
 */
package com.branenia.http.net;

import com.branenia.BraneniaConfig;
import com.branenia.throwable.LocalThrowable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps a cloud API answer to a stream of its data, or to the error its status codes name. The
 * system status is checked before the API status.
 */
public class BaseResponseMapper<T> implements Func1<BaseResponse<T>, Observable<T>> {

    @Override
    public Observable<T> call(BaseResponse<T> response) {
        if (response.getSysStatus() != 0) {
            return Observable.error(new LocalThrowable(response.getSysStatus(), BraneniaConfig.getErrorMessage(response.getSysStatus())));
        }
        if (response.getApiStatus() != 0) {
            return Observable.error(new LocalThrowable(response.getApiStatus(), BraneniaConfig.getErrorMessage(response.getApiStatus())));
        }
        // Both statuses are 0 here, and data is emitted even when it is null.
        return Observable.just(response.getData());
    }
}
