package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Carrier;
import com.zenterio.harpie.newModel.Company;

/**
 * Receives the result of NetworkCall.getCompanyAndCarriers: the fleet's company and carrier.
 */
public interface MainView {
    void saveUsersFromResponse(Carrier carrier, Company company);
    void showNoCarrierInfoErrorResult();
    void showHOSErrorResult(int code, String errorString);
    void showResponseServerError(Throwable t);
}
