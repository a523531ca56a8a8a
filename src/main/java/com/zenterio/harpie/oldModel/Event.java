/*
 * Models one duty-status log entry and translates between its status string, numeric codes and
 * display resources. A static table, filled once at class load, maps each of the seven status
 * strings to a MetaData record of indexes, drawables, string ids and a color. The static lookup
 * methods read that table. Constructors build an event from a copy, from raw fields, from a
 * two-digit combined code, or from an ELDEvent plus an asset whose metric flag decides how the
 * location is formatted. The time is held as a string, and its seconds value is cached in
 * time_long.
 */
package com.zenterio.harpie.oldModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.singleton.TimeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson skips JSON properties that have no matching field instead of failing, so extra server
 * fields do not break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event extends BaseModel implements Serializable {

    private static final String TAG = "Event";

    /**
     * These strings are the keys of EVENT_META_DATA, and they are the values stored in the type
     * field; every resource lookup below goes through them.
     */
    public static final String OFF_DUTY = "off_duty";
    public static final String SLEEPER = "sleeper";
    public static final String DRIVING = "driving";
    public static final String ON_DUTY = "on_duty";
    public static final String WAITING = "waiting";
    /**
     * Personal conveyance reuses the off-duty drawables, name and color, and differs only in its
     * abbreviation and alternative name.
     */
    public static final String PC = "personal_conveyance";
    /**
     * Yard move likewise reuses the on-duty drawables, name and color, with its own abbreviation
     * and alternative name.
     */
    public static final String YM = "yard_move";


    /**
     * Keyed by status string. Most lookups use get(type), while get_status scans the values by
     * status_index.
     */
    private static Map<String, MetaData> EVENT_META_DATA = new HashMap<>();

    static {

        // In every entry status_index and button_index are equal, running 0 to 6 in declaration
        // order, so a status index also serves as its button position.
        EVENT_META_DATA.put(
                OFF_DUTY,
                new MetaData(
                        "off_duty",
                        0,
                        0,
                        R.drawable.ic_logdetail_offduty,
                        R.drawable.ic_status_offduty_active,
                        R.string.off_duty,
                        R.string.off,
                        R.string.off_duty,
                        R.color.off_duty)
        );

        EVENT_META_DATA.put(
                SLEEPER,
                new MetaData(
                        "sleeper",
                        1,
                        1,
                        R.drawable.ic_logdetail_sleep,
                        R.drawable.ic_status_sleep_active,
                        R.string.sleeper,
                        R.string.sb,
                        R.string.sleeper,
                        R.color.sleeper)
        );

        EVENT_META_DATA.put(
                DRIVING,
                new MetaData(
                        "driving",
                        2,
                        2,
                        R.drawable.ic_logdetail_driving,
                        R.drawable.ic_status_driving_active,
                        R.string.driving,
                        R.string.d,
                        R.string.driving,
                        R.color.driving)
        );

        EVENT_META_DATA.put(
                ON_DUTY,
                new MetaData(
                        "on_duty",
                        3,
                        3,
                        R.drawable.ic_logdetail_onduty,
                        R.drawable.ic_status_onduty_active,
                        R.string.on_duty,
                        R.string.on,
                        R.string.on_duty,
                        R.color.on_duty)
        );

        // Waiting takes both of its drawables from the status-icon set rather than the log-detail
        // set used by the other entries.
        EVENT_META_DATA.put(
                WAITING,
                new MetaData(
                        "waiting",
                        4,
                        4,
                        R.drawable.ic_status_onduty_active,
                        R.drawable.ic_status_offduty_active,
                        R.string.waiting,
                        R.string.wt,
                        R.string.waiting,
                        R.color.waiting)
        );

        EVENT_META_DATA.put(
                PC,
                new MetaData(
                        "personal_conveyance",
                        5,
                        5,
                        R.drawable.ic_logdetail_offduty,
                        R.drawable.ic_status_offduty_active,
                        R.string.off_duty,
                        R.string.pc,
                        R.string.personal_conveyance,
                        R.color.off_duty)
        );

        EVENT_META_DATA.put(
                YM,
                new MetaData(
                        "yard_move",
                        6,
                        6,
                        R.drawable.ic_logdetail_onduty,
                        R.drawable.ic_status_onduty_active,
                        R.string.on_duty,
                        R.string.ym,
                        R.string.yard_move,
                        R.color.on_duty)
        );

    }


    public String time;
    public String type;
    public int type_parameter;  //1 - duty status, 2 - driving, 3 - special (PC, YM)
    public int code_parameter;
    public int origin;
    public Double odometer;
    public Double engine_hours;

    public String eld_event_fleet_id;
    public Integer diagnostic_code;
    public Boolean diagnostic_status = false;
    public String malfunction_code;
    public Boolean malfunction_status = false;
    public Boolean isCoDriver;
    public String latitude;
    public String longitude;
    public String cycle;

    public String notes;
    /**
     * Defaults to 1. The copy constructor and both ELDEvent constructors overwrite it with their
     * source's value.
     */
    public int status = 1;
    public String location;
    public int duration;
    public float start_x;
    public float end_x;
    /**
     * Seconds derived from time. A value of 0 is treated as "not yet computed" by time_long().
     */
    public long time_long;
    public long end_time_long;
    public int vehicle;
    public LatLng latlng;

    public int sequenceNumber;
    public StreetAddress streetAddress;

    public Event() {
    }

    /**
     * The copy leaves latitude, longitude, sequenceNumber and streetAddress at their defaults. The
     * latlng reference is shared with the source rather than duplicated.
     */
    public Event(Event event) {
        super(event);
        this.time = event.time;
        this.type = event.type;
        this.notes = event.notes;
        this.location = event.location;
        this.eld_event_fleet_id = event.eld_event_fleet_id;
        this.duration = event.duration;
        this.start_x = event.start_x;
        this.end_x = event.end_x;
        this.time_long = event.time_long;
        this.end_time_long = event.end_time_long;
        this.status = event.status;
        this.origin = event.origin;
        this.type_parameter = event.type_parameter;
        this.code_parameter = event.code_parameter;
        this.odometer = event.odometer;
        this.engine_hours = event.engine_hours;
        this.diagnostic_code = event.diagnostic_code;
        this.diagnostic_status = event.diagnostic_status;
        this.malfunction_code = event.malfunction_code;
        this.malfunction_status = event.malfunction_status;
        this.isCoDriver = event.isCoDriver;
        this.cycle = event.cycle;
        this.vehicle = event.vehicle;
        this.latlng = event.latlng;
    }

    // combined_code holds the type parameter in the tens digit and the code parameter in the units digit
    public Event(String time, String type, int combined_code) {
        this.time = time;
        this.type = type;
        // The units digit becomes the code, e.g. combined_code 13 gives code_parameter 3.
        this.code_parameter = combined_code % 10;
        // Integer division already drops the units digit, so 13 gives type_parameter 1 before
        // floor is applied.
        this.type_parameter = (int) Math.floor(combined_code / 10);
    }

    public Event(String time, String type, String location, String notes,
                 int type_parameter, int code_parameter, Double odometer, Double engine_hours) {
        this.time = time;
        this.type = type;
        this.location = location;
        this.notes = notes;
        this.type_parameter = type_parameter;
        this.code_parameter = code_parameter;
        this.odometer = odometer;
        this.engine_hours = engine_hours;
        // Coordinates are set to the string "M" here, while the ELDEvent constructors copy them
        // from the source.
        this.latitude = "M";
        this.longitude = "M";
    }

    /**
     * Use this setter rather than assigning time directly, so the cached seconds stay in step with
     * the string.
     */
    public void set_time(String time) {
        this.time = time;
        time_long = TimeUtil.convertTimeToSeconds(time);
    }

    /**
     * Computes lazily on the first call. An event whose time converts to 0 is recomputed on every
     * call.
     */
    public long time_long() {
        if (time_long == 0)
            time_long = TimeUtil.convertTimeToSeconds(time);
        return time_long;
    }

    public long end_time_long() {
        return end_time_long;
    }

    /**
     * This overloads rather than overrides Object.equals, so hash-based collections and
     * List.contains do not use it. It compares only fleet_id, so two events with null fleet_id
     * count as equal.
     */
    public boolean equals(Event event) {
        return event != null && TextUtils.equals(this.fleet_id, event.fleet_id);
    }

    /**
     * Linear scan that returns the type of the first entry whose status_index matches. For
     * example, 2 gives DRIVING, and a value outside 0 to 6 gives null.
     */
    public static String get_status(int modifier) {
        for (MetaData meta : EVENT_META_DATA.values())
            if (meta.status_index == modifier) {
                return meta.type;
            }
        return null;
    }

    public String get_unique_status() {
        return this.type;
    }

    /**
     * Null, empty and unrecognised types all return 0, the same index as off duty, so callers
     * cannot tell them apart from a real off-duty status.
     */
    public static int get_status_index(String type) {
        if (type == null || type.isEmpty()) {
            return 0;
        }
        MetaData meta = EVENT_META_DATA.get(type);
        if (meta != null) {
            return meta.status_index;
        }
        return 0;
    }

    public static int get_button_index(Event event) {
        // An empty type yields -1. A non-empty type must be one of the seven keys, since the map
        // lookup result is dereferenced directly.
        return TextUtils.isEmpty(event.get_unique_status()) ? -1 : EVENT_META_DATA.get(event.get_unique_status()).button_index;
    }

    public static String get_status_name(Context ctx, Event event) {
        // The event's type must be a table key. The resource id is resolved against the given
        // context's resources.
        return ctx.getResources().getString(EVENT_META_DATA.get(event.get_unique_status()).name);
    }

    /**
     * Takes a bare status string rather than an event. The same key precondition applies.
     */
    public static String get_status_name_abbreviation(Context ctx, String type) {
        return ctx.getResources().getString(EVENT_META_DATA.get(type).name_abbreviation);
    }

    /**
     * The alternative name separates personal conveyance and yard move from the off-duty and
     * on-duty names they otherwise share.
     */
    public static String get_status_name_alt(Context ctx, Event event) {
        return ctx.getResources().getString(EVENT_META_DATA.get(event.get_unique_status()).name_alt);
    }

    /**
     * Compares only the status strings of two non-null events, ignoring time and every other
     * field.
     */
    public static boolean is_event_status_equal(Event event, Event test_for_equality) {
        return TextUtils.equals(event.type, test_for_equality.type);
    }


    /**
     * True once the event carries the fleet id of the ELD event it was built from.
     */
    public boolean eld_enabled() {
        return !TextUtils.isEmpty(eld_event_fleet_id);
    }

    /**
     * Returns null for a missing type, whereas get_drawable_main falls back to an error icon.
     */
    public static Integer get_drawable(Event event) {
        if (TextUtils.isEmpty(event.type)) {
            return null;
        } else {
            return EVENT_META_DATA.get(event.get_unique_status()).drawable;
        }
    }

    public static int get_drawable_main(Event event) {
        if (TextUtils.isEmpty(event.type)) {
            return R.drawable.ic_error;
        } else {
            return EVENT_META_DATA.get(event.get_unique_status()).drawable_main_screen;
        }
    }

    @Override
    public String toString() {
        // sync_status is appended with no separator after the ELD fleet id.
        return super.get_object_type() +
                "  " + this.type +
                "  " + this.time +
                "  " + this.location +
                "  " + this.fleet_id +
                "  " + this.id +
                "  eld_event_fleet_id: " + this.eld_event_fleet_id +
                this.sync_status;
    }

    /**
     * Creates a new event object from the given eld event.
     *
     * @param eld_event the eld event that will become an event for displaying
     * @param asset     the asset containing the metric data
     */

    public Event(ELDEvent eld_event, Asset asset) {
        this.time = eld_event.time;
        // Type 1 maps the code through get_type, 3 through get_special_type, and 2 always means
        // driving. Any other type, or an unmatched code, leaves type null.
        if (eld_event.type == 1) {
            this.type = get_type(eld_event.code);
        } else if (eld_event.type == 3) {
            this.type = get_special_type(eld_event.code);
        } else if (eld_event.type == 2) {
            this.type = DRIVING;
        }
        // The raw type and code are kept even when no status string was found, so these fields can
        // be set while type is null.
        this.type_parameter = eld_event.type;
        this.code_parameter = eld_event.code;
        this.status = eld_event.status;
        this.origin = eld_event.origin;
        this.odometer = eld_event.total_kilometers;
        this.engine_hours = eld_event.total_engine_hours;
        this.eld_event_fleet_id = eld_event.fleet_id;
        this.diagnostic_code = eld_event.diagnostic_code;
        this.diagnostic_status = eld_event.data_diagnostic_status;
        this.malfunction_code = eld_event.malfunction_code;
        this.malfunction_status = eld_event.malfunction_status;
        this.isCoDriver = eld_event.isCoDriver;
        this.latitude = eld_event.latitude;
        this.longitude = eld_event.longitude;
        this.cycle = eld_event.cycle;
        // Location text is produced by the ELDEvent, using the asset's metric flag to pick units.
        this.location = eld_event.event_location(asset.metric_units);
    }

    /**
     * Creates a new event object from the given eld event.
     *
     * @param eld_event the eld event that will become an event for displaying
     * @param asset     the assest containing the metric data
     */

    public Event(ELDEvent eld_event, Assest asset) {
        // The status mapping is the same as in the constructor above. This one reads the metric
        // flag through isMetric_units() and logs the result.
        this.time = eld_event.time;
        if (eld_event.type == 1) {
            this.type = get_type(eld_event.code);
        } else if (eld_event.type == 3) {
            this.type = get_special_type(eld_event.code);
        } else if (eld_event.type == 2) {
            this.type = DRIVING;
        }
        this.type_parameter = eld_event.type;
        this.code_parameter = eld_event.code;
        this.status = eld_event.status;
        this.origin = eld_event.origin;
        this.odometer = eld_event.total_kilometers;
        this.engine_hours = eld_event.total_engine_hours;
        this.eld_event_fleet_id = eld_event.fleet_id;
        this.diagnostic_code = eld_event.diagnostic_code;
        this.diagnostic_status = eld_event.data_diagnostic_status;
        this.malfunction_code = eld_event.malfunction_code;
        this.malfunction_status = eld_event.malfunction_status;
        this.isCoDriver = eld_event.isCoDriver;
        this.latitude = eld_event.latitude;
        this.longitude = eld_event.longitude;
        this.cycle = eld_event.cycle;
        this.location = eld_event.event_location(asset.isMetric_units());
        // Logs both the built event and its source so the mapping can be compared.
        Log.d(TAG, "Event from eld_event: " + toString() + "  eld_event: " + eld_event.toString());
    }

    /**
     * Maps special-event codes to statuses: 1 gives PC, 2 gives YM, and anything else gives null.
     */
    public static String get_special_type(int code) {
        switch (code) {
            case 1:
                return PC;
            case 2:
                return YM;
            default:
                return null;
        }
    }

    /**
     * Codes run one above the table's status indexes. For example, code 4 gives ON_DUTY, whose
     * status_index is 3.
     */
    public static String get_type(int code) {
        switch (code) {
            case 1:
                return OFF_DUTY;
            case 2:
                return SLEEPER;
            case 3:
                return DRIVING;
            case 4:
                return ON_DUTY;
            case 5:
                return WAITING;
            default:
                return null;
        }
    }

    /**
     * Per-status display record. The int fields other than the two indexes hold Android resource
     * ids.
     */
    static class MetaData {
        String type;
        /**
         * Read by get_status and get_status_index, while button_index is read by get_button_index.
         */
        int status_index;
        int button_index;
        int drawable;
        int drawable_main_screen;
        int name;
        int name_abbreviation;
        int name_alt;
        int color;

        public MetaData(String type, int status_index, int button_index,
                        int drawable, int drawable_main_screen, int name,
                        int name_abbreviation, int name_alt, int color) {
            this.type = type;
            this.status_index = status_index;
            this.button_index = button_index;
            this.drawable = drawable;
            this.drawable_main_screen = drawable_main_screen;
            this.name = name;
            this.name_abbreviation = name_abbreviation;
            this.name_alt = name_alt;
            this.color = color;
        }

    }

}
