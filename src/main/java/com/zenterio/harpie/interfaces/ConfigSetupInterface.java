package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.ConfigResponse;

/**
 * The device setup screen: NetworkCall.Login checks the fleet key and reports the setup answer here.
 */
public interface ConfigSetupInterface {
    void showProgress(boolean show);
    void hideProgress();
    void showLoginResult(ConfigResponse configResponse);
    void showLoginErrorResult(String message, int errorCode);
    void showLoginServerError(Throwable t);
    void setConfigIdError();
    void setInvalidIdError();
}
