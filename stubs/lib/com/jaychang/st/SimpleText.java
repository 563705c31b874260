// A small replacement for SimpleText (com.jaychang.st), only the members this app uses: a SpannableString where first()
// selects a part of the text, underline() styles the selected part and onClick() makes it clickable; linkify(textView)
// lets the TextView deliver those clicks.
package com.jaychang.st;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableString {

    private final List<Range> rangeList = new ArrayList<>();

    private SimpleText(Context context, CharSequence text) {
        super(text);
    }

    public static SimpleText create(Context context, CharSequence text) {
        return new SimpleText(context, text);
    }

    /**
     * Selects the first occurrence of the target (nothing when it does not occur).
     */
    public SimpleText first(String target) {
        rangeList.clear();
        int index = toString().indexOf(target);
        if (index >= 0 && target.length() > 0) {
            rangeList.add(Range.create(index, index + target.length()));
        }
        return this;
    }

    public SimpleText underline() {
        for (Range range : rangeList) {
            setSpan(new UnderlineSpan(), range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Makes the selected parts clickable; the TextView must be linkified to deliver the clicks.
     */
    public SimpleText onClick(final OnTextClickListener listener) {
        for (final Range range : rangeList) {
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClicked(subSequence(range.from, range.to), range, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the look given by the other spans (no link colour, no underline of its own).
                }
            }, range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public void linkify(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
