/*
 * Shows a non-cancelable alert that asks the user to allow location access at all times. Its OK
 * button opens the app's system details page through Utilities.startInstalledAppDetailsActivity.
 * Window flags let touches outside the dialog reach the windows behind it, and a key listener
 * handles Back.
 */
package com.zenterio.harpie.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.Utilities;

public class PermissionDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with theme 0, which keeps the default theme for that style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage("This app needs to access your location all the time,even when app is running in the background.Allow all the time option in settings.");
        alertDialog.setTitle("Location Permission");
        // Set on the fragment, which applies it to the dialog it shows. Touching outside and the
        // normal cancel path then do not close it.
        setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utilities.startInstalledAppDetailsActivity(getActivity());
            }
        });
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = alertDialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind.
        // FLAG_WATCH_OUTSIDE_TOUCH still sends the dialog an ACTION_OUTSIDE event for them.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Back key closes the dialog even though it is not cancelable
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                // Any other key goes on to the dialog's default handling.
                return false;
            }
        });
        return alertDialog;
    }
}
