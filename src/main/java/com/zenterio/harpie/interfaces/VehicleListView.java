package com.zenterio.harpie.interfaces;

/**
 * Receives the result of NetworkCall.getVehicleList, once the vehicles are saved.
 */
public interface VehicleListView {
    void onVehicleSavedSuccess();
    void onVehicleSavedFailure(String message);
}
