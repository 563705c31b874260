/*
 * Base fragment that binds annotated views once its content is inflated and releases them when the
 * view is destroyed. It also forwards locale URL handling to the host activity and offers a
 * vibration that is gated by a stored preference.
 */
package com.branenia.branenia.ui.base;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivira.framework.base.BaseFragment;
import com.mivira.framework.base.BasePresenter;
import com.mivira.framework.utils.PrefsManager;

public abstract class MBaseFragment<T extends BasePresenter> extends BaseFragment<T> {

    private Unbinder unbinder;

    @Override
    protected View inflateContent(int id) {
        View contentView = super.inflateContent(id);

        // onDestroyView calls unbind on this field without a null check, so inflateContent must
        // have run before the view is destroyed.
        unbinder = ButterKnife.bind(MBaseFragment.this, contentView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Left empty, so subclasses run nothing extra when they become visible unless they override
     * this.
     */
    @Override
    protected void onVisible() {
    }

    protected String appendLocaleParams(String url) {
        // The cast assumes the host is an MBaseActivity. Any other host makes it throw
        // ClassCastException.
        return ((MBaseActivity) getActivity()).appendLocaleParams(url);
    }

    protected void vibrateIfEnabled() {
        // The preference defaults to false, so the phone stays still until appToggleVibrate is
        // stored as true.
        if (PrefsManager.getInstance().getBoolean("appToggleVibrate", false)) {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200L/* milliseconds */);
            }
        }
    }
}
