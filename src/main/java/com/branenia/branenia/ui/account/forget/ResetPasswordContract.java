/*
 * Declares the final recovery step: the presenter sends a new password with the reset ticket, and
 * the view reports success or an error message.
 */
package com.branenia.branenia.ui.account.forget;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface ResetPasswordContract {

    abstract class ResetPasswordPresenter extends SimplePresenter<ResetPasswordView> {

        abstract  void resetPassword(String password,String resetPasswordTicket);

    }

    interface ResetPasswordView extends BaseView {
        void showErrorDialog(String msg);

        void dismissKeyboard();
        void showPasswordChanged();
    }


}
