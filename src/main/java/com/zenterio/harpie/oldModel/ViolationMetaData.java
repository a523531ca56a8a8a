/*
 * Pairs a violation type string with a numeric description id.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViolationMetaData {
    public String type;
    public int description_id;

    public ViolationMetaData(String type, int description_id) {
        this.type = type;
        this.description_id = description_id;
    }
}
