/*
 * Jackson fills the public fields of an old vehicle record, skipping keys it doesn't know. The
 * getters then hand the values to the migration.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A vehicle of the old database, read only to be migrated into newModel.Vehicle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FleetVehicle extends BaseModel implements Serializable {
    public String name;
    public String plate;
    public String reference;
    public int icon;
    /**
     * Primitive, so a record without the key reads as false, as a new Vehicle does.
     */
    public boolean deleted;

    public String getName() {
        return name;
    }

    public String getPlate() {
        return plate;
    }

    public String getReference() {
        return reference;
    }

    public int get_icon() {
        return icon;
    }

    public boolean getDeleted() {
        return deleted;
    }
}
