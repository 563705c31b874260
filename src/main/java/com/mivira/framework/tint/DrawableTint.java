/*
 * Applies a color-state tint through DrawableCompat. The tint is set on the returned wrapper, so
 * that object, not the argument, is the one to draw.
 */
package com.mivira.framework.tint;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableTint {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
