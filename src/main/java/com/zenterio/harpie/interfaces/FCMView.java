package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.FleetClientIdResponse;

/**
 * Receives the result of NetworkCall.updateFCMId, the registration of the push token.
 */
public interface FCMView {
    void getFleetResponse(FleetClientIdResponse fleetClientIdResponse);
    void showFleetIdErrorResult(String message, int responseCode);
    void showFleetIdServerError(Throwable t);
}
