/*
 * Pairs the register presenter, which takes an email and password, with the view callbacks it uses
 * to report an error, an existing account, or success.
 */
package com.branenia.branenia.ui.account.register;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface RegisterContract {
    abstract class RegisterPresenter extends SimplePresenter<RegisterView> {
        abstract void register(String email, String password);
    }

    interface RegisterView extends BaseView {

        void showErrorDialog(String msg);

        void showAlreadyRegisteredDialog();

        void dismissKeyboard();

        void navigateToMain();
    }
}
