// A small replacement for SimpleText's OnTextClickListener (com.jaychang.st), only the members this app uses: a tap on
// a clickable part of a SimpleText (its text, range and tag, null when none was given).
package com.jaychang.st;

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
