package com.branenia.branenia.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branenia.BraneniaConfig;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.dev.ConfigHostActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.branenia.result.MapResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.mqtt.MqttConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

import static com.branenia.branenia.AppScreens.awaitDialog;
import static com.branenia.branenia.AppScreens.message;
import static com.branenia.branenia.AppScreens.tap;
import static com.branenia.branenia.AppScreens.tapAndFollow;
import static com.branenia.branenia.AppScreens.text;
import static com.branenia.branenia.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Push topics and messages and the developer host screen, from the app's start against
 * the host stand-ins: the topics a log in subscribes and a log out drops; a push message and a new
 * token reaching the app's Firebase services; the host settings opened from the sign-in logo (Save
 * points the next log in at other hosts) and from the Person tab's copyright line (its MQTT
 * connections; Reset ends the session on the build's defaults); then the rules: the topic names
 * follow the app's language, the phone's region and the user; an empty or non-numeric port is not
 * saved. BugtagsSettingActivity: no code opens it (and it reads config_ntpServer, gone since API 31).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PushAndDevJobsTest {
    /**
     * The limit each wait and screen follow in this class allows before its assertion fails.
     */
    private static final Duration WAIT = Duration.ofSeconds(10);
    /**
     * The package name reported at login; the app_bundle_ and app_2_ topics end with it.
     */
    private static final String BUNDLE = "com.branenia.branenia";
    /**
     * The Robolectric application, whose package manager deliver uses to find services in the
     * app's manifest.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Started and set as the app's hosts in setUp, stopped in tearDown; the default host values
     * later tests compare with come from it.
     */
    private StandIns hosts;
    /** A second set of hosts the developer screen points the app at. */
    private StandIns other;
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // The log out comes before the hosts stop, so no session carries into the next test.
        AccountManager.getInstance().logout();
        if (other != null) {
            other.stop();
        }
        hosts.stop();
    }

    @Test
    public void logInSubscribesTheAppsTopicsAndLogOutDropsTheUsersOne() throws Exception {
        Activity main = logIn(AppScreens.launch(), account);
        String user = "user_" + account.userId;
        // The app topics expected after any log in; lang_en and region_us follow the test's
        // default locale, and the version is the one the app reports.
        List<String> app = Arrays.asList("app_type_2", "app_bundle_" + BUNDLE, "app_version_1.3.4",
                "app_2_" + BUNDLE, "lang_en", "region_us");
        // All topics are read together, and the message prints the full set when any is missing.
        assertTrue(topics().toString(), topics().contains(user) && topics().containsAll(app));

        personTab(main);
        tap(main.findViewById(R.id.tv_logout));
        // Log out asks first; confirming the dialog ends the session and leads to the sign-in
        // screen within two seconds.
        awaitDialog(main.getString(R.string.logOutTitle)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppScreens.follow(main, Duration.ofSeconds(2)) instanceof SignInOrUpActivity);
        // Only the user's topic is dropped; the app's own topics stay subscribed after log out.
        assertFalse(topics().contains(user));
        assertTrue(topics().containsAll(app));
    }

    @Test
    public void aPushMessageIsLoggedAndPostedOnTheAppsBus() throws Exception {
        logIn(AppScreens.launch(), account);
        List<Map<String, String>> posted = new CopyOnWriteArrayList<>();
        // The subscription is made before the message arrives, so the MapResult the service posts
        // while handling it reaches the list.
        Subscription bus = RxBus.getInstance().toObservable(MapResult.class).subscribe(r -> posted.add(r.data));
        // The extras take the shape of an incoming push: the sender topic, a message id and two
        // data keys, which are expected to be all that is posted.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/user_" + account.userId)
                .putExtra("google.message_id", "0:1")
                .putExtra("title", "Desk lamp")
                .putExtra("body", "Turned on"));
        // Unsubscribing before the asserts keeps later posts from changing the count.
        bus.unsubscribe();

        Map<String, String> data = new HashMap<>();
        data.put("title", "Desk lamp");
        data.put("body", "Turned on");
        assertEquals(1, posted.size());
        // Copying into a HashMap makes the comparison depend only on the entries, whatever Map
        // class the app posted.
        assertEquals(data, new HashMap<>(posted.get(0)));
        // The service logs the message under its own prefix; only the prefix is matched.
        assertTrue(logged("New FCM message:{"));
    }

    @Test
    public void aNewTokenReachesTheIdServiceAndIsLogged() throws Exception {
        AppScreens.launch();
        // The intent carries no token; the logged one is compared with the token
        // FirebaseInstanceId returns.
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        assertTrue(logged("New FCM token:" + FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void theSignInLogoOpensTheHostSettingsAndTheNextLogInUsesTheSavedHosts() throws Exception {
        other = StandIns.start();
        CloudStandIn.Account lab = other.cloud.createAccount("lab@example.com", "secret34");
        other.cloud.device(other.addDevice(lab, SimDevice.Kind.PLUG_7688, true).uuid).devName = "Lab plug";
        Activity signIn = AppScreens.launch();
        Activity config = openFromLogo(signIn);
        assertEquals(Arrays.asList(hosts.cloud.baseUrl(), "127.0.0.1", "localhost", String.valueOf(hosts.broker.port())),
                Arrays.asList(text(config, R.id.et_http), text(config, R.id.et_host), text(config, R.id.et_host_backup), text(config, R.id.et_port)));
        // Before any log in there are no MQTT connections to list.
        assertEquals(0, ((RecyclerView) config.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Host and backup are typed in reverse of the current values, so the asserts after Save
        // show the typed values were taken.
        type(config, R.id.et_http, other.cloud.baseUrl());
        type(config, R.id.et_host, "localhost");
        type(config, R.id.et_host_backup, "127.0.0.1");
        type(config, R.id.et_port, String.valueOf(other.broker.port()));
        shot(config, "config-sign-in");
        tap(config.findViewById(R.id.bt_save));
        // Save closes the screen and applies at once: MqttConfig's default host and the stored
        // second host change before any log in.
        assertTrue(config.isFinishing());
        assertEquals("localhost", MqttConfig.defaultHost);
        assertEquals("127.0.0.1", AccountManager.getInstance().getSecondHost());

        Activity main = logIn(signIn, lab);
        // Twenty seconds, since the named device appears only after the login and the device sync
        // against the other hosts.
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains("Lab plug"), Duration.ofSeconds(20)));
        // An MQTT client id starting with app: is the app's own connection, here on the other
        // broker.
        assertTrue(AppScreens.waitUntil(() -> other.broker.connectedClients().stream().anyMatch(id -> id.startsWith("app:")), WAIT));
        // No login reached the first cloud, so the login used only the saved hosts.
        assertTrue(hosts.cloud.calls("/v1/Auth/login").isEmpty());
    }

    @Test
    public void thePersonCopyrightOpensTheHostSettingsWithTheConnectionsAndResetEndsTheSessionOnTheDefaults() throws Exception {
        other = StandIns.start();
        // the build's defaults name the other hosts; the app's settings still name these
        BraneniaConfig.setServerConfig(other.cloud.baseUrl(), other.cloud.baseUrl(), "127.0.0.1", other.broker.port(), "127.0.0.1");
        // A device on the current hosts gives the app an MQTT connection to show as a row on the
        // settings screen.
        hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true);
        Activity main = logIn(AppScreens.launch(), account);
        // Waits for a connection that is both connected and subscribed, the state the row's text
        // then reports.
        assertTrue(AppScreens.waitUntil(() -> MqttConnectionManager.getInstance().getConnections().stream()
                .anyMatch(c -> c.isConnected() && c.isSubscribed()), Duration.ofSeconds(20)));

        personTab(main);
        View line = main.findViewById(R.id.tv_copyright);
        line.performClick();
        line.performClick();
        // The second click starts the settings screen; nextParceled returns it as the next
        // activity started.
        Activity config = AppScreens.nextParceled(WAIT);
        assertTrue(config instanceof ConfigHostActivity);
        List<String> shown = AppScreens.visibleTexts(config);
        // a connection row: its host and the region it serves (MqttCenter's "clientId"), its state
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("127.0.0.1(us)", "Connected(4,true)")));
        shot(config, "config-person");

        // Reset logs out and stores the build defaults set above, with localhost as the second
        // host in place of 127.0.0.1.
        tap(config.findViewById(R.id.bt_reset));
        assertTrue(AppScreens.follow(config, Duration.ofSeconds(2)) instanceof SignInOrUpActivity);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        AccountManager settings = AccountManager.getInstance();
        assertEquals(Arrays.asList(other.cloud.baseUrl(), "127.0.0.1", other.broker.port(), "localhost"),
                Arrays.asList(settings.getHttpUrl(), settings.getHost(), settings.getPort(), settings.getSecondHost()));
        // The old session's MQTT clients leave the first broker once Reset has ended it.
        assertTrue(AppScreens.waitUntil(() -> hosts.broker.connectedClients().stream().noneMatch(id -> id.startsWith("app:")), WAIT));
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void theTopicsFollowTheAppsLanguageThePhonesRegionAndTheUserLoggedIn() throws Exception {
        // The phone is set to French in France and the app's language to German, so the region
        // topic follows the phone and the language topic follows the app setting.
        RuntimeEnvironment.setQualifiers("+fr-rFR");
        LocaleSettings.getInstance().setLanguage("de");
        CloudStandIn.Account second = hosts.cloud.createAccount("second@example.com", "secret56");
        // Each pass logs out and in again, so the second user's topic must replace the first's.
        for (CloudStandIn.Account who : Arrays.asList(account, second)) {
            AccountManager.getInstance().logout();
            // Logs in through AccountManager without the screens, with this class's bundle and
            // version; await gives up after 10000 ms.
            assertTrue(StandIns.await(AccountManager.getInstance().login(who.email, who.password(), "Acme", BUNDLE, "1.3.4"), 10000).ok());
        }

        assertTrue(topics().toString(), topics().containsAll(Arrays.asList("user_" + second.userId, "lang_de", "region_fr")));
        assertFalse(topics().contains("user_" + account.userId));
    }

    @Test
    public void anEmptyOrNonNumericPortIsNotSaved() throws Exception {
        Activity signIn = AppScreens.launch();
        String host = AccountManager.getInstance().getHost();
        // Both an empty port and letters must fail the number check.
        for (String port : Arrays.asList("", "abc")) {
            Activity config = openFromLogo(signIn);
            // Host and URL are valid, so only the port can stop the save.
            type(config, R.id.et_host, "localhost");
            type(config, R.id.et_port, port);
            type(config, R.id.et_http, "http://localhost:1/");
            tap(config.findViewById(R.id.bt_save));

            // The screen stays open and shows the error on the port field.
            assertFalse(config.isFinishing());
            assertEquals("Port must be a number",
                    String.valueOf(((TextInputLayout) config.findViewById(R.id.input_port)).getError()));
            // the port is read before anything is saved
            assertEquals(host, AccountManager.getInstance().getHost());
            assertEquals(hosts.broker.port(), (int) AccountManager.getInstance().getPort());
            assertEquals(hosts.cloud.baseUrl(), AccountManager.getInstance().getHttpUrl());
            // This screen is closed and the looper settled, so the next pass opens a fresh screen
            // from the same sign-in screen.
            config.finish();
            AppScreens.idle();
        }
    }

    // ------------------------------------------------------------------ driving the screens

    private Activity logIn(Activity signIn, CloudStandIn.Account who) throws InterruptedException {
        Activity login = tapAndFollow(signIn, R.id.bt_sign_in);
        type(login, R.id.et_username, who.email);
        type(login, R.id.et_password, who.password());
        Activity main = tapAndFollow(login, R.id.bt_login);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Two taps on the logo (the app's click filter lets the second through after 300 ms). */
    private static Activity openFromLogo(Activity signIn) throws InterruptedException {
        tap(signIn.findViewById(R.id.iv_logo));
        // The second tap is the one that starts the settings screen, which tapAndFollow returns.
        Activity config = tapAndFollow(signIn, R.id.iv_logo);
        assertTrue(config instanceof ConfigHostActivity);
        return config;
    }

    private static Activity personTab(Activity main) {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(3).performClick();
        AppScreens.idle();
        return main;
    }

    /** The system hands the intent to the service the manifest declares for its action. */
    private void deliver(Intent intent) throws ClassNotFoundException {
        // A copy limited to the app's package is resolved, so only the app's own service matches
        // and the intent passed on stays as built.
        ResolveInfo info = ctx.getPackageManager().resolveService(new Intent(intent).setPackage(ctx.getPackageName()), 0);
        assertTrue("no service for " + intent.getAction(), info != null);
        // The resolved class is loaded by name; create then startCommand runs the service as if
        // the system started it.
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // Lets the looper run the work the service posted before the test checks its effects.
        AppScreens.idle();
    }

    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    private static boolean logged(String prefix) {
        // Matches by prefix, so the rest of the logged message does not matter.
        return ShadowLog.getLogsForTag("Branenia").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private static void shot(Activity screen, String name) throws Exception {
        // Images go under target/jobs with a push-dev- prefix; nothing compares them.
        AppScreens.screenshot(screen, new File("target/jobs/push-dev-" + name + ".png"));
    }
}
