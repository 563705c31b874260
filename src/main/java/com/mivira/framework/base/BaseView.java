/*
 * Declares the dialog, toast and close operations that BaseActivity and BaseFragment both
 * implement.
 */
package com.mivira.framework.base;

import android.app.Dialog;

public interface BaseView {


    Dialog showDialog(String message);

    Dialog showDialogWithCancel(int resId, boolean canceled);

    void dismissDialog();

    void showToast(String message);

    void close();
}
