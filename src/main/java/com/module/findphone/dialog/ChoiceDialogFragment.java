/*
 * Shows a themed single-choice list dialog whose items, title and starting selection travel in the
 * fragment arguments. onCreateDialog reads them back and builds a ChoiceAdapter that checks the
 * RadioButton of the selected row. Row taps go through onClick to the listener set with
 * setListener, and without a listener a tap just dismisses the dialog.
 */
package com.module.findphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.module.findphone.R;

public class ChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener listener;

    /**
     * newInstance always stores BUNDLE_SINGLE_CHOICE as true, so dialogs created through it use
     * the radio-button row layout.
     */
    public static ChoiceDialogFragment newInstance(int titleResId, String[] items,
                                                   int selectedIndex) {
        ChoiceDialogFragment frgmDialog = new ChoiceDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("BUNDLE_SINGLE_CHOICE", true);
        arguments.putInt("BUNDLE_TITLE_RES_ID", titleResId);
        arguments.putStringArray("BUNDLE_ARRAY", items);
        arguments.putInt("BUNDLE_SELECTED_INDEX", selectedIndex);
        frgmDialog.setArguments(arguments);
        return frgmDialog;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        Bundle arguments = getArguments();
        // Without arguments the dialog is empty and untitled. A title of 0, or a null or empty
        // item array, is likewise left out.
        if (arguments != null) {
            int titleResId = arguments.getInt("BUNDLE_TITLE_RES_ID", 0);
            String[] items = arguments.getStringArray("BUNDLE_ARRAY");
            int selectedIndex = arguments.getInt("BUNDLE_SELECTED_INDEX");
            boolean singleChoiceItem = arguments.getBoolean("BUNDLE_SINGLE_CHOICE", false);
            if (titleResId != 0) {
                builder.setTitle(titleResId);
            }
            if (items != null && items.length > 0) {

                // The adapter also gets the index, so its getView can check the matching radio
                // button; the builder receives the same index for the list's own checked state.
                if (singleChoiceItem) {
                    ChoiceAdapter adapter = createAdapter(getContext(), items, true);
                    adapter.setSelectedIndex(selectedIndex);
                    builder.setSingleChoiceItems(
                            adapter, selectedIndex, this);
                } else {
                    builder.setSingleChoiceItems(
                            createAdapter(getContext(), items, false), selectedIndex, this);
                }
            }
        }
        return builder.create();
    }

    /**
     * The method is protected, so a subclass can return its own adapter for the rows.
     */
    protected ChoiceAdapter createAdapter(Context context, String[] items, boolean isSingleChoice) {
        return new ChoiceAdapter(context, items, isSingleChoice);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A listener that is set receives the tapped position and must dismiss the dialog itself;
        // otherwise the dialog closes on the first tap.
        if (listener != null) {
            listener.onClick(dialog, which);
        } else {
            dialog.dismiss();
        }
    }

    protected class ChoiceAdapter extends ArrayAdapter<String> {
        private int selectedIndex;

        public ChoiceAdapter(@NonNull Context context, String[] items, boolean isSingleChoice) {
            // The row text goes into the android.R.id.text1 view of the chosen layout.
            super(context, (isSingleChoice ? R.layout.dlg_item_single_choice
                            : R.layout.dlg_item), android.R.id.text1,
                    items);
        }

        void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // setChecked runs for every row, so a recycled view never keeps a stale check. For
            // selectedIndex 2, rows 0 and 1 are unchecked and row 2 is checked.
            View view = super.getView(position, convertView, parent);
            View content = view.findViewById(android.R.id.text1);
            if (content instanceof RadioButton) {
                ((RadioButton) content).setChecked(position == selectedIndex);
            }
            return view;
        }
    }
}
