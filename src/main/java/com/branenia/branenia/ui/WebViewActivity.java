/*
 * Displays a web page whose address and title arrive as "EXTRA_URL" and "EXTRA_TITLE" intent
 * extras, falling back to the saved instance state, and closes when no address is found. Pages the
 * WebView starts are recorded in a history list, which drives the back arrow: it reloads the
 * previous entry or closes the screen. The close icon is shown whenever that list holds more than
 * one entry. The WebView client shows a progress bar while pages load and hands mailto: links to a
 * mail app, and the view is torn down in onDestroy.
 */
package com.branenia.branenia.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.widget.TitleLayout;

import java.util.ArrayList;

public class WebViewActivity extends MBaseActivity {


    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private String title;
    private String url;
    /**
     * Ordered list of distinct URLs reported by onPageStarted; the last entry is the current page.
     */
    ArrayList<String> history = new ArrayList<>();
    TitleLayout titleLayout;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_URL", url);
        outState.putString("EXTRA_TITLE", title);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);

        url = getIntent().getStringExtra("EXTRA_URL");
        title = getIntent().getStringExtra("EXTRA_TITLE");
        // Intent extras win; the saved state is read only for a value the Intent left empty.
        if (TextUtils.isEmpty(url) && savedInstanceState != null) {
            url = savedInstanceState.getString("EXTRA_URL");
        }
        if (TextUtils.isEmpty(title) && savedInstanceState != null) {
            title = savedInstanceState.getString("EXTRA_TITLE");
        }
        if (TextUtils.isEmpty(url)) {
            this.finish();
        }
        AppLogger.log(url);
        this.setTitleEnabled(true);
        titleLayout = getTitleLayout();
        titleLayout.setTitle(title);
        titleLayout.setCloseIcon(R.drawable.ic_close_black_24dp, v -> finish());
        // Back arrow: with history [A, B, C] it removes C and loads B, and loading B does not add
        // it again because it is already listed. With [A, B] it leaves [A], loads A and hides the
        // close icon. With one entry or none it closes the screen.
        titleLayout.setLeftIcon(R.drawable.arraw_left, v -> {
            int size = history.size();
            if (size <= 1) {
                finish();
            } else {
                history.remove(size - 1);
                loadUrl(history.get(history.size() - 1));
                if (history.size() <= 1) {
                    titleLayout.hideCloseIcon();
                }
            }
        });
        initWebView();
        loadUrl(url);
    }

    public void addHistory(String url) {
        // Duplicates are skipped: loading A, then B, then A again leaves [A, B] with the close
        // icon shown.
        if (!history.contains(url)) {
            history.add(url);
        }
        if (history.size() > 1) {
            titleLayout.showCloseIcon();
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // The file-URL access settings exist only from API 16 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        //允许获取位置
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getProgress();
        settings.setDatabaseEnabled(true);
        // The geolocation permission database lives in the app-private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // pauseTimers in destroyWebView pauses timers for every WebView in the process, so a new
        // instance resumes them before loading.
        webView.resumeTimers();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                addHistory(url);
                setProgressVisible(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.log("Page finished:" + url);
                setProgressVisible(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                AppLogger.log("Start load resource : " + url);
            }

            // mailto: links go to a mail app through ACTION_SENDTO and are never loaded in the
            // page; if no app can take them, the link is only logged. All other URLs keep the
            // default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //可以调用系统邮件发送
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.log("No activity for: " + url);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error also hides the bar, since onPageFinished alone cannot be relied on to
                // clear it here.
                setProgressVisible(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                askLocationAccess(origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    /**
     * Showing the bar also schedules a hide after 15000 ms, so a page that never reports finish or
     * error does not leave the bar spinning; each VISIBLE call queues its own timer.
     */
    private void setProgressVisible(int visibility) {
        progressBar.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // 超时后自动隐藏进度条
            progressBar.postDelayed(() -> runOnUiThread(() -> {
                // The check covers a delayed run after the bound progressBar reference has been
                // cleared.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }), 15000);
        }
    }

    /**
     * Order matters: the view is detached from container first, then history and cache are cleared
     * and a blank page replaces the content. Timers are then paused and the WebView destroyed.
     * Finally webView is nulled so later use fails fast instead of touching a destroyed view.
     */
    public void destroyWebView() {
        container.removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the WebView is torn down while the activity is still
        // alive.
        destroyWebView();
        super.onDestroy();
    }
}
