/*
 * Decides where the app goes after start-up: a logged-in account reaches MainActivity after a
 * one-second pause, and anything else goes straight to SignInOrUpActivity. Both paths go through
 * startActivityAndFinish, so this screen never stays on the back stack.
 */
package com.branenia.branenia.ui.start;

import com.logging.util.AppLogger;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branenia.data.account.AccountManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.main.MainActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FirstCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check);

        checkLoginAndNavigate();
    }

    private void checkLoginAndNavigate() {
        AppLogger.log();
        if (AccountManager.getInstance().isLoggedIn()) {
            // The timer emits once, and its callback is moved to the main thread before it starts
            // the next activity; the Long it emits is not used.
            Observable.timer(1000l, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            navigateToMain((Long) o);
                        }

                        public void navigateToMain(Long l) {
                            startActivityAndFinish(MainActivity.class);
                        }
                    });
        } else {
            startActivityAndFinish(SignInOrUpActivity.class);
        }
    }

    /**
     * Finishing right after startActivity means Back from the next screen does not come back here.
     */
    private void startActivityAndFinish(Class activity) {
        AppLogger.log();
        startActivity(new Intent(this, activity));
        finish();
    }

}
