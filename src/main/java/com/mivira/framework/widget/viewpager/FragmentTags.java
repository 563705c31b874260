/*
 * Builds the tag string: viewId 100 and id 2 give "android:switcher:100:2".
 */
package com.mivira.framework.widget.viewpager;

/**
 * The tag FragmentPagerAdapter gives the fragment of a page, so a restored fragment can be found
 * again in the FragmentManager.
 */
public class FragmentTags {

    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
