/*
 * Last recovery step: the user picks a new password, which is sent together with the reset ticket
 * from the previous screen. The eye checkbox toggles masking, and a text stream trims, filters and
 * validates the input to enable the change button. Clicks go to the presenter's resetPassword. On
 * success, showPasswordChanged logs out, opens login with the email and closes the recovery and
 * main screens.
 */
package com.branenia.branenia.ui.account.forget;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;

import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.branenia.data.account.AccountManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ResetPassWordActivity extends MBaseActivity<ResetPasswordContract.ResetPasswordPresenter> implements ResetPasswordContract.ResetPasswordView {

    @BindView(R.id.bt_change)
    Button btChange;
    @BindView(R.id.et_password)
    EditText etPw;
    @BindView(R.id.input_password)
    TextInputLayout inputLayout;
    @BindView(R.id.cb_passWd)
    CheckBox cbEye;
    /**
     * Comes from the "resetPasswordTicket" extra set by EnterCodeActivity.
     */
    private String resetTicket;
    /**
     * Inclusive: six characters are enough to enable the button.
     */
    private int passwordMinLength = 6;
    private String email;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_passwd);
        getTitleLayout().setTitle(getString(R.string.resetPw));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        bindPresenter(new ResetPasswordPresenterImpl());
        resetTicket = getIntent().getStringExtra("resetPasswordTicket");
        email = getIntent().getStringExtra("email");
        RxCompoundButton.checkedChanges(cbEye).compose(bindToLifecycle()).subscribe(checked -> {
            if (checked) {
                etPw.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                etPw.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Swapping the transformation method moves the cursor, so it is put back at the end of
            // the text.
            etPw.setSelection(etPw.getText().length());
        });
        TextChangeOnSubscribe textChange = new TextChangeOnSubscribe(etPw);
        Observable.<Editable>create(textChange).compose(bindToLifecycle()).doOnNext(editable -> {
            // Input over 15 characters is cut back; for example, pasting 18 characters keeps the
            // first 15 and places the cursor after them.
            if(editable.length() > 15){
                String password = editable.toString().substring(0,15);
                etPw.setText(password);
                etPw.setSelection(15);
            } else if (!StringUtils.isAsciiPrintable(editable)) {
                inputLayout.setError(getString(R.string.errorPassword));
                CharSequence filtered= StringUtils.filterPrintable(editable);
                textChange.setIgnoreChanges(true);
                etPw.setText(filtered);
                etPw.setSelection(filtered.length());
                textChange.setIgnoreChanges(false);
            } else {
                // Printable input of 15 characters or fewer clears any previous error.
                inputLayout.setError(null);
            }
        }).map(editable->{
            // Both rules must hold: 'abc12' (5 characters) stays disabled, while 'abc123' (6
            // printable characters) enables the button.
            return editable.length() >= passwordMinLength && StringUtils.isAsciiPrintable(editable);
        }).subscribe(valid->{

            btChange.setEnabled(valid);
        });
        // Clicks are throttled to one per 300 ms, and each sends the field's current text together
        // with the ticket.
        com.jakewharton.rxbinding.view.RxView.clicks(btChange).throttleFirst(300, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).subscribe(v -> {
            String pass = etPw.getText().toString();
            presenter.resetPassword(pass, resetTicket);
        });
    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void showErrorDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setMessage(msg).setPositiveButton(getString(R.string.ok), (dialog, which) -> {

        }).show();
    }

    @Override
    public void showPasswordChanged() {
        // The dialog is made non-cancelable, so only OK dismisses it and runs the steps below.
        AlertDialog alertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.changeSuccess)).setMessage(getString(R.string.changeMessage)).setPositiveButton(getString(R.string.ok), (dialog, which) -> {

            // Signs out through AccountManager before login opens with the recovered email in the
            // "email" extra.
            AccountManager.getInstance().logout();
            //关闭与账号相关联的activity
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("email", email);
            startActivity(intent);
            // The two earlier recovery screens, the main screen and the sign-in choice screen are
            // each closed through ActivityStack before this screen finishes.
            ActivityStack.getInstance().finishActivityByClass(ForgetActivity.class);
            ActivityStack.getInstance().finishActivityByClass(EnterCodeActivity.class);
            ActivityStack.getInstance().finishActivityByClass(MainActivity.class);
            ActivityStack.getInstance().finishActivityByClass(SignInOrUpActivity.class);
            finish();
        }).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


}
