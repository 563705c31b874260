// A small replacement for cn.carbs' ExpandableTextView (cn.carbs.android.expandabletextview.library), only what this
// app uses: a TextView that shows its whole text (expand()) or only its first lines ending in an ellipsis
// (collapse()); once collapsed, a tap switches between the two.
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    /**
     * Fixed at three here. The library instead takes its shrunk line count from its own XML
     * attributes, which this stub never reads: attrs reach only TextView.
     */
    private static final int COLLAPSED_LINES = 3;

    private boolean expanded = true;
    private boolean toggleEnabled;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleEnabled) {
                    setExpanded(!expanded);
                }
            }
        });
    }

    /**
     * Shows the whole text; taps no longer switch (the text fits).
     */
    public void expand() {
        toggleEnabled = false;
        setExpanded(true);
    }

    /**
     * Shows the first lines only; a tap shows the whole text and the next tap the first lines again.
     */
    public void collapse() {
        toggleEnabled = true;
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        if (expand) {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
