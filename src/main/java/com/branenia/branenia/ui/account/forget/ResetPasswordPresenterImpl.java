/*
 * Sends the new password and reset ticket, showing a non-cancelable loading dialog that is
 * dismissed when the request terminates. The result type is Void, so success only triggers
 * showPasswordChanged, and failure shows the failure message.
 */
package com.branenia.branenia.ui.account.forget;

import com.branenia.http.ApiManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Subscription;

class ResetPasswordPresenterImpl extends ResetPasswordContract.ResetPasswordPresenter {

    @Override
    void resetPassword(String password,String resetPasswordTicket) {
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        // Password comes first and the ticket second, matching this method's parameters.
        Subscription subscription=ApiManager.getInstance().resetPassword(password,resetPasswordTicket).doOnTerminate(()->view.dismissDialog()).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                view.showErrorDialog(msg);
            }

            @Override
            public void onSuccess(Void result) {
                view.showPasswordChanged();
            }
        });
        subscriptions.add(subscription);
    }

}
