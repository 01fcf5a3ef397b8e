/*
 * Shows a one-button message dialog built on CustomDialog. The static helper sets the common2
 * layout and the message, then keeps an optional gravity. onCreateDialog applies that gravity to
 * the message view once the base class has built the dialog.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;

/**
 * A one-button information dialog (dialog_alert_common2).
 */
public class MessageDialog extends CustomDialog {

    // 0 のときはレイアウトの配置のまま
    private int mGravity;

    public static void showMessage(FragmentManager fm, String message) {
        showMessage(fm, message, 0);
    }

    public static void showMessage(FragmentManager fm, String message, int gravity) {
        MessageDialog dialog = new MessageDialog();
        dialog.setResouce(R.layout.dialog_alert_common2);
        dialog.setMessage(message);
        // Kept only in this field, not in the fragment arguments.
        dialog.mGravity = gravity;
        dialog.show(fm, "MessageDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class must run first, because the message view exists only after it sets the
        // content view.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (mGravity != 0) {
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setGravity(mGravity);
        }
        return dialog;
    }
}
