/*
 * Wraps an Android Context as a ScheduleUtils.ResourceResolver, so schedule formatting can look up
 * string resources by id.
 */
package com.branenia.branenia.channel;

import android.content.Context;

import com.branenia.branenia.utils.ScheduleUtils;

final class ResourceStrings implements ScheduleUtils.ResourceResolver {
    private final Context appContext;

    private ResourceStrings(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * ChannelAdapter creates a new instance each time it formats a time.
     */
    static ScheduleUtils.ResourceResolver create(Context c) {
        return new ResourceStrings(c);
    }

    @Override
    public String getString(int id) {
        return appContext.getString(id);
    }
}
