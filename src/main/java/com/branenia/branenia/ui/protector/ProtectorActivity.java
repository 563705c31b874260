/*
 * Shows one device's channels as a single-column list laid over a WebView page loaded from a
 * bundled HTML cover, and lets the user switch channels. initViews reads the device from the
 * intent or saved state and looks up its cover in covers.json. It divides the spare screen height
 * into per-row gaps for ChannelAdapter, fills the list, then requests a fresh device that replaces
 * the current one. Channel open states reach the page through JavaScript calls in
 * updateCoverColors, which run after each rebuild and once 600 ms after setup. switchingStates,
 * keyed by channel id, blocks a second toggle of a channel while its request is pending.
 */
package com.branenia.branenia.ui.protector;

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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.enums.ChannelType;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.channel.ChannelAdapter;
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

import dagger.android.AndroidInjection;

import rx.android.schedulers.AndroidSchedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProtectorActivity extends MBaseActivity {
    /**
     * Current device snapshot; it is replaced by the fetched device and written into the saved
     * state.
     */
    OriginDevice device;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ChannelAdapter adapter;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.container)
    ViewGroup container;

    @BindView(R.id.progressMask)
    View mask;
    /**
     * Display order of the device's channels; refreshChannels clears and refills this same list
     * and hands it to the adapter each time.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Cache set by loadCover, so covers.json is not parsed again once a matching cover has been
     * found.
     */
    Cover cover;

    DeviceManager deviceApi;
    SceneRepository sceneRepository;

    /**
     * Per channel id, false while a toggle request is outstanding; ids never toggled read as true
     * through the default passed to get.
     */
    private SparseBooleanArray switchingStates = new SparseBooleanArray();

    @Override
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_protector);
        // The intent extra wins, and the saved bundle is read only when the extra is absent.
        // device must be non-null after this point or the title call throws.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (null == device && savedInstanceState != null)
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        getTitleLayout().setTitle(device.getDevName());
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        // The lambda reads the device field when tapped, so the detail screen gets whichever
        // device is current at that moment, including a fetched replacement.
        getTitleLayout().setRightIcon(R.drawable.ic_menu, v -> {
            Intent intent = new Intent(getBaseContext(), DeviceDetailActivity.class);
            intent.putExtra("EXTRA_DEVICE", device);
            startActivity(intent);
        });


        // WebView settings, JavaScript among them, are applied before the cover page is loaded
        // below, so the page can run scripts and the later runScript calls can reach it.
        setupWebView();
        // A null cover leaves the page unloaded and maxTopList empty, so the adapter gets no gap
        // values.
        Cover cover = loadCover();
        List<Integer> maxTopList = new ArrayList<>();
        if (cover != null) {
            AppLogger.log(cover.getFileName());
            webView.loadUrl("file:///android_asset/files/".concat(cover.getFileName()));
            List<Integer> ratios = cover.getChannelRatio();
            // total is the screen height minus the title bar and a 24dp margin, child is one 48dp
            // row per channel, and extra is the height left for gaps, which is negative if the
            // rows do not fit.
            float total = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.title_height) - getResources().getDimensionPixelSize(R.dimen.dp_24);
            float child = getResources().getDimensionPixelSize(R.dimen.dp_48) * device.getChannels().size();
            float extra = total - child;
            AppLogger.debug("RecyclerView height:" + total + ",itemsHeight：" + child + ",total gap height:" + extra);
            // split the free height between the channel rows by the cover's ratios
            for (int x = 0; x < ratios.size(); x++) {
                float ratio = ratios.get(x);
                // The cast truncates this row's share of extra; for example, extra 1000 with
                // ratios 1, 2, 2 and a total ratio of 5 gives gaps 200, 400 and 400.
                int maxTop = (int) (ratio / cover.getTotalRatio() * extra);
                AppLogger.debug("gap：" + maxTop);

                maxTopList.add(maxTop);
            }
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter has to exist before refreshChannels runs below, because that method passes
        // data to it.
        adapter = new ChannelAdapter(this, device, sceneRepository, maxTopList);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_switch:
                    // Taps are refused with a dialog while the device is offline or updating
                    // firmware, and a channel whose previous toggle has not been answered ignores
                    // taps.
                    if (!device.isOnline()) {
                        showDeviceDisabledDialog();
                        return;
                    }
                    if (device.isUpgrading()) {
                        showFirmwareUpdatingDialog();
                        return;
                    }
                    Channel channel = (Channel) adapter.getData().get(position);
                    if (switchingStates.get(channel.getId(), true)) {
                        toggleChannel(channel);
                    }
                    break;
            }
        });
        recyclerView.setAdapter(adapter);


        refreshChannels();
        // A successful fetch replaces device, resets the title and rebuilds the list; a failure
        // keeps the data that came with the intent.
        DeviceManager.getInstance().getDevice(device.uuid).compose(RxSchedulers.executorToMain()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<OriginDevice>() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(OriginDevice t) {
                AppLogger.clear();
                if (t != null) {
                    device = t;
                    getTitleLayout().setTitle(device.getDevName());
                    refreshChannels();
                }
            }
        });

        // Hides the progress mask after 600 ms and repeats the color calls against the page as it
        // stands then; the mask null check covers a field that the view binding's unbind has
        // cleared.
        mask.postDelayed(() -> {
            if (mask != null) mask.setVisibility(View.GONE);
            updateCoverColors();
        }, 600);
    }

    /**
     * Returns the cached cover, or else reads files/covers.json whole, parses it and picks the
     * entry keyed by device type and subtype joined by an underscore and lowercased, so type A
     * with subtype B gives "a_b". It returns null when parsing yields null or any step throws. A
     * null lookup result is not cached, so the next call reads the file again.
     */
    private Cover loadCover() {
        if (cover != null) return cover;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open("files/covers.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer);
            Covers covers = JSON.parseObject(json, Covers.class);
            String name = device.getDeviceType().concat("_").concat(device.getSubType()).toLowerCase();
            if (covers != null) {
                cover = covers.get(name);
                return cover;
            }
        } catch (Exception e) {
            AppLogger.log("Exception" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Rebuilds the channel list from device and pushes it to the adapter and the page. Does
     * nothing when the device has no channel list.
     */
    private void refreshChannels() {
        AppLogger.clear();
        channels.clear();
        if (null != device.getChannels()) {
            channels.addAll(device.getChannels());
            if (device.getDeviceType().equals(DeviceModel.MSS425E.toString())) {
                // Channel id 0 comes first, then USB channels, then the rest, each group by
                // ascending id; for example, ids 0, 1, 2 and USB id 3 become 0, 3, 1, 2.
                Collections.sort(channels, (o1, o2) -> {
                    if (o1.getId() == 0) return -1;
                    if (o2.getId() == 0) return 1;
                    boolean usb1 = o1.getType().equals(ChannelType.USB.toString());
                    boolean usb2 = o2.getType().equals(ChannelType.USB.toString());
                    if (usb1 != usb2) return usb1 ? -1 : 1;
                    return o1.getId() - o2.getId();
                });
            }

            adapter.setNewData(channels);
            // Colors are pushed on every rebuild so the page follows the new open states.
            updateCoverColors();
            adapter.startTicking();
        }

    }

    /**
     * Sets the page outline to the accent color, then colors each channel element by its open
     * state. Channel 0 is colored only in compat mode, when the device type equals the lowercased
     * MSS425 name. In that mode a closed channel takes the accent color; otherwise it takes white
     * ("ffffff" from -1).
     */
    private void updateCoverColors() {
        int color1 = getResources().getColor(R.color.colorAccent);
        int color2 = getResources().getColor(R.color.color_protector_indicator);
        runScript("javascript:initHeight()");
        String style1 = toHexColor(color1);
        runScript("javascript:setOutlineColor('#".concat(style1).concat("')"));

        boolean compat_mode = device.getDeviceType().equals(DeviceModel.MSS425.toString().toLowerCase());
        for (int i = 0; i < channels.size(); i++) {
            // && binds tighter than ||, so this reads as i > 0, or compat_mode together with i ==
            // 0.
            if (i > 0 || compat_mode && i == 0) {
                Channel channel = channels.get(i);
                String color = channel.open() ? toHexColor(color2) : toHexColor(compat_mode ? color1 : -1);
                // The element is picked by list position after sorting, not by channel id, and
                // positions past 10 give an empty name.
                runScript("javascript:setElementColor('".concat(indexToWord(i)).concat("','#").concat(color).concat("')"));
            }
        }
    }

    // drops the alpha byte of an ARGB color
    private String toHexColor(int color1) {
        // For example, 0xFF3F51B5 becomes "ff3f51b5" and then "3f51b5"; -1 becomes "ffffff".
        return Integer.toHexString(color1).substring(2);
    }

    /**
     * Does nothing once webView is null. From KitKat on, the script is evaluated with a callback
     * that discards the result; older versions load it as a javascript: URL.
     */
    private void runScript(String script) {
        if (webView != null) {
            AppLogger.log("Executing script: " + script);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, s -> {

                });
            } else {
                webView.loadUrl(script);
            }
        }
    }

    /**
     * Maps 0 to 10 to the English word passed to setElementColor; any other value gives an empty
     * string.
     */
    private String indexToWord(int position) {
        switch (position) {
            case 0:
                return "zero";
            case 1:
                return "one";
            case 2:
                return "two";
            case 3:
                return "three";
            case 4:
                return "four";
            case 5:
                return "five";
            case 6:
                return "six";
            case 7:
                return "seven";
            case 8:
                return "eight";
            case 9:
                return "nine";
            case 10:
                return "ten";
            default:

                return "";
        }
    }



    /**
     * Asks for the opposite of the channel's current open state, keyed by channel id. The id stays
     * blocked until either callback clears it. Failure shows the message; success stops and
     * reports the timing event, vibrates if enabled and logs the elapsed milliseconds.
     */
    private void toggleChannel(Channel channel) {
        int index = channel.getId();
        switchingStates.put(index, false);
        Date start = new Date();
        GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_DEVICE, DeviceModel.find(device.getDeviceType()));
        DeviceManager.getInstance().setToggle(device.getUuid(), !channel.toggle.open(), index).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                switchingStates.put(index, true);
                showToast(msg);
            }

            @Override
            public void onSuccess(Void t) {
                switchingStates.put(index, true);
                event.stopTimingTask();
                onGaEventSent(event);
                vibrateIfEnabled();
                AppLogger.info("开关耗时：" + (System.currentTimeMillis() - start.getTime()) + "ms");
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initViews recover the device after recreation when the intent carries no extra.
        outState.putSerializable("EXTRA_DEVICE", device);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the adapter built in initViews and pairs with release in onPause.
        adapter.refreshStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.release();
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.resumeTimers();
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links go to an email app through ACTION_SENDTO, and returning true keeps
                // the WebView from loading them even when no app takes the intent. Other URLs get
                // the default handling.
                if (url.startsWith("mailto:")) {
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(mail);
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
                // Hides the overlay so that a failed page load does not leave it covering the
                // screen.
                mask.setVisibility(View.GONE);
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
                // The prompt goes to askLocationAccess with the origin and callback before the
                // default handling runs.
                askLocationAccess(origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
