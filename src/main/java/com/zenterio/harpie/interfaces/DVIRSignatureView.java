package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.DVIRSignatureResponse;

/**
 * Receives a DVIR's signatures downloaded by NetworkCall.
 */
public interface DVIRSignatureView {
    void onDVIRSignatureReturnSuccess(DVIRSignatureResponse dvirSignatureResponse);
    void onDVIRSignatureReturnFailure(String errorMessage);
}
