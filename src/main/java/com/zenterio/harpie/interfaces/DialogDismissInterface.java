package com.zenterio.harpie.interfaces;

/**
 * A screen showing a choice dialog: the dialog's adapter hands back the chosen item and then asks
 * the screen to close the dialog.
 */
public interface DialogDismissInterface {
    void SetData(int position, String value);
    void dismissAlertDialog();
}
