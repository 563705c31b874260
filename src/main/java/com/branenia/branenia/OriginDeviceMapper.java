/*
 * Turns a raw device reply into either the parsed OriginDevice or a failed stream, through
 * ResponseParser, in the Func1-to-Observable shape of a flatMap step.
 */
package com.branenia.branenia;

import com.branenia.BraneniaConfig;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.throwable.LocalThrowable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps a device's System.All answer to the device it describes, or to the error it carries. Used
 * on the LAN before the device has been given the user's key, so unlike ResponseMapper the sign is
 * not checked.
 */
public class OriginDeviceMapper implements Func1<BaseBean, Observable<OriginDevice>> {

    @Override
    public Observable<OriginDevice> call(BaseBean bean) {
        if (ResponseParser.isError(bean)) {
            int code = ResponseParser.getError(bean).code;
            // A zero code is thrown as a plain RuntimeException instead of being wrapped in a
            // LocalThrowable. Because it carries no code of its own, ResponseCallback reports it
            // as -1.
            if (code == 0) {
                throw new RuntimeException("The method is error and The code is 0!");
            }
            return Observable.error(new LocalThrowable(code, BraneniaConfig.getErrorMessage(code)));
        }
        // The cast is unchecked, so a payload that is not an OriginDevice fails here with
        // ClassCastException.
        return Observable.just((OriginDevice) ResponseParser.parsePayload(bean));
    }
}
