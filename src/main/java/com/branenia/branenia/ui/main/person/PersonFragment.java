package com.branenia.branenia.ui.main.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.branenia.data.account.AccountManager;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.account.forget.ForgetActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.base.MBaseFragment;
import com.branenia.branenia.ui.dev.ConfigHostActivity;
import com.branenia.branenia.ui.firmware.NewFirmwareActivity;
import com.branenia.branenia.widgets.WidgetManager;
import com.branenia.model.AppVersion;
import com.branenia.model.config.CommonConfig;
import com.branenia.version.VersionChecker;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.AppVersion2;
import com.mivira.framework.utils.ClickFilter;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import rx.android.schedulers.AndroidSchedulers;

public class PersonFragment extends MBaseFragment<PersonContract.Presenter> implements PersonContract.View2 {

    /**
     * Firmware update badge, driven by showNewBadge.
     */
    @BindView(R.id.tv_new)
    TextView tvNew;
    /**
     * App update badge, shown by checkAppUpdate.
     */
    @BindView(R.id.tv_app_new)
    TextView tvAppNew;
    @BindView(R.id.tv_logout)
    TextView tvLogOut;
    @BindView(R.id.tv_copyright)
    TextView tvCopyright;
    @BindView(R.id.tv_support)
    TextView support;

