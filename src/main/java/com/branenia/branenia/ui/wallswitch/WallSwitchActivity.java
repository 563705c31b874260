/*
 * Shows one wall switch's channels as a grid of toggles next to a WebView that draws the device's
 * cover picture from a bundled HTML asset. initViews reads the OriginDevice from the intent,
 * builds the adapter and the WebView, loads the cover file listed in covers.json and asks
 * DeviceManager for a fresh copy of the device. Each reply feeds refreshChannels, which rebuilds
 * the channels list and recolours the cover through JavaScript calls. Tapping a switch sends the
 * opposite state for that channel, and channelStates holds the tapped position closed until the
 * request answers. The adapter's ticking follows the resume and pause lifecycle.
 */
package com.branenia.branenia.ui.wallswitch;

import com.logging.util.AppLogger;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.channel.ChannelAdapter2;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.model.ui.Cover;
import com.branenia.branenia.model.ui.Covers;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import rx.android.schedulers.AndroidSchedulers;

public class WallSwitchActivity extends MBaseActivity {

    @Inject
    ViewModelProvider.Factory viewModelFactory;
    @Inject
    SceneRepository sceneRepository;

    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Renders the entries of channels; each position is the device channel number minus one,
     * because refreshChannels leaves out channel 0.
     */
    ChannelAdapter2 adapter;
    /**
     * Cache for loadCover: once it is set, covers.json is not read again.
     */
    Cover cover;
    OriginDevice device;

    /**
     * Reused list that refreshChannels clears and refills, so the adapter and updateCoverColors
     * see the same entries.
     */
    private List<Channel> channels = new ArrayList<>();
    WallSwitchViewModel viewModel;

    //防止重复点击
    private SparseBooleanArray channelStates = new SparseBooleanArray();

    /**
     * The device travels as a Serializable under EXTRA_DEVICE, the key initViews reads back and
     * also passes on to DeviceDetailActivity.
     */
    public static Intent newIntent(Context context, OriginDevice device) {
        Intent intent = new Intent(context, WallSwitchActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        return intent;
    }

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wall_switch);

        // If the intent extra is missing, the saved-state bundle is tried under the same key.
        // device must be non-null after this, because the title and every later step dereference
        // it.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (device == null && savedInstanceState != null)
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");

        getTitleLayout().setTitle(device.getDevName());
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The menu icon opens the detail screen for whatever device the field holds at tap time,
        // which may be the refreshed copy rather than the one passed in.
        getTitleLayout().setRightIcon(R.drawable.ic_menu, v -> {
            Intent intent = new Intent(getBaseContext(), DeviceDetailActivity.class);
            intent.putExtra("EXTRA_DEVICE", device);
            startActivity(intent);
        });

