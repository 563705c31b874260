/*
 * Drives the Person tab and the settings screens end to end under Robolectric, starting each test
 * from a stored session against the StandIns hosts. setUp starts the hosts and creates a fresh
 * account. Each test signs in with signInAndLaunch, moves through screens with the AppScreens
 * helpers, and checks both the UI and what hosts.cloud received. tearDown closes every screen,
 * logs out and stops the hosts, so no test sees another's session or calls. The tests after "the
 * rules" call VersionChecker directly or force cloud answers. The helper methods at the end stand
 * in for the phone's surroundings: download completion, Wi-Fi scans and Play services.
 */
package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.BraneniaInformationActivity;
import com.branenia.branenia.ui.addDevice.BraneniaWifiListActivity;
import com.branenia.branenia.ui.main.LocationActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.main.person.FeedBackActivity;
import com.branenia.branenia.ui.setting.ChangeLanguageActivity;
import com.branenia.branenia.ui.setting.SettingsActivity;
import com.branenia.branenia.ui.widget.WidgetConfigureActivity;
import com.branenia.branenia.widget.CommonDialog;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.branenia.model.AppVersion;
import com.branenia.version.VersionChecker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.branenia.branenia.AppScreens.awaitDialog;
import static com.branenia.branenia.AppScreens.message;
import static com.branenia.branenia.AppScreens.tap;
import static com.branenia.branenia.AppScreens.tapAndFollow;
import static com.branenia.branenia.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Person tab and the settings from the app's start (a stored session), against the
 * host stand-ins: feedback, the app update (direct download on a phone without Play services, the
 * store with them; up to date; MainActivity's weekly offer), the web pages, the language, the
 * vibration and on/off-confirmation switches, the widget entry, the location request on the first
 * launch, the device information opened from the hotspot list; then the rules of VersionChecker,
 * of the URL built for a web page and of the downloaded update's signature check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "com.google.android.gms.common")
public class PersonJobsTest {
    /**
     * Default timeout for waitUntil, nextParceled and the update offer.
     */
    private static final Duration WAIT = Duration.ofSeconds(10);
    /**
     * Used as the login bundle, as the VersionChecker bundleId and as the installed package whose
     * signatures finishDownload sets.
     */
    private static final String BUNDLE = "com.branenia.branenia";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown, so each test gets hosts with no earlier calls or
     * app version.
     */
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        // Starts the hosts before any screen opens, so every request the app makes during the test
        // reaches hosts.cloud.
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        StandIns.phoneOnMobile();
        // As on a phone, the public folders (Download) lie under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        // Screens close before the logout and before the hosts stop, so no open screen is left
        // calling a stopped host.
        AppScreens.closeAll();
        // The logout also stores firstHome as false, which theFirstLaunchAsksForLocationOnce has
        // to undo.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void feedbackOfMoreThanTenCharactersIsSentAndThanked() throws Exception {
        Activity feed = tapAndFollow(personTab(signInAndLaunch()), R.id.tv_feed);
        assertTrue(feed instanceof FeedBackActivity);
        View send = feed.findViewById(R.id.bt_send);
        // "Ten chars!" is exactly ten characters, so the send button stays disabled; only longer
        // text enables it.
        type(feed, R.id.et_content, "Ten chars!");
        assertFalse(send.isEnabled());
        type(feed, R.id.et_content, "Please add a timer per channel");
        assertTrue(send.isEnabled());
        tap(send);

        AlertDialog thanks = awaitDialog(feed.getString(R.string.thankYouFourFeedback));
        // The cloud holds exactly one comment, with the text unchanged.
        assertEquals(Collections.singletonList("Please add a timer per channel"), hosts.cloud.comments());
        // The thank-you message is formatted with the signed-in account's email.
        assertEquals(feed.getString(R.string.feedbackContact, account.email), message(thanks));
        shot(feed, "feedback");
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.idle();
        // Confirming the thank-you dialog finishes the feedback screen.
        assertTrue(feed.isFinishing());
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndInstalledWithoutPlayServices() throws Exception {
        hosts.cloud.setAppVersion(newerVersion());
        Activity main = personTab(signInAndLaunch());
        // The badge appears only once the app has fetched the newer version set on the cloud.
        assertTrue(AppScreens.waitUntil(() -> main.findViewById(R.id.tv_app_new).isShown(), WAIT));
        CommonDialog offer = tapForUpdateOffer(main);
        assertEquals("What's new: faster start", ((TextView) offer.findViewById(R.id.message)).getText().toString());
        shot(offer, "update-offer");
        tap(offer.findViewById(R.id.positiveButton));
        // Grants the permission the download asks for; aDownloadSignedByAnotherAppIsNotInstalled
        // grants it beforehand instead.
        AppScreens.answerPermissionRequest(main, true);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(AppScreens.waitUntil(() -> downloads.getRequestCount() == 1, WAIT));
        // The download URI is the "file" field of newerVersion, unchanged.
        assertEquals(hosts.cloud.baseUrl() + "files/branenia-1.4.0.apk", shadowOf(download()).getUri().toString());
        AlertDialog progress = awaitDialog(main.getString(R.string.downloading));
        // The archive is reported as BUNDLE, signed with the same key as the installed app, so the
        // app goes on to install it.
        File apk = finishDownload(main, BUNDLE);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI built from the download folder's name and
        // the file name, not a file path.
        assertEquals("content://com.branenia.branenia.Branenia.FileProvider/external/"
                + apk.getParentFile().getName() + "/" + apk.getName(), install.getData().toString());
        // Without the read grant the installer could not open the provider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(progress.isShowing());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void aNewerVersionOpensTheStoreWithPlayServices() throws Exception {
        hosts.cloud.setAppVersion(newerVersion());
        Activity main = personTab(signInAndLaunch());
        tap(tapForUpdateOffer(main).findViewById(R.id.positiveButton));

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With Play services the app opens the store page for its package and never queues a
        // download.
        assertEquals("market://details?id=com.branenia.branenia", store.getDataString());
        assertEquals(0, shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void theSameVersionIsReportedUpToDate() throws Exception {
        // No app version is set on the cloud here;
        // versionCheckerKeepsTheServersVersionAndComparesBuilds shows the fetch then yields null.
        Activity main = personTab(signInAndLaunch());
        // the installed build, as the copyright line states it, is the one the check compares with
        assertTrue(((TextView) main.findViewById(R.id.tv_copyright)).getText().toString().contains("1.3.4 (Build 136)"));
        tap(main.findViewById(R.id.ll_app));
        assertTrue(AppScreens.waitUntil(() -> main.getString(R.string.noUpdatesAvailable).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertFalse(main.findViewById(R.id.tv_app_new).isShown());
        // Neither a badge nor an offer dialog appears for an up-to-date build.
        assertNull(shownOffer(main));
    }

    @Test
    public void theStartOffersANewerVersionAtMostOnceAWeek() throws Exception {
        hosts.cloud.setAppVersion(newerVersion());
        Activity first = signInAndLaunch();
        // The wait of 15 s covers the 10 s timer after which MainActivity shows its offer.
        CommonDialog offer = awaitUpdateOffer(first, Duration.ofSeconds(15));
        long shown = PrefsManager.getInstance().getLong("LAST_TIME_SHOW_UPGRADE", 0L);
        // The offer stores the time it was shown in epoch milliseconds, which here must lie within
        // 20 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 20000);
        tap(offer.findViewById(R.id.negativeButton));
        first.finish();

        Activity sameWeek = AppScreens.launch();
        // A relaunch in the same week must show no offer; 12 s is longer than the 10 s timer.
        assertFalse(AppScreens.waitUntil(() -> shownOffer(sameWeek) != null, Duration.ofSeconds(12)));

        // Moves the last showing back 8 days (8 * 24 * 3600 * 1000 = 691200000 ms), past a week,
        // so the next launch offers again. The 8L keeps the product in long.
        PrefsManager.getInstance().putLong("LAST_TIME_SHOW_UPGRADE", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        awaitUpdateOffer(AppScreens.launch(), Duration.ofSeconds(15));
    }

    @Test
    public void webPagesOpenOnTheCommonConfigUrlsWithTheAppsLocale() throws Exception {
        Activity main = personTab(signInAndLaunch());
        // Every page URL gets the app's name, its language (en), the region (us) and the source.
        String params = "?appName=Branenia&appLanguage=en&regionCode=us&source=app";
        assertPage(tapAndFollow(main, R.id.ll_echo), hosts.cloud.baseUrl() + "web/alexa" + params, R.string.echo);
        assertPage(tapAndFollow(main, R.id.ll_google), hosts.cloud.baseUrl() + "web/googleAsistant" + params, R.string.googleAssistant);
        assertPage(tapAndFollow(main, R.id.ll_help), hosts.cloud.baseUrl() + "web/help" + params, R.string.help);
        // iv_right opens the settings, where the terms and privacy rows live.
        Activity settings = tapAndFollow(main, R.id.iv_right);
        assertPage(openRow(settings, R.string.terms), hosts.cloud.baseUrl() + "web/termsOfUse" + params, R.string.terms);
        // The privacy row's page is titled with R.string.policy, not R.string.privacy.
        assertPage(openRow(settings, R.string.privacy), hosts.cloud.baseUrl() + "web/privacyPolicy" + params, R.string.policy);
    }

    @Test
    public void choosingDeutschRestartsTheAppInGermanAndSurvivesARestart() throws Exception {
        Activity settings = tapAndFollow(personTab(signInAndLaunch()), R.id.iv_right);
        assertTrue(settings instanceof SettingsActivity);
        Activity languages = openRow(settings, R.string.language);
        assertTrue(languages instanceof ChangeLanguageActivity);
        assertEquals("English", checkedLanguage(languages));

        // Position 2 of the language list is the entry later asserted as "Deutsch".
        tap(((RecyclerView) languages.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView);
        Activity restarted = AppScreens.nextParceled(WAIT);
        assertTrue(restarted instanceof ChangeLanguageActivity);
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The restart clears the task, so no screen in the old language stays behind it.
        assertEquals(clearTask, restarted.getIntent().getFlags() & clearTask);
        assertEquals(Locale.GERMAN.getLanguage(), locale(restarted).getLanguage());
        assertEquals("Deutsch", checkedLanguage(restarted));
        // The visible texts are the failure message, so a miss shows what the screen did display.
        assertTrue(AppScreens.visibleTexts(restarted).toString(), AppScreens.visibleTexts(restarted).contains("Sprache"));
        shot(restarted, "language-de");

        // A new process starts in the phone's language; the choice is the app's own.
        android.content.res.Configuration phone = ctx.getResources().getConfiguration();
        phone.setLocale(Locale.US);
        ctx.getResources().updateConfiguration(phone, ctx.getResources().getDisplayMetrics());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        assertEquals("de", locale(main).getLanguage());
        // Counts the version checks made so far, so the wait below needs a new one from this
        // launch.
        int before = hosts.cloud.calls("/v1/appconfig/appversion").size();
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.calls("/v1/appconfig/appversion").size() > before, Duration.ofSeconds(15)));
        List<CloudStandIn.Call> asked = hosts.cloud.calls("/v1/appconfig/appversion");
        // Only the latest call is checked, because earlier calls in this test were made in
        // English.
        assertEquals("de", asked.get(asked.size() - 1).params.getString("appLanguage"));
    }

    @Test
    public void vibrationAndConfirmationSwitchesChangeWhatTheDeviceToggleDoes() throws Exception {
        SimDevice plug = hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true);
        hosts.cloud.device(plug.uuid).devName = "Desk lamp";
        Activity main = signInAndLaunch();
        // Waits up to 30 s for the app to sync the new plug before the settings are opened.
        assertTrue(StandIns.waitUntilSynced(30000, plug.uuid));
        Activity settings = tapAndFollow(personTab(main), R.id.iv_right);

        // Turning vibration on asks first; the confirmation switch below turns on without a
        // dialog.
        tap(row(settings, R.string.vibration).findViewById(R.id.switch_compat));
        AlertDialog ask = awaitDialog(settings.getString(R.string.hint));
        assertEquals(settings.getString(R.string.vibrationAlertDesc), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(row(settings, R.string.onOffConfirmation).findViewById(R.id.switch_compat));
        // Both switches store their state under these preference keys.
        assertTrue(PrefsManager.getInstance().getBoolean("appToggleVibrate", false));
        assertTrue(PrefsManager.getInstance().getBoolean("appToggleConfirmation", false));
        shot(settings, "settings");

        ((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(0).performClick();
        AppScreens.idle();
        View card = awaitCard(main, "Desk lamp");
        tap(card.findViewById(R.id.iv_head));
        AlertDialog confirm = awaitDialog(main.getString(R.string.hint));
        assertEquals(main.getString(R.string.onOffConfirmationDesc, "Desk lamp"), message(confirm));
        // The plug must still be off while the confirmation dialog is open, so the toggle waits
        // for the answer.
        assertFalse(plug.isOn(0));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppScreens.waitUntil(() -> plug.isOn(0), WAIT));
        android.os.Vibrator vibrator = (android.os.Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on, a confirmed toggle vibrates for 200 ms.
        assertTrue(AppScreens.waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 200, WAIT));
    }

    @Test
    public void theWidgetEntryOpensTheWidgetConfiguration() throws Exception {
        Activity settings = tapAndFollow(personTab(signInAndLaunch()), R.id.iv_right);
        assertTrue(openRow(settings, R.string.widget) instanceof WidgetConfigureActivity);
    }

    @Test
    public void theFirstLaunchAsksForLocationOnce() throws Exception {
        // A fresh install has nothing stored; the session reset of setUp (a logout) stored false.
        PrefsManager.getInstance().putBoolean("firstHome", true);
        // signInAndLaunchTo is used because the first screen here is LocationActivity, not
        // MainActivity.
        Activity location = signInAndLaunchTo();
        assertTrue(location instanceof LocationActivity);
        assertTrue(AppScreens.visibleTexts(location).contains(location.getString(R.string.locationTitle)));
        shot(location, "location");
        tap(location.findViewById(R.id.bt_ok));
        AppScreens.answerPermissionRequest(location, true);
        // Granting the permission shows auth_success and closes the location screen.
        assertEquals(location.getString(R.string.auth_success), ShadowToast.getTextOfLatestToast());
        assertTrue(location.isFinishing());

        // With the question answered once, the next launch goes straight to MainActivity.
        assertTrue(AppScreens.launch() instanceof MainActivity);
    }

    @Test
    public void theHotspotListOpensTheDeviceTypesInformation() throws Exception {
        // The phone is on the "Home" network with location allowed, and the scan finds two device
        // hotspots; the add-device flow needs all of these before it lists hotspots.
        StandIns.phoneOnWifi("Home", "a0:b1:c2:d3:e4:f5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        scanFinds("Home", "Branenia_SW_1A2B", "Branenia_SW_3C4D");
        Activity main = signInAndLaunch();
        // Waits until the app has stored a non-empty deviceTimeRule before the add-device screens
        // are opened.
        assertTrue(AppScreens.waitUntil(() -> !PrefsManager.getInstance().getString("deviceTimeRule", "").isEmpty(), WAIT));
        Activity types = tapAndFollow(main, R.id.iv_right);
        RecyclerView list = types.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The adapter position is the item's index in the data plus the number of header views
        // before it.
        int position = adapter.getData().indexOf(DeviceType.mss110) + adapter.getHeaderLayoutCount();
        list.scrollToPosition(position);
        AppScreens.idle();
        // The view holder exists only after the scroll and the idle have laid the row out;
        // otherwise findViewHolderForAdapterPosition returns null.
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        Activity step3 = tapAndFollow(AppScreens.nextParceled(WAIT), R.id.bt_next);
        assertTrue(tapAndFollow(step3, R.id.bt_auto) instanceof AutoConnectActivity);
        // The hotspot list opens only after the automatic connection has looked at the scan, hence
        // the longer wait.
        Activity hotspots = AppScreens.nextParceled(Duration.ofSeconds(20));
        assertTrue(hotspots instanceof BraneniaWifiListActivity);
        assertTrue(AppScreens.visibleTexts(hotspots).containsAll(Arrays.asList("Branenia_SW_1A2B", "Branenia_SW_3C4D")));

        Activity information = tapAndFollow(hotspots, R.id.tv_bottom);
        assertTrue(information instanceof BraneniaInformationActivity);
        // The information screen names the models and the hotspot name pattern for the chosen
        // type.
        assertTrue(AppScreens.visibleTexts(information).containsAll(Arrays.asList("Smart plug mini",
                information.getString(R.string.deviceInformationModels, "MSS110, MSS110L"),
                information.getString(R.string.deviceInformationSsid, "Branenia_SW_XXXX"))));
        shot(information, "device-information");
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void versionCheckerTakesTheDirectDownloadForBetaChinaOrNoPlayServicesElseTheStore() {
        VersionChecker checker = new VersionChecker();
        // Each of a beta bundle, region "CN" or missing Play services allows the direct download.
        // The release bundle in "us" with Play services does not.
        assertTrue(checker.isAllowed(BUNDLE + ".beta", "us", true));
        assertTrue(checker.isAllowed(BUNDLE, "CN", true));
        assertTrue(checker.isAllowed(BUNDLE, "us", false));
        assertFalse(checker.isAllowed(BUNDLE, "us", true));
    }

    @Test
    public void versionCheckerKeepsTheServersVersionAndComparesBuilds() {
        VersionChecker checker = new VersionChecker();
        // With no version set on the cloud, the fetch yields null and needsUpdate stays false.
        assertNull(StandIns.await(checker.fetchVersion(BUNDLE), 10000).value);
        assertFalse(checker.needsUpdate(BUNDLE, 2, 0));
        hosts.cloud.setAppVersion(newerVersion());
        AppVersion version = StandIns.await(checker.fetchVersion(BUNDLE), 10000).value;
        // needsUpdate holds only for the release bundle, appType 2 and an installed build below
        // the server's 140. Build 140 itself, the beta bundle and appType 1 all give false.
        assertEquals(140, version.getBuild());
        assertTrue(checker.needsUpdate(BUNDLE, 2, 139));
        assertFalse(checker.needsUpdate(BUNDLE, 2, 140));
        assertFalse(checker.needsUpdate(BUNDLE + ".beta", 2, 139));
        assertFalse(checker.needsUpdate(BUNDLE, 1, 139));

        int asked = hosts.cloud.calls("/v1/appconfig/appversion").size();
        assertEquals(version, StandIns.await(checker.fetchVersion(BUNDLE), 10000).value);
        // A second fetch is answered from the checker's own copy and makes no call.
        assertEquals(asked, hosts.cloud.calls("/v1/appconfig/appversion").size());
        // clear drops that copy, so the next fetch calls the cloud exactly once more.
        checker.clear();
        StandIns.await(checker.fetchVersion(BUNDLE), 10000);
        assertEquals(asked + 1, hosts.cloud.calls("/v1/appconfig/appversion").size());
        // Index asked is the first call made after clear.
        JSONObject call = hosts.cloud.calls("/v1/appconfig/appversion").get(asked).params;
        assertEquals(BUNDLE, call.getString("bundleId"));
        assertEquals(2, call.getIntValue("appType"));
    }

    @Test
    public void webPagesFallBackToBuiltInUrlsAndCarryTheChosenLanguage() throws Exception {
        // With commonConfig failing, the web pages fall back to URLs built into the app.
        hosts.cloud.setUnavailable("/v1/appconfig/commonConfig", true);
        // The language is set before launch, so the pages carry appLanguage=de.
        LocaleSettings.getInstance().setLanguage("de");
        Activity main = personTab(signInAndLaunch());
        String params = "?appName=Branenia&appLanguage=de&regionCode=us&source=app";
        assertPage(tapAndFollow(main, R.id.ll_echo), "http://www.vendor.example/app/amazon_echo/" + params, R.string.echo);
        assertPage(tapAndFollow(main, R.id.ll_help), "http://www.vendor.example/app/help/?" + params, R.string.help);
        Activity settings = tapAndFollow(main, R.id.iv_right);
        assertPage(openRow(settings, R.string.privacy), "http://www.smarthome.example/app/privacy_policy/" + params, R.string.policy);
    }

    @Test
    public void aDownloadSignedByAnotherAppIsNotInstalled() throws Exception {
        hosts.cloud.setAppVersion(newerVersion());
        // The storage permission is granted up front, so no permission request needs answering
        // before the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = personTab(signInAndLaunch());
        tap(tapForUpdateOffer(main).findViewById(R.id.positiveButton));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(AppScreens.waitUntil(() -> downloads.getRequestCount() == 1, WAIT));
        // The archive has the right key but another package name, so the app rejects it.
        finishDownload(main, "com.example.other");

        assertEquals(main.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());
        // No installer or other activity is started after the rejected download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ the phone's surroundings

    /** Play services installed and up to date (Robolectric's phone has none). */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS, meaning Play services are present and usable.
            return 0;
        }
    }

    /**
     * Build 140 is above the installed 136 and appType 2 is the type the checker asks for, so this
     * version counts as an update.
     */
    private JSONObject newerVersion() {
        JSONObject version = new JSONObject();
        version.put("version", "1.4.0");
        version.put("build", 140);
        version.put("content", "What's new: faster start");
        version.put("file", hosts.cloud.baseUrl() + "files/branenia-1.4.0.apk");
        version.put("appType", 2);
        return version;
    }

    /** The download the app asked the phone's download manager for. */
    private DownloadManager.Request download() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
        // Returns the first request among ids 0 to 3 and fails the test if none exists.
        for (long id = 0; id < 4; id++) {
            if (downloads.getRequest(id) != null) {
                return downloads.getRequest(id);
            }
        }
        throw new AssertionError("no download");
    }

    /**
     * The phone's download manager finishes the download: the file is at the requested place, an
     * archive of {@code packageName} signed with the app's own key.
     */
    private File finishDownload(Activity activity, String packageName) throws Exception {
        DownloadManager.Request request = download();
        // The file goes where the app asked the download manager to put it.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Only two bytes are written; the package details come from setPackageArchiveInfo, not
            // from the file's contents.
            out.write("PK".getBytes());
        }
        // The installed app and the archive share this signature, so only the package name decides
        // the check.
        Signature key = new Signature("3082010a0282010100c3a1");
        PackageManager pm = ctx.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(BUNDLE).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{key};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        // The status is set before the broadcast because the app's completion handling reads it
        // for the broadcast id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Runs the app's reaction to the broadcast before the caller checks toasts or started
        // activities.
        AppScreens.idle();
        return apk;
    }

    /** What a Wi-Fi scan finds: these networks, open ones for the device hotspots. */
    private void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // Each network gets a BSSID ending in its list position: the first 00, the second 01.
            r.BSSID = "48:e1:e9:00:00:0" + results.size();
            // "Home" is WPA2-secured; the device hotspots are open.
            r.capabilities = ssid.equals("Home") ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
            r.level = -50;
            r.frequency = 2437;
            results.add(r);
        }
        shadowOf((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    // ------------------------------------------------------------------ driving the screens

    /** Signs in (a stored session) and starts the app from its launcher. */
    private Activity signInAndLaunchTo() {
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", BUNDLE, "1.3.4"), 10000).ok());
        return AppScreens.launch();
    }

    private Activity signInAndLaunch() {
        Activity main = signInAndLaunchTo();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static Activity personTab(Activity main) {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(3).performClick();
        AppScreens.idle();
        return main;
    }

    private CommonDialog tapForUpdateOffer(Activity main) throws InterruptedException {
        tap(main.findViewById(R.id.ll_app));
        // The offer comes after the version check the tap starts, so it is waited for rather than
        // read at once.
        return awaitUpdateOffer(main, WAIT);
    }

    /** Waits for the screen to offer the update: "New version 1.4.0 available". */
    private CommonDialog awaitUpdateOffer(Activity screen, Duration wait) {
        assertTrue("no update offer", AppScreens.waitUntil(() -> shownOffer(screen) != null, wait));
        CommonDialog offer = shownOffer(screen);
        // The offer's title names the server's version, 1.4.0.
        assertEquals(ctx.getString(R.string.newVersionAvailable, "1.4.0"), ((TextView) offer.findViewById(R.id.title)).getText().toString());
        return offer;
    }

    /**
     * The update dialog this screen shows, or null. (An earlier test's MainActivity, never
     * destroyed, may still show its weekly offer after its 10 s timer.)
     */
    private static CommonDialog shownOffer(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Comparing the dialog's base context with this screen keeps dialogs of earlier
            // screens from counting.
            if (d instanceof CommonDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
                return (CommonDialog) d;
            }
        }
        return null;
    }

    private static void assertPage(Activity page, String url, int title) {
        assertTrue(page instanceof WebViewActivity);
        // WebViewActivity receives the page under the "EXTRA_URL" extra.
        assertEquals(url, page.getIntent().getStringExtra("EXTRA_URL"));
        assertTrue(AppScreens.visibleTexts(page).contains(page.getString(title)));
        // Finishing the page returns control to the screen it was opened from for the next tap.
        page.finish();
    }

    /** The row of the settings list showing this text. */
    private static View row(Activity settings, int text) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Only rows currently laid out are searched, so a row that is off screen is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (settings.getString(text).equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + settings.getString(text) + " in " + AppScreens.visibleTexts(settings));
    }

    private static Activity openRow(Activity settings, int text) throws InterruptedException {
        tap(row(settings, text));
        Activity next = AppScreens.nextParceled(WAIT);
        assertNotNull("nothing opened from " + settings.getString(text), next);
        return next;
    }

    private static String checkedLanguage(Activity languages) {
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        String checked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE) {
                // At most one language may show the check mark; a second one fails here.
                assertNull(checked);
                // The language name is read from the row's tv_time view.
                checked = ((TextView) list.getChildAt(i).findViewById(R.id.tv_time)).getText().toString();
            }
        }
        return checked;
    }

    private static Locale locale(Activity activity) {
        // The first locale of the activity's configuration is the one its resources use.
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    private static View awaitCard(Activity main, String name) {
        // The one-element array lets the lambda hand its result back; when several rows match, the
        // last one is returned.
        View[] card = new View[1];
        assertTrue(AppScreens.waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.rv_device);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
                if (text != null && name.equals(text.getText().toString())) {
                    card[0] = list.getChildAt(i);
                }
            }
            return card[0] != null;
        }, WAIT));
        return card[0];
    }

    private static void shot(Activity screen, String name) throws Exception {
        // Writes target/jobs/person-<name>.png.
        AppScreens.screenshot(screen, new File("target/jobs/person-" + name + ".png"));
    }

    private static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the dialog must already be laid out.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw produce real pixels.
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the folder first, because FileOutputStream does not create missing directories.
        new File("target/jobs").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/jobs/person-" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
