package com.zenterio.harpie.newModel;

/**
 * A fleet vehicle. A vehicle known to the server has an id; a free-form one, typed in by the
 * driver, has id 0 and only a plate. references holds the server's references ("Reference",
 * "MAC Address" of its ELD, ...); reference is the one kept in the vehicle table, which the ELD
 * connection matches against the Bluetooth address.
 */
public class Vehicle {

    public int id;
    public String plate;
    private String name;
    private int icon;
    private String reference;
    /**
     * false unless the server flags the vehicle deleted; a delta answer sends deleted vehicles
     * with true so they can be dropped.
     */
    private Boolean deleted = false;
    private References references;

    public Vehicle() {
    }

    /**
     * A free-form vehicle named and plated by the given text, such as a tractor number.
     */
    public Vehicle(String plate) {
        this.plate = plate;
        this.name = plate;
    }

    /**
     * True for a vehicle that is not one of the fleet's, i.e. one without an id.
     */
    public boolean free_form() {
        return id == 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public References getReferences() {
        return references;
    }

    /**
     * The name, which is what the vehicle lists show and search.
     */
    @Override
    public String toString() {
        return name;
    }
}
