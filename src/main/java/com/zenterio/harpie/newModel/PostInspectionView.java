/*
 * Receives the outcome of posting an inspection: a response and a message on success, or a status
 * code and a message on failure.
 */
package com.zenterio.harpie.newModel;

public interface PostInspectionView {
    void onPostInspectionSuccess(PostInspectionResponse response, String statusMessage);

    void onPostInspectionFailure(int statusCode, String statusMessage);
}
