/*
 * Hosts the four-page home screen: devices, scenes, rules and the person page, each in a view
 * pager driven by a tab bar. The right title icon changes meaning with the current page, and each
 * page applies its own limit before opening an add flow. On create it injects dependencies,
 * restores or builds the fragments, and fetches the time rule and common config. On first launch
 * it may prompt for location permission and listens for a welcome broadcast. A delayed version
 * check offers upgrades, and a Wi-Fi receiver rebuilds the LAN client and runs queued tasks when
 * Wi-Fi connects.
 */
package com.branenia.branenia.ui.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.enums.RuleType;
import com.branenia.http.ApiManager;
import com.branenia.lan.LanClient;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.scene.fragment.SceneFragment;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.addDevice.AddStep1Activity;
import com.branenia.branenia.ui.addRule.ChoiceTypeActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.fastInstall.WifiScanManager;
import com.branenia.branenia.ui.main.device.DeviceFragment;
import com.branenia.branenia.ui.main.person.PersonFragment;
import com.branenia.branenia.ui.main.ruler.RuleFragment;
import com.branenia.branenia.ui.setting.SettingsActivity;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.branenia.widget.CommonDialog;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.AppVersion;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.utils.StringUtils;
import com.branenia.version.VersionChecker;
import com.mivira.framework.base.BaseFragment;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.utils.permission.XiaomiPermissionFunc;
import com.mivira.framework.widget.TitleLayout;
import com.mivira.framework.widget.viewpager.MyViewPager;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;

public class MainActivity extends MBaseActivity implements HasSupportFragmentInjector {


    @BindView(R.id.main_title)
    TitleLayout mainTitle;
    @BindView(R.id.main_tab)
    TabLayout mainTab;
    @BindView(R.id.main_vp)
    MyViewPager mainVp;
    private Class[] fragmentClasses;

    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    private List<BaseFragment> fragments;
    @Inject
    VersionChecker versionChecker;
    @Inject
    SceneRepository sceneRepository;


    @Override
    protected void beforeCreate() {
        super.beforeCreate();
        // Runs before initViews, which reads versionChecker and sceneRepository.
        AndroidInjection.inject(this);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitleEnabled(false);
        setLoadingEnabled(true);
        setContentView(R.layout.activity_main1);
        // Ematic-branded builds show a logo instead of the title text
        if ("com.branenia.branenia".equals("com.branenia.ematic")) {
            getTitleLayout().setLeftLogo(R.drawable.ic_ematic_logo);
        } else {
            getTitleLayout().setleftTitle(getString(R.string.merossan));
        }
        // This first listener stays active until a tab selection makes updateActionButton replace
        // it. Which branch runs depends on the pager page at the moment of the click.
        getTitleLayout().setRightIcon(R.drawable.ic_add_black_24dp, view -> {
            if (mainVp.getCurrentItem() == 0) {
                // If no time rule is stored yet, the add-device flow is held back and the rule is
                // fetched instead; the user has to tap again once fetchTimeRule has saved it.
                if (TextUtils.isEmpty(PrefsManager.getInstance().getString("deviceTimeRule", ""))) {
                    fetchTimeRule();
                } else {
                    openActivity(AddStep1Activity.class);
                }
            } else if (mainVp.getCurrentItem() == 1) {
                // The trigger and timer lists are read only after DeviceManager reports it is
                // ready; until then the user gets a wait toast.
                if (DeviceManager.getInstance().isReady()) {
                    List<Trigger> triggers = DeviceManager.getInstance().getAllTriggerList();
                    List<Timer> timers = DeviceManager.getInstance().getAllTimerList();
                    int rules_count = triggers.size() + timers.size();
                    if (rules_count <= 256) {
                        openActivity(ChoiceTypeActivity.class);
                    } else {
                        showMaxRuleDialog();
                    }
                } else {
                    showToast(getString(R.string.waitData));
                }
            }
        });
        // The order of this array fixes the page indexes 0 to 3 that the click handlers and
        // updateActionButton test.
        fragmentClasses = new Class[]{DeviceFragment.class, SceneFragment.class, RuleFragment.class, PersonFragment.class};
        // A reflective instantiation failure is printed and swallowed, so the pager is then left
        // without an adapter while startup continues.
        try {
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing false disables auto-refresh from the adapter. setupTabs then removes any
        // generated tabs and adds four icon-only tabs in their place.
        mainTab.setupWithViewPager(mainVp, false);
        setupTabs();

        // Selecting a tab jumps to its page without animation and swaps the right title icon for
        // that page.
        mainTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                mainVp.setCurrentItem(position, false);
                updateActionButton(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                handleTabReselected(position);
            }
        });

