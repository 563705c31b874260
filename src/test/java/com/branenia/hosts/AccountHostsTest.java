package com.branenia.hosts;

import com.branenia.BraneniaConfig;
import com.branenia.data.account.AccountManager;
import com.branenia.http.ApiManager;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.remote.ResultCheckCode;
import com.branenia.model.remote.ResultForget;
import com.branenia.model.remote.ResultLogin;
import com.branenia.throwable.LocalThrowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account jobs through AccountManager / ApiManager against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountHostsTest {
    private StandIns hosts;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        if (hosts != null) {
            hosts.stop();
        }
    }

    @Test
    public void registerLoginWrongPasswordAndReset() {
        AccountManager am = AccountManager.getInstance();
        StandIns.Outcome<ResultLogin> reg = StandIns.await(
                am.loginAccount("ann@example.com", "secret12", "Acme", "gb", "com.branenia.branenia", "1.3.4"), 10000);
        assertTrue(reg.toString(), reg.ok());
        CloudStandIn.Account account = hosts.cloud.account("ann@example.com");
        assertNotNull(account);
        assertEquals(account.userId, am.getUserId());
        assertEquals(account.key, am.getKey());
        assertTrue(account.hasToken(am.getToken()));
        assertEquals("GB", hosts.cloud.calls("/v1/Auth/reg").get(0).params.getString("regionCode"));

        assertTrue(StandIns.await(am.login("ann@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        assertTrue(account.hasToken(am.getToken()));

        assertError(CloudStandIn.WRONG_PASSWORD, StandIns.await(am.login("ann@example.com", "wrong!", "Acme", "x", "1"), 10000));
        assertError(CloudStandIn.NOT_REGISTERED, StandIns.await(am.login("bob@example.com", "secret12", "Acme", "x", "1"), 10000));
        assertError(CloudStandIn.ALREADY_REGISTERED, StandIns.await(
                am.loginAccount("ann@example.com", "secret12", "Acme", "gb", "x", "1"), 10000));

        // forgot password: code by "mail", check, reset, log in with the new one
        ApiManager api = ApiManager.getInstance();
        StandIns.Outcome<ResultForget> forget = StandIns.await(api.forgetPassword("ann@example.com"), 10000);
        assertTrue(forget.toString(), forget.ok());
        assertError(CloudStandIn.WRONG_CODE, StandIns.await(api.verifyForgetCode("000000x", forget.value.getTicket()), 10000));
        StandIns.Outcome<ResultCheckCode> check = StandIns.await(
                api.verifyForgetCode(hosts.cloud.resetCode("ann@example.com"), forget.value.getTicket()), 10000);
        assertTrue(check.toString(), check.ok());
        assertTrue(StandIns.await(api.resetPassword("newpass12", check.value.getResetPasswordTicket()), 10000).ok());
        assertError(CloudStandIn.WRONG_PASSWORD, StandIns.await(am.login("ann@example.com", "secret12", "Acme", "x", "1"), 10000));
        assertTrue(StandIns.await(am.login("ann@example.com", "newpass12", "Acme", "x", "1"), 10000).ok());

        // the path written with a leading space reaches the cloud as /v1/appconfig/commonConfig
        StandIns.Outcome<CommonConfig> config = StandIns.await(api.getCommonConfig(), 10000);
        assertTrue(config.toString(), config.ok());
        assertNotNull(config.value.getWebUrls());
    }

    private static void assertError(int code, StandIns.Outcome<?> outcome) {
        assertTrue(outcome.toString(), outcome.error instanceof LocalThrowable);
        assertEquals(code, ((LocalThrowable) outcome.error).getCode());
        assertEquals(BraneniaConfig.getErrorMessage(code), outcome.error.getMessage());
    }
}
