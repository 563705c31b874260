/*
 * Forwards at once to FirstCheckActivity, closes itself and replaces the default transition with a
 * fade between the two screens.
 */
package com.branenia.branenia.ui.start;

import android.os.Bundle;

import com.branenia.branenia.ui.base.MBaseActivity;

public class SplashActivity extends MBaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        openActivity(FirstCheckActivity.class);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