        // An EXTRA_DATA between 1 and tabCount-1 picks the starting page; for example 2 opens the
        // rules page, while 0, negative or too-large values keep page 0.
        int extra = getIntent().getIntExtra("EXTRA_DATA", 0);
        if (extra > 0 && extra < mainTab.getTabCount()) {
            mainVp.setCurrentItem(extra);
        }

        // The flag is cleared at once, so both the location prompt and the welcome receiver happen
        // only on the first launch.
        boolean firstHome = PrefsManager.getInstance().getBoolean("firstHome", Boolean.valueOf(true));

        if (firstHome) {

            PrefsManager.getInstance().putBoolean("firstHome", Boolean.valueOf(false));

            // Runtime permissions exist only from API 23. On Xiaomi devices the permission is also
            // checked through XiaomiPermissionFunc, even when checkSelfPermission reports it
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    openLocationActivityDelayed();
                } else {
                    if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !XiaomiPermissionFunc.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        openLocationActivityDelayed();
                    }
                }
            }

            // Registered only on first launch; it unregisters itself after showing the welcome
            // dialog.
            registerReceiver(welcomeReceiver, new IntentFilter("com.branenia.branenia.ACTION_SHOW_WELCOME"));
        }
        // Runs on every creation, so the stored tz and time rule follow the current default time
        // zone.
        fetchTimeRule();

        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // Both calls start network requests whose results come back asynchronously; neither blocks
        // view setup.
        checkAppUpdate();
        prefetchCommonConfig();


    }

    /**
     * The request is started only for its side effects; both callbacks ignore the outcome.
     */
    private void prefetchCommonConfig() {

        fetchCommonConfig().subscribe(new ResponseCallback<CommonConfig>() {

            @Override
            public void onSuccess(CommonConfig response) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Waits 10 seconds after creation, then asks versionChecker for this package's latest version.
     * The chain is bound to the activity lifecycle and delivers its result on the main thread.
     */
    private void checkAppUpdate() {
        Observable
                .timer(10 * 1000L, TimeUnit.MILLISECONDS)
                .concatMap((rx.functions.Func1) ((rx.functions.Func1<Long, Observable>) aLong -> versionChecker.fetchVersion("com.branenia.branenia")))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<AppVersion>() {
                    @Override
                    public void onSuccess(AppVersion response) {
                        if (response != null) {
                            final long last = PrefsManager.getInstance().getLong("LAST_TIME_SHOW_UPGRADE", 0L);
                            long now = System.currentTimeMillis();
                            // Offer the upgrade at most once a week
                            if ((last + 7 * 24 * 60 * 60 * 1000) < now) {
                                showUpdateDialog(versionChecker, response);
                                PrefsManager.getInstance().putLong("LAST_TIME_SHOW_UPGRADE", System.currentTimeMillis());
                            }

                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        AppLogger.log(msg);
                    }
                });
    }

    /**
     * Shows the welcome dialog once per registration and then unregisters itself, so a repeated
     * broadcast does nothing.
     */
    BroadcastReceiver welcomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.branenia.branenia.ACTION_SHOW_WELCOME".equals(intent.getAction())) {
                showWelcomeDialog();
                unregisterReceiver(welcomeReceiver);
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Parcelable networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                AppLogger.log(networkInfo);
            }
        }
    };

    /**
     * Registered on every creation and unregistered in onDestroy; it reacts only to Wi-Fi network
     * state changes.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                AppLogger.log(networkInfo);

                if (networkInfo != null) {
                    // The extra is read as a Parcelable, so it is cast back to NetworkInfo to read
                    // its state and type.
                    NetworkInfo netInfo = (NetworkInfo) networkInfo;
                    NetworkInfo.State wifiState = netInfo.getState();
                    int netType = netInfo.getType();
                    if (netType == ConnectivityManager.TYPE_WIFI) {

                        if (wifiState == NetworkInfo.State.CONNECTED) {
                            // The LAN client is rebuilt on every Wi-Fi connect, even when the SSID
                            // check below fails.
                            LanClient.getInstance().rebuildClient();

                            String currentSsid = WifiObservables.getCurrentSsid(MainActivity.this);
                            // "<unknown ssid>" is what Android reports when the SSID cannot be
                            // read. Queued tasks run only on a known network that isDeviceHotspotSsid
                            // rejects.
                            if (!StringUtils.isEmpty(currentSsid) && !currentSsid.equals("<unknown ssid>")
                                    && !isDeviceHotspotSsid(currentSsid)) {
                                TaskQueueManager.getInstance().runQueuedTasks();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The one-second delay is bound to DESTROY, so LocationActivity is not opened if this activity
     * is destroyed first.
     */
    private void openLocationActivityDelayed() {
        AppLogger.log();
        rx.Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(aLong -> openActivity(LocationActivity.class));
    }

    /**
     * Sends the device's default time-zone ID, such as "Europe/Berlin". On success it stores tz
     * and timeRule; a non-empty deviceTimeRule is what lets the page-0 add button open the
     * add-device flow.
     */
    private void fetchTimeRule() {
        ApiManager.getInstance().getTimeRule(TimeZone.getDefault().getID())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        PrefsManager.getInstance().putString("deviceTz", object.getString("tz"));
                        PrefsManager.getInstance().putString("deviceTimeRule", object.getString("timeRule"));
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        AppLogger.debug(msg);
                    }
                });
    }

    private void showMaxSceneDialog() {
        new CommonDialog.Builder(this)
                .setIcon(Integer.valueOf(R.drawable.icon_max_rule))
                .setMessage(R.string.maxContentScene)
                .setTitle(R.string.maxNumScene)
                .setPositiveButton(R.string.gotIt, null)
                .show();
    }

    private void showMaxRuleDialog() {
        new CommonDialog.Builder(this)
                .setIcon(Integer.valueOf(R.drawable.icon_max_rule))
                .setMessage(R.string.maxContent)
                .setTitle(R.string.maxNum)
                .setPositiveButton(R.string.gotIt, null)
                .show();
    }

    /**
     * Now opens the first add-device step and cancels the dialog; Later just closes it.
     */
    private void showWelcomeDialog() {
        new CommonDialog.Builder(this)
                .setIcon(Integer.valueOf(R.drawable.welcome))
                .setMessage(R.string.ask)
                .setTitle(R.string.welcome)
                .setPositiveButton(R.string.now, (dialog, which) -> {
                    openActivity(AddStep1Activity.class);
                    dialog.cancel();
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Lets a rule flow that returns to this activity report success: a non-null EXTRA_RULE_TYPE
     * shows the matching dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        RuleType rule_type = (RuleType) intent.getSerializableExtra("EXTRA_RULE_TYPE");
        if (rule_type != null) {
            showRuleSuccessDialog(rule_type);
        }

    }

    private void showRuleSuccessDialog(RuleType ruleType) {
        // Only AUTO_OFF gets its own icon and title; every other rule type shows the schedule
        // dialog.
        if (ruleType == RuleType.AUTO_OFF) {
            new CommonDialog.Builder(this)
                    .setIcon(Integer.valueOf(R.drawable.icon_auto_off_bling))
                    .setTitle(R.string.autoOffSuccess)
                    .setPositiveButton(R.string.gotIt, null)
                    .show();
        } else {
            new CommonDialog.Builder(this)
                    .setIcon(Integer.valueOf(R.drawable.icon_schedule_bling))
                    .setTitle(R.string.scheduleSuccess)
                    .setPositiveButton(R.string.gotIt, null)
                    .show();
        }
    }

    /**
     * Builds one fragment per entry in fragmentClasses, in the same order.
     */
    private void setupViewPager() throws IllegalAccessException, InstantiationException {
        fragments = new ArrayList<>();
        for (Class fragmentClass : fragmentClasses) {
            // Reuse a fragment the FragmentManager restored, else create a new one
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(com.mivira.framework.widget.viewpager.FragmentTags.makeFragmentName(mainVp.getId(), fragments.size()));
            if (fragment == null) {
                fragment = (BaseFragment) fragmentClass.newInstance();
                // The mode is set only on newly created fragments; restored ones keep their state.
                fragment.setMode(0);
            }

            fragments.add(fragment);


        }
        com.mivira.framework.widget.viewpager.BaseFragmentAdapter pagerAdapter = new com.mivira.framework.widget.viewpager.BaseFragmentAdapter(getSupportFragmentManager(), fragments);
        mainVp.setSlideable(true);
        // The limit equals the page count, so all four fragments stay alive as the user switches
        // pages.
        mainVp.setOffscreenPageLimit(fragmentClasses.length);
        mainVp.setAdapter(pagerAdapter);
    }

    private void handleTabReselected(int position) {
        AppLogger.log();
    }

    /**
     * Position 3 (the person page) turns the icon into a settings shortcut. Other positions
     * install an add handler that reads the pager's current page when clicked.
     */
    private void updateActionButton(int position) {
        if (position == 3) {
            getTitleLayout().setRightIcon(R.drawable.settings, view -> openActivity(SettingsActivity.class));
        } else {
            getTitleLayout().setRightIcon(R.drawable.ic_add_black_24dp, view -> {
                if (mainVp.getCurrentItem() == 0) {
                    // Unlike the first handler set in initViews, this one opens the add-device
                    // flow without checking for a stored time rule.
                    openActivity(AddStep1Activity.class);
                } else if (mainVp.getCurrentItem() == 1) {
                    // A null scene list counts as under the limit; for example, 255 scenes still
                    // allow a new one, but 256 shows the limit dialog.
                    if (sceneRepository.getScenes() != null && sceneRepository.getScenes().size() >= 256) {
                        showMaxSceneDialog();
                    } else {
                        Navigator.INSTANCE.navigateToSceneIcon(this);
                    }
                } else if (mainVp.getCurrentItem() == 2) {
                    List<Trigger> triggers = DeviceManager.getInstance().getAllTriggerList();
                    // Triggers and timers share one limit: for example, 200 triggers plus 55
                    // timers makes 255, which still opens ChoiceTypeActivity.
                    int rules_count = triggers.size() + DeviceManager.getInstance().getAllTimerList().size();
                    if (rules_count < 256) {
                        openActivity(ChoiceTypeActivity.class);
                    } else {
                        showMaxRuleDialog();
                    }
                }
            });
        }
    }

    /**
     * Adds four icon-only tabs; their order must match the page order in fragmentClasses.
     */
    private void setupTabs() {
        mainTab.removeAllTabs();
        TabLayout.Tab tab = mainTab.newTab();
        tab.setIcon(R.drawable.selector_home1);
        mainTab.addTab(tab);
        TabLayout.Tab tab4 = mainTab.newTab();
        tab4.setIcon(R.drawable.selector_home4);
        mainTab.addTab(tab4);

        TabLayout.Tab tab2 = mainTab.newTab();
        tab2.setIcon(R.drawable.selector_home2);
        mainTab.addTab(tab2);

        TabLayout.Tab tab3 = mainTab.newTab();
        tab3.setIcon(R.drawable.selector_home3);
        mainTab.addTab(tab3);

    }

    /**
     * Points the base class's title calls at the bound main_title view.
     */
    @Override
    protected TitleLayout getTitleLayout() {
        return mainTitle;
    }

    /**
     * Runs on every return to this screen, not only the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log();
        WifiScanManager.getInstance().release();
        checkWifiDeviceAndPrompt();
        initAwsClient();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered. welcomeReceiver is not
        // registered on later launches and removes itself after use, so the exception is
        // swallowed.
        try {
            unregisterReceiver(wifiStateReceiver);
            unregisterReceiver(welcomeReceiver);
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
