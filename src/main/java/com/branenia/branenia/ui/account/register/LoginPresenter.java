/*
 * Registers an account with the given email and password and signs in, keeping a non-cancelable
 * loading dialog on screen meanwhile. The request comes from AccountManager, and the dialog is
 * dismissed when the stream terminates. The result passes through the RxSchedulers transformer to
 * a ResponseCallback, which either opens the main screen or shows one of two error dialogs. The
 * subscription is kept in the presenter's subscriptions collection.
 */
package com.branenia.branenia.ui.account.register;

import com.branenia.data.account.AccountManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.remote.ResultLogin;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.LocaleSettings;

import rx.Subscription;
import rx.functions.Action0;

class LoginPresenter extends RegisterContract.RegisterPresenter {
    @Override
    void register(String email, String pwd) {
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        Subscription subscription = AccountManager
                .getInstance()
                .registerAndLogin(email, pwd, "Acme", LocaleSettings.getInstance().getLocaleCountry(), "com.acme.app", "1.3.4")
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.dismissDialog();
                    }
                })
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<ResultLogin>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Error code 1007 has its own view handler. Every other failure passes the
                        // server message to showErrorDialog.
                        if (errorCode == 1007) {
                            view.showAlreadyRegisteredDialog();
                        } else {
                            view.showErrorDialog(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultLogin data) {
                        view.navigateToMain();
                    }
                });
        // Stored with the presenter's other subscriptions rather than dropped.
        subscriptions.add(subscription);
    }
}
