/*
 * Jackson-mapped company record with address parts, time zone, cycle and a units flag; unknown
 * JSON keys are ignored.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company extends BaseModel implements Serializable {

    public String name;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String time_zone;
    public String cycle;
    public String address;
    /**
     * Boxed, so it stays null when absent from JSON.
     */
    public Boolean metric_units;

}
