/*
 * Shows one step of an install flow as a dialog built from a WallSwitchInstallActivity.Step. The
 * step's string and drawable resource ids fill the title, message, icon and buttons, and its flags
 * decide which optional views appear. The constructor calls create() right away, so all views
 * exist once construction returns. The main button runs the caller's listener, while the secondary
 * button and the close icon only dismiss. An animated icon is started from the window focus
 * callback.
 */
package com.branenia.branenia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.wallswitch.WallSwitchInstallActivity;

public class InstallStepDialog extends Dialog {

    private Context context;

    private TextView messageView;
    private ImageView iconView;
    private WallSwitchInstallActivity.Step step;
    private View.OnClickListener buttonListener;

    public InstallStepDialog(Context context, WallSwitchInstallActivity.Step step, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.step = step;
        this.buttonListener = listener;
        create();
    }


    /**
     * With a null step, the layout's own texts and icon stay, only the secondary button is hidden,
     * and the close icon keeps its layout visibility; a step whose secondaryBtn is 0 gets no
     * secondary button.
     */
    @Override
    public void create() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_extends_wires, null);
        iconView = layout.findViewById(R.id.iv_content);
        TextView titleView = layout.findViewById(R.id.title);
        messageView = layout.findViewById(R.id.message);
        TextView negativeButton = layout.findViewById(R.id.negativeButton);
        Button positiveButton = layout.findViewById(R.id.positiveButton);
        ImageView closeView = layout.findViewById(R.id.iv_close);
        View llHot = layout.findViewById(R.id.ll_hot_container);


        View.OnClickListener onCloseListener = (v -> dismiss());


        if (step != null) {
            titleView.setText(context.getString(step.title));
            messageView.setText(context.getString(step.subTitle));
            iconView.setImageResource(step.inset);
            positiveButton.setText(context.getString(step.btnText));
            if (step.secondaryBtn != 0) {
                negativeButton.setText(context.getString(step.secondaryBtn));
                negativeButton.setOnClickListener(onCloseListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            closeView.setVisibility(step.showClose ? View.VISIBLE : View.GONE);
            llHot.setVisibility(step.showHot ? View.VISIBLE : View.GONE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // Set even when step is null; nothing here dismisses the dialog, so the listener decides
        // whether it closes.
        positiveButton.setOnClickListener(buttonListener);
        closeView.setOnClickListener(onCloseListener);


        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Runs when focus is both gained and lost; AnimationDrawable.start() does nothing while the
     * animation is already running, and a static drawable is left alone.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (iconView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iconView.getDrawable()).start();
        }
    }


    /**
     * Replaces the step's subtitle after the dialog is built; the check skips the call while no
     * message view has been looked up.
     */
    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
