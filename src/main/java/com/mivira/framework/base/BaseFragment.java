/*
 * Gives fragments a common base. initViews builds the view through inflateContent or
 * wrapContentView, which add the same loading and title wrappers as BaseActivity, and onCreateView
 * returns it. Dialogs, toasts, starting activities and closing go to the host, which must be a
 * BaseActivity. A mode stored in the arguments picks which events mean visible or hidden. On a
 * real change, those events call onVisible, onFirstVisible, onHidden and the presenter's onResume
 * or onPause.
 */
package com.mivira.framework.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.widget.LoadingLayout;
import com.mivira.framework.widget.TitleLayout;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.Serializable;

/**
 * Base fragment hosted by a BaseActivity, with optional title and loading wrappers.
 *
 * @param <T>
 */

public abstract class BaseFragment<T extends BasePresenter> extends RxFragment implements BaseView {

    protected final String className = getClass().getName();

    protected T presenter;

    private View contentView;

    private TitleLayout titleLayout;
    // 0: visibility follows the user visible hint, 1: follows show/hide, 2: follows resume/pause
    private int mode = -1;
    private boolean loadingEnabled = false;
    private LoadingLayout loadingLayout;

    // 0: hidden, 1: visible
    private int visibilityState = -1;

    /**
     * Cleared on the first dispatchVisible, so onFirstVisible runs at most once per instance.
     */
    private boolean firstVisible = true;

    private boolean keepLoaded = true;

    private boolean autoLoad = true;

    /**
     * An empty Bundle lets putArgument and setMode work before the fragment is added and keeps
     * getArguments non-null in onCreateView.
     */
    public BaseFragment() {
        setArguments(new Bundle());
    }

    private boolean titleEnabled = true;

    private boolean titleOverlay = true;

    protected void beforeAttach() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        beforeAttach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must set contentView through wrapContentView or inflateContent. The mode is
        // read afterwards, and a missing "mode" key reads as 0. Until then mode is -1, so earlier
        // visibility callbacks dispatch nothing.
        initViews(getArguments());
        mode = getArguments().getInt("mode");
        if (contentView == null) {
            return null;
        }
        // Being clickable, the view consumes touches on its empty areas instead of passing them to
        // views underneath.
        contentView.setClickable(true);
        return contentView;
    }

    protected void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    protected void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    /**
     * wrap whole content view
     */
    protected View wrapContentView(View view) {
        // The wrappers are built with getActivity, so this must run while the fragment is
        // attached.
        this.contentView = view;
        if (loadingEnabled) {
            loadingLayout = LoadingLayout.wrap(getActivity(), contentView);
            contentView = loadingLayout;
        }
        if (titleEnabled) {
            titleLayout = new TitleLayout(getActivity());
            contentView = TitleLayout.wrapWithTitle(getActivity(), titleLayout, contentView, titleOverlay);
        }
        return contentView;
    }

    protected View inflateContent(int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(layoutRes, null, false);
        return wrapContentView(contentView);
    }

    protected abstract void initViews(Bundle args);

    /**
     * Serializable is checked first, so an object that is both is stored as Serializable. An
     * Integer from setMode goes through putSerializable, and values of neither kind are dropped.
     */
    public void putArgument(String key, Object value) {
        if (value instanceof Serializable) {
            getArguments().putSerializable(key, (Serializable) value);
        } else if (value instanceof Parcelable) {
            getArguments().putParcelable(key, (Parcelable) value);
        }
    }

    public void openActivity(Class clazz) {
        getBaseActivity().openActivity(clazz);
    }

    @Override
    public Dialog showDialog(String message) {
        return getBaseActivity().showDialog(message);
    }

    @Override
    public Dialog showDialogWithCancel(int resId, boolean canceled) {
        return getBaseActivity().showDialogWithCancel(resId, canceled);
    }

    @Override
    public void dismissDialog() {
        getBaseActivity().dismissDialog();
    }

    @Override
    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    /**
     * Throws ClassCastException if the host context is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    protected void bindPresenter(T presenter) {
        this.presenter = presenter;
        this.presenter.attach(getContext(), this);
    }

    /**
     * Modes 0 and 2 hide on every pause. Mode 1 hides only a fragment that is not hidden, because
     * hiding one already dispatched through onHiddenChanged.
     */
    @Override
    @SuppressWarnings({"unchecked", "all"})
    public final void onPause() {
        super.onPause();
        if (mode == 0 || mode == 2) {
            dispatchHidden();
        }
        if (mode == 1 && !isHidden()) {
            dispatchHidden();
        }
    }

    /**
     * Mode 0 becomes visible on resume only with the user-visible hint set; mode 1 only if not
     * hidden.
     */
    @SuppressWarnings("all")
    @Override
    public final void onResume() {
        super.onResume();
        if (mode == 2) {
            dispatchVisible();
        }
        if (mode == 0 && getUserVisibleHint()) {
            dispatchVisible();
        }
        if (mode == 1 && !isHidden()) {
            dispatchVisible();
        }
    }

    /**
     * In mode 1, showing always dispatches visible, while hiding dispatches only when resumed. For
     * example, hide() while resumed calls onHidden, and the next onPause adds nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (mode == 1) {
            if (!hidden) {
                dispatchVisible();
            } else {
                if (isResumed()) {
                    dispatchHidden();
                }
            }
        }
    }

    /**
     * Ignored before attach, when the context is null, so early hints are picked up by
     * onViewCreated or onResume instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mode == 0) {
            if (getContext() == null) {
                return;
            }
            if (isVisibleToUser && mode == 0) {
                dispatchVisible();
            } else if (!isVisibleToUser && mode == 0) {
                dispatchHidden();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityStack.recycleView(contentView);
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @SuppressWarnings("all")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a mode-0 fragment whose hint was already true when its view was made.
        switch (mode) {
            case 0:
                if (getUserVisibleHint()) dispatchVisible();
                break;
            default:
                break;
        }
    }

    /**
     * visibilityState starts at -1, so the first hide or show always runs, and repeats are
     * dropped: two pauses in a row call onHidden once.
     */
    private void dispatchHidden() {
        if (visibilityState != 0) {
            visibilityState = 0;
            onHidden();
            if (presenter != null) {
                presenter.onPause();
            }
        }

    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }

    protected void onFirstVisible() {

    }

    /**
     * Two resumes in a row call onVisible and presenter.onResume once.
     */
    private void dispatchVisible() {
        if (visibilityState != 1) {
            visibilityState = 1;
            onVisible();
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
            }
            if (presenter != null) {
                presenter.onResume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public void setMode(int mode) {
        putArgument("mode", mode);
    }

    @Override
    public void close() {
        getBaseActivity().close();
    }
}
