/*
 * Drives the registration screen: it makes the terms and privacy words inside a single notice
 * clickable, prefills the email from the launching intent, and enables the register button only
 * while the email and password pass their checks. A click rechecks the email format before calling
 * presenter.register. The presenter answers through the RegisterView callbacks with an error
 * dialog, an already-registered prompt leading to LoginActivity, or a stack-clearing move to
 * MainActivity. All Rx subscriptions are bound to the activity lifecycle.
 */
package com.branenia.branenia.ui.account.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class RegisterActivity extends MBaseActivity<RegisterContract.RegisterPresenter> implements RegisterContract.RegisterView {

    @BindView(R.id.et_email)
    TextInputEditText etEmail;
    @BindView(R.id.input_tel)
    TextInputLayout inputTel;
    @BindView(R.id.bt_register)
    Button btRegister;
    @BindView(R.id.et_password)
    TextInputEditText etPassword;
    @BindView(R.id.input_password)
    TextInputLayout inputPassword;
    @BindView(R.id.cb_passWd)
    CheckBox cbEye;
    @BindView(R.id.tv_term)
    TextView term;

    /**
     * Same limits as the login screen: at least 5 characters for the email, passwords from 6 to
     * 15.
     */
    private int usernameMinLength = 5;
    private int maxUsernameLength = 64;
    private int passwordMinLength = 6;
    private int maxPasswordLength = 15;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        getTitleLayout().setTitle(getString(R.string.register));
        // The back icon only finishes this screen.
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, (v) -> finish());
        String string = getString(R.string.termsAndPolicy);
        final String terms = getString(R.string.terms);
        final String privacy = getString(R.string.privacy);
        final SpannableString spannableString = new SpannableString(string);
        // Opens the terms page in WebViewActivity with the terms text as its title.
        final ClickableSpan termUri = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(appendLocaleParams("http://www.acme.example/app/term_of_use/"), terms);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }
        };
        final ClickableSpan privacyUri = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(appendLocaleParams("http://www.acme.example/app/privacy_policy/"), privacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorAccent));
            }
        };
        // Both words must occur in the termsAndPolicy text: indexOf returns -1 otherwise and
        // setSpan rejects a negative start. If terms starts at 7 and is 5 long, its span covers 7
        // to 12.
        final int termsStart = string.indexOf(terms);
        final int privacyStart = string.indexOf(privacy);
        // Exclusive bounds keep text inserted at either edge out of the clickable range.
        spannableString.setSpan(termUri, termsStart, termsStart + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyUri, privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        term.setText(spannableString);
        // LinkMovementMethod is what makes the TextView deliver taps to the ClickableSpans.
        term.setMovementMethod(LinkMovementMethod.getInstance());
        // Bound before the click subscription below can call presenter.register.
        bindPresenter(new LoginPresenter());
        // The "email" extra is what LoginActivity's unregistered prompt sends; a missing extra
        // leaves the field empty and the cursor at 0.
        final String email = getIntent().getStringExtra("email");
        etEmail.setText(email);
        etEmail.setSelection(TextUtils.isEmpty(email) ? 0 : email.length());
        // Default typeface so the password field matches the email field.
        etPassword.setTypeface(Typeface.DEFAULT);
        // Checked shows the password in plain text, unchecked masks it; the cursor returns to the
        // end after each switch.
        RxCompoundButton.checkedChanges(cbEye).compose(bindToLifecycle()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                togglePasswordVisibility(aBoolean);
            }

            public void togglePasswordVisibility(Boolean aBoolean) {
                if (aBoolean) {
                    etPassword.setTransformationMethod(new SingleLineTransformationMethod());
                } else {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        // Each email edit clears the error a failed register click set on inputTel.
        final Observable<CharSequence> charSequenceObservable = RxTextView.textChanges(etEmail).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                clearTelError(charSequence);
            }

            public void clearTelError(CharSequence charSequence) {
                inputTel.setError(null);
            }
        });
        // The validator below raises this source's ignore flag while it rewrites the password.
        final TextChangeOnSubscribe textChangeOnSubscribe = new TextChangeOnSubscribe(etPassword);
        final Observable<Editable> observable = Observable.create(textChangeOnSubscribe);
        // Register is enabled only while both inputs are valid; over-long or non-printable passwords are corrected in place
        final Observable<Boolean> booleanObservable = Observable.combineLatest(charSequenceObservable, observable, new Func2<CharSequence, Editable, Boolean>() {
            @Override
            public Boolean call(CharSequence tel, Editable password) {
                // Runs once each stream has emitted, then on every change; a 5-character email
                // with a 6-character printable password gives true.
                final boolean validTel = !TextUtils.isEmpty(tel) && tel.length() >= usernameMinLength;
                final boolean validPassword = !TextUtils.isEmpty(password) && password.length() >= passwordMinLength;
                // A 16-character password is cut to its first 15 with the cursor at 15; the
                // returned value still comes from the lengths above.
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
                return validTel && validPassword;
            }
        });
        booleanObservable.compose(bindToLifecycle()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                setRegisterEnabled(aBoolean);
            }

            public void setRegisterEnabled(Boolean aBoolean) {
                btRegister.setEnabled(aBoolean);
            }
        });
        // Only the first click in any 300 ms window gets through, so a double tap sends one
        // request.
        RxView.clicks(btRegister).compose(bindToLifecycle()).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onRegisterClick(aVoid);
            }

            public void onRegisterClick(Void aVoid) {
                final String username = etEmail.getText().toString();
                final String password = etPassword.getText().toString();
                boolean valid = true;
                // Enabling checks only lengths, so the format is checked here; an invalid address
                // shows the error, focuses the field and sends nothing.
                if (!StringUtils.isEmail(username)) {
                    valid = false;
                    inputTel.setError(getString(R.string.error_email));
                    etEmail.requestFocus();
                }
                if (valid) {
                    presenter.register(username, password);
                }
            }
        });
    }

    /**
     * The URL and title travel as the "EXTRA_URL" and "EXTRA_TITLE" extras of WebViewActivity.
     */
    private void openWebPage(String url, String main) {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", main);
        startActivity(intent);
    }

    @Override
    public void showErrorDialog(String msg) {
        // The OK handler is empty, so the button only closes the dialog.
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
    public void showAlreadyRegisteredDialog() {
        // Login opens LoginActivity with the typed email under "email", which its initViews uses
        // to prefill the username; Cancel only closes.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.registered))
                .setMessage(getString(R.string.registeredMessage))
                .setNegativeButton(getString(R.string.Cancel), null)
                .setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("email", etEmail.getText().toString());
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void navigateToMain() {
        // Clears the activity stack and starts MainActivity.
        ActivityStack.getInstance().startActivityClearingStack(MainActivity.class);
    }
}
