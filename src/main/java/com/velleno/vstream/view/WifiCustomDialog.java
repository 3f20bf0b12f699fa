/*
 * Builds a themed dialog with a title, a message, a password field and up to two buttons wired to
 * the caller's listeners. The Builder collects the texts and listeners, and create() inflates the
 * layout and binds them. create() also keeps the password field, so getWifiPassword,
 * setWifiPassword and showKeyboard can reach it later; these three need create() to have run
 * first. A button whose listener is null is hidden, and a click only calls the listener, so
 * closing the dialog is left to that listener.
 */
package com.velleno.vstream.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;

/**
 * Asks for a Wi-Fi network's password. The buttons do not close the dialog by themselves: each
 * listener decides (the positive one closes it only once a password is typed).
 */
public class WifiCustomDialog extends Dialog {

    public WifiCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * String resource ids for the button labels. They stay at 0 when a button is never set,
         * which does no harm because such a button has no listener and is hidden.
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Null until create() runs; each later create() points it at the new dialog's field.
         */
        private EditText etPassword;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The network's name. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        public WifiCustomDialog create() {
            final WifiCustomDialog dialog = new WifiCustomDialog(context, R.style.CommonDialogStyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.wifi_custom_dialog, null);
            ((TextView) layout.findViewById(R.id.wifi_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.wifi_dialog_message)).setText(message);
            etPassword = (EditText) layout.findViewById(R.id.wifi_dialog_password);
            setUpButton((Button) layout.findViewById(R.id.wifi_dialog_positive), positiveText, positiveListener,
                    dialog, DialogInterface.BUTTON_POSITIVE);
            setUpButton((Button) layout.findViewById(R.id.wifi_dialog_negative), negativeText, negativeListener,
                    dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Hides the button when listener is null. Otherwise it sets the label and forwards each
         * click as listener.onClick(dialog, which). Since which is BUTTON_POSITIVE or
         * BUTTON_NEGATIVE, one listener can serve both buttons.
         */
        private void setUpButton(Button button, int textId, final DialogInterface.OnClickListener listener,
                                 final WifiCustomDialog dialog, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }

        public String getWifiPassword() {
            return etPassword.getText().toString();
        }

        public void setWifiPassword(String password) {
            etPassword.setText(password);
            // Puts the cursor after the last character so typing continues the given text;
            // password must be non-null.
            etPassword.setSelection(password.length());
        }

        /** Focuses the password field and opens the keyboard; may be called from any thread. */
        public void showKeyboard() {
            // post moves the work onto the field's main-thread queue, and waits until the field is
            // attached if it is not yet. Focus and the soft keyboard are therefore requested on a
            // field that is in a window.
            etPassword.post(new Runnable() {
                @Override
                public void run() {
                    etPassword.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
}
