/*
 * Adds to BaseActivity only a private selected-tab index, initially -1.
 */
package com.mivira.framework.base;

public abstract class BaseTabActivity<T extends BasePresenter> extends BaseActivity<T> {

    private int selectedTab = -1;
}
