// A small replacement for MPAndroidChart's Description (com.github.mikephil.charting), only the members this app uses:
// the text drawn at the chart's bottom right.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * Fixed in this stub, while MPAndroidChart's Description can change it with setText.
     */
    private final String text = "Description Label";

    public Description() {
        mTextSize = 8f;
    }

    public String getText() {
        return text;
    }
}
