/*
 * Entry screen for account access: every tap on the sign-in button, create-account button or logo
 * must first pass ClickFilter.acceptClick, and then the view id picks the action. Sign-in opens
 * LoginActivity, create-account opens RegisterActivity, and the logo is handled separately.
 */
package com.branenia.branenia.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.branenia.data.account.AccountManager;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.account.register.RegisterActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.dev.ConfigHostActivity;
import com.mivira.framework.utils.ClickFilter;

public class SignInOrUpActivity extends MBaseActivity {


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(false);
        setContentView(R.layout.activity_signinorup);
    }

    @OnClick({R.id.bt_sign_in, R.id.bt_create_account,R.id.iv_logo})
    public void onClick(View view) {
        if(ClickFilter.acceptClick()){
            switch (view.getId()) {
                case R.id.bt_sign_in:
                    // LoginActivity.newIntent carries the email that AccountManager currently
                    // holds into the login screen.
                    Intent intent = LoginActivity.newIntent(this, AccountManager.getInstance().getEmail());
                    startActivity(intent);
                    break;
                case R.id.bt_create_account:
                    // Unlike sign-in, registration starts with no extras.
                    openActivity(RegisterActivity.class);
                    break;
                case R.id.iv_logo:
                    // a double tap on the logo opens the host configuration outside production builds
                    if(ClickFilter.isDoubleTap() && !App.isProduction()){
                        openActivity(ConfigHostActivity.class);
                    }
                    break;
            }
        }
    }
}
