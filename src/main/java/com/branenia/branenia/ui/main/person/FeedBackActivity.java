/*
 * Lets the user type and send feedback, and shows a web page whose URL comes from the common
 * config. initViews watches the text to enable the send button and sets up the WebView. It then
 * starts the config fetch that loads the page and schedules the keyboard to hide. The send button
 * posts the text through ApiManager behind a blocking loading dialog, then shows either a
 * thank-you dialog that finishes the screen or a toast with the error. The WebView hands mailto
 * links to the system and is torn down in onDestroy, after which the webView field is null.
 */
package com.branenia.branenia.ui.main.person;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.logging.util.AppLogger;
import com.branenia.http.ApiManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.config.CommonConfig;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ClickFilter;
import com.branenia.data.account.AccountManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Screen for sending user feedback. It also shows a web page taken from the common config.
 */
public class FeedBackActivity extends MBaseActivity {
    /**
     * Feedback text; its length decides whether the send button is enabled.
     */
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.bt_send)
    Button btSend;
    @BindView(R.id.webview)
    WebView webView;
    /**
     * Parent layout of the WebView; destroyWebView empties it before destroying the WebView.
     */
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);

        getTitleLayout().setTitle(getString(R.string.feedTitle));
        // The back arrow only finishes the screen. The chain below maps each text change to
        // whether it has more than 10 characters, so 10 characters leave send disabled and 11
        // enable it. bindToLifecycle ends the watch when the screen ends.
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());
        //Rx based checking
        RxTextView.textChanges(etContent)
                .compose(this.bindToLifecycle())
                .map(input -> !TextUtils.isEmpty(input) && input.length() > 10)
                .subscribe(aBoolean -> btSend.setEnabled(aBoolean));

        // Settings and clients must be in place before the config callback calls loadUrl.
        initWebView();

        this.fetchCommonConfig().subscribe(new ResponseCallback<CommonConfig>() {
            @Override
            public void onSuccess(CommonConfig data) {
                // A null config leaves the page blank, and a failed fetch is ignored the same way.
                if(data != null){
                    webView.loadUrl(appendLocaleParams(data.getWebUrls().getComingUpFeatrues()));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

        //default hide the soft keyboard
        Observable.timer(200L, TimeUnit.MILLISECONDS).compose(this.bindToLifecycle()).subscribe(new ResponseCallback<Long>() {
            // Hiding on both outcomes means the keyboard is dismissed even if the 200 ms timer
            // errors.
            @Override
            public void onFailure(int errorCode, String msg) {
                hideKeyboard();
            }

            @Override
            public void onSuccess(Long data) {
                hideKeyboard();
            }
        });
    }

    @OnClick(R.id.bt_send)
    public void onClick() {
        // ClickFilter decides whether this tap proceeds; a rejected tap does nothing.
        if (ClickFilter.acceptClick()) {
            // Non-cancelable, so the user cannot interact until the request ends and one of the
            // callbacks dismisses it.
            showDialogById(R.string.loading).setCancelable(false);

            //Send the comments to server
            ApiManager.getInstance().sendComment(etContent.getText().toString()).compose(this.bindToLifecycle()).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // Every outcome dismisses the loading dialog first; on success the user must
                    // confirm before the screen closes.
                    dismissDialog();
                    showThanksDialog();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // On failure the typed text is kept, so the user can send again after reading
                    // the server message.
                    dismissDialog();
                    showToast(msg);
                }
            });
        }
    }

    private void showThanksDialog() {
        // The string resource receives the current account email as its format argument.
        String message = getString(R.string.feedbackContact, AccountManager.getInstance().getEmail());
        // Only the positive button finishes the activity; dismissing the dialog another way leaves
        // the screen open.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(getString(R.string.thankYouFourFeedback)).setMessage(message).setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> finish()).show();
    }


    private void initWebView() {
        WebSettings webSettings = webView.getSettings();

        // The file-URL cross-origin setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //设置 file URL 不可访问其他来源
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        //开启定位
        webView.getSettings().setGeolocationEnabled(true);
        // 设置编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 开启JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // WebView timers are process-wide and destroyWebView pauses them, so they are resumed here
        // in case an earlier instance of this screen left them paused.
        webView.resumeTimers();
        // 读取进度
        webView.getProgress();
        webSettings.setDatabaseEnabled(true);
        // A private app directory named database holds the geolocation database.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        //开启 location
        webSettings.setGeolocationEnabled(true);
        //设置当前啊的dir
        webSettings.setGeolocationDatabasePath(dir);

        //开启DOM存储
        webSettings.setDomStorageEnabled(true);

        // Page callbacks only log; mailto links are intercepted below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.log("Page finished:" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                AppLogger.log("Start load resource : " + url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links are not web pages, so they go to a mail app through ACTION_SENDTO.
                // Returning true even when no app handles them keeps the WebView from trying to
                // load the link.
                boolean mailUrl = url.startsWith("mailto:");
                if(mailUrl){
                    //android 调用系统发送邮件功能
                    Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(data);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.log("No activity to handle mail url: " + url);
                    }
                    return true;
                }
                // All other URLs keep the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The origin and callback go to askLocationAccess before the default handling
                // runs.
                askLocationAccess(origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

    }

    /**
     * Releases the web view.
     */
    public void destroyWebView() {
        // Order matters: the WebView is detached from its parent first, then its history and cache
        // are cleared and a blank page replaces the content. Only after that are timers paused and
        // the instance destroyed.
        container.removeAllViews();
        webView.clearHistory();
        /*清理内部缓存*/
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();//销毁webView
        // The field is null afterwards, so this method may run only once and no WebView call may
        // follow it.
        webView = null;
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown runs.
        destroyWebView();
        super.onDestroy();

    }

}
