/*
 * Represents one logged ELD event: a type and code pair, origin and status, a timestamp, position,
 * odometer and engine hours, and diagnostic or malfunction flags. The factory methods build an
 * event from a BlueLinkMessage, split a combined type code, then attach driver and vehicle through
 * update_attributes. set_location_if_acceptable later fills in position from a newModel
 * DriverLocation when the event lacks one and the fix is recent. event_location turns the stored
 * fields into display text. Time is kept as a string plus an epoch-seconds value cached on first
 * use.
 */
package com.zenterio.harpie.oldModel;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.services.GeocodeAddressIntentService;
import com.zenterio.harpie.singleton.TimeUtil;

import java.io.Serializable;

import timber.log.Timber;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ELDEvent extends BaseModel implements Serializable {

    private static final String TAG = "ELDEvent";

    /**
     * Event type numbers; each is the tens part of a combined value in ELDType_Code, so type 1
     * pairs with values 11 to 15.
     */
    public class ELDType {
        public static final int Undefined = 0;
        public static final int ChangeOfDutyStatus = 1;
        public static final int IntermediateRecording = 2;
        public static final int ChangeInSpecialDrivingCategory = 3;
        public static final int CertificationOfDriverDailyRecord = 4;
        public static final int LogInOrOut = 5;
        public static final int EnginePowerUpOrShutDown = 6;
        public static final int MalfunctionOrDataDiagnosticEvent = 7;
        public static final int offDutyTimeDeferral = 20;
        public static final int changeInCycle = 21;
        public static final int changeInOperatingZone = 22;
        public static final int additionalHoursNotRecorded = 23;
    }

    /**
     * Combined values equal type * 10 + code: ChangeOfDutyStatus_Driving 13 is type 1 code 3, and
     * additionalHoursNotRecorded 231 is type 23 code 1. The constructor splits them apart again.
     */
    public class ELDType_Code {
        public static final int Undefined = 0;
        public static final int ChangeOfDutyStatus_OffDuty = 11;
        public static final int ChangeOfDutyStatus_SleeperBerth = 12;
        public static final int ChangeOfDutyStatus_Driving = 13;
        public static final int ChangeOfDutyStatus_OnDuty = 14;
        static final int ChangeOfDutyStatus_Waiting = 15;
        public static final int IntermediateRecording_ConventionalLocationPrecision = 21;
        public static final int IntermediateRecording_ReducedLocationPrecision = 22;
        public static final int ChangeInSpecialDrivingCategory_PC_YM_WT_Cleared = 30;
        public static final int ChangeInSpecialDrivingCategory_AuthorizedPersonalUseOfCMV = 31;
        public static final int ChangeInSpecialDrivingCategory_YardMoves = 32;
        public static final int LogInOrOut_LogIn = 51;
        public static final int LogInOrOut_LogOut = 52;
        public static final int EnginePowerUpOrShutDown_PowerUpWithConventionalLocationPrecision = 61;
        public static final int EnginePowerUpOrShutDown_PowerUpWithReducedLocationPrecision = 62;
        public static final int EnginePowerUpOrShutDown_ShutDownWithConventionalLocationPrecision = 63;
        public static final int EnginePowerUpOrShutDown_ShutDownWithReducedLocationPrecision = 64;
        public static final int MalfunctionOrDataDiagnosticEvent_MalfunctionLogged = 71;
        public static final int MalfunctionOrDataDiagnosticEvent_DiagnosticLogged = 73;
        public static final int MalfunctionOrDataDiagnosticEvent_MalfunctionCleared = 72;
        public static final int MalfunctionOrDataDiagnosticEvent_DiagnosticCleared = 74;
        public static final int offDutyDeferral_none = 200;
        public static final int offDutyDeferral_day1 = 201;
        public static final int offDutyDeferral_day2 = 202;
        public static final int changeInCycle_cycle1 = 211;
        public static final int changeInCycle_cycle2 = 212;
        public static final int changeInOperatingZone_south = 221;
        public static final int changeInOperatingZone_north = 222;
        public static final int changeInOperatingZone_us = 223;
        public static final int additionalHoursNotRecorded = 231;
    }

    /**
     * Origin of the record; new events start at Undefined unless a factory sets it.
     */
    public class ELDOrigin {
        public static final int Undefined = 0;
        public static final int AutomaticallyRecordedByELD = 1;
        public static final int EditedOrEnteredByDriver = 2;
        public static final int EditRequestedByAuthenticatedUserOtherThanDriver = 3;
        public static final int AssumedFromUnidentifiedDriverProfile = 4;
    }

    /**
     * Record status; new events start as Active.
     */
    public class ELDStatus {
        public static final int Undefined = 0;
        public static final int Active = 1;
        public static final int InactiveChanged = 2;
        public static final int InactiveChangeRequested = 3;
        public static final int InactiveChangeRejected = 4;
    }

    /**
     * TYPE_NONE is the value type holds before a combined type code is applied.
     */
    private static final int TYPE_NONE = 0;
    public static final int TYPE_PERSONAL_CONVEYANCE = 1;
    public static final int TYPE_YARD_MOVE = 2;
    /**
     * 5 * 60 = 300 seconds, the furthest an event time may lie from now, in either direction, for
     * a live fix to be attached in set_location_if_acceptable.
     */
    public static final int STALE_LOCATION_TIME = 5 * 60;

    public String time;
    /**
     * A null latitude or longitude means the event has no position yet, and
     * set_location_if_acceptable chooses its path on that.
     */
    public Double lat;
    private Double lon;
    public String latitude;
    public String longitude;
    public String city;
    public String state;
    private Double rg_km;
    private Double rg_brg;
    public String time_zone;
    public Integer vehicle_id;
    public String eld_message_fleet_id;
    public int driver_id;
    public String notes;
    public int type;
    public int code;
    public int origin;
    public int status;
    public Boolean data_diagnostic_status;
    public Integer diagnostic_code;
    public Boolean malfunction_status;
    public String malfunction_code;
    public Double elapsed_engine_hours;
    public Double total_engine_hours;
    public String cycle;
    /**
     * Epoch seconds; 0 marks it as not yet derived from time.
     */
    public long time_long;
    public Boolean isCoDriver;
    public Integer eld_device_id;
    private int kilometers_since_last_coordinates;
    public Double total_kilometers;
    private Double accumulated_kilometers;
    private String date_of_certified_record;
    /**
     * Explicit display text that overrides the computed city/state string in event_location; it is
     * cleared when it only equals that computed string.
     */
    public String location;


    /**
     * Defaults repeated in all three constructors: Active status, Undefined origin, no diagnostic
     * or malfunction, vehicle 0, empty malfunction code, not a co-driver.
     */
    public ELDEvent() {
        this.type = TYPE_NONE;
        this.status = ELDStatus.Active;
        this.origin = ELDOrigin.Undefined;
        this.data_diagnostic_status = false;
        this.malfunction_status = false;
        this.vehicle_id = 0;
        this.diagnostic_code = 0;
        this.malfunction_code = "";
        this.isCoDriver= false;
    }

    /**
     * Expects time_value in milliseconds and stores it as a time string by way of seconds.
     * type_code is split by its tens and units, so 62 gives type 6 and code 2, and 13 gives type 1
     * and code 3.
     */
    public ELDEvent(long time_value, int type_code, String cycle) {
        this.type = TYPE_NONE;
        this.status = ELDStatus.Active;
        this.origin = ELDOrigin.Undefined;
        this.data_diagnostic_status = false;
        this.malfunction_status = false;
        this.vehicle_id = 0;
        this.diagnostic_code = 0;
        this.malfunction_code = "";
        this.isCoDriver= false;

        int code = type_code % 10;
        this.type = (int) Math.floor(type_code / 10);
        this.code = code;
        this.time = TimeUtil.convertSecondsToTime(time_value / 1000);
        this.cycle = cycle;
    }

    /**
     * Resets the defaults, then copies the listed fields from the source. Fields not listed keep
     * their defaults or stay null: malfunction_code stays empty, diagnostic_code 0, isCoDriver
     * false, and latitude, longitude and eld_device_id null.
     */
    public ELDEvent(ELDEvent event) {
        this.type = TYPE_NONE;
        this.status = ELDStatus.Active;
        this.origin = ELDOrigin.Undefined;
        this.data_diagnostic_status = false;
        this.malfunction_status = false;
        this.vehicle_id = 0;
        this.diagnostic_code = 0;
        this.malfunction_code = "";
        this.isCoDriver= false;
        this.time = event.time;
        this.type = event.type;
        this.code = event.code;
        this.origin = event.origin;
        this.status = event.status;
        this.kilometers_since_last_coordinates = event.kilometers_since_last_coordinates;
        this.data_diagnostic_status = event.data_diagnostic_status;
        this.malfunction_status = event.malfunction_status;
        this.total_kilometers = event.total_kilometers;
        this.accumulated_kilometers = event.accumulated_kilometers;
        this.total_engine_hours = event.total_engine_hours;
        this.elapsed_engine_hours = event.elapsed_engine_hours;
        this.lat = event.lat;
        this.lon = event.lon;
        this.city = event.city;
        this.state = event.state;
        this.location = event.location;
        this.rg_km = event.rg_km;
        this.rg_brg = event.rg_brg;
        this.notes = event.notes;
        this.date_of_certified_record = event.date_of_certified_record;
        this.driver_id = event.driver_id;
        this.time_zone = event.time_zone;
        this.vehicle_id = event.vehicle_id;
        this.eld_message_fleet_id = event.eld_message_fleet_id;
        this.time_long = event.time_long;
        this.cycle = event.cycle;
    }

    /**
     * Builds the event from the message's creation time, with its id as eld_message_fleet_id, its
     * odometer as total_kilometers and its engine hours as total_engine_hours. Missing engine
     * hours become 0.0, while unparseable text leaves the field null because the exception is
     * swallowed. driver must be non-null, since update_attributes reads its id.
     */
    public static ELDEvent createELDEventWithTypeCode(
            final com.zenterio.harpie.newModel.BlueLinkMessage message,
            final int type_code,
            final int origin,
            final int status,
            final Assest driver,
            final Integer vehicle_id,
            String cycle
    ) {
        ELDEvent event = new ELDEvent(message.getCreatedTime(), type_code, cycle);
        event.update_attributes(driver, vehicle_id, String.valueOf(message.getId()));
        event.origin = origin;
        event.status = status;
        event.total_kilometers = message.veh_odo;
        try {
            event.total_engine_hours = message.bl_eng_hrs != null ? Double.valueOf(message.bl_eng_hrs) : 0;
        } catch (Exception ex) {
        }
        return event;
    }

    /**
     * Works like the type-code factory but also sets the malfunction and diagnostic fields, and it
     * accepts a null message. With no message, the current clock is used, the message id is null,
     * and odometer and engine hours stay null; unparseable engine hours are logged and left null.
     */
    public static ELDEvent createELDEventWithDiagnosticOrMalfunction(
            final com.zenterio.harpie.newModel.BlueLinkMessage message,
            final int type_code,
            final int origin,
            final int status,
            final Assest driver,
            final Integer vehicle_id,
            final String malfunction_code,
            final Boolean malfunction_status,
            final Integer diagnostic_code,
            final Boolean data_diagnostic_status,
            final String cycle
    ) {

        // Milliseconds, as the constructor takes them.
        long message_time = message != null ? message.getCreatedTime() : System.currentTimeMillis();
        Double veh_odo = null;
        String elp_hrs = null;

        if (message != null) {
            message_time = message.getCreatedTime();
            veh_odo = message.veh_odo;
            elp_hrs = message.bl_eng_hrs;
        }

        ELDEvent event = new ELDEvent(message_time, type_code, cycle);

        event.update_attributes(driver, vehicle_id, message != null ? String.valueOf(message.getId()) : null);
        event.origin = origin;
        event.status = status;
        event.total_kilometers = veh_odo;
        event.malfunction_code = malfunction_code;
        event.malfunction_status = malfunction_status;
        event.diagnostic_code = diagnostic_code;
        event.data_diagnostic_status = data_diagnostic_status;
        if (elp_hrs != null) {
            try {
                event.total_engine_hours = Double.valueOf(elp_hrs);
            } catch (NumberFormatException ex) {
                Timber.w(ex, "engine hours could not be parsed");
            }
        }
        return event;
    }

    /**
     * When coordinates are already set, it returns true if city and state are both non-empty;
     * otherwise it copies the fix and returns true when one is given, and returns false when none
     * is. Without coordinates it needs a fix and an event time within 300 seconds of now, so an
     * event 200 seconds old takes the fix and one 400 seconds old returns false.
     */
    public boolean set_location_if_acceptable(final com.zenterio.harpie.newModel.DriverLocation driver_location) {
        if (this.lat != null && this.lon != null) {
            if (!TextUtils.isEmpty(this.city) && !TextUtils.isEmpty(this.state)) {
                return true;
            }
            if (driver_location != null) {
                // Overwrites the existing lat and lon as well as the address fields.
                reverse_geocode(driver_location);
                return true;
            }
            return false;
        }

        long current_time = System.currentTimeMillis() / 1000;

        if (driver_location == null || Math.abs(current_time - this.time_long()) > STALE_LOCATION_TIME) {
            return false;
        }

        reverse_geocode(driver_location);

        // A stored location equal to either form of the computed display string adds nothing, so
        // it is cleared and event_location falls back to the computed text; both branches return
        // true.
        if (!TextUtils.equals(this.location, default_location(false))
                && !TextUtils.equals(this.location, default_location(true))) {
            return true;
        } else {
            Timber.v("location is default location so setting it to null");
            this.location = null;
            return true;
        }
    }

    /**
     * Copies coordinates, city, state and the rg_km/rg_brg offsets from the fix, replacing any
     * earlier values.
     */
    private void reverse_geocode(final com.zenterio.harpie.newModel.DriverLocation driver_location) {
        this.lat = driver_location.getLatitude();
        this.lon = driver_location.getLongitude();
        this.city = driver_location.getCity();
        this.state = driver_location.getState();
        this.rg_km = driver_location.getRg_km();
        this.rg_brg = driver_location.rg_brg;
    }

    /**
     * Reads the id and time zone from driver, so driver must be non-null.
     */
    public void update_attributes(final Assest driver, final Integer vehicle_id, final String eld_message_fleet_id) {
        this.driver_id = driver.getId();
        this.time_zone = driver.getTime_zone();
        this.vehicle_id = vehicle_id;
        this.eld_message_fleet_id = eld_message_fleet_id;
    }

    /**
     * Parses time once and caches the seconds; a zero result is not kept, so it is parsed again on
     * the next call.
     */
    public long time_long() {
        if (this.time_long == 0) {
            this.time_long = TimeUtil.convertTimeToSeconds(this.time);
        }
        return this.time_long;
    }

    private String default_location(boolean ignore_state) {
        return GeocodeAddressIntentService.displayLocation(city, state, rg_km, rg_brg, ignore_state);
    }

    /**
     * An explicit location is returned even when it is empty; otherwise the computed string is
     * returned, with null turned into "".
     */
    public String event_location(boolean ignore_state) {

        String default_location = default_location(ignore_state);

        if (this.location != null) {
            return this.location;
        }

        return TextUtils.isEmpty(default_location) ? "" : default_location;
    }

    @Override
    public String toString() {
        return get_object_type() + " type: " + type + "  code: " + code + "  status: " + status + "  origin: " + origin + "  " + time + "  fleet_id: " + fleet_id + "  eld_message_fleet_id: " + eld_message_fleet_id + "  driver_id: " + driver_id + "  vehicle: " + vehicle_id + "  [" + lat + "  " + lon + "  " + city + "  " + state + "]" + "  location: " + location + "  " + sync_status;
    }
}
