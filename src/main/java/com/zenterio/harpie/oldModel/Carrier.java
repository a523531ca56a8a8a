/*
 * Jackson-mapped carrier record with name, time zone, shift cycle, company and street address;
 * unknown JSON keys are ignored.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Carrier extends BaseModel implements Serializable {

    public String name;
    /**
     * The JSON key "code" fills dot_id.
     */
    @JsonProperty("code")
    public String dot_id;
    public String timezone;
    public String shiftCycle;
    public long company;
    public StreetAddress address;
}
