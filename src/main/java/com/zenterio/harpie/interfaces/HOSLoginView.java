package com.zenterio.harpie.interfaces;

/**
 * The HOS login screen, told whether the driver's data could be loaded after the login.
 */
public interface HOSLoginView {
    void onLoginSuccess();
    void onLoginFailure(String errorString);
}
