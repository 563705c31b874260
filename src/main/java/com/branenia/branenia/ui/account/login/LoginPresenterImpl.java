/*
 * Runs a login request for LoginActivity: it hides the keyboard, shows a loading dialog the user
 * cannot cancel, calls AccountManager with the credentials and fixed client details, and turns the
 * response into a LoginView callback.
 */
package com.branenia.branenia.ui.account.login;

import com.branenia.data.account.AccountManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Subscription;

public class LoginPresenterImpl extends LoginContract.LoginPresenter {

    @Override
    void login(String username, String password) {
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        // doOnTerminate closes the loading dialog on both success and error; the subscription is
        // kept in subscriptions alongside the presenter's others.
        final Subscription subscribe = AccountManager.getInstance().login(username, password, "Acme", "com.branenia.branenia", "1.3.4")
                .doOnTerminate(() -> view.dismissDialog()).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<Void>() {

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Error code 1002 opens the register prompt; any other failure shows the
                        // message that came with it.
                        if (errorCode == 1002) {
                            view.showUnregisteredDialog();
                        } else {
                            view.showErrorDialog(msg);
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        view.onLoginSuccess();
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    void onForgetClick() {
        view.navigateToForget();
    }
}
