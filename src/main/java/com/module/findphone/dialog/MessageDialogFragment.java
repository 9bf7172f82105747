/*
 * Shows a themed alert dialog built from resource ids and an optional HTML message string, all
 * held in the fragment arguments. Both newInstance overloads fill the same keys and differ only in
 * whether the message is a resource id or text. onCreateDialog reads them back and adds only the
 * parts whose value is set. Button presses and cancellation go to the listeners set through
 * setClickListener and setCancelListener.
 */
package com.module.findphone.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.module.findphone.R;

public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    public static MessageDialogFragment newInstance(int titleResId, int messageResId,
                                                    int positiveButtonResId,
                                                    int negativeButtonResId, boolean isCancelable) {
        MessageDialogFragment frgmDialog = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_TITLE_RES_ID", titleResId);
        arguments.putInt("BUNDLE_MESSAGE_RES_ID", messageResId);
        arguments.putInt("BUNDLE_POSITIVE_BUTTON_RES_ID", positiveButtonResId);
        arguments.putInt("BUNDLE_NEGATIVE_BUTTON_RES_ID", negativeButtonResId);
        arguments.putBoolean("BUNDLE_CANCELABLE", isCancelable);
        frgmDialog.setArguments(arguments);
        return frgmDialog;
    }

    /**
     * This overload leaves BUNDLE_MESSAGE_RES_ID unset, so onCreateDialog reads it as 0 and uses
     * only the text.
     */
    public static MessageDialogFragment newInstance(int titleResId, String message,
                                                    int positiveButtonResId,
                                                    int negativeButtonResId, boolean isCancelable) {
        MessageDialogFragment frgmDialog = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_TITLE_RES_ID", titleResId);
        arguments.putString("BUNDLE_MESSAGE_TEXT", message);
        arguments.putInt("BUNDLE_POSITIVE_BUTTON_RES_ID", positiveButtonResId);
        arguments.putInt("BUNDLE_NEGATIVE_BUTTON_RES_ID", negativeButtonResId);
        arguments.putBoolean("BUNDLE_CANCELABLE", isCancelable);
        frgmDialog.setArguments(arguments);
        return frgmDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must have been made by one of the newInstance methods; otherwise
        // getArguments returns null.
        Bundle arguments = getArguments();
        int titleResId = arguments.getInt("BUNDLE_TITLE_RES_ID", 0);
        int messageResId = arguments.getInt("BUNDLE_MESSAGE_RES_ID", 0);
        String message = arguments.getString("BUNDLE_MESSAGE_TEXT", "");
        int positiveButtonResId = arguments.getInt("BUNDLE_POSITIVE_BUTTON_RES_ID", 0);
        int negativeButtonResId = arguments.getInt("BUNDLE_NEGATIVE_BUTTON_RES_ID", 0);
        boolean isCancelable = arguments.getBoolean("BUNDLE_CANCELABLE", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }
        // When both a message resource and text are set, the text wins because this later
        // setMessage replaces the first. The text is parsed as HTML, so simple formatting tags are
        // rendered.
        if (message != null && message.length() > 0) {
            builder.setMessage(Html.fromHtml(message));
        }
        // A button id of 0 leaves that button out, so a dialog with both ids at 0 has no buttons.
        if (positiveButtonResId != 0) {
            builder.setPositiveButton(positiveButtonResId, this);
        }
        if (negativeButtonResId != 0) {
            builder.setNegativeButton(negativeButtonResId, this);
        }
        builder.setCancelable(isCancelable);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no click listener a press only closes the dialog, which AlertDialog buttons do on
        // their own.
        if (this.clickListener != null) {
            this.clickListener.onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super.onCancel runs first, so the fragment's own handling happens before the caller's
        // listener.
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
