/*
 * Holds one day of a driver's log: driver and carrier details, hours-of-service settings, the
 * day's UTC start and end times, the vehicles used, odometer readings and inspection reports.
 * update_settings(Assest) copies settings from an Assest, then derives the time zone offset and
 * the UTC window. The window's length comes from hours_in_day, which uses the daylight-saving
 * checks in TimeZoneUtil. The second update_settings carries vehicles and an open odometer reading
 * over from the previous log, and recalculateTotalDistance sums the odometers into total_miles.
 * is_today and reset_today test times against the UTC window.
 */
package com.zenterio.harpie.newModel;

import com.zenterio.harpie.oldModel.Odometer;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.TimeZoneUtil;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class Log implements Serializable {

    private String id;
    private String carrierName;

    private boolean metric_units = false;
    private String date;
    private String time_zone;
    private String cycle;
    private String driverFirstName;
    private String driverLastName;
    private int time_zone_offset;
    private String driver_signature_url = "";
    private String driver_signed_at;
    private String driver_signature_filename;
    /**
     * Start and end of the log day as server-formatted UTC time strings; both stay empty until
     * update_settings(Assest) fills them.
     */
    private String utc_end_time = "";
    private String utc_start_time = "";

    private int assetId = 0;

    private Double total_miles;

    public boolean exception_24_hour_restart = false;
    public boolean exception_8_hour_break = false;
    public boolean exception_wait_time = false;

    private List<InspectionReport> inspection_reports = new ArrayList<>();

    /**
     * Odometer readings grouped by a vehicle key, kept in insertion order;
     * recalculateTotalDistance and the carry-over in update_settings(Integer, Log) read it.
     */
    private LinkedHashMap<String,List<Odometer>> odometers = new LinkedHashMap<>();

    /**
     * Co-drivers and vehicles are each kept in two forms: known ids, and free-form names or
     * tractor numbers for entries without an id. has_co_driver and getVehicles read both forms.
     */
    private LinkedHashSet<String> co_driver_full_names = new LinkedHashSet<>();
    private List<Integer> co_driver_ids = new ArrayList<>();
    private LinkedHashSet<String> tractor_nums = new LinkedHashSet<>();
    private List<Integer> vehicle_ids = new ArrayList<>();

    /**
     * Boxed flag that getEld_mode unboxes; it selects the 1-second event interval and the ELD
     * branch in update_settings(Integer, Log).
     */
    public Boolean eld_mode = false;

    private int deferredHours =0;

    private Integer logCertificateFlag =0;

    @Override
    public String toString() {
        // Returns the date, which stays null until setDate is called.
        return getDate();
    }



    public Double getTotal_miles() {
        return total_miles;
    }

    public void setTotal_miles(Double total_miles) {
        this.total_miles = total_miles;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDriver_signature_url() {
        return driver_signature_url;
    }

    public void setDriver_signature_url(String driver_signature_url) {
        this.driver_signature_url = driver_signature_url;
    }

    public String getDriver_signed_at() {
        return driver_signed_at;
    }

    public void setDriver_signed_at(String driver_signed_at) {
        this.driver_signed_at = driver_signed_at;
    }

    public String getDriver_signature_filename() {
        return driver_signature_filename;
    }

    public void setDriver_signature_filename(String driver_signature_filename) {
        this.driver_signature_filename = driver_signature_filename;
    }

    public String getUtc_end_time() {
        return utc_end_time;
    }

    public void setUtc_end_time(String utc_end_time) {
        this.utc_end_time = utc_end_time;
    }

    public String getUtc_start_time() {
        return utc_start_time;
    }

    public void setUtc_start_time(String utc_start_time) {
        this.utc_start_time = utc_start_time;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }


    public Boolean getEld_mode() {
        return eld_mode;
    }

    public void setEld_mode(Boolean eld_mode) {
        this.eld_mode = eld_mode;
    }

    public boolean getException24HourRestart() {
        return exception_24_hour_restart;
    }

    public void setException24HourRestart(boolean exception_24_hour_restart) {
        this.exception_24_hour_restart = exception_24_hour_restart;
    }

    public boolean getException8HourBreak() {
        return exception_8_hour_break;
    }

    public void setException8HourBreak(boolean exception_8_hour_break) {
        this.exception_8_hour_break = exception_8_hour_break;
    }

    public boolean getExceptionWaitTime() {
        return exception_wait_time;
    }

    public void setExceptionWaitTime(boolean exception_wait_time) {
        this.exception_wait_time = exception_wait_time;
    }


    public boolean isMetric_units() {
        return metric_units;
    }

    public void setMetric_units(boolean metric_units) {
        this.metric_units = metric_units;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public int getTime_zone_offset() {
        return time_zone_offset;
    }

    public void setTime_zone_offset(int time_zone_offset) {
        this.time_zone_offset = time_zone_offset;
    }

    public List<InspectionReport> getInspection_reports() {
        return inspection_reports;
    }

    public void setInspection_reports(List<InspectionReport> inspection_reports) {
        this.inspection_reports = inspection_reports;
    }

    public LinkedHashMap<String,List<Odometer>> getOdometers() {
        return odometers;
    }

    public void setOdometers(LinkedHashMap<String,List<Odometer>> odometers) {
        this.odometers = odometers;
    }

    public LinkedHashSet<String> getCo_driver_full_names() {
        return co_driver_full_names;
    }

    public void setCo_driver_full_names(LinkedHashSet<String> co_driver_full_names) {
        this.co_driver_full_names = co_driver_full_names;
    }

    public List<Integer> getCo_driver_ids() {
        return co_driver_ids;
    }

    public void setCo_driver_ids(List<Integer> co_driver_ids) {
        this.co_driver_ids = co_driver_ids;
    }

    public LinkedHashSet<String> getTractor_nums() {
        return tractor_nums;
    }

    public void setTractor_nums(LinkedHashSet<String> tractor_nums) {
        this.tractor_nums = tractor_nums;
    }

    public List<Integer> getVehicle_ids() {
        return vehicle_ids;
    }

    public void setVehicle_ids(List<Integer> vehicle_ids) {
        this.vehicle_ids = vehicle_ids;
    }

    public int get_cycle_hours() {
        // Both cycle getters read the Cycle.CYCLE_TYPES entry for the current cycle value, so
        // cycle must already be set, as update_settings(Assest) does.
        return Cycle.CYCLE_TYPES.get(cycle).hours;
    }

    public int get_cycle_days() {
        return Cycle.CYCLE_TYPES.get(cycle).days;
    }

    /**
     * ELD logs record events every second; other logs record every 60 seconds with minute logs, or
     * every 900 seconds (15 minutes) without them.
     */
    public int get_event_seconds_interval(Assest assest) {
        if(getEld_mode()) return 1;
        else return assest.minute_logs ? 60 : 60 * 15;
    }

    public String reset_type() {
        return Cycle.reset_type(cycle, exception_24_hour_restart);
    }

    /**
     * Builds a fresh list. It first adds the resolved vehicle for each known id, skipping ids the
     * lookup returns null for, then adds a free-form Vehicle for each tractor number in set order.
     * Example: ids [5] and tractor numbers {"T9"} give [vehicle 5, free-form T9].
     */
    public List<Vehicle> getVehicles() {
        List<Vehicle> vehicles = new ArrayList<>();

        if((vehicle_ids != null) && (vehicle_ids.size() > 0)) {
            for(Integer id : vehicle_ids) {
                Vehicle v = VehicleUtils.getInstance().getVehicle(id);
                if(v != null) vehicles.add(v);
            }
        }

        if((tractor_nums != null) && (tractor_nums.size() > 0)) {
            for(String num : tractor_nums) {
                vehicles.add(new Vehicle(num));
            }
        }

        Timber.i("get_vehicles: " + vehicles.toString());
        return vehicles;
    }

    /**
     * Compares the current epoch time in seconds with the UTC window, inclusive at both ends.
     */
    public boolean is_today() {
        long time = System.currentTimeMillis() / 1000L;
        return (time >= TimeUtil.getTimeInLong(utc_start_time)) && (time <= TimeUtil.getTimeInLong(utc_end_time));
    }

    /**
     * Order matters here: time_zone is set before the date is converted with it, and the start
     * time is set before the end time is derived from it.
     */
    public void update_settings(Assest assest) {
        time_zone = assest.getTime_zone();
        cycle = assest.getCycle();
        exception_24_hour_restart = assest.getException_24_hour_restart();
        exception_wait_time = assest.getException_wait_time();
        exception_8_hour_break = assest.getException_8_hour_break();
        metric_units = assest.isMetric_units();

        this.driverFirstName = assest.getFirstName();
        this.driverLastName = assest.getLast_name();
        this.carrierName = assest.getCarrier_name();

        // If the conversion returns 0, the offset falls back to the Assest's stored value.
        // Otherwise it is computed for this date's seconds in the Assest's time zone, so it
        // follows that day's daylight saving.
        long seconds = DateUtil.convertDateToSeconds(date, time_zone);
        time_zone_offset = (seconds == 0) ? assest.getTime_zone_offset() : TimeZoneUtil.getTimeZoneOffset(seconds, assest.getTime_zone());
        setUtc_start_time(TimeUtil.createServerFormattedTime(date, 0, time_zone_offset));

        // The end is the start plus the day's length: 86400 seconds for a 24-hour day, 82800 for a
        // 23-hour day and 90000 for a 25-hour day.
        seconds = TimeUtil.convertTimeToSeconds(getUtc_start_time()) + (hours_in_day() * 60 * 60);
        setUtc_end_time(TimeUtil.convertSecondsToTime(seconds));
    }

    public boolean is_daylight_savings_23() {
        return TimeZoneUtil.isDaylightSavings23(this.date, this.time_zone);
    }

    public boolean is_daylight_savings_25() {
        return TimeZoneUtil.isDaylightSavings25(this.date, this.time_zone);
    }

    /**
     * Returns 25 on the long daylight-saving day, 23 on the short one and 24 otherwise; the
     * 25-hour check runs first.
     */
    private int hours_in_day() {
        return is_daylight_savings_25() ? 25 : (is_daylight_savings_23() ? 23 : 24);
    }

    /**
     * Unlike hours_in_day, a 23-hour day still gives 24 here, so the chart never shows fewer than
     * 24 hours.
     */
    public int hours_in_day_log_chart() {
        return is_daylight_savings_25() ? 25 : 24;
    }

    /**
     * True when either the name set or the id list has at least one entry.
     */
    public boolean has_co_driver() {
        return (co_driver_full_names.size() > 0) || (co_driver_ids.size() > 0);
    }

    /**
     * The ternary binds looser than &&, so the result is 900 seconds only for a non-ELD log
     * without minute logs, and 60 seconds in every other case.
     */
    public int get_hos_availability_check_seconds_interval(Assest assest) {
        return !getEld_mode()
                && !assest.minute_logs ? (60 * 15) : 60;
    }

    /**
     * Joins the time zone, the cycle and the 24-hour restart, 8-hour break and wait-time flags
     * with colons, for example "tz:cyc:true:false:false". Two logs give equal strings exactly when
     * these five values match.
     */
    public String hos_equivalency_string() {
        return String.format("%s:%s:%b:%b:%b", time_zone, cycle, exception_24_hour_restart, exception_8_hour_break, exception_wait_time);
    }

    /**
     * The start is inclusive and the end exclusive, so a time equal to the end belongs to the next
     * day; is_today includes the end instead.
     */
    public boolean reset_today(long offset_seconds) {
        return (offset_seconds >= TimeUtil.getTimeInLong(getUtc_start_time()))
                && (offset_seconds < TimeUtil.getTimeInLong(getUtc_end_time()));
    }

    public boolean is_canada_cycle() {
        return Cycle.is_canada_cycle(cycle);
    }

    /**
     * Null odometers make the total null rather than 0. Only readings with both a start and an end
     * count, and each pair goes to LocationUtils.doubleTotal with the reading's unit flag and this
     * log's unit flag.
     */
    public void recalculateTotalDistance() {
        Double totalDistance = 0.0;
        if (odometers == null){
            total_miles = null;
            return;
        }

        for (String vehicle : odometers.keySet()) {
            for (Odometer odometer : odometers.get(vehicle)) {
                if (odometer.start != null && odometer.end != null)
                    totalDistance += LocationUtils.doubleTotal(odometer.start, odometer.end, odometer.metric_units, metric_units);
            }
        }
        // The sum is truncated, not rounded: 12.7 + 3.6 = 16.3 is stored as 16.0.
        total_miles = (double) totalDistance.intValue();
    }

    // Carries the vehicles and, for a single non-ELD vehicle, the last odometer reading over from the previous log
    public void update_settings(Integer vehicle, Log oldLog) {
        // In ELD mode the vehicle is added to this log's vehicle_ids. Without
        // ELD, this log takes the old log's collections by reference, so later edits to either
        // list show in both.
        if (oldLog == null) return;

        if (getEld_mode()) {
            // The vehicle argument is used only in this ELD branch; a null vehicle, or one already
            // in the list, is not added.
            if ((vehicle != null) && !getVehicle_ids().contains(vehicle)) {
                getVehicle_ids().add(vehicle);
            }
        } else if (!getEld_mode()) {
            tractor_nums = oldLog.tractor_nums;
            vehicle_ids = oldLog.vehicle_ids;
        }

        // The odometer carry-over below runs only when neither log is in ELD mode.
        if (oldLog.getEld_mode() || getEld_mode())
            return;

        // The old log must have exactly one vehicle, counting ids and tractor numbers together,
        // and exactly one odometer key.
        if ((oldLog.tractor_nums.size() + oldLog.vehicle_ids.size()) != 1)
            return;

        if (oldLog.odometers.keySet().size() != 1)
            return;

        for(String id : oldLog.odometers.keySet()) {
            int largest_end = 0;

            // Takes the highest end reading above 0 and skips readings with a null end. Example:
            // ends 1200, null and 1350 give 1350.
            for(Odometer odo : oldLog.odometers.get(id)) if(odo.end != null && odo.end > largest_end) largest_end = odo.end;

            // When such a reading exists, this log's entry for that key is replaced by a single
            // reading built from it, with no second value and in this log's units. When no end is
            // above 0, the entry is left unchanged.
            if(largest_end != 0) {
                List<Odometer> odos = new ArrayList<>();
                odos.add(new Odometer(largest_end, null, metric_units));
                odometers.put(id, odos);
            }
        }
    }

    /**
     * Returns the boxed flag, which is 0 until set.
     */
    public Integer isLogCertificateFlag() {
        return logCertificateFlag;
    }

    public void setLogCertificateFlag(Integer logCertificateFlag) {
        this.logCertificateFlag = logCertificateFlag;
    }

    public int getDeferredHours() {
        return deferredHours;
    }

    public void setDeferredHours(int deferredHours) {
        this.deferredHours = deferredHours;
    }
}
