/*
 * Describes a cycle reset record with type key, start and end times, status, id and asset id, and
 * holds static tables keyed by reset type. HOURS gives the short label for each type, while
 * DRAWABLE and DRAWABLE_LOG_CHART give an icon resource. The type keys match the reset_types
 * strings used in Cycle. hos_equivalency_string joins four of the record's fields into one
 * colon-separated string.
 */
package com.zenterio.harpie.newModel;

import com.zenterio.harpie.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class CycleReset implements Serializable {

    /**
     * Shared with Cycle, whose Canadian 70h and 80h entries use it as their only reset type.
     */
    public static final String TYPE_36_HOUR = "36_hour";

    /**
     * Short labels per reset type; the ca_ and tx_ keys get a prefixed label such as "TX 34". A
     * type missing here returns null from get().
     */
    public static HashMap<String, String> HOURS = new HashMap<>();
    public static HashMap<String, Integer> DRAWABLE = new HashMap<>();
    public static HashMap<String, Integer> DRAWABLE_LOG_CHART = new HashMap<>();

    static {
        HOURS.put("24_hour", "24");
        HOURS.put("34_hour", "34");
        HOURS.put(TYPE_36_HOUR, "36");
        HOURS.put("72_hour", "72");
        HOURS.put("ca_34_hour", "CA 34");
        HOURS.put("ca_24_hour", "CA 24");
        HOURS.put("tx_34_hour", "TX 34");
        HOURS.put("tx_24_hour", "TX 24");

        // Every reset type maps to this same drawable in both icon tables.
        int drawable_id = R.drawable.restart_round_24;
        DRAWABLE.put("24_hour", drawable_id);
        DRAWABLE.put("34_hour", drawable_id);
        DRAWABLE.put(TYPE_36_HOUR, drawable_id);
        DRAWABLE.put("72_hour", drawable_id);
        DRAWABLE.put("ca_34_hour", drawable_id);
        DRAWABLE.put("ca_24_hour", drawable_id);
        DRAWABLE.put("tx_34_hour", drawable_id);
        DRAWABLE.put("tx_24_hour", drawable_id);

        DRAWABLE_LOG_CHART.put("24_hour", drawable_id);
        DRAWABLE_LOG_CHART.put("34_hour", drawable_id);
        DRAWABLE_LOG_CHART.put(TYPE_36_HOUR, drawable_id);
        DRAWABLE_LOG_CHART.put("72_hour", drawable_id);
        DRAWABLE_LOG_CHART.put("ca_34_hour", drawable_id);
        DRAWABLE_LOG_CHART.put("ca_24_hour", drawable_id);
        DRAWABLE_LOG_CHART.put("tx_34_hour", drawable_id);
        DRAWABLE_LOG_CHART.put("tx_24_hour", drawable_id);
    }

    private String end_time;
    private String start_time;

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    private String type;
    /**
     * Defaults to 0 until set.
     */
    private int assetId = 0;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Public as well as behind a getter and setter, so it can be changed either way.
     */
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String hos_equivalency_string() {
        // Locale.ENGLISH keeps the formatting independent of the device locale, and null fields
        // print as "null". For example, status "on", type "34_hour" and times T1, T2 give
        // "on:34_hour:T1:T2".
        return String.format(Locale.ENGLISH, "%s:%s:%s:%s", status, type, start_time, end_time);
    }
}
