/*
 * Sends the reset request for an email and routes the answer to the screen. The keyboard is hidden
 * and a non-cancelable loading dialog is shown first; the dialog is dismissed when the request
 * terminates.
 */
package com.branenia.branenia.ui.account.forget;

import com.branenia.http.ApiManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.remote.ResultForget;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Subscription;
import rx.functions.Action0;

class ForgetPresenterImpl extends ForgetContract.ForgetPresenter {

    @Override
    void  requestReset(String email){
        view.dismissKeyboard();
        view.showDialog(context.getString(R.string.loading)).setCancelable(false);
        Subscription subscription=ApiManager.getInstance().forgetPassword(email).doOnTerminate(new Action0() {
            @Override
            public void call() {
                view.dismissDialog();
            }
        }).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<ResultForget>() {
            @Override
            public void onFailure(int code, String msg) {
                // Only code 1008 gets the register prompt; any other failure shows the failure
                // message.
                if(code == 1008){
                    view.showUnregisteredDialog();
                }else{
                    view.showErrorDialog(msg);
                }
            }

            @Override
            public void onSuccess(ResultForget result) {
                // The ticket from the response is handed to the code-entry screen.
                view.openEnterCode(result.getTicket());
            }
        });
        subscriptions.add(subscription);
    }

}
