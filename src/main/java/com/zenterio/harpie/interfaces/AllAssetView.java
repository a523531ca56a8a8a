package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Assest;

import java.util.List;

/**
 * Receives the result of NetworkCall.getAllNewAssets: every asset (driver) of the fleet.
 */
public interface AllAssetView {
    void saveAllAssestDataFromResponse(List<Assest> allAssest);
    void showAllAssestServerError(String message);
}
