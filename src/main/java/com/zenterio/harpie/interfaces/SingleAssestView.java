package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Assest;

import java.util.List;

/**
 * Receives the result of NetworkCall.getNewAssest: the assets (drivers) changed on the server.
 */
public interface SingleAssestView {
    void saveAssestDataFromResponse(List<Assest> assests);
    void showAssestServerError(String message);
}
