package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * A postal address as the servers send it: city and province for events and inspections, plus
 * street and postal code for a carrier's main office. Field names are the JSON keys.
 */
public class Address implements Serializable {

    private String street;
    private String city;
    private String province;
    private String postal;

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostal() {
        return postal;
    }
}
