/*
 * Builds a dialog with an optional title, message, icon and up to two buttons from an inflated
 * layout. Builder setters record text, listeners and styling and return the builder for chaining,
 * and no view is touched until create(). create() inflates R.layout.dialog_plus_layout, copies
 * each recorded value into its view and hides every optional view whose value was never set.
 * show() runs create() and then Dialog.show(), so each call builds a new dialog.
 */
package com.branenia.branenia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.R;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Used right away by the int setters to look up text, and later by create() to inflate the
         * layout and build the dialog.
         */
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * Boxed so that never set (null) is distinct from a set id; create() shows the icon only
         * when the id is non-null and above 0.
         */
        private Integer iconResId;
        private int gravity = Gravity.CENTER;
        /**
         * A color resource id, not a color value: create() resolves it through
         * getResources().getColor, so setTextColor must also be given a resource id.
         */
        private int textColor = R.color.text_darker;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Looks the text up at call time and casts the CharSequence to String; a later call to
         * either setMessage overload replaces the value.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(Integer iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * A null listener makes the button just dismiss the dialog; with a listener the dialog
         * stays open unless the listener dismisses it.
         */
        public Builder setPositiveButton(int positiveText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Affects only the message view, and only when a message is set; the default is
         * Gravity.CENTER.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setNegativeButton(int negativeText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each optional part (buttons, message, icon) is either filled or set to GONE, so layout
         * defaults never show for unset fields; the title is always set, even to null.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CommonDialog dialog = new CommonDialog(context);

            dialog.getWindow();
            // Has to run before any content is added to the window, because requesting a window
            // feature after that throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.dialog_plus_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                layout.findViewById(R.id.positiveButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                layout.findViewById(R.id.negativeButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(gravity);
                ((TextView) layout.findViewById(R.id.message)).setTextColor(context.getResources().getColor(textColor));
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else {
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            }
            // An id of 0 or below counts as no icon, e.g. setIcon(0) hides the image view.
            if (iconResId != null && iconResId > 0) {
                ((ImageView) layout.findViewById(R.id.iv_content)).setImageResource(iconResId);
            } else {
                layout.findViewById(R.id.iv_content).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The returned dialog is the one now on screen, so a caller can keep it and dismiss it
         * later.
         */
        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
