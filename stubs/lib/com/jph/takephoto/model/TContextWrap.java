// A small replacement for the TakePhoto library's TContextWrap (com.jph.takephoto), only the members this app uses: the
// activity that asks for permissions and starts the picker and camera.
package com.jph.takephoto.model;

import android.app.Activity;

public class TContextWrap {

    private final Activity activity;

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
