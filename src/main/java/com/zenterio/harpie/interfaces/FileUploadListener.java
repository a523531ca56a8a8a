package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.FileDocResponse;

/**
 * Told by NetworkCall when a task's document has been uploaded to the files server, or not.
 */
public interface FileUploadListener {
    void onFileUploadSuccess(FileDocResponse fileDocResponse, Document document, long taskId);
    void onFileUploadFailure();
}
