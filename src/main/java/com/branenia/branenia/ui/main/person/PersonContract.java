/*
 * Declares the profile screen's view callbacks for the update badge and logout, and the presenter
 * actions that trigger them.
 */
package com.branenia.branenia.ui.main.person;

import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface PersonContract {

  interface View2 extends BaseView {

    void showNewBadge(boolean visible);

    void onLogoutSuccess();
  }

  abstract class Presenter extends SimplePresenter<View2> {
    public abstract void checkFirmwareUpdates();

    public abstract void logout();

  }
}
