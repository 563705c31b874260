/*
 * A RelativeLayout title bar that inflates its own layout into itself and takes its background
 * from the theme's colorPrimary. It offers setters that show, hide and configure the left, center
 * and right parts. Taps on the left title and on the right icon or button go to listener fields
 * that are read at click time, so setters can swap listeners at any point. The close and left
 * icons get their listeners set directly on the views. wrapWithTitle stacks a title bar over a
 * content view in a CoordinatorLayout.
 */
package com.mivira.framework.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branenia.R;
import com.mivira.framework.tint.DrawableTint;

public class TitleLayout extends RelativeLayout {
    private TextView titleView, leftTitleView;
    private Button rightButton;
    private ImageView rightIcon, leftIcon, logoIcon, closeIcon;
    /**
     * backClickListener serves the left title text, and rightClickListener is shared by the right
     * icon and the right button.
     */
    private OnClickListener backClickListener, rightClickListener, closeClickListener;
    private FrameLayout customCenter;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from the constructor, so every view field is bound before any setter can be called.
        initViews();
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void initViews() {
        inflate(getContext(), R.layout.title_layout, this);

        // Reads colorPrimary from the current theme and uses the given fallback when the attribute
        // is missing.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int primaryColor = a.getColor(0, 0x3598DB);
        a.recycle();

        setBackgroundColor(primaryColor);

        titleView = findViewById(R.id.tv_title_info);
        closeIcon = findViewById(R.id.iv_close);
        rightIcon = findViewById(R.id.iv_right);
        leftTitleView = findViewById(R.id.tv_left);
        logoIcon = findViewById(R.id.iv_logo);
        rightButton = findViewById(R.id.tv_right);
        leftIcon = findViewById(R.id.iv_left_gone);

        // The lambdas read the field at click time, so a null listener makes the tap do nothing.
        leftTitleView.setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
        });

        rightIcon.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick(v);
            }
        });

        rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick(v);
            }
        });
    }

    public void hideCloseIcon() {
        closeIcon.setVisibility(View.INVISIBLE);

    }

    public void showCloseIcon() {
        closeIcon.setVisibility(View.VISIBLE);
    }

    public void setCloseIcon(int resId, View.OnClickListener onClickListener) {
        closeClickListener = onClickListener;
        // A resId of 0 keeps the current drawable but still replaces the listener. Other drawables
        // are tinted with the tv_title colour.
        if (resId != 0) {
            closeIcon.setImageDrawable(DrawableTint.tintDrawable(ContextCompat.getDrawable(getContext(), resId)
                    , ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.tv_title))));
        }
        closeIcon.setOnClickListener(onClickListener);
    }

    public void setRightClickListener(View.OnClickListener onClickListener) {
        // Only the icon is made visible here; the text button keeps its current visibility.
        rightIcon.setVisibility(VISIBLE);
        rightClickListener = onClickListener;
    }

    public void setRightIcon(int resId, View.OnClickListener onClickListener) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
        // This shares the field with setRightText, so the last call sets the listener for both the
        // icon and the button.
        rightClickListener = onClickListener;
    }

    public void setRightText(String text, View.OnClickListener onClickListener) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
        rightClickListener = onClickListener;
    }

    public void setRightEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    /**
     * Does not change leftTitleView's own visibility, so text hidden by setLeftLogo stays hidden.
     */
    public void setleftTitle(String title) {
        leftIcon.setVisibility(GONE);
        logoIcon.setVisibility(GONE);
        leftTitleView.setText(title);
    }

    public void setLeftLogo(int resId) {
        logoIcon.setImageResource(resId);
        logoIcon.setVisibility(VISIBLE);
        leftTitleView.setVisibility(GONE);
        leftIcon.setVisibility(GONE);
    }

    /**
     * A resId of 0 clears the drawable. Visibility is unchanged either way, so an icon hidden by
     * the logo or title setters stays hidden.
     */
    public void setLeftIcon(int resId, View.OnClickListener onClickListener) {
        if (resId != 0) {
            leftIcon.setImageDrawable(DrawableTint.tintDrawable(ContextCompat.getDrawable(getContext(), resId)
                    , ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.tv_title))));
        } else {
            leftIcon.setImageDrawable(null);
        }
        leftIcon.setOnClickListener(onClickListener);
    }

    public void setOnBackClickListener(View.OnClickListener click) {
        backClickListener = click;
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, unlike GONE.
     */
    public void hideLeftIcon() {
        leftIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both forms of the right action, the icon and the text button.
     */
    public void hideRightButton() {
        rightIcon.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    public void placeholder() {

    }

    /**
     * Each call adds another child. The view is WRAP_CONTENT wide and MATCH_PARENT tall.
     */
    public void setCustomCenter(View view) {
        // Looked up on every call; earlier children stay, so each view is added beside them.
        customCenter = findViewById(R.id.title_customCenter);
        customCenter.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The content's top margin is content_mariginTop minus 1 pixel, so a 48 px dimen gives 47 and
     * the content tucks one pixel under the title. The title is added last, so it draws on top.
     * fitsSystem decides whether the wrapper applies system window insets.
     */
    public static View wrapWithTitle(Context context, TitleLayout title, View contentView, boolean fitsSystem) {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int titleHeight = context.getResources().getDimensionPixelSize(R.dimen.content_mariginTop);
        params.setMargins(0, (titleHeight - 1), 0, 0);
        layout.addView(contentView, params);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.title_height)));
        layout.addView(title);
        if (fitsSystem) {
            layout.setFitsSystemWindows(true);
        } else {
            layout.setFitsSystemWindows(false);
        }
        return layout;
    }
}
