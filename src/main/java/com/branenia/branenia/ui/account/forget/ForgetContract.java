/*
 * Declares the first recovery step: the presenter requests a reset for an email, and the view
 * shows the next screen, an unregistered prompt or an error.
 */
package com.branenia.branenia.ui.account.forget;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface ForgetContract {

    abstract class ForgetPresenter extends SimplePresenter<ForgetView> {
        abstract void requestReset(String email);
    }

    interface ForgetView extends BaseView {
        void showErrorDialog(String msg);

        void dismissKeyboard();

        void openEnterCode(String ticket);

        void showUnregisteredDialog();
    }


}
