/*
 * Adapts an Android Context to ScheduleUtils.ResourceResolver so schedule time formatting can look
 * up strings. SceneItemAdapter creates one through create each time it shows a schedule time.
 */
package com.branenia.branenia.scene.adapter;

import android.content.Context;

import com.branenia.branenia.utils.ScheduleUtils.ResourceResolver;

final class StringResolver implements ResourceResolver {

    private final Context context;

    private StringResolver(Context context) {
        this.context = context;
    }

    static ResourceResolver create(Context context) {
        return new StringResolver(context);
    }

    @Override
    public String getString(int resId) {
        return context.getString(resId);
    }
}
