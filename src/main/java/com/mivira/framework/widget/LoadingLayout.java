/*
 * A FrameLayout that holds the content view plus, on demand, a lazily built loading view or a
 * single custom view, and switches between them by visibility. Each show method first drops any
 * custom view, then makes exactly one of the three visible. The content is set only in wrap, so
 * the show methods need a layout built by wrap.
 */
package com.mivira.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a content view and shows either the content, a loading view (progress with an optional
 * message) or a custom view (e.g. an empty view) in its place.
 */
public class LoadingLayout extends FrameLayout {

    private View contentView;
    private LinearLayout loadingView;
    private TextView loadingText;
    private View customView;

    public LoadingLayout(Context context) {
        super(context);
    }

    /**
     * The returned layout takes the content's place: add it where the content would have gone.
     */
    public static LoadingLayout wrap(Context context, View contentView) {
        LoadingLayout layout = new LoadingLayout(context);
        // Copying the content's layout params lets the wrapper fill the same slot in the parent;
        // the content itself then fills the wrapper.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params != null) {
            layout.setLayoutParams(params);
        }
        layout.contentView = contentView;
        // The content must have no parent at this point, since addView refuses a view that already
        // has one.
        layout.addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void showContent() {
        removeCustomView();
        if (loadingView != null) loadingView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * Shows the loading view over the hidden content; messageResId is the string resource of its
     * message, 0 for none.
     */
    public void showLoading(int messageResId) {
        removeCustomView();
        // Built once on first use and reused afterwards; it is added after the content, so it is
        // drawn above it.
        if (loadingView == null) {
            loadingView = new LinearLayout(getContext());
            loadingView.setOrientation(LinearLayout.VERTICAL);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingText = new TextView(getContext());
            loadingText.setGravity(Gravity.CENTER);
            loadingView.addView(loadingText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The text is set and shown only for a non-zero id; 0 hides it, so a message from an
        // earlier call does not linger.
        if (messageResId != 0) {
            loadingText.setText(messageResId);
            loadingText.setVisibility(VISIBLE);
        } else {
            loadingText.setVisibility(GONE);
        }
        contentView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void showCustomView(View view) {
        removeCustomView();
        if (loadingView != null) loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        customView = view;
        // The view is detached from any previous parent first so addView does not throw. This
        // layout then owns it until the next show call removes it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeCustomView() {
        if (customView != null) {
            removeView(customView);
            customView = null;
        }
    }
}
