/*
 * Base for the synced models: holds a client-made fleet_id, a parent link, a numeric id and sync
 * bookkeeping (sync_status, updated_at, local_updated_at, locked_at). Each constructor except the
 * copy constructor makes a new lowercase random UUID for fleet_id; the copy constructor carries
 * all seven instance fields over. get_object_type maps the runtime subclass to a type name, and
 * toString builds on it.
 */
package com.zenterio.harpie.oldModel;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

public class BaseModel implements Serializable {
    private static final String TAG = "BaseModel";
    /**
     * Distinct per new object; only the copy constructor and setFleet_id make two objects share
     * one.
     */
    public String fleet_id;
    public String parent_id;
    public String updated_at;
    public String locked_at;
    public String local_updated_at;
    public String sync_status;
    public int id;

    public BaseModel() {
        // Locale.US keeps the lowercase UUID the same whatever the device locale is.
        this.fleet_id = UUID.randomUUID().toString().toLowerCase(Locale.US);
        this.parent_id = "";
        this.updated_at = "";
    }

    public BaseModel(String parent_id) {
        this.fleet_id = UUID.randomUUID().toString().toLowerCase(Locale.US);
        this.parent_id = parent_id;
        this.updated_at = "";
    }

    public BaseModel(int id) {
        this.fleet_id = UUID.randomUUID().toString().toLowerCase(Locale.US);
        this.id = id;
        this.parent_id = "";
        this.updated_at = "";
    }

    /**
     * Copies the seven base fields, including fleet_id, so the copy has the same identity; fields
     * of a subclass are not copied here.
     */
    public BaseModel(BaseModel other) {
        this.id = other.id;
        this.fleet_id = other.fleet_id;
        this.parent_id = other.parent_id;
        this.sync_status = other.sync_status;
        this.updated_at = other.updated_at;
        this.local_updated_at = other.local_updated_at;
        this.locked_at = other.locked_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocal_updated_at() {
        return local_updated_at;
    }

    public void setLocal_updated_at(String local_updated_at) {
        this.local_updated_at = local_updated_at;
    }

    public String getLocked_at() {
        return locked_at;
    }

    public void setLocked_at(String locked_at) {
        this.locked_at = locked_at;
    }

    public String getFleet_id() {
        return fleet_id;
    }

    public void setFleet_id(String fleet_id) {
        this.fleet_id = fleet_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getSync_status() {
        return sync_status;
    }

    public void setSync_status(String sync_status) {
        this.sync_status = sync_status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * The first matching instanceof wins, so a subclass must be tested before any of its
     * superclasses. The Violation tested here is the one in this package, since the newModel
     * Violation does not extend BaseModel. Any other class falls back to its simple class name.
     */
    public String get_object_type() {
        if (this instanceof FleetLog) {
            return "log";
        } else if (this instanceof Event) {
            return "event";
        } else if (this instanceof Violation) {
            return "violation";
        } else if (this instanceof CycleReset) {
            return "cycle_reset";
        } else if (this instanceof InspectionReport) {
            return "inspection_report";
        } else if (this instanceof Defect) {
            return "defect";
        } else if (this instanceof DriverLocation) {
            return "location";
        } else if (this instanceof FleetVehicle) {
            return "vehicle";
        } else if (this instanceof ELDEvent) {
            return "eld_event";
        } else if (this instanceof BlueLinkMessage) {
            return "bluelink_message";
        } else if (this instanceof Asset) {
            return "person";
        } else {
            return this.getClass().getSimpleName();
        }
    }

    @Override
    public String toString() {
        // Gives e.g. "event    12  synced"; a null sync_status prints as "null".
        return get_object_type() + "    " + id + "  " + sync_status;
    }
}
