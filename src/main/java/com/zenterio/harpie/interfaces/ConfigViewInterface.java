package com.zenterio.harpie.interfaces;

/**
 * Receives the result of NetworkCall.getConfigFromServer, the refresh of the fleet's settings.
 */
public interface ConfigViewInterface {
    void onConfigSuccess();
    void onConfigFailure(String message, int responseCode);
}
