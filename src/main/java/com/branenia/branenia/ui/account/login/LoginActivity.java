/*
 * Drives the email-and-password login screen: it prefills the email from the launching intent,
 * checks both fields as they change, and enables the login button only while they pass. A click
 * rechecks the email format, then hands the credentials to the presenter. The presenter answers
 * through the LoginView callbacks, which show an error or unregistered dialog, open the
 * forgot-password or register screen, or move to MainActivity on success. Every Rx subscription
 * set up in initViews is tied to the activity lifecycle. Back navigation, from both the title icon
 * and the system back key, goes through ActivityStack to SignInOrUpActivity.
 */
package com.branenia.branenia.ui.account.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.account.forget.ForgetActivity;
import com.branenia.branenia.ui.account.register.RegisterActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.branenia.branenia.widgets.WidgetManager;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class LoginActivity extends MBaseActivity<LoginContract.LoginPresenter> implements LoginContract.LoginView {

    @BindView(R.id.et_username)
    TextInputEditText etUsername;
    @BindView(R.id.input_username)
    TextInputLayout inputUsername;
    @BindView(R.id.et_password)
    TextInputEditText etPassword;
    @BindView(R.id.input_password)
    TextInputLayout inputPassword;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.bt_login)
    Button btLogin;
    @BindView(R.id.cb_passWd)
    CheckBox cbEye;
    private int maxUsernameLength = 64;
    /**
     * Minimum for the login button to enable; a 4-character username keeps it disabled, 5 is
     * enough.
     */
    private int usernameMinLength = 5;
    /**
     * Passwords longer than this are cut back to this many characters while typing; 6 characters
     * below is the minimum for the button to enable.
     */
    private int maxPasswordLength = 15;
    private int passwordMinLength = 6;

    /**
     * Puts the address under the "email" extra, which initViews reads back to prefill the username
     * field.
     */
    public static Intent newIntent(Context context, String email) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("email", email);
        return intent;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        getTitleLayout().setTitle(getString(R.string.login));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, this::goBack);
        // A caller can pass "from" as "tokenInvalid" to get a toast explaining the return to this
        // screen; the isEmpty check keeps a missing extra from reaching equals on null.
        String token = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(token) && token.equals("tokenInvalid")) {
            showToast(getString(R.string.sys_token));
        }
        String email = getIntent().getStringExtra("email");
        etUsername.setText(email);
        // Puts the cursor after the prefilled text; with no extra the field is empty and the
        // cursor stays at 0.
        etUsername.setSelection(TextUtils.isEmpty(email) ? 0 : email.length());
        etUsername.setSingleLine();
        // Resets the password field to the default typeface so it matches the username field
        // rather than any font its input type applies.
        etPassword.setTypeface(Typeface.DEFAULT);
        // The presenter must be bound before the click subscription below can call
        // presenter.login.
        bindPresenter(new LoginPresenterImpl());

        // Every edit of the username clears any error shown under it, such as the invalid-email
        // error set on click.
        final Observable<CharSequence> charSequenceObservable = RxTextView.textChanges(etUsername).doOnNext(charSequence -> {
            inputUsername.setError(null);
        });
        // Password edits come from TextChangeOnSubscribe, whose ignore flag the validator below
        // raises while it rewrites the field.
        final TextChangeOnSubscribe textChangeOnSubscribe = new TextChangeOnSubscribe(etPassword);
        final Observable<Editable> observable = Observable.create(textChangeOnSubscribe);
        // Checked shows the password as plain text, unchecked masks it; the cursor is put back at
        // the end after each switch.
        RxCompoundButton.checkedChanges(cbEye).compose(bindToLifecycle()).subscribe(aBoolean -> {
            if (aBoolean) {
                etPassword.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                etPassword.setTransformationMethod(new PasswordTransformationMethod());
            }
            etPassword.setSelection(etPassword.getText().length());
        });
        // Login is enabled only while both inputs are valid; over-long or non-printable passwords are corrected in place
        final Observable<Boolean> booleanObservable = Observable.combineLatest(charSequenceObservable, observable, new Func2<CharSequence, Editable, Boolean>() {
            @Override
            public Boolean call(CharSequence username, Editable password) {
                // combineLatest calls this only after each stream has emitted once, then on every
                // change of either; a 5-character username with a 6-character printable password
                // returns true, a 4-character username returns false.
                final boolean validUsername = !TextUtils.isEmpty(username) && username.length() >= usernameMinLength;
                final boolean validPassword = !TextUtils.isEmpty(password) && password.length() >= passwordMinLength;
                // A 17-character password is cut to its first 15 and the cursor set at 15; this
                // call still returns the length result computed above.
                if (password.length() > maxPasswordLength) {
                    final String substring = password.toString().substring(0, maxPasswordLength);
                    etPassword.setText(substring);
                    etPassword.setSelection(maxPasswordLength);
                } else if (!StringUtils.isAsciiPrintable(password)) {
                    inputPassword.setError(getString(R.string.errorPassword));
                    final CharSequence s = StringUtils.filterPrintable(password);
                    textChangeOnSubscribe.setIgnoreChanges(true);
                    etPassword.setText(s);
                    etPassword.setSelection(s.length());
                    textChangeOnSubscribe.setIgnoreChanges(false);
                    return false;
                } else {
                    inputPassword.setError(null);
                }
                return validUsername && validPassword;
            }
        });
        booleanObservable.compose(bindToLifecycle()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                setLoginEnabled(aBoolean);
            }

            public void setLoginEnabled(Boolean aBoolean) {
                btLogin.setEnabled(aBoolean);
            }
        });
        // throttleFirst passes only the first click in any 300 ms window, so a quick double tap
        // sends one login.
        RxView.clicks(btLogin).compose(bindToLifecycle()).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onLoginClick(aVoid);
            }

            public void onLoginClick(Void aVoid) {
                final String username = etUsername.getText().toString();
                final String password = etPassword.getText().toString();
                boolean valid = true;
                // Enabling checks only lengths, so the email format is verified here; on failure
                // the error is shown, focus moves to the field and no login is sent.
                if (!StringUtils.isEmail(username)) {
                    valid = false;
                    inputUsername.setError(getString(R.string.error_email));
                    etUsername.requestFocus();
                }
                if (valid) {
                    presenter.login(username, password);
                }
            }
        });
    }

    /**
     * The view argument is not read, which lets onBackPressed pass null.
     */
    private void goBack(View view) {
        ActivityStack.getInstance().popToOrStartNoExtra(SignInOrUpActivity.class);
    }


    @OnClick({R.id.tv_forget})
    public void onClick(View view) {
        // Clicks that ClickFilter rejects are dropped; the forgot link goes through the presenter,
        // which calls navigateToForget back.
        if (ClickFilter.acceptClick()) {
            switch (view.getId()) {
                case R.id.tv_forget:
                    presenter.onForgetClick();
                    break;
            }
        }
    }

    @Override
    public void showErrorDialog(String msg) {
        // The OK handler is empty, so pressing it only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void showUnregisteredDialog() {
        // Register passes the typed username under "email", which RegisterActivity reads to
        // prefill its email field; Cancel only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.unRegistered))
                .setMessage(getString(R.string.unRegisteredMessage))
                .setNegativeButton(getString(R.string.Cancel), null)
                .setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("email", etUsername.getText().toString());
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void navigateToForget() {
        Intent intent = new Intent(this, ForgetActivity.class);
        intent.putExtra("EXTRA_DATA", etUsername.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onLoginSuccess() {
        // The widget is refreshed before the stack is cleared and MainActivity started.
        WidgetManager.INSTANCE.updateWidget(this);
        ActivityStack.getInstance().startActivityClearingStack(MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }
}
