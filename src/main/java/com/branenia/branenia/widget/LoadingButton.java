/*
 * Wraps a Button and three line views inflated from a layout, and styles them from two attributes.
 * The style attribute chooses between a filled look with white text and lines and a hollow look in
 * the accent colour. The text attribute becomes the button label. The enabled state and click
 * handling are forwarded to the inner button.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.branenia.branenia.R;

public class LoadingButton extends RelativeLayout {
    private View loadingView;

    private View leftLine;
    private View centerLine;
    private View rightLine;
    private Button button;
    private String text = "";
    private int buttonStyle = 1;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_loading_button, this);

        button = findViewById(R.id.button);
        loadingView = findViewById(R.id.ll_loading);
        leftLine = findViewById(R.id.left);
        centerLine = findViewById(R.id.center);
        rightLine = findViewById(R.id.right);

        // Index 0 holds the style, defaulting to 1, and index 1 holds the label; a missing label
        // becomes an empty string, so setText never receives null.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingButton, 0, 0);
        if (null != array) {
            buttonStyle = array.getInt(0, 1);
            text = array.getString(1);

            if (null == text) {
                text = "";
            }

            array.recycle();
        }

        button.setText(text);

        // Only the value 1 selects the filled look; every other value falls through to the hollow
        // one.
        if (buttonStyle == 1) {
            button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_bt));
            button.setTextColor(context.getResources().getColor(R.color.white));
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.white));
            centerLine.setBackgroundColor(context.getResources().getColor(R.color.white));
            rightLine.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_bt_hollow));
            button.setTextColor(context.getResources().getColor(R.color.colorAccent));
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            centerLine.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            rightLine.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }

        // The side lines are drawn at half opacity while the centre line keeps full opacity.
        leftLine.setAlpha(0.5f);
        rightLine.setAlpha(0.5f);


    }


    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button changes state; the base setEnabled is not called, so the
        // container's own enabled flag stays as it was.
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The listener is set on both the container and the inner button, since the button takes
        // the touches that land on it.
        super.setOnClickListener(l);
        button.setOnClickListener(l);
    }
}
