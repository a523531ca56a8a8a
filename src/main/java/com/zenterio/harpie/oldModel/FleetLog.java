/*
 * Holds one driver's log for a single date and checks it for violations. update_settings(Asset)
 * copies the driver and carrier settings onto the log and derives the UTC start and end of the day
 * from date and time_zone. is_today, reset_today and the violation checks then read those bounds
 * through the cached second values. update_settings(Integer, FleetLog) carries vehicles,
 * co-drivers, the reference number and a seeded odometer reading over from a previous log. The
 * form-and-manner, signature and DVIR counts combine field checks with the log's events and
 * inspection reports, and a cycle of "Other" exempts the log from them.
 */
package com.zenterio.harpie.oldModel;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.TimeZoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FleetLog extends BaseModel implements Serializable {
    private static final String TAG = FleetLog.class.getSimpleName();
    public Boolean eld_mode;
    public String time_zone;
    /**
     * Offset passed to TimeUtil.createServerFormattedTime when building utc_start_time;
     * update_settings(Asset) recomputes it.
     */
    public int time_zone_offset;
    private String time_zone_abbreviation;
    /**
     * Cycle name; "Other" exempts the log from form-and-manner, distance, signature and DVIR
     * violations, and the name is the lookup key into Cycle.CYCLE_TYPES.
     */
    public String cycle;
    public boolean exception_24_hour_restart = false;
    public boolean exception_8_hour_break = false;
    public boolean exception_wait_time = false;
    public boolean metric_units;
    public String utc_start_time;
    public String utc_end_time;
    public String driver_signed_at;
    private String driver_signature_url;
    public String local_driver_signature_url;
    public String driver_signature_filename;
    public String driver_first_name;
    private String driver_last_name;
    private String driver_company_id;
    public String carrier_name;
    private String carrier_street;
    private String carrier_city;
    private String carrier_state;
    private String carrier_zip;
    private String ref_no;
    public String notes;
    private String dot_id;
    private String terminal_street;
    private String terminal_city;
    private String terminal_state;
    private String terminal_zip;
    public String dvir_signature_filename;
    /**
     * Cached seconds for utc_start_time and utc_end_time; 0 means not yet computed, see
     * utc_start_time_long().
     */
    private long utc_start_time_long;
    private long utc_end_time_long;
    public LinkedHashSet<String> tractor_nums = new LinkedHashSet<>();
    public LinkedHashSet<String> trailer_nums = new LinkedHashSet<>();
    /**
     * Co-drivers known only by name; get_co_drivers and get_co_drivers_display list them after the
     * drivers resolved from co_driver_ids.
     */
    private LinkedHashSet<String> co_driver_full_names = new LinkedHashSet<>();
    private List<Integer> co_driver_ids = new ArrayList<>();
    public List<Integer> vehicle_ids = new ArrayList<>();
    public List<InspectionReport> inspection_reports = new ArrayList<>();
    /**
     * Odometer entries grouped by key; update_settings(Integer, FleetLog) can seed one entry under
     * a key carried over from the previous log.
     */
    public LinkedHashMap<String, List<Odometer>> odometers = new LinkedHashMap<>();
    public String date;
    public String origin;
    public String destination;
    /**
     * Null means no distance entered, which differs from 0; has_distance_violation and
     * recalculateTotalDistance rely on that distinction.
     */
    private Double total_miles;

    public FleetLog() {
    }

    /**
     * Copies the base fields through super, then this class's fields; see copy_attributes for how
     * collections are shared.
     */
    public FleetLog(FleetLog old) {
        super(old);
        copy_attributes(old);
    }

    /**
     * Collections are assigned by reference, so the copy and old share the same lists, sets and
     * map, and adding a vehicle id to one shows up in the other.
     */
    private void copy_attributes(FleetLog old) {
        date = old.date;
        time_zone = old.time_zone;
        time_zone_offset = old.time_zone_offset;
        time_zone_abbreviation = old.time_zone_abbreviation;
        cycle = old.cycle;
        exception_24_hour_restart = old.exception_24_hour_restart;
        exception_8_hour_break = old.exception_8_hour_break;
        exception_wait_time = old.exception_wait_time;
        metric_units = old.metric_units;
        utc_start_time = old.utc_start_time;
        utc_end_time = old.utc_end_time;
        driver_signed_at = old.driver_signed_at;
        driver_signature_url = old.driver_signature_url;
        driver_signature_filename = old.driver_signature_filename;
        driver_first_name = old.driver_first_name;
        driver_last_name = old.driver_last_name;
        driver_company_id = old.driver_company_id;
        origin = old.origin;
        destination = old.destination;
        carrier_name = old.carrier_name;
        carrier_street = old.carrier_street;
        carrier_city = old.carrier_city;
        carrier_state = old.carrier_state;
        carrier_zip = old.carrier_zip;
        total_miles = old.total_miles;
        eld_mode = old.eld_mode;
        ref_no = old.ref_no;
        notes = old.notes;
        dot_id = old.dot_id;
        terminal_street = old.terminal_street;
        terminal_city = old.terminal_city;
        terminal_state = old.terminal_state;
        terminal_zip = old.terminal_zip;
        vehicle_ids = old.vehicle_ids;
        co_driver_ids = old.co_driver_ids;
        inspection_reports = old.inspection_reports;
        odometers = old.odometers;
        local_driver_signature_url = old.local_driver_signature_url;
        utc_start_time_long = old.utc_start_time_long;
        utc_end_time_long = old.utc_end_time_long;
        tractor_nums = old.tractor_nums;
        trailer_nums = old.trailer_nums;
        co_driver_full_names = old.co_driver_full_names;
    }

    /**
     * Returns false only when every compared value matches: the driver, origin, destination and
     * carrier strings, total_miles (both null or equal), the reference, notes and terminal
     * strings, and the vehicle and co-driver id lists in the same order. TextUtils.equals treats
     * two nulls as equal. For example, two otherwise identical logs with total_miles 120.0 and
     * null return true from the early exit.
     */
    public boolean needs_log_form_save(FleetLog other) {
        boolean trip_form_save_needed = true;
        if (TextUtils.equals(driver_first_name, other.driver_first_name) &&
                TextUtils.equals(driver_last_name, other.driver_last_name) &&
                TextUtils.equals(driver_company_id, other.driver_company_id) &&
                TextUtils.equals(origin, other.origin) &&
                TextUtils.equals(destination, other.destination) &&
                TextUtils.equals(carrier_name, other.carrier_name) &&
                TextUtils.equals(carrier_city, other.carrier_city) &&
                TextUtils.equals(carrier_state, other.carrier_state) &&
                TextUtils.equals(carrier_zip, other.carrier_zip)) {
            // These three checks act as a null-safe comparison of total_miles, since Double.equals
            // cannot be called on null.
            if (total_miles == null && other.total_miles != null)
                return true;
            if (total_miles != null && other.total_miles == null)
                return true;
            if (total_miles != null && other.total_miles != null) {
                if (!total_miles.equals(other.total_miles))
                    return true;
            }
            if (TextUtils.equals(ref_no, other.ref_no) &&
                    TextUtils.equals(notes, other.notes) &&
                    TextUtils.equals(terminal_street, other.terminal_street) &&
                    TextUtils.equals(terminal_city, other.terminal_city) &&
                    TextUtils.equals(terminal_state, other.terminal_state) &&
                    TextUtils.equals(terminal_zip, other.terminal_zip) &&
                    vehicle_ids.equals(other.vehicle_ids) &&
                    co_driver_ids.equals(other.co_driver_ids)) {
                trip_form_save_needed = false;
            }
        }
        return trip_form_save_needed;
    }

    /**
     * Synchronized on this log so two calls on it cannot both pass the contains check and add the
     * same id; null ids are ignored. The list may be shared with another log through
     * copy_attributes or update_settings, so the add can appear there too.
     */
    synchronized public void add_vehicle_id(Integer vehicle_id) {
        if (!vehicle_ids.contains(vehicle_id) && vehicle_id != null) {
            vehicle_ids.add(vehicle_id);
        }
        Timber.i("add_vehicle_id: " + vehicle_id + "  vehicle_ids: " + vehicle_ids.toString() );
    }

    /**
     * Builds a comma-joined string: first each co_driver_ids entry that AssestUtils resolves to a
     * driver with a non-empty name, optionally followed by " - ID " and the company, then each
     * name in co_driver_full_names. Unresolved ids are skipped. The final replace turns every
     * comma into ", ", so resolved names A and B plus the typed name C give "A, B, C"; a comma
     * inside a name gets the space as well. With no co-drivers the result is "".
     */
    public String get_co_drivers_display(Context context, boolean display_company_id) {
        String co_drivers_display = "";
        if(co_driver_ids != null && co_driver_ids.size() > 0) {
            for (Integer driver_id : co_driver_ids) {
                Assest driver = AssestUtils.getInstance().getDriver(driver_id);
                if (driver != null && !TextUtils.isEmpty(driver.getName())) {
                    String co_driver_display = driver.getName() + (display_company_id && !TextUtils.isEmpty(String.valueOf(driver.getCompany())) ? " - ID " + driver.getCompany() : "");
                    if (TextUtils.isEmpty(co_drivers_display))
                        co_drivers_display = co_driver_display;
                    else
                        co_drivers_display = co_drivers_display + "," + co_driver_display;
                }
            }
        }
        for(String co_drivers_full_name : co_driver_full_names){
            if (TextUtils.isEmpty(co_drivers_display))
                co_drivers_display = co_drivers_full_name;
            else
                co_drivers_display = co_drivers_display + "," + co_drivers_full_name;
        }
        co_drivers_display = co_drivers_display.replace(",", ", ");
        return co_drivers_display;
    }

    // Returns a list of co-driver assests by combining co_driver ids, and co_driver names.
    public List<Assest> get_co_drivers(Context context) {
        List<Assest> co_drivers = new ArrayList<>();
        if(co_driver_ids != null && co_driver_ids.size() > 0) {
            for (Integer driver_id : co_driver_ids) {
                // Ids that AssestUtils cannot resolve are dropped, so the result can be shorter
                // than co_driver_ids plus co_driver_full_names.
                Assest driver = AssestUtils.getInstance().getDriver(driver_id);
                if (driver != null) {
                    co_drivers.add(driver);
                }
            }
        }
        for(String co_drivers_full_name : co_driver_full_names){
            // Name-only co-drivers become new Assest objects with only the name set.
            Assest driver = new Assest();
            driver.setName(co_drivers_full_name);
            co_drivers.add(driver);
        }
        Timber.i("co_drivers: " + co_drivers.toString());
        return co_drivers;
    }

    private boolean is_violation_exempt() {
        return TextUtils.equals(cycle, "Other");
    }

    /**
     * A log is eligible when its cycle is not "Other" and at least one event has a type other than
     * "off_duty"; asset is not read. Any non-off-duty type counts here, not only "driving".
     */
    private boolean is_eligible_for_form_and_manner_violations(Asset asset, List<Event> events) {
        if (is_violation_exempt())
            return false;
        boolean driving_event_exists = false;
        for(Event event : events){
            if(!TextUtils.equals(event.type, "off_duty")) {
                driving_event_exists = true;
            }
        }
        // Do not raise form and manner violations if every event for this log is off duty
        return driving_event_exists;
    }

    /**
     * Sum of the required-field errors (0 to 5) and the carrier errors (0 to 2); both parts return
     * 0 for an exempt log or one with only off-duty events.
     */
    public int get_form_and_manner_violation_count(Asset asset, List<Event> events_temporary) {
        return get_required_form_and_manner_violation_count(asset, events_temporary) + get_carrier_form_and_manner_violation_count(asset, events_temporary);
    }

    private int get_required_form_and_manner_violation_count(Asset asset, List<Event> events) {
        List<String> errors = get_required_form_and_manner_errors(asset, events);
        return errors.size();
    }

    /**
     * Returns short field keys; the callers shown only use the size. The driver name is checked
     * for any eligible log, while distance, vehicles, reference and odometers are checked only
     * when a "driving" event exists. Example: an eligible log whose events are neither off-duty
     * nor driving and whose names are empty yields just ["driver"].
     */
    private List<String> get_required_form_and_manner_errors(Asset asset, List<Event> events) {
        List<String> errors = new ArrayList();
        if(!is_eligible_for_form_and_manner_violations(asset, events)) {
            return errors;
        }

        // Check required driver fields (first and last name)
        if (TextUtils.isEmpty(driver_first_name) || TextUtils.isEmpty(driver_last_name)) {
            errors.add("driver");
        }

        // Stricter than the eligibility scan: only the type "driving" counts here.
        boolean driving_event_exists = false;
        for(Event event : events){
            if(TextUtils.equals(event.type, "driving")){
                driving_event_exists = true;
                break;
            }
        }

        // Check that distance, vehicle details and reference are provided if the driver drove today
        if (driving_event_exists) {

            // Check that the distance for today has been entered
            if (has_distance_violation()) {
                errors.add("total_miles");
            }

            // Check that vehicle details provided
            if (tractor_nums.size() == 0 && vehicle_ids.size() == 0) {
                errors.add("vehicles");
            }

            // Check that reference number provided
            if (TextUtils.isEmpty(ref_no) && !Cycle.is_passenger_cycle(cycle)) {
                errors.add("ref_no");
            }

        }

        // Check that odometers entered when driving in Canada
        if(is_canada_cycle() && driving_event_exists){
            if (odometers == null || odometers.size() == 0){
                errors.add("odometers");
            }
        }

        return errors;
    }

    /**
     * Each missing carrier field adds one, so the result is 0, 1 or 2; city, state and zip are not
     * checked here.
     */
    private int get_carrier_form_and_manner_violation_count(Asset asset, List<Event> events) {
        if(!is_eligible_for_form_and_manner_violations(asset, events)) {
            return 0;
        }

        int count = 0;

        // Carrier name required
        if (TextUtils.isEmpty(carrier_name))
            count++;

        // Carrier street address required
        if (TextUtils.isEmpty(carrier_street))
            count++;

        return count;
    }

    // Missing distance is a violation once the day is over or the log has been signed
    private boolean has_distance_violation() {
        // While the day is still running and the log is unsigned, a null total_miles is not yet a
        // violation; signing the log makes it one immediately.
        return !is_violation_exempt() && total_miles == null && (!is_today() || !TextUtils.isEmpty(driver_signed_at));
    }

    // A missing signature is a violation once the day is over
    public boolean has_signature_violation() {
        return !is_violation_exempt() && TextUtils.isEmpty(driver_signed_at) && !is_today();
    }

    /**
     * Each report adds 1 when its driver signature is missing, so the count equals the number of
     * unsigned reports; the "Other" test repeats is_violation_exempt.
     */
    public int get_dvir_violation_count() {
        int violation_count = 0;

        if(TextUtils.equals(cycle, "Other"))
            return 0;

        for (InspectionReport report : inspection_reports) {
            violation_count += report.get_violation_count();
        }
        return violation_count;
    }

    /**
     * Counts entries across all keys; a null or empty map gives 0.
     */
    public int get_odometer_entries_count() {
        int count = 0;
        if (odometers != null && !odometers.isEmpty()) {
            for (String key : odometers.keySet()) {
                count = count + odometers.get(key).size();
            }
        }
        return count;
    }

    /**
     * Sums LocationUtils.doubleTotal over entries that have both a start and an end, passing each
     * entry's metric_units and the log's own, then truncates toward zero: entries worth 12.7 and
     * 30.6 give 43.0. Entries missing either reading are skipped, an empty map yields 0.0, and a
     * null map sets total_miles to null, which has_distance_violation treats as no distance.
     */
    public void recalculateTotalDistance() {
        Double total_distance_calculated = 0d;
        if (odometers == null) {
            this.total_miles = null;
        } else {
            List<Odometer> odometer_entries;
            for (String key : odometers.keySet()) {
                odometer_entries = odometers.get(key);
                for (Odometer odometer : odometer_entries) {
                    if (odometer.start != null
                            && odometer.end != null) {
                        total_distance_calculated += LocationUtils.doubleTotal(odometer.start,
                                odometer.end,
                                odometer.metric_units,
                                metric_units);
                    }
                }
            }
            this.total_miles = (double) (total_distance_calculated.intValue());
        }
    }

    /**
     * Looks up the cycle's limits in Cycle.CYCLE_TYPES by name, so cycle must be set before
     * calling.
     */
    public int get_cycle_hours() {
        return Cycle.CYCLE_TYPES.get(cycle).hours;
    }

    public int get_cycle_days() {
        return Cycle.CYCLE_TYPES.get(cycle).days;
    }

    /**
     * Half-open range: a reset exactly at the end second belongs to the next day, unlike is_today,
     * which includes the end second.
     */
    public boolean reset_today(long reset_time) {
        return reset_time >= utc_start_time_long() && reset_time < utc_end_time_long();
    }

    // True if the current time falls within this log's day
    public boolean is_today() {
        // Seconds, the same unit as the cached bounds it is compared with.
        long current_time = System.currentTimeMillis() / 1000L;
        return current_time >= utc_start_time_long() && current_time <= utc_end_time_long();
    }

    public String reset_type() {
        return Cycle.reset_type(cycle, exception_24_hour_restart);
    }

    public boolean is_daylight_savings_23() {
        return TimeZoneUtil.isDaylightSavings23(date, time_zone);
    }

    public boolean is_daylight_savings_25() {
        return TimeZoneUtil.isDaylightSavings25(date, time_zone);
    }

    /**
     * The chart never drops below 24 hours; a 23-hour day still draws 24, while hours_in_day
     * returns 23.
     */
    public int hours_in_day_log_chart() {
        return is_daylight_savings_25() ? 25 : 24;
    }

    // Return 23, 24, or 25 depending on whether daylight savings time was observed on the day
    // normally there are 24 hours in a day but if daylight savings is observed then this number will be different
    private int hours_in_day() {
        if (is_daylight_savings_25()) return 25;
        if (is_daylight_savings_23()) return 23;
        return 24;
    }

    /**
     * Sums the defects of all reports; each report's defects list must be non-null.
     */
    public int get_defect_count() {
        int count = 0;
        if (inspection_reports != null && inspection_reports.size() > 0) {
            for (InspectionReport report : inspection_reports) {
                count = count + report.defects.size();
            }
        }
        return count;
    }

    public void update_cycle(String cycle) {
        this.cycle = cycle;
    }

    /**
     * Copies the asset's settings, then rebuilds the day bounds. time_zone must be assigned first,
     * because convertDateToSeconds and hours_in_day read it. If the date converts to 0 seconds,
     * the asset's own offset is used; otherwise the offset at that moment in the asset's zone is
     * used. The end is the start plus hours_in_day hours, e.g. start + 23 × 3600 = start + 82800
     * on a 23-hour day.
     */
    public void update_settings(Asset asset) {
        time_zone = asset.time_zone;
        cycle = asset.cycle;
        exception_24_hour_restart = asset.exception_24_hour_restart;
        exception_8_hour_break = asset.exception_8_hour_break;
        exception_wait_time = asset.exception_wait_time;
        metric_units = asset.metric_units;
        dot_id = asset.dot_id;
        time_zone_abbreviation = asset.time_zone_abbreviation;
        driver_first_name = asset.first_name;
        driver_last_name = asset.last_name;
        driver_company_id = asset.driver_company_id;
        carrier_name = asset.carrier_name;
        carrier_street = asset.carrier_street;
        carrier_city = asset.carrier_city;
        carrier_state = asset.carrier_state;
        carrier_zip = asset.carrier_zip;
        terminal_street = asset.terminal_street;
        terminal_city = asset.terminal_city;
        terminal_state = asset.terminal_state;
        terminal_zip = asset.terminal_zip;
        // Set new start and end times for the fleet log based on the date and current time zone.
        long start_date_time_seconds = DateUtil.convertDateToSeconds(date, time_zone);
        this.time_zone_offset = start_date_time_seconds == 0 ? asset.time_zone_offset() : TimeZoneUtil.getTimeZoneOffset(start_date_time_seconds, asset.time_zone);
        // set_utc_start_time also refreshes the cached seconds, which the next line reads through
        // utc_start_time_long(), so these two calls must stay in this order.
        set_utc_start_time(TimeUtil.createServerFormattedTime(date, 0, this.time_zone_offset));
        set_utc_end_time(TimeUtil.convertSecondsToTime(utc_start_time_long() + (hours_in_day() * 60 * 60)));
    }

    /**
     * Carries data over from a previous log; with a null old_fleet_log nothing changes, not even
     * the given vehicle id. The tractor, vehicle and co-driver collections are taken by reference,
     * so both logs share them afterward.
     */
    public void update_settings(Integer view_vehicle_id, FleetLog old_fleet_log) {
        if (old_fleet_log != null) {

            // In ELD mode add the given vehicle to this log's vehicles.
            if (eld_enabled()) {
                if (view_vehicle_id != null) {
                    add_vehicle_id((view_vehicle_id));
                }
            }

            // Outside ELD mode take over the vehicles of the old log
            else {
                if (!eld_enabled()) {
                    tractor_nums = old_fleet_log.tractor_nums;
                    vehicle_ids = old_fleet_log.vehicle_ids;
                }
            }

            // Only copy if there is one truck number/id and one odometer key
            if (old_fleet_log.eld_enabled() == false && eld_enabled() == false && old_fleet_log.tractor_nums.size() + old_fleet_log.vehicle_ids.size() == 1 && old_fleet_log.odometers.keySet().size() == 1) {
                for (String old_key : old_fleet_log.odometers.keySet()) {
                    Integer max_end = 0;
                    for (Odometer odometer : old_fleet_log.odometers.get(old_key)) {
                        if (odometer.end != null && odometer.end > max_end) {
                            max_end = odometer.end;
                        }
                    }
                    if (max_end != 0) {
                        List<Odometer> odometer_values = new ArrayList<>();
                        Odometer odometer = new Odometer(max_end, null, metric_units);
                        odometer_values.add(odometer);
                        odometers.put(old_key, odometer_values);
                    }
                }
            }

            co_driver_ids = old_fleet_log.co_driver_ids;
            co_driver_full_names = old_fleet_log.co_driver_full_names;
            ref_no = old_fleet_log.ref_no;
        }
    }

    /**
     * Missing parts become empty strings and trim drops the extra space, so a last name "B" alone
     * gives "B" and two nulls give "".
     */
    public String driver_full_name() {
        return String.format(Locale.ENGLISH, "%s %s", driver_first_name == null ? "" : driver_first_name, driver_last_name == null ? "" : driver_last_name).trim();
    }

    public boolean has_co_driver() {
        return (co_driver_full_names.size() > 0 || co_driver_ids.size() > 0);
    }

    private void set_utc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
        utc_start_time_long = TimeUtil.convertTimeToSeconds(utc_start_time);
    }

    private void set_utc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
        utc_end_time_long = TimeUtil.convertTimeToSeconds(utc_end_time);
    }

    /**
     * Parses utc_start_time lazily; because 0 marks "not cached", a start that converts to 0 is
     * parsed again on every call.
     */
    public long utc_start_time_long() {
        if (utc_start_time_long == 0) {
            utc_start_time_long = TimeUtil.convertTimeToSeconds(utc_start_time);
        }
        return utc_start_time_long;
    }

    /**
     * Same lazy caching as utc_start_time_long, applied to utc_end_time.
     */
    public long utc_end_time_long() {
        if (utc_end_time_long == 0) {
            utc_end_time_long = TimeUtil.convertTimeToSeconds(utc_end_time);
        }
        return utc_end_time_long;
    }

    // Whether ELD mode is enabled for this fleet log
    public boolean eld_enabled() {
        // eld_mode is a Boolean; unboxing it throws NullPointerException if it was never set.
        return eld_mode;
    }

    // This depends on whether an ELD is being used or whether minute logs are enabled
    public int get_event_seconds_interval(Asset asset) {
        // ELD logs use 1-second events, minute logs use 60 seconds, and all others use 900 seconds
        // (quarter hours).
        if (eld_enabled()) {
            return 1;
        } else if (asset.minute_logs) {
            return 60;
        } else {
            return 900;
        }
    }

    public int get_hos_availability_check_seconds_interval(Asset asset) {
        // ELD mode is checked every 60 seconds, like minute logs, rather than every second.
        if (eld_enabled() || asset.minute_logs) {
            return 60;
        } else {
            // in quarter hour log mode, check every 15 minutes
            return 900;
        }
    }

    public String hos_equivalency_string() {
        // Joins time_zone, cycle and the three exception flags with colons; two logs with equal
        // strings have equal values for all five, e.g. zone Z, cycle "Other" and no exceptions
        // give "Z:Other:false:false:false".
        return String.format("%s:%s:%b:%b:%b", time_zone, cycle, exception_24_hour_restart, exception_8_hour_break, exception_wait_time);
    }

    public boolean is_canada_cycle() {
        return Cycle.is_canada_cycle(cycle);
    }

    public boolean is_passenger_cycle() {
        return Cycle.is_passenger_cycle(cycle);
    }

    @Override
    public String toString() {
        return get_object_type() + "  " + this.date + "  " + this.time_zone_offset + " + this.id +";
    }

}
