/*
 * First step of password recovery: the user enters an email and asks for a reset code. An email
 * passed as the "EXTRA_DATA" extra pre-fills the field. Text changes clear the field error and
 * enable the button, and clicks are checked for email format before the presenter's requestReset
 * runs. The presenter answers with openEnterCode, showUnregisteredDialog or showErrorDialog.
 */
package com.branenia.branenia.ui.account.forget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.account.register.RegisterActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

public class ForgetActivity extends MBaseActivity<ForgetContract.ForgetPresenter> implements ForgetContract.ForgetView {

    @BindView(R.id.et_tel)
    TextInputEditText etTel;
    @BindView(R.id.input_tel)
    TextInputLayout inputTel;
    @BindView(R.id.bt_register)
    Button btRegister;
    /**
     * Compared with a strict greater-than, so the button needs at least six characters: 5 keeps it
     * disabled, 6 enables it.
     */
    private int minLength=5;//设置输入的最小长度

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget);
        getTitleLayout().setTitle(getResources().getString(R.string.forgetpass));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindPresenter(new ForgetPresenterImpl());
        String email=getIntent().getStringExtra("EXTRA_DATA");
        if(!StringUtils.isEmpty(email)){
            etTel.setText(email);
            // Puts the cursor after the pre-filled email, for example at index 12 for a
            // 12-character address.
            etTel.setSelection(email.length());
        }
        //输入的监听
        RxTextView.textChanges(etTel).compose(bindToLifecycle())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Any edit clears a shown email error before the length check runs.
                        inputTel.setError(null);
                    }
                })
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return charSequence.length() > minLength;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        btRegister.setEnabled(aBoolean);
                    }
                });
        // throttleFirst lets one click through per 300 ms window and drops the rest, and
        // bindToLifecycle ties the subscription to the activity's lifecycle.
        com.jakewharton.rxbinding.view.RxView.clicks(btRegister).throttleFirst(300, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Length only enables the button; the email format is checked here, and an invalid
                // address shows error_email and refocuses the field instead of calling the
                // presenter.
                if (!StringUtils.isEmail(etTel.getText().toString())) {
                    inputTel.setError(getString(R.string.error_email));
                    etTel.requestFocus();
                } else {
                    presenter.requestReset(etTel.getText().toString());
                }
            }
        });
    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void showErrorDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void showUnregisteredDialog() {
        // Cancel just closes the dialog; Register opens RegisterActivity with the typed email in
        // the "email" extra, without finishing this screen.
        new AlertDialog.Builder(this).setTitle(getString(R.string.unRegistered)).setMessage(getString(R.string.unRegisteredMessage)).setNegativeButton(getString(R.string.Cancel),null).setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(ForgetActivity.this, RegisterActivity.class);
                intent.putExtra("email",etTel.getText().toString());
                ForgetActivity.this.startActivity(intent);
            }
        }).show();
    }

    @Override
    public void openEnterCode(String ticket) {
        // EnterCodeActivity reads "ticket" and "email"; the email is read from the field at this
        // moment, not taken from the value sent with the request.
        Intent intent=new Intent(this, EnterCodeActivity.class);
        intent.putExtra("ticket",ticket);
        intent.putExtra("email",etTel.getText().toString());
        this.startActivity(intent);
    }

}
