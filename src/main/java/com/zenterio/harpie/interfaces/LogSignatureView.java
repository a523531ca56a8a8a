package com.zenterio.harpie.interfaces;

import android.graphics.Bitmap;

/**
 * Receives a day's log signature downloaded by NetworkCall: the image and the log's date.
 */
public interface LogSignatureView {
    void onlogSignatureReturnSuccess(Bitmap bitmap, String date);
    void onlogSignatureReturnFailure(String message);
}
