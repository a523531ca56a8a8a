package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A violation record of the old database, read only to be migrated into newModel.Violation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Violation extends BaseModel implements Serializable {
    public String type;
    public String start_time;
    public String end_time;
}
