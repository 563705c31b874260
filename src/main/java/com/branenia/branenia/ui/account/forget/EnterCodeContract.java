/*
 * Pairs the code-entry presenter, which verifies a code against a ticket or requests a new code by
 * email, with the screen callbacks it drives from the results.
 */
package com.branenia.branenia.ui.account.forget;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface EnterCodeContract {

    abstract class EnterCodePresenter extends SimplePresenter<EnterCodeView> {
        abstract void verifyCode(String ticket, String authCode);

        abstract void requestCode(String email);
    }

    interface EnterCodeView extends BaseView {
        void setTicket(String ticket);

        void dismissKeyboard();

        void showError(String msg);

        void openResetPassword(String resetPasswordTicket);

        void showErrorAlert(String msg);

        void showCodeSentDialog();

        void showInputError();
    }


}