    /**
     * Set by AndroidSupportInjection in beforeAttach; null until then.
     */
    @Inject
    VersionChecker appUpdater;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void beforeAttach() {
        super.beforeAttach();

        //Injects application component
        AndroidSupportInjection.inject(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        //No need title
        setLoadingEnabled(true);
        setTitleEnabled(false);
        inflateContent(R.layout.fragment_person);
        tvLogOut.setText(getString(R.string.logOut, AccountManager.getInstance().getEmail()));
        String copyRightInfo;
        // Production builds show only the version name, while other builds append the version
        // code, e.g. name 1.2 and code 5 give "1.2 (Build 5)". Non-production builds also open
        // ConfigHostActivity on a double tap of this line.
        if(App.isProduction()) {
            copyRightInfo = getString(R.string.copyright, AppVersion2.getVersionName(getActivity()), getString(R.string.copyrightName));
        }else{
            copyRightInfo = getString(R.string.copyright,
                String.format("%s (Build %d)", AppVersion2.getVersionName(getActivity()), AppVersion2.getVersionCode(getActivity())),
                getString(R.string.copyrightName));
        }
        tvCopyright.setText(copyRightInfo);

        //Binds presenter so as to communicate with view.
        bindPresenter(new PersonPresenterImpl());

        if (!App.isProduction()) {

            tvCopyright.setOnClickListener(v -> {
                if (ClickFilter.isDoubleTap()) {
                    openActivity(ConfigHostActivity.class);
                }
            });
        }

        //By default, check application version silently
        checkAppUpdate(false, false);
    }

    /**
     * showErrors controls whether failures are toasted; userInitiated controls the no-update toast
     * and the update dialog. The start-up check passes false for both and the app menu item passes
     * true for both. This method only ever shows the badge and never hides it.
     */
    private void checkAppUpdate(boolean showErrors, boolean userInitiated) {
        appUpdater.fetchVersion("com.branenia.branenia").compose(this.bindToLifecycle()).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<AppVersion>() {
            @Override
            public void onSuccess(AppVersion data) {
                // A null result is reported as no updates, and only to a user-started check.
                if (data == null) {
                    if (userInitiated) {
                        showToast(getString(R.string.noUpdatesAvailable));
                    }
                } else {
                    // The update decision comes from needsUpdate with the fixed arguments shown,
                    // not from the fetched data, which is only passed on to the dialog.
                    if (appUpdater.needsUpdate("com.branenia.branenia", 2, 136)) {
                        tvAppNew.setVisibility(View.VISIBLE);

                        if (userInitiated) {
                            ((MBaseActivity) getActivity()).showUpdateDialog(appUpdater, data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures are always logged; a toast appears only for checks that asked for
                // errors.
                AppLogger.log(msg);
                if (showErrors) {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Starts the presenter's firmware check; the result arrives later through showNewBadge.
     */
    @Override
    protected void onFirstVisible() {
        //Checks firmware updates of all devices
        this.presenter.checkFirmwareUpdates();
    }

    public void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.logOutTitle).setMessage(R.string.logOutContent).setPositiveButton(R.string.logOutUp, (dialogInterface, i) -> presenter.logout()).setNegativeButton(R.string.cancelUp, null).show();
        // getButton returns the button only after show, which is why the color is set after the
        // builder's show call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.tv_red));
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showNewBadge(boolean hasUpdate) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does not
        // shift.
        if (hasUpdate) {
            tvNew.setVisibility(View.VISIBLE);
        } else {
            tvNew.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLogoutSuccess() {
        // The widget is refreshed for the signed-out state before the sign-in screen opens and
        // this screen closes.
        WidgetManager.INSTANCE.updateWidget(getActivity());
        openActivity(SignInOrUpActivity.class);
        close();
    }

    @OnClick({R.id.tv_logout, R.id.tv_feed, R.id.ll_app, R.id.ll_firmware, R.id.ll_google, R.id.ll_echo, R.id.tv_forget, R.id.ll_help})
    public void onClick(final View view) {
        // Every accepted tap waits up to one second for the common config. A timeout or error
        // still reaches handleMenuClick with null, so no item depends on the config succeeding.
        // Items that do not use the config wait too.
        if (ClickFilter.acceptClick()) {
            ((MBaseActivity) getActivity()).fetchCommonConfig().timeout(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<CommonConfig>() {
                @Override
                public void onSuccess(CommonConfig data) {
                    handleMenuClick(view, data);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    handleMenuClick(view, null);
                }
            });
        }
    }

    private void handleMenuClick(View view, CommonConfig data) {
        // Built for every tap but used only by the three web-page items.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);

        switch (view.getId()) {
            case R.id.tv_feed:
                openActivity(FeedBackActivity.class);
                break;
            case R.id.ll_app:
                //Checks update with user triggered
                checkAppUpdate(true, true);
                break;
            case R.id.tv_forget:
                openForgetPassword();
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.ll_echo:
                // Web pages use the config URL when one is available and a built-in fallback
                // otherwise. Both get locale parameters appended before WebViewActivity receives
                // the URL and title extras.
                intent.putExtra("EXTRA_URL", appendLocaleParams((data == null) ? "http://www.vendor.example/app/amazon_echo/" : data.getWebUrls().getAlexa()));
                intent.putExtra("EXTRA_TITLE", getString(R.string.echo));
                startActivity(intent);
                break;
            case R.id.ll_google:
                intent.putExtra("EXTRA_URL", appendLocaleParams((data == null) ? "http://www.vendor.example/app/google_assistant/" : data.getWebUrls().getGoogleAsistant()));
                intent.putExtra("EXTRA_TITLE", getString(R.string.googleAssistant));
                startActivity(intent);
                break;
            case R.id.ll_firmware:
                openActivity(NewFirmwareActivity.class);
                break;
            case R.id.ll_help:
                intent.putExtra("EXTRA_URL", appendLocaleParams((data == null) ? "http://www.vendor.example/app/help/?" : data.getWebUrls().getHelp()));
                intent.putExtra("EXTRA_TITLE", getString(R.string.help));
                startActivity(intent);
                break;
        }
    }

    private void openForgetPassword() {
        Intent intent = new Intent(getActivity(), ForgetActivity.class);
        // The account email is passed as EXTRA_DATA to the forgot-password screen.
        intent.putExtra("EXTRA_DATA", AccountManager.getInstance().getEmail());
        startActivity(intent);
    }

}
