/*
 * Shows messages through one shared Toast, created lazily from the application context and then
 * reused. Each call updates its text and duration before showing it.
 */
package com.mivira.framework.widget;

import android.widget.Toast;

import com.mivira.framework.base.BaseApplication;
import com.mivira.framework.utils.StringUtils;

public class ToastUtil {

    public static Toast toast = null;

    public static void show(CharSequence msg) {
        show(msg, 1500);
    }

    public static void show(CharSequence msg, int duration) {
        if (!StringUtils.isFirstEmpty(msg)) {
            // Reusing the instance replaces the text of a showing toast instead of queuing another
            // one.
            if (toast == null) {
                toast = Toast.makeText(BaseApplication.getAppContext(), msg, duration);
            }
            toast.setText(msg);
            toast.setDuration(duration);
            toast.show();
        }
    }
}
