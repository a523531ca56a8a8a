/*
 * Holds the parts of a found address as separate strings. The public fields can be set through
 * their setters or directly. Only city and province code have getters.
 */
package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * A street address found by reverse geocoding a position. Serializable, as it travels in the
 * result bundle of GeocodeAddressIntentService.
 */
public class StreetAddress implements Serializable {

    /**
     * Each part stays null until it is set, because no constructor fills them. Being public, they
     * can also be read or written directly, as countryCode is, which has no setter.
     */
    public String houseNumber;
    public String streetName;
    public String city;
    public String region;
    public String provinceCode;
    public String postalCode;
    public String countryCode;

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
