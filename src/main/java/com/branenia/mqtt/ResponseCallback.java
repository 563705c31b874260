/*
 * Receives the single outcome of an MQTT request: reply bean or failure.
 */
package com.branenia.mqtt;

import com.branenia.model.protocol.BaseBean;

interface ResponseCallback {

    void onSuccess(BaseBean bean);

    void onFailure(Throwable throwable);

}
