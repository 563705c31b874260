// A plain stand-in for Bugtags (com.bugtags.library), only the members this app calls: the app never starts Bugtags,
// so these hooks only remember the activity in front; no report is ever made or sent.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public final class Bugtags {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    private Bugtags() {
    }

    /**
     * Empty here; in Bugtags it picks how a report is invoked.
     */
    public static void setInvocationEvent(int event) {
    }

    public static void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
