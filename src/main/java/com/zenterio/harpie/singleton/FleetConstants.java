package com.zenterio.harpie.singleton;

/**
 * Keys of values kept in the "State" shared preferences by more than one screen.
 */
public class FleetConstants {
    /**
     * Name of the vehicle picked on this device.
     */
    public static final String VEHICLE_SELECTED = "vehicle_selected";
    /**
     * Task display option saved by TaskUtil; "00" when never saved.
     */
    public static final String Display_Option = "display_option";
}
