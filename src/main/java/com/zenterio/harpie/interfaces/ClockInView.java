package com.zenterio.harpie.interfaces;

/**
 * The clock in / clock out screen, told by NetworkCall.doClockIn how the request went.
 */
public interface ClockInView {
    void showProgress(boolean showProgress);
    void hideProgress();
    void showClockInResult(ClockInView result);
    void showClockInErrorResult();
}
