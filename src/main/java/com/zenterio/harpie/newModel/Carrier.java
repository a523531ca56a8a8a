package com.zenterio.harpie.newModel;

/**
 * The carrier the drivers work for: its name, main office address, and the shift cycle and time
 * zone drivers fall back to. Field names are the JSON keys.
 */
public class Carrier {

    private Integer id;
    private String name;
    private String timezone;
    private String shiftCycle;
    private Address address;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getShiftCycle() {
        return shiftCycle;
    }

    public Address getAddress() {
        return address;
    }
}
