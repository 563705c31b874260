/*
 * Runs the two network calls of the code-entry step and turns each result into screen updates.
 * Both methods hide the keyboard, show a non-cancelable loading dialog and dismiss it when the
 * request terminates. Each also adds its subscription to the subscriptions collection inherited
 * from the base presenter.
 */
package com.branenia.branenia.ui.account.forget;

import com.branenia.http.ApiManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.remote.ResultCheckCode;
import com.branenia.model.remote.ResultForget;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Subscription;
import rx.functions.Action0;

class EnterCodePresenterImpl extends EnterCodeContract.EnterCodePresenter {

    @Override
    void  requestCode(String email){
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        // Uses the same forgetPassword request as the first recovery step; the fresh ticket it
        // returns replaces the screen's old one.
        Subscription subscription=ApiManager.getInstance().forgetPassword(email).doOnTerminate(new Action0() {
            @Override
            public void call() {
                view.dismissDialog();
            }
        }).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<ResultForget>() {
            @Override
            public void onFailure(int code, String msg) {
                view.showError(msg);
            }

            @Override
            public void onSuccess(ResultForget result) {
                view.showCodeSentDialog();
                view.setTicket(result.getTicket());
            }
        });
        subscriptions.add(subscription);
    }
    @Override
    void verifyCode(String ticket, String authCode) {
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        // verifyForgetCode takes the code first and the ticket second, the reverse of this
        // method's parameters.
        Subscription subscription = ApiManager.getInstance().verifyForgetCode(authCode, ticket).doOnTerminate(() -> view.dismissDialog()).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<ResultCheckCode>() {
            @Override
            public void onFailure(int code, String msg) {
                // Codes 1013 and 1012 also mark the input field; every failure, these included,
                // still shows the alert with the failure message.
                if(code==1013 || code==1012){
                    view.showInputError();
                }
                view.showErrorAlert(msg);
            }

            @Override
            public void onSuccess(ResultCheckCode result) {
                view.openResetPassword(result.getResetPasswordTicket());
            }
        });
        subscriptions.add(subscription);
    }
}
