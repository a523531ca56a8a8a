package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Assest;

import java.util.List;

/**
 * The HOS main screen: NetworkCall hands it the signed-in drivers and their names for its spinner.
 */
public interface HOSDashboardView {
    void setDriverListToSpinner(List<Assest> drivers, List<String> driversNames);
}
