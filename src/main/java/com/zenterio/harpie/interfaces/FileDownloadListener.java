package com.zenterio.harpie.interfaces;

import java.io.File;

/**
 * Told by NetworkCall when a task file has been downloaded (the saved file and its URL) or not.
 */
public interface FileDownloadListener {
    void onFileDownloadSuccess(File file, String url);
    void onFileDownloadFailure(String message);
}
