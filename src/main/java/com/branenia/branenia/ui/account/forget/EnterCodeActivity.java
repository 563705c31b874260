/*
 * Screen where the user types the code sent for a password reset and submits it together with a
 * ticket. The ticket and email arrive as intent extras; the presenter's requestCode can replace
 * the ticket through setTicket, and verifyCode sends the current ticket with the typed code. On
 * success the presenter calls openResetPassword, which passes the new reset ticket and the same
 * email on to ResetPassWordActivity. Failures come back through showError, showErrorAlert and
 * showInputError.
 */
package com.branenia.branenia.ui.account.forget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.InputView;

public class EnterCodeActivity extends MBaseActivity<EnterCodeContract.EnterCodePresenter> implements EnterCodeContract.EnterCodeView {

    @BindView(R.id.input)
    InputView inputView;
    @BindView(R.id.bt_register)
    Button btRegister;
    @BindView(R.id.tv_resend)
    TextView tvResend;

    /**
     * Starts as the "ticket" extra and is overwritten by setTicket after a resend succeeds, so
     * verification uses the most recently received ticket.
     */
    private String ticket;
    private String email;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_enter_code);
        getTitleLayout().setTitle(getString(R.string.enter_code));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                inputView.hideKeyboard();
                finish();
            }
        });
        bindPresenter(new EnterCodePresenterImpl());
        ticket = getIntent().getStringExtra("ticket");
        email = getIntent().getStringExtra("email");
        // The button starts disabled, and only the text listener below turns it on.
        btRegister.setEnabled(false);
        inputView.setOnTextChange(new InputView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Exactly six characters enable submit; 5 or 7 characters both leave it disabled.
                if (text.length() == 6) {
                    btRegister.setEnabled(true);
                } else {
                    btRegister.setEnabled(false);
                }
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new code for the same email; a success shows the code-sent dialog and
                // stores the new ticket.
                presenter.requestCode(email);
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden here before verification starts, and the presenter hides
                // it once more through dismissKeyboard.
                inputView.hideKeyboard();
                presenter.verifyCode(ticket, inputView.getText());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus returns to the code input each time the screen resumes.
        inputView.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop keeps the keyboard from staying open after another screen covers this
        // one.
        inputView.hideKeyboard();
    }

    @Override
    public void dismissKeyboard() {
        // The presenter calls this before showing its loading dialog.
        hideKeyboard();
    }

    @Override
    public void showCodeSentDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.CodeSent)).setMessage(getString(R.string.CodeSentMessage)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public void showError(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }



    @Override
    public void openResetPassword(String resetPasswordTicket) {
        Intent intent=new Intent(this, ResetPassWordActivity.class);
        // ResetPassWordActivity reads these two extras under the same keys.
        intent.putExtra("resetPasswordTicket",resetPasswordTicket);
        intent.putExtra("email",email);
        startActivity(intent);
    }

    @Override
    public void showErrorAlert(String msg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void showInputError() {
        // Called in addition to showErrorAlert for the two failure codes the presenter singles
        // out, so the field is marked while the alert shows the message.
        inputView.showError();
    }
}
