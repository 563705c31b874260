/*
 * Inflates a progress layout, puts the message into it, and shows it as the content of an
 * AlertDialog. The two shorter overloads delegate to the full one. The first defaults cancelable
 * to true. The second reuses the cancelable value for cancel-on-outside-touch and passes no cancel
 * listener.
 */
package com.mivira.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branenia.R;

public class ProgressDialogs {
    public static Dialog showProgressDialog(Context context, CharSequence title, CharSequence message) {
        return showProgressDialog(context,title,message,true);
    }

    public static Dialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        return showProgressDialog(context,title,message,cancelable,cancelable,null);
    }

    public static Dialog showProgressDialog(Context context, CharSequence title, CharSequence message,
                                        boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        // A null root means no parent layout params are applied here; setView attaches the view to
        // the dialog instead.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress_content, null, false);
        TextView messageView = layout.findViewById(R.id.tv_message);
        messageView.setText(message);
        // show() both creates and displays the dialog, so the returned Dialog is already on screen
        // and the caller must dismiss it.
        Dialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(title)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .show();

        // This is applied after show() because the builder has no option for touches outside the
        // dialog.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
