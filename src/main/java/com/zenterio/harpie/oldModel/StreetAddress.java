package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The address held by old Carrier, Event and InspectionReport records. The migration keeps only
 * its city and province; Jackson skips its other parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreetAddress implements Serializable {
    public String city;
    public String province;
}
