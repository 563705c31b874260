/*
 * Defines the two sides of the login screen: the presenter receives login and forgot-password
 * actions, and the view exposes the dialogs and navigation the presenter triggers in response.
 */
package com.branenia.branenia.ui.account.login;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface LoginContract {
    abstract class LoginPresenter extends SimplePresenter<LoginView> {
        /**
         * 登陆
         *
         * @param username
         * @param password
         */
        abstract void login(String username, String password);

        abstract void onForgetClick();

    }

    interface LoginView extends BaseView {

        void showErrorDialog(String msg);

        void dismissKeyboard();

        void showUnregisteredDialog();

        void onLoginSuccess();

        void navigateToForget();
    }
}
