/*
 * Gives activities a common base. onCreate applies the saved language, runs initViews and
 * registers the activity in ActivityStack, and onDestroy unregisters it and recycles its views.
 * setContentView wraps the layout first in a LoadingLayout and then in a TitleLayout, according to
 * flags read at that moment, and findViewById searches the wrapped tree. One loading dialog is
 * kept and reused, and lifecycle callbacks and activity results are forwarded to the bound
 * presenter.
 */
package com.mivira.framework.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.logging.util.AppLogger;
import com.branenia.R;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.widget.LoadingLayout;
import com.mivira.framework.widget.TitleLayout;
import com.mivira.framework.widget.ProgressDialogs;
import com.mivira.framework.widget.ToastUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.Locale;

/**
 * Base activity with optional title and loading wrappers, bound to a presenter.
 *
 * @param <T>
 */

public abstract class BaseActivity<T extends BasePresenter> extends RxAppCompatActivity implements BaseView {

    protected final String className = getClass().getName();

    protected T presenter;

    private TitleLayout titleLayout;

    private LoadingLayout loadingLayout;

    private View contentView;

    private boolean titleEnabled = true;

    /**
     * The single dialog shared by the show methods; dismissing it keeps the reference, which later
     * calls reuse or replace.
     */
    private Dialog loadingDialog;

    private boolean loadingEnabled = false;

    private boolean titleOverlay = true;

    protected void beforeCreate() {
    }

    protected abstract void initViews(Bundle savedInstanceState);


    /**
     * Final, so subclasses hook in through beforeCreate, which runs before super.onCreate, and
     * initViews. updateLocale comes before initViews, so the strings and layouts loaded there use
     * the chosen locale.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        updateLocale();
        initViews(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    /**
     * Maps the stored language code to a Locale: "zh" becomes zh-HK, and any code not listed, such
     * as "pt", falls back to Locale.US. The result is written into this activity's Resources
     * configuration.
     */
    protected void updateLocale() {

        Locale locale;
        switch (LocaleSettings.getInstance().getLanguage()) {
            case "zh":
                locale = new Locale("zh", "HK");
                break;
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "ja":
                locale = Locale.JAPANESE;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ru":
                locale = new Locale("ru", "");
                break;
            case "es":
                locale = new Locale("es", "");
                break;
            default:
                locale = Locale.US;
                break;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        // setLocale exists from API 17 on; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Inflates with no parent, so the root element's layout_* attributes are not applied. It then
     * goes through setContentView(View), so the same wrapping happens.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    /**
     * Searches contentView, which is null until setContentView has run, so lookups must come after
     * it. The wrapped tree also includes the title and loading views.
     */
    @Override
    public final View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * setLoadingEnabled and setTitleEnabled take effect only when called before this. With both
     * on, the result is TitleLayout(LoadingLayout(view)), and contentView ends up pointing at the
     * outermost wrapper.
     */
    @Override
    public void setContentView(View view) {
        contentView = view;
        if (loadingEnabled) {
            loadingLayout = LoadingLayout.wrap(this, contentView);
            contentView = loadingLayout;
        }
        if (titleEnabled) {
            titleLayout = new TitleLayout(this);
            contentView = TitleLayout.wrapWithTitle(this, titleLayout, contentView, titleOverlay);
            super.setContentView(contentView);
        } else {
            super.setContentView(contentView);
        }
    }

    protected void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    protected void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    protected TitleLayout getTitleLayout() {
        return titleLayout;
    }

    @Override
    public Dialog showDialog(String message) {
        return showOrReuseDialog(message, true);
    }

    public Dialog showDialogById(int resId) {
        return showOrReuseDialog(getString(resId), true);
    }

    /**
     * Creates the dialog once and re-shows that same dialog later. A later resId or canceled is
     * ignored while a dialog object exists, even one made by showOrReuseDialog.
     */
    @Override
    public Dialog showDialogWithCancel(int resId, boolean canceled) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.showProgressDialog(this, null, getString(resId));
            loadingDialog.setCancelable(canceled);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
        return loadingDialog;
    }

    /**
     * A new dialog is made when none exists or the current one is not showing, so message and
     * cancelable apply only then. A dialog already showing is returned with its old message.
     */
    public Dialog showOrReuseDialog(String message, boolean cancelable) {
        if (loadingDialog == null || loadingDialog.isShowing() == false) {
            loadingDialog = ProgressDialogs.showProgressDialog(this, null, message);
            loadingDialog.setCancelable(cancelable);
        }
        return loadingDialog;
    }

    public Dialog showLoadingDialog(boolean cancelable) {
        return showDialogWithCancel(R.string.loading, cancelable);
    }

    /**
     * Posts to the UI thread, so background callers may use it; the dialog object is kept.
     */
    @Override
    public void dismissDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void showToast(String message) {
        runOnUiThread(() -> ToastUtil.show(message));
    }

    public void openActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * loadingLayout is set only if loading was enabled before setContentView; otherwise it is null
     * here and in the two methods below.
     */
    public void showContent() {
        loadingLayout.showContent();
    }

    public void showEmpty(View view) {
        loadingLayout.showCustomView(view);
    }

    public void showStatus(int messageResId) {
        loadingLayout.showLoading(messageResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * The presenter's onDestroy unsubscribes its subscriptions before the view tree is recycled,
     * and the dismiss is posted to the UI thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        ActivityStack.recycleView(contentView);
        ActivityStack.getInstance().removeActivity(this);
        dismissDialog();
        AppLogger.log("destroy" + getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activity is passed as both context and view; a null presenter throws at attach.
     */
    protected void bindPresenter(T presenter) {
        this.presenter = presenter;
        this.presenter.attach(this, this);
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public int getPixelSize(int baseRes) {
        return getResources().getDimensionPixelSize(baseRes);
    }

    @Override
    public void close() {
        finish();
    }
}