        adapter = new ChannelAdapter2(this, device, sceneRepository);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_switch:
                    // Offline is checked before upgrading, so an offline device that is also
                    // upgrading shows only the offline dialog. A toggle is sent only when neither
                    // case applies.
                    if (!device.isOnline()) {
                        showDeviceDisabledDialog();
                    } else if (device.isUpgrading()) {
                        showFirmwareUpdatingDialog();
                    } else {
                        // SparseBooleanArray returns the default true for a position never tapped,
                        // so the first tap always goes through. Later taps pass only after the
                        // previous request for that position has reset its entry.
                        if (channelStates.get(position, true))
                            toggleChannel((Channel) adapter1.getData().get(position), position);
                    }
                    break;
            }
        });

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(WallSwitchViewModel.class);
        // Each value the view model's LiveData emits replaces the device field used by every later
        // step.
        viewModel.initValue(device)
                .observe(this, device -> setDevice(device));

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // For MSS520H devices every item takes a full-width row. For other models item 0 spans
        // both columns and the rest sit two per row, so items 1 and 2 share the second row.
        adapter.setSpanSizeLookup((gridLayoutManager, i) ->
                device.getDeviceType().equals(DeviceModel.MSS520H.toString()) || i == 0 ? 2 : 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setupWebView();

        // The cover page is loaded only when covers.json has an entry for this device type;
        // otherwise the WebView stays empty while the channel grid still works.
        Cover cover = loadCover();
        if (cover != null) {
            webView.loadUrl("file:///android_asset/files/".concat(cover.getFileName()));
        }

        // Fills the list from the intent's device at once, before the network copy arrives.
        refreshChannels();
        // Fetches the current device state. The lifecycle binding drops the callback once the
        // screen is gone, and results arrive on the main thread, where the adapter can be touched.
        DeviceManager.getInstance().getDevice(device.uuid)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // On failure the list is redrawn from the device already held, so the
                        // screen keeps the last known state.
                        refreshChannels();
                    }

                    @Override
                    public void onSuccess(OriginDevice originDevice) {
                        // A null result keeps the existing device and skips the refresh.
                        if (originDevice != null) {
                            device = originDevice;
                            //重新刷新各个开关状态
                            refreshChannels();
                        }
                    }
                });

        // Sends the colouring scripts again 600 ms after setup, in addition to the pass inside
        // each refreshChannels call.
        webView.postDelayed(this::updateCoverColors, 600);
    }

    private void setDevice(OriginDevice device) {
        this.device = device;
    }

    /**
     * The title is set first, so a renamed device is shown even when the channel list is empty and
     * the method returns early.
     */
    private void refreshChannels() {
        getTitleLayout().setTitle(device.getDevName());
        channels.clear();

        if (device.getChannels() == null || device.getChannels().size() == 0)
            return;

        //channel 0 is skipped
        for (int i = 1; i < device.getChannels().size(); i++) {
            // Copies channels 1 onward, so a device reporting four channels (0 to 3) gives three
            // list entries at positions 0 to 2.
            channels.add(device.getChannels().get(i));
        }
        // Recolours the cover from the same entries before the adapter receives the list.
        updateCoverColors();
        adapter.setNewData(channels);
        adapter.startTicking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.resumeTicking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with resumeTicking in onResume; startTicking runs from refreshChannels.
        adapter.release();
    }

    /**
     * position is the list index and the device channel number is position + 1, so tapping the
     * first tile (position 0) toggles channel 1. The request asks for the opposite of the
     * channel's current open state.
     */
    private void toggleChannel(Channel item, int position) {
        //init click state
        channelStates.put(position, false);

        final Date start = new Date();
        // The GA event is created before the request but is stopped and sent only on success, so a
        // failed tap sends no response-time event.
        final GAEvent gaEvent = new GAEvent(GACategory.RESPONSE_TIME_DEVICE, DeviceModel.find(device.getDeviceType()));

        DeviceManager.getInstance().setToggle(device.getUuid(), !item.toggle.open(), position + 1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String s) {
                        // Reopens the position so the user can retry, then shows the error text.
                        channelStates.put(position, true);
                        showToast(s);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        channelStates.put(position, true);
                        vibrateIfEnabled();

                        gaEvent.stopTimingTask();
                        onGaEventSent(gaEvent);

                        // Elapsed time from the Date taken before the request until now; for
                        // example, 1,000,250 minus 1,000,000 logs 250 ms.
                        final long end = System.currentTimeMillis();
                        final long delta = end - start.getTime();
                        AppLogger.info("开关耗时：" + delta + "ms");
                    }
                });
    }

    /**
     * Reads files/covers.json from the app assets, parses it into Covers and picks the entry keyed
     * by the device type in lower case. Any exception, such as a missing asset or bad JSON, is
     * logged and leaves the result as the cached value, so callers must handle null.
     */
    private Cover loadCover() {
        if (cover != null)
            return cover;

        final AssetManager assets = getResources().getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assets.open("files/covers.json");
            final int length = inputStream.available();
            final byte[] buffer = new byte[length];
            inputStream.read(buffer);
            final String json = new String(buffer);

            Covers covers = JSON.parseObject(json, Covers.class);
            // For example, a type of MSS520H is looked up as mss520h.
            String type = device.getDeviceType().toLowerCase();
            if (covers != null) {
                cover = covers.get(type);
            }

        } catch (Exception e) {
            AppLogger.log("Exception" + e.getMessage());
            e.printStackTrace();
        }

        return cover;
    }

    /**
     * Sets up the WebView for the local cover page. It turns on JavaScript for the colouring
     * scripts, file URL access from file pages on API 16 and up, DOM storage, a database directory
     * and geolocation. The WebViewClient logs page events and hands mailto links to another app,
     * and the chrome client routes location prompts through askLocationAccess.
     */
    private void setupWebView() {
        final WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //4.1以上版本才生效
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //启用数据库
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.resumeTimers();
        webView.getProgress();
        webSettings.setDatabaseEnabled(true);
        // Private app directory named database, used below as the geolocation database path.
        final String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLogger.log("On page started" + url);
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

            // Returning true for mailto stops the WebView from loading the link itself. The send
            // intent is tried, and a missing handler is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;

                if (url.startsWith("mailto:")) {
                    // 调用第三方应用
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.log("No activity for: " + url);
                    }

                    ret = true;
                } else
                    ret = super.shouldOverrideUrlLoading(view, url);

                return ret;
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
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // askLocationAccess runs first, then the default WebChromeClient handling.
                askLocationAccess(origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
    }

    /**
     * Drives the cover page through three JavaScript functions: initHeight, then setOutlineColor
     * with the accent colour, then one setElementColor per channel keyed by its word tag. Open
     * channels get the accent colour and closed ones the protector colour. With two channels where
     * only the first is open, it calls setElementColor('one','#<accent>') and
     * setElementColor('two','#<protector>').
     */
    private void updateCoverColors() {
        final int accentColor = getResources().getColor(R.color.colorAccent);
        final int protectorColor = getResources().getColor(R.color.color_protector_indicator);

        executeScript("javascript:" + JS_INIT_HEIGHT);
        executeScript("javascript:" + JS_SET_OUTLINE + "('#" + toHexColor(accentColor) + "')");

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            // The tag is the list position plus one, which is also the device channel number.
            // Above ten, numberToWord gives an empty tag.
            final String tag = numberToWord(i + 1);    //从one开始
            final String hex = toHexColor(channel.open() ? accentColor : protectorColor);
            executeScript("javascript:" + JS_SET_COLOR + "('" + tag + "','#" + hex + "')");
        }
    }

    /**
     * Drops the first two hex digits, which are the alpha byte when the colour is opaque:
     * 0xFF3F51B5 becomes ff3f51b5 and then 3f51b5.
     */
    private String toHexColor(int color) {
        return Integer.toHexString(color).substring(2);
    }

    /**
     * Names of functions the cover page must define; updateCoverColors builds the calls to them by
     * string concatenation.
     */
    private static final String JS_INIT_HEIGHT = "initHeight()";
    private static final String JS_SET_OUTLINE = "setOutlineColor";
    private static final String JS_SET_COLOR = "setElementColor";

    /**
     * Does nothing when the view is not bound.
     */
    private void executeScript(String script) {
        if (webView != null) {
            AppLogger.log("Executing script: " + script);

            // From API 19 the script goes through evaluateJavascript and its result is ignored;
            // older versions run it by loading the javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, value -> {
                });
            } else {
                webView.loadUrl(script);
            }
        }
    }

    /**
     * Spells 0 to 10 as English words; any other value returns an empty string.
     */
    private String numberToWord(int position) {
        String word = "";
        switch (position) {
            case 0:
                word = "zero";
                break;
            case 1:
                word = "one";
                break;
            case 2:
                word = "two";
                break;
            case 3:
                word = "three";
                break;
            case 4:
                word = "four";
                break;
            case 5:
                word = "five";
                break;
            case 6:
                word = "six";
                break;
            case 7:
                word = "seven";
                break;
            case 8:
                word = "eight";
                break;
            case 9:
                word = "nine";
                break;
            case 10:
                word = "ten";
                break;
        }
        return word;
    }
}
