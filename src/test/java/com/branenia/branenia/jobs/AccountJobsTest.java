package com.branenia.branenia.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.account.forget.EnterCodeActivity;
import com.branenia.branenia.ui.account.forget.ForgetActivity;
import com.branenia.branenia.ui.account.forget.ResetPassWordActivity;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.account.register.RegisterActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivira.framework.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.branenia.branenia.AppScreens.awaitDialog;
import static com.branenia.branenia.AppScreens.message;
import static com.branenia.branenia.AppScreens.tap;
import static com.branenia.branenia.AppScreens.tapAndFollow;
import static com.branenia.branenia.AppScreens.text;
import static com.branenia.branenia.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs from the app's start, against the cloud stand-in: sign up (and an
 * email already registered), log in (and a wrong password), forgot / reset password, log out,
 * the terms and privacy pages; then the email and password rules the sign-in screens apply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AccountJobsTest {
    /**
     * Default limit for waiting on the next activity and for polls; slower steps, such as the
     * device list filling in, use 20 seconds instead.
     */
    private static final Duration WAIT = Duration.ofSeconds(10);
    private StandIns hosts;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        // Set in setUp so every test starts with the same connectivity before any screen opens.
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // Logout runs while the hosts are still up, and it clears the stored token so the next
        // test's launch does not skip sign-in.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheDeviceList() throws Exception {
        Activity register = tapAndFollow(AppScreens.launch(), R.id.bt_create_account);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.et_email, "new@example.com");
        type(register, R.id.et_password, "secret12");
        // tapAndFollow returns the activity that the tap starts, so landing on MainActivity shows
        // that registration itself logged the new account in.
        Activity main = tapAndFollow(register, R.id.bt_register);

        assertTrue(main instanceof MainActivity);
        CloudStandIn.Account account = hosts.cloud.account("new@example.com");
        assertEquals("secret12", account.password());
        String token = PrefsManager.getInstance().getString("token", "");
        assertTrue(account.hasToken(token));
        assertEquals(account.userId, PrefsManager.getInstance().getString("userid", ""));
        shot(register, "sign-up");
    }

    @Test
    public void signingUpWithARegisteredEmailOffersToLogIn() throws Exception {
        hosts.cloud.createAccount("taken@example.com", "secret12");
        Activity register = tapAndFollow(AppScreens.launch(), R.id.bt_create_account);
        type(register, R.id.et_email, "taken@example.com");
        type(register, R.id.et_password, "other123");
        // A plain tap, not tapAndFollow, because this path shows a dialog rather than starting an
        // activity.
        tap(register.findViewById(R.id.bt_register));

        // The dialog is found by its title string; its positive button must lead to login with the
        // email carried over, and with no session created.
        AlertDialog dialog = awaitDialog(register.getString(R.string.registered));
        assertEquals(register.getString(R.string.registeredMessage), message(dialog));
        shot(dialog, "registered-dialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppScreens.nextParceled(WAIT);
        assertTrue(login instanceof LoginActivity);
        assertEquals("taken@example.com", text(login, R.id.et_username));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void logInOpensTheAccountsDevicesAndAWrongPasswordShowsItsMessage() throws Exception {
        CloudStandIn.Account account = hosts.cloud.createAccount("home@example.com", "secret12");
        hosts.cloud.device(hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true).uuid).devName = "Desk lamp";
        Activity login = tapAndFollow(AppScreens.launch(), R.id.bt_sign_in);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_username, "home@example.com");

        // The wrong password goes first on the same screen: the error dialog must carry the e1004
        // message, and dismissing it leaves the screen ready for a second try with the right
        // password.
        type(login, R.id.et_password, "wrong123");
        tap(login.findViewById(R.id.bt_login));
        AlertDialog error = awaitDialog(login.getString(R.string.error));
        assertEquals(login.getString(R.string.e1004), message(error));
        shot(login, "login-wrong-password");
        shot(error, "login-wrong-password-dialog");
        error.dismiss();

        type(login, R.id.et_password, "secret12");
        Activity main = tapAndFollow(login, R.id.bt_login);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains("Desk lamp"), Duration.ofSeconds(20)));
        assertTrue(AppScreens.waitUntil(() -> !hosts.cloud.userLogs().isEmpty(), WAIT));
    }

    @Test
    public void loggingInWithAnUnknownEmailOffersToSignUp() throws Exception {
        Activity login = tapAndFollow(AppScreens.launch(), R.id.bt_sign_in);
        type(login, R.id.et_username, "nobody@example.com");
        type(login, R.id.et_password, "secret12");
        tap(login.findViewById(R.id.bt_login));
        // For an unknown email, the unRegistered dialog's positive button must open registration
        // with the typed email already filled in.
        awaitDialog(login.getString(R.string.unRegistered)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity register = AppScreens.nextParceled(WAIT);
        assertTrue(register instanceof RegisterActivity);
        assertEquals("nobody@example.com", text(register, R.id.et_email));
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCode() throws Exception {
        hosts.cloud.createAccount("home@example.com", "secret12");
        Activity login = tapAndFollow(AppScreens.launch(), R.id.bt_sign_in);
        type(login, R.id.et_username, "home@example.com");
        Activity forget = tapAndFollow(login, R.id.tv_forget);
        assertTrue(forget instanceof ForgetActivity);
        assertEquals("home@example.com", text(forget, R.id.et_tel));
        shot(forget, "forget");
        Activity enterCode = tapAndFollow(forget, R.id.bt_register);
        assertTrue(enterCode instanceof EnterCodeActivity);

        String first = hosts.cloud.resetCode("home@example.com");
        typeCode(enterCode, first.equals("000000") ? "111111" : "000000");
        tap(enterCode.findViewById(R.id.bt_register));
        assertEquals(enterCode.getString(R.string.e1012), message(awaitDialog(enterCode.getString(R.string.error))));
        ShadowDialog.getLatestDialog().dismiss();

        // Resend must issue a new code, checked with assertNotEquals, and the second code is then
        // the one typed to reach the reset screen.
        tap(enterCode.findViewById(R.id.tv_resend));
        awaitDialog(enterCode.getString(R.string.CodeSent)).dismiss();
        String second = hosts.cloud.resetCode("home@example.com");
        assertNotEquals(first, second);
        typeCode(enterCode, second);
        shot(enterCode, "enter-code");
        Activity reset = tapAndFollow(enterCode, R.id.bt_register);
        assertTrue(reset instanceof ResetPassWordActivity);

        type(reset, R.id.et_password, "newpass99");
        shot(reset, "reset-password");
        tap(reset.findViewById(R.id.bt_change));
        // Confirming the change returns to login with the email kept.
        AlertDialog changed = awaitDialog(reset.getString(R.string.changeSuccess));
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity again = AppScreens.nextParceled(WAIT);
        assertTrue(again instanceof LoginActivity);
        assertEquals("home@example.com", text(again, R.id.et_username));

        type(again, R.id.et_password, "secret12");
        tap(again.findViewById(R.id.bt_login));
        assertEquals(again.getString(R.string.e1004), message(awaitDialog(again.getString(R.string.error))));
        ShadowDialog.getLatestDialog().dismiss();
        type(again, R.id.et_password, "newpass99");
        assertTrue(tapAndFollow(again, R.id.bt_login) instanceof MainActivity);
    }

    @Test
    public void logOutClearsTheSessionAndTheNextLaunchAsksToSignIn() throws Exception {
        CloudStandIn.Account account = hosts.cloud.createAccount("home@example.com", "secret12");
        hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true);
        // Logs in through AccountManager directly rather than through the screens, so the launch
        // below opens on MainActivity; the token and the user topic are captured so their removal
        // can be checked after logout.
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("home@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        String token = AccountManager.getInstance().getToken();
        String userTopic = "user_" + account.userId;
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(userTopic));
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        // Waits until the app holds an MQTT connection and the broker sees a client id starting
        // with app:, so the logout below has a live connection to close.
        assertTrue(AppScreens.waitUntil(() -> !MqttConnectionManager.getInstance().getConnections().isEmpty()
                && hosts.broker.connectedClients().stream().anyMatch(id -> id.startsWith("app:")), Duration.ofSeconds(20)));

        // Clicks the fourth view inside the tab strip's first child to reach the page with
        // tv_logout; idle lets the tab switch settle before the tap.
        TabLayout tabs = main.findViewById(R.id.main_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        AppScreens.idle();
        tap(main.findViewById(R.id.tv_logout));
        AlertDialog confirm = awaitDialog(main.getString(R.string.logOutTitle));
        shot(main, "logout-confirm");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // follow waits up to 2 seconds for the screen started by confirming logout.
        Activity signIn = AppScreens.follow(main, Duration.ofSeconds(2));

        // Logout must clear every part of the session: the manager's state, the stored token, the
        // MQTT connections, the broker client, the token at the cloud and the push topic
        // subscription.
        assertTrue(signIn instanceof SignInOrUpActivity);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", PrefsManager.getInstance().getString("token", ""));
        assertTrue(MqttConnectionManager.getInstance().getConnections().isEmpty());
        assertTrue(AppScreens.waitUntil(() -> hosts.broker.connectedClients().stream().noneMatch(id -> id.startsWith("app:")), WAIT));
        assertFalse(account.hasToken(token));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(userTopic));
        // A fresh launch asks to sign in again, yet the login screen still pre-fills the last
        // email.
        Activity next = AppScreens.launch();
        assertTrue(next instanceof SignInOrUpActivity);
        assertEquals("home@example.com", text(tapAndFollow(next, R.id.bt_sign_in), R.id.et_username));
    }

    @Test
    public void termsAndPrivacyOpenFromTheSignUpScreen() throws Exception {
        Activity register = tapAndFollow(AppScreens.launch(), R.id.bt_create_account);
        TextView term = register.findViewById(R.id.tv_term);
        // The terms text must hold exactly two clickable spans, terms first and privacy second.
        // Each click must open a WebViewActivity that shows the matching title and whose EXTRA_URL
        // names that page.
        ClickableSpan[] links = ((Spanned) term.getText()).getSpans(0, term.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(term);
            Activity page = AppScreens.nextParceled(WAIT);
            assertTrue(page instanceof WebViewActivity);
            String title = register.getString(i == 0 ? R.string.terms : R.string.privacy);
            assertTrue(AppScreens.visibleTexts(page).contains(title));
            assertTrue(page.getIntent().getStringExtra("EXTRA_URL").contains(i == 0 ? "term_of_use" : "privacy_policy"));
            shot(page, "web-" + title);
        }
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void anInvalidEmailIsRefusedOnTheScreenBeforeAnyRequest() throws Exception {
        Activity login = tapAndFollow(AppScreens.launch(), R.id.bt_sign_in);
        // Each sample breaks one part of a valid address: no at sign, no dot in the domain, a
        // space in the local part. The button stays enabled, so the check runs on tap and shows
        // error_email on the input layout; the email itself is the assertion message.
        for (String email : Arrays.asList("home.example.com", "home@example", "ho me@example.com")) {
            type(login, R.id.et_username, email);
            type(login, R.id.et_password, "secret12");
            assertTrue(login.findViewById(R.id.bt_login).isEnabled());
            tap(login.findViewById(R.id.bt_login));
            assertEquals(email, login.getString(R.string.error_email),
                    String.valueOf(((android.support.design.widget.TextInputLayout) login.findViewById(R.id.input_username)).getError()));
        }
        assertTrue(hosts.cloud.calls("/v1/Auth/login").isEmpty());
    }

    @Test
    public void aPasswordMustBeSixToFifteenPrintableCharacters() throws Exception {
        Activity login = tapAndFollow(AppScreens.launch(), R.id.bt_sign_in);
        type(login, R.id.et_username, "home@example.com");
        View button = login.findViewById(R.id.bt_login);
        // Five characters keep the button disabled and six enable it. Seventeen typed characters
        // are cut to fifteen. The é is dropped from abcédef1, leaving abcdef1, which is seven
        // characters long yet still shows errorPassword and keeps the button disabled.
        type(login, R.id.et_password, "abc12");
        assertFalse(button.isEnabled());
        type(login, R.id.et_password, "abc123");
        assertTrue(button.isEnabled());
        type(login, R.id.et_password, "abcdefghij1234567");
        assertEquals("abcdefghij12345", text(login, R.id.et_password));
        type(login, R.id.et_password, "abc\u00e9def1");
        assertEquals("abcdef1", text(login, R.id.et_password));
        assertEquals(login.getString(R.string.errorPassword),
                String.valueOf(((android.support.design.widget.TextInputLayout) login.findViewById(R.id.input_password)).getError()));
        assertFalse(button.isEnabled());
        assertTrue(hosts.cloud.calls("/v1/Auth/login").isEmpty());
    }

    // ------------------------------------------------------------------ driving the screens

    private static void typeCode(Activity screen, String digits) {
        View input = screen.findViewById(R.id.input);
        for (int i = 0; i < 6; i++) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        for (char c : digits.toCharArray()) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        AppScreens.idle();
    }

    /**
     * Pictures an activity through AppScreens.screenshot under the same target/jobs/account- name
     * scheme as the dialog pictures.
     */
    private static void shot(Activity screen, String name) throws Exception {
        AppScreens.screenshot(screen, new File("target/jobs/account-" + name + ".png"));
    }

    /**
     * Draws the dialog's decor view into an ARGB_8888 bitmap at its laid-out size and writes it as
     * a PNG at quality 100. The dialog must already be shown and laid out, since a zero width or
     * height makes createBitmap throw.
     */
    private static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/jobs/account-" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
