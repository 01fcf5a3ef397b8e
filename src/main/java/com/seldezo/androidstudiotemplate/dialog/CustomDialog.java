/*
 * Builds a dialog with no title bar and a transparent window background from a layout resource.
 * Setters only store values, and onCreateDialog applies them. A string resource ID overrides a
 * plain string, and empty text hides its view. Only the buttons present in the layout are wired; a
 * tap dismisses the dialog and then reports the button's index.
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;

/**
 * A dialog built from a layout resource. The title and message go into
 * R.id.custom_dialog_title / custom_dialog_message when the layout has them; the buttons
 * custom_dialog_button_positive / negative / other report the actions 0 / 1 / 2 to the listener
 * after the dialog is dismissed. Without setResouce the yes/no layout is used.
 */
public class CustomDialog extends DialogFragment {

    public static class CustomAction {
        public int action;
    }

    public interface onClickCustomDialogListener {
        void onClickCustomDialog(CustomDialog.CustomAction action);
    }

    /**
     * A button's index in this array is the action number passed to the listener.
     */
    private static final int[] BUTTON_IDS = {
            R.id.custom_dialog_button_positive,
            R.id.custom_dialog_button_negative,
            R.id.custom_dialog_button_other
    };

    private int mResource = R.layout.dialog_alert_common_yesno;
    // 文字列リソースはアタッチ後に解決するため、IDのまま保持する
    private int mTitleRes;
    private String mTitle;
    private int mMessageRes;
    private String mMessage;
    private onClickCustomDialogListener mListener;

    public void setResouce(int layoutRes) {
        mResource = layoutRes;
    }

    /**
     * A non-zero ID overrides any string set before; setTitle(String) resets the ID to 0, so the
     * latest string setter wins.
     */
    public void setTitle(int resId) {
        mTitleRes = resId;
    }

    public void setTitle(String title) {
        mTitleRes = 0;
        mTitle = title;
    }

    public void setMessage(int resId) {
        mMessageRes = resId;
    }

    /**
     * Example: setMessage("") hides the message view, and setMessage(R.string.x) shows that string
     * whatever text was set earlier.
     */
    public void setMessage(String message) {
        mMessageRes = 0;
        mMessage = message;
    }

    public void setOnClickCustomDialog(onClickCustomDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The window feature must be requested before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mResource);
        // Transparent background, so only the layout itself is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setText((TextView) dialog.findViewById(R.id.custom_dialog_title), mTitleRes, mTitle);
        setText((TextView) dialog.findViewById(R.id.custom_dialog_message), mMessageRes, mMessage);

        for (int i = 0; i < BUTTON_IDS.length; i++) {
            View button = dialog.findViewById(BUTTON_IDS[i]);
            // Layouts may lack any of the three buttons; a missing one is skipped.
            if (button == null) {
                continue;
            }
            // Copied into a final local for the click handler; for example, the negative button
            // reports 1.
            final int action = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes on every tap, even when no listener is set.
                    dismiss();
                    if (mListener != null) {
                        CustomAction a = new CustomAction();
                        a.action = action;
                        mListener.onClickCustomDialog(a);
                    }
                }
            });
        }
        return dialog;
    }

    // 空のタイトル・メッセージは表示しない
    private void setText(TextView view, int resId, String text) {
        if (view == null) {
            return;
        }
        if (resId != 0) {
            text = getString(resId);
        }
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
