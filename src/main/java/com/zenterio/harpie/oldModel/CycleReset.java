package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * A cycle reset record of the old database, read only to be migrated into
 * newModel.CycleReset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CycleReset extends BaseModel implements Serializable {

    /**
     * Display label of each reset type, e.g. "34_hour" gives "34". The old records use the same
     * type keys as newModel.CycleReset, so its table is shared rather than copied.
     */
    public static final Map<String, String> HOURS = com.zenterio.harpie.newModel.CycleReset.HOURS;

    public String type;
    public String status;
    public String start_time;
    public String end_time;
}
