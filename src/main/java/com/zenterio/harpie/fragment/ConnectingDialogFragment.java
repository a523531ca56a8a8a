/*
 * Shows a confirmation dialog with "Ok" and "No way" buttons, and passes the dialog's cancellation
 * to an optional listener. Neither button has its own listener.
 */
package com.zenterio.harpie.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenterio.harpie.R;

public class ConnectingDialogFragment extends DialogFragment {

    public ConnectingDialogFragment(){}

    public static ConnectingDialogFragment newInstance() {
        ConnectingDialogFragment frag = new ConnectingDialogFragment();

        // The argument bundle stays empty; newInstance takes no parameters.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons are given null listeners, so clicking either one only closes the dialog.
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setMessage("Are you sure?")
                .setPositiveButton("Ok", null)
                .setNegativeButton("No way", null)
                .create();
    }

    /**
     * This is set through setCancelButtonClickListener and may stay null.
     */
    protected DialogInterface.OnCancelListener cancelButtonListener;


    public void setCancelButtonClickListener(DialogInterface.OnCancelListener cancelButtonClickListener) {
        this.cancelButtonListener = cancelButtonClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs when the dialog is cancelled, for example by the back key. It does not run for
        // either button.
        if(cancelButtonListener != null)
            cancelButtonListener.onCancel(dialog);
    }
}
