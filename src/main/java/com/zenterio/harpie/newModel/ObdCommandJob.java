package com.zenterio.harpie.newModel;

/**
 * An OBD command queued for the vehicle. VehicleUtils only hands out a list of them
 * (getOBDToUpdate); nothing creates or reads one.
 */
public class ObdCommandJob {
}
