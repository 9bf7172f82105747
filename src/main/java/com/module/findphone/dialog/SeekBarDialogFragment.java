/*
 * Shows a dialog with a discrete seek bar for one of three stored settings, chosen by the type
 * argument documented on newInstance. onCreateDialog sets the bar's range and starting value from
 * AppPreferences and writes every change straight back. The value is therefore saved while the
 * user drags, and the buttons only notify the click listener. onStart then fixes the dialog width
 * at 300 dp.
 */
package com.module.findphone.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import com.module.findphone.R;
import com.module.findphone.config.AppPreferences;

public class SeekBarDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * type 100 = sensitivity (1–10), 101 = stop-alert seconds (5–60), 102 = volume % (0–100).
     * Any other value keeps the layout's range and saves nothing.
     */
    public static SeekBarDialogFragment newInstance(int type, int titleResId, int messageResId,
                                                    int positiveButtonResId,
                                                    int negativeButtonResId) {
        SeekBarDialogFragment frgmDialog = new SeekBarDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_TYPE", type);
        arguments.putInt("BUNDLE_TITLE_RES_ID", titleResId);
        arguments.putInt("BUNDLE_MESSAGE_RES_ID", messageResId);
        arguments.putInt("BUNDLE_POSITIVE_BUTTON_RES_ID", positiveButtonResId);
        arguments.putInt("BUNDLE_NEGATIVE_BUTTON_RES_ID", negativeButtonResId);
        frgmDialog.setArguments(arguments);
        return frgmDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int type = arguments.getInt("BUNDLE_TYPE", 0);
        int titleResId = arguments.getInt("BUNDLE_TITLE_RES_ID", 0);
        int messageResId = arguments.getInt("BUNDLE_MESSAGE_RES_ID", 0);
        int positiveButtonResId = arguments.getInt("BUNDLE_POSITIVE_BUTTON_RES_ID", 0);
        int negativeButtonResId = arguments.getInt("BUNDLE_NEGATIVE_BUTTON_RES_ID", 0);
        // The view is inflated with a null parent because the AlertDialog becomes its parent
        // through setView below.
        final View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dlg_seekbar, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);

        DiscreteSeekBar discreteSeekBar = customView.findViewById(R.id.discrete_seekbar);
        // The range is set before the stored value so that value is applied within this type's
        // bounds; for example, a stored stop-alert time of 30 falls inside 5 to 60.
        if (type == 100) {
            discreteSeekBar.setMin(1);
            discreteSeekBar.setMax(10);
            discreteSeekBar.setProgress(AppPreferences.getSensitivity(discreteSeekBar.getContext()));
        } else if (type == 101) {
            discreteSeekBar.setMin(5);
            discreteSeekBar.setMax(60);
            discreteSeekBar.setProgress(AppPreferences.getStopAlert(discreteSeekBar.getContext()));
        } else if (type == 102) {
            discreteSeekBar.setMin(0);
            discreteSeekBar.setMax(100);
            discreteSeekBar.setProgress(AppPreferences.getVolume(discreteSeekBar.getContext()));
        }

        // The listener is attached after setProgress, so loading the stored value does not trigger
        // a save. From here on, every change is written immediately, whether it comes from the
        // user or from code, because fromUser is not checked.
        discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Pressing the negative button therefore does not undo a change, since the last
                // value shown is already saved.
                if (type == 100) {
                    AppPreferences.setSensitivity(seekBar.getContext(), value);
                } else if (type == 101) {
                    AppPreferences.setStopAlert(seekBar.getContext(), value);
                } else if (type == 102) {
                    AppPreferences.setVolume(seekBar.getContext(), value);
                }
            }
        });

        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }
        if (positiveButtonResId != 0) {
            builder.setPositiveButton(positiveButtonResId, this);
        }
        if (negativeButtonResId != 0) {
            builder.setNegativeButton(negativeButtonResId, this);
        }
        builder.setView(customView);
        builder.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run when no dialog is shown or before its window exists, so both cases are
        // checked before the layout is changed.
        if (getDialog() == null) {
            return;
        }
        // The width is fixed at 300 dp converted to pixels, while the height still wraps the
        // content.
        int dialogWidth = dpToPx(300);
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.clickListener != null) {
            this.clickListener.onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Converts using the activity's display density and truncates toward zero. For example, 300 dp
     * is 600 px at density 2.0, and 787 px at density 2.625, where the exact value is 787.5. The
     * conversion needs the fragment to be attached, as it is in onStart.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }
}
