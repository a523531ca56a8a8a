/*
 * Stores and reads a driver-logging app's data (assets, vehicles, duty events, daily logs,
 * inspection reports, defects, cycle resets, violations, tasks with attachments, and a queue of
 * outgoing TCP payloads) in SQLite through one controller. Each write copies model fields into
 * ContentValues under the table's column names and hands them to the table's helper. Each read
 * passes straight through to that helper. The helpers are created once in the constructor and
 * shared by every caller of getInstance. The controller links tables in a few places: upsertEvents
 * writes each event and then copies its deferral status onto the log row for that day, and
 * deleteOldData purges every dated table in one call.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Facade between model objects and the per-table database helpers; callers should reach it through
 * getInstance so that all of them share one set of helpers.
 */
public class SqliteController {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SqliteController instance;
    private static final String TAG = "SqliteController";
    Context context;
    private TaskDatabaseHelper taskDatabaseHelper;
    private InspectionReportHelper inspectionReportHelper;
    private LogsDatabaseHelper logsDatabaseHelper;
    private DefectDatabaseHelper defectDatabaseHelper;
    private AssestsDatabaseHelper assestsDatabaseHelper;
    private VehicleDatabaseHelper vehicleDatabaseHelper;
    private CycleResetDatabaseHelper cycleResetDatabaseHelper;
    private EventsDatabaseHelper eventsDatabaseHelper;
    private ViolationDatabasseHelper violationDatabasseHelper;
    Gson gson;
    /**
     * Shared by all instances because it is static.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Column name for the serialized TCP payload; upsertTCPEvent writes it next to the "id"
     * column.
     */
    private static final String KEY_DATA = "data";

    /**
     * Creates one helper per table. The Gson built here writes null fields as JSON null instead of
     * dropping them.
     */
    public SqliteController() {
        this.assestsDatabaseHelper = new AssestsDatabaseHelper();
        this.vehicleDatabaseHelper = new VehicleDatabaseHelper();
        this.eventsDatabaseHelper = new EventsDatabaseHelper();
        this.inspectionReportHelper = new InspectionReportHelper();
        this.defectDatabaseHelper = new DefectDatabaseHelper();
        this.logsDatabaseHelper = new LogsDatabaseHelper();
        this.cycleResetDatabaseHelper = new CycleResetDatabaseHelper();
        this.violationDatabasseHelper = new ViolationDatabasseHelper();
        this.taskDatabaseHelper = new TaskDatabaseHelper();
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Locks on the class object, so two threads making the first call cannot both see null and
     * build two controllers with separate helpers.
     */
    public static SqliteController getInstance() {
        synchronized (SqliteController.class) {
            synchronized (SqliteController.class) {
                if (instance == null) {
                    instance = new SqliteController();
                }
            }
            return instance;
        }
    }

    /**
     * Writes each asset in list order through upsertAsset. An empty list writes nothing. A failure
     * on one asset is caught inside upsertAsset, so the remaining assets are still written.
     */
    public void upsertAssets(List<Assest> assest) {

        for (Assest asset_object : assest) {
            Gson gson = new Gson();
            upsertAsset(asset_object);

        }
    }

    /**
     * Maps every asset field to its column and passes the row to insertAssets. Booleans are stored
     * as 1 or 0. Any exception while building or writing the row is printed and swallowed, so the
     * caller gets no signal that the asset was not stored.
     */
    public void upsertAsset(Assest asset_object) {
        Log.e("status", "assetstatus " + asset_object.getUser_Status());
        Log.e("upsertUser", "assetName" + asset_object.getName());

        try {
            Timber.d("upsertUser" + asset_object.getName());
            ContentValues cv = new ContentValues();
            cv.put("id", asset_object.getId());
            cv.put("user_status", asset_object.getUser_Status());
            cv.put("carrier_name", asset_object.getCarrier_name());
            cv.put("name", asset_object.getName());
            cv.put("reference", asset_object.getReference());
            cv.put("cycle", asset_object.getCycle());
            cv.put("dot_id", asset_object.getDot_id());
            cv.put("license_number", asset_object.getDrivers_license_number());
            cv.put("license_state", asset_object.getDrivers_license_state());
            cv.put("email", asset_object.getEmail());
            cv.put("first_name", asset_object.getFirstName());
            cv.put("last_name", asset_object.getLast_name());
            cv.put("terminal_address", asset_object.getTerminal_address());
            cv.put("time_zone", asset_object.getTime_zone());
            cv.put("time_zone_abbreviation", asset_object.getTime_zone_abbreviation());
            cv.put("violation_alerts", asset_object.getViolation_alerts());
            cv.put("eld_mode", asset_object.getEld_mode() ? 1 : 0);
            cv.put("vehicle_enabled", asset_object.getVehicle_enabled() ? 1 : 0);
            cv.put("exception_24_hour_restart", asset_object.getException_24_hour_restart() ? 1 : 0);
            cv.put("exception_8_hour_break", asset_object.getException_8_hour_break() ? 1 : 0);
            cv.put("exception_wait_time", asset_object.getException_wait_time() ? 1 : 0);
            cv.put("metric_units", asset_object.isMetric_units() ? 1 : 0);
            cv.put("minute_logs", asset_object.isMinute_logs() ? 1 : 0);
            cv.put("company", asset_object.getCompany());
            cv.put("carrier", asset_object.getCarrier());
            cv.put("current_vehicle_id", asset_object.getCurrent_vehicle_id());
            assestsDatabaseHelper.insertAssets(cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips assets whose id is 0. It builds the same columns as upsertAsset, apart from "name",
     * which it leaves out, and writes them through the same insertAssets call. Exceptions are
     * printed and swallowed.
     */
    public void updateAsset(Assest asset_object) {
        if (asset_object.getId() != 0) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("id", asset_object.getId());
                cv.put("user_status", asset_object.getUser_Status());
                cv.put("carrier_name", asset_object.getCarrier_name());
                cv.put("reference", asset_object.getReference());
                cv.put("cycle", asset_object.getCycle());
                cv.put("dot_id", asset_object.getDot_id());
                cv.put("license_number", asset_object.getDrivers_license_number());
                cv.put("license_state", asset_object.getDrivers_license_state());
                cv.put("email", asset_object.getEmail());
                cv.put("first_name", asset_object.getFirstName());
                cv.put("last_name", asset_object.getLast_name());
                cv.put("terminal_address", asset_object.getTerminal_address());
                cv.put("time_zone", asset_object.getTime_zone());
                cv.put("time_zone_abbreviation", asset_object.getTime_zone_abbreviation());
                cv.put("violation_alerts", asset_object.getViolation_alerts());
                // Flags are stored as integers because SQLite has no boolean column type.
                cv.put("eld_mode", asset_object.getEld_mode() ? 1 : 0);
                cv.put("vehicle_enabled", asset_object.getVehicle_enabled() ? 1 : 0);
                cv.put("exception_24_hour_restart", asset_object.getException_24_hour_restart() ? 1 : 0);
                cv.put("exception_8_hour_break", asset_object.getException_8_hour_break() ? 1 : 0);
                cv.put("exception_wait_time", asset_object.getException_wait_time() ? 1 : 0);
                cv.put("metric_units", asset_object.isMetric_units() ? 1 : 0);
                cv.put("minute_logs", asset_object.isMinute_logs() ? 1 : 0);
                cv.put("company", asset_object.getCompany());
                cv.put("carrier", asset_object.getCarrier());
                cv.put("current_vehicle_id", asset_object.getCurrent_vehicle_id());
                assestsDatabaseHelper.insertAssets(cv);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public List<Assest> getAllAssets() {
        return assestsDatabaseHelper.getAssests();
    }

    /**
     * Returns whatever the helper finds for this id.
     */
    public Assest getAssetForParticularId(long id) {
        return assestsDatabaseHelper.getAssest(id);
    }

    public List<Assest> getCoDrivers() {
        return assestsDatabaseHelper.getCoDriversList();
    }

    public List<Assest> getAllSignInDrivers() {
        return assestsDatabaseHelper.getAllSignInDrivers();
    }

    public Vehicle getVehicle(Integer vehicleId) {
        return vehicleDatabaseHelper.getVehicle(vehicleId);
    }

    /**
     * An id of -1 means the vehicle is skipped and no row is written. Exceptions, including one
     * thrown while reading the references object, are printed and swallowed.
     */
    public void upsertVehicle(Vehicle vehicle) {
        if (vehicle.getId() != -1) {
            try {
                ContentValues cv = new ContentValues();

                cv.put("id", vehicle.getId());
                cv.put("deleted", vehicle.getDeleted() ? 1 : 0);
                cv.put("name", vehicle.getName());
                cv.put("icon", vehicle.getIcon());
                cv.put("plate", vehicle.getPlate());
                // Prefer the reference, fall back to the MAC address
                if (!TextUtils.isEmpty(vehicle.getReferences().getReference())) {
                    // For example, an empty reference with a non-empty MAC address stores the MAC
                    // in "reference". When both are empty, the column is left out of the values
                    // entirely.
                    cv.put("reference", vehicle.getReferences().getReference());
                } else if (!TextUtils.isEmpty(vehicle.getReferences().getMacAddress())) {
                    cv.put("reference", vehicle.getReferences().getMacAddress());
                }
                vehicleDatabaseHelper.upsertVehicle(cv);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the whole vehicle table only when the response holds at least one vehicle, so a
     * null or empty list keeps the old rows. Because the table is cleared first, vehicles with id
     * -1 in the list are simply absent afterwards.
     */
    public void upsertVehiclesFromResponse(List<Vehicle> vehicles) {

        if (vehicles != null && vehicles.size() > 0) {
            deleteVehicleList();
            for (Vehicle vehicle : vehicles) {
                upsertVehicle(vehicle);
            }
        }
    }

    public void deleteVehicleList() {
        vehicleDatabaseHelper.deleteVehicleList();
    }

    public void deleteVehicle(int id) {
        vehicleDatabaseHelper.deleteVehicle(id);
    }

    public List<Vehicle> getAllVehicles() {
        return vehicleDatabaseHelper.getAllVehicles();
    }

    /**
     * Copies the helper's list into a new ArrayList for callers that need that concrete type.
     */
    public ArrayList<Event> getAllEvents(Assest assest) {
        ArrayList<Event> events = new ArrayList<>();
        events.addAll(getEvents(assest));

        return events;
    }

    public List<Event> getEvents(Assest assest) {
        return eventsDatabaseHelper.getEvents(assest);
    }

    /**
     * Builds the event row and writes it through insertEvent. The id is the start-time text with
     * the sequence number appended. For example, start time "S" and sequence 7 give "S7", so two
     * events with the same start time and sequence number share one id.
     */
    public void upsertEvent(Event event, Assest assest) {
        ContentValues cv = new ContentValues();
        cv.put("id", event.getStart_time() + event.getSeqNo());
        cv.put("start_x", event.getStart_x());
        cv.put("end_x", event.getEnd_x());
        cv.put("latitude", event.getLatitude());
        cv.put("longitude", event.getLongitude());
        cv.put("duration", event.getDuration());
        cv.put("location", event.getLocation());
        cv.put("notes", event.getNotes());
        cv.put("end_time", String.valueOf(event.getEnd_time()));
        cv.put("start_time", event.getStart_time());
        cv.put("engine_hours", event.getEngineHours());
        cv.put("odometer", event.getOdometer());
        cv.put("status", event.getStatus());
        cv.put("origin", event.getOrigin());
        cv.put("type", event.getType());
        cv.put("type_parameter", event.getType_parameter());
        cv.put("code", event.getCode());
        cv.put("diagnosticCode", event.getDiagnosticCode());
        cv.put("diagnosticStatus", event.getDiagnosticStatus());
        cv.put("malfunctionCode", event.getMalfunctionCode());
        cv.put("malfunctionStatus", event.getMalfunctionStatus());
        cv.put("isCoDriver", event.getCoDriver());
        // Cycle and asset id come from the asset passed in, not from the event, so the row belongs
        // to that asset.
        cv.put("shift_cycle", assest.getCycle());
        cv.put("sequence_number", event.getSeqNo());
        cv.put("vehicle_id", event.getVehicle());
        cv.put("asset_id", assest.getId());
        cv.put("edited", event.getEdited());
        cv.put("distanceSinceGPSFix", event.getDistanceSinceGPSFix());
        cv.put("violation_type", event.getViolationType());

        // Derive the log date from the start time when the event has none
        if (!TextUtils.isEmpty(event.getLog_date())) {
            cv.put("log_date", event.getLog_date());
        } else {
            // The derived log date comes from the event's start time, so an event without a log
            // date is still filed under a day.
            cv.put("log_date",
                    DateUtil.convertEventStartDateToLogDateFormat(event.getStart_time()));
        }
        cv.put("signatureFileName", event.getSignatureFileName());
        cv.put("eldEventId", event.getEldEventId());
        Log.e("defer",event.getDeferralStatus()+"");
        // The event's deferral status goes into the "deferredHours" column. upsertEvents also
        // copies it onto the matching log.
        cv.put("deferredHours",event.getDeferralStatus());
        eventsDatabaseHelper.insertEvent(cv);

    }

    public List<Event> getEventsForServer(Assest assest, String logDate) {
        return eventsDatabaseHelper.getEventsForServer(assest, logDate);
    }

    /**
     * Writes each event, then looks up the log for that event's day and asset and overwrites the
     * log's deferred hours with the event's deferral status. Later events for the same day win.
     * For example, two events on one day with statuses 0 then 1 leave the log at 1. Events with an
     * empty start time, or whose day has no log row, change no log. A null list throws before
     * anything is written.
     */
    public void upsertEvents(List<Event> eventsList, Assest assest) {

        Timber.e("events size: " + eventsList.size());
        for (Event event : eventsList) {
            upsertEvent(event, assest);
            if (!TextUtils.isEmpty(event.getStart_time())) {
                String logDate = DateUtil.convertEventStartDateToLogDateFormat(event.getStart_time());
                com.zenterio.harpie.newModel.Log log=null;
                if (!TextUtils.isEmpty(logDate)) {
                    log = logsDatabaseHelper.getLogData(logDate, assest);
                }
                if (log != null) {
                    upsertLogDeferredStatus(log, event.getDeferralStatus());
                }
            }

        }
    }

    /**
     * Builds the report row and gives it to the helper together with the report, the main driver
     * id, the DVIR-available flag and the driver signed-at time.
     */
    public void upsertInspectionReports(InspectionReport report, Assest assest, int currentMainDriverId, boolean isDvirAvaiable) {
        ContentValues cv = new ContentValues();
        cv.put("id", report.getId());
        cv.put("asset_id", assest.getId());
        cv.put("carrier_name", report.getCarrierName());
        cv.put("carrier", report.getCarrier());
        cv.put("company", report.getCompany());
        cv.put("vehicle_id", report.getVehicle());
        cv.put("city", report.getCity());
        cv.put("state", report.getState());
        // City and state are joined with no separator, so "City" and "ST" become "CityST".
        cv.put("location", report.getCity() + report.getState());
        cv.put("time", report.getTime());
        cv.put("driverSignatureFileName", report.getDriverSignatureFilename());
        cv.put("driverSignedAt", report.getDriverSignedAt());
        cv.put("driverSignatureUrl", report.getDriverSignatureUrl());
        cv.put("mechanicSignatureFileName", report.getMechanicSignatureFilename());
        cv.put("mechanicSignedAt", report.getMechanicSignedAt());
        cv.put("mechanicSignatureUrl", report.getMechanicSignatureUrl());
        cv.put("odometer", report.getOdometer());
        cv.put("tractorNumber", report.getTractorNumber());
        // Trailer numbers are stored as one JSON text column through the shared Gson from
        // Utilities.
        cv.put("trailerNumbersList", Utilities.getInstance().getGson().toJson(report.getTrailerNums()));
        cv.put("defectStatus", report.getDefectStatus());
        cv.put("log_id", report.getLogId());

        inspectionReportHelper.insertInspectionReport(report, currentMainDriverId, cv, isDvirAvaiable, report.getDriverSignedAt());
    }

    /**
     * The id is built from the cycle reset's type and start time, and the helper also receives the
     * current user.
     */
    public void upsertCycleReset(CycleReset cycleReset, Assest currentUser) {


        ContentValues cv = new ContentValues();
        // The asset id comes from the user passed in, not from the cycle reset.
        cv.put("id", cycleReset.getType() + cycleReset.getStart_time());
        cv.put("asset_id", currentUser.getId());
        cv.put("start_time", cycleReset.getStart_time());
        cv.put("end_time", cycleReset.getEnd_time());
        cv.put("status", cycleReset.getStatus());
        cv.put("type", cycleReset.getType());
        cycleResetDatabaseHelper.upsertCycleReset(cv, currentUser);
    }

    public Event getEventAtTime(String start_time, Assest assest) {

        return eventsDatabaseHelper.getEventAtTime(start_time, assest);
    }

    public Event getEventAfterTime(String start_time, Assest assest) {
        return eventsDatabaseHelper.getEventAfterTime(start_time, assest);
    }

    public Event getLastEvent(Assest assest) {
        return eventsDatabaseHelper.getLastEvent(assest);
    }

    public List<com.zenterio.harpie.newModel.Log> getAllLogs(Assest assest) {
        return logsDatabaseHelper.getAllLogs(assest);
    }

    public List<InspectionReport> getDVIRsForServer(Assest assest, String logDate) {
        return inspectionReportHelper.getDVIRsForServer(assest, logDate);
    }

    public List<InspectionReport> getAllInspectionReports(String logDate) {
        return inspectionReportHelper.getAllInspectionReports(logDate);
    }

    public Event getFirstEvent(Assest assest) {

        return eventsDatabaseHelper.getFirstEvent(assest);
    }

    public Event getFirstLoginEvent(Assest assest) {
        return eventsDatabaseHelper.getFirstLoginEvent(assest);
    }

    /**
     * Purges rows older than the given cutoff from inspections, logs, defects, cycle resets,
     * violations and events, in that order. Only the events helper's result is returned, and the
     * other helpers' results are not used.
     */
    public int deleteOldData(String noDaysBefore) {
        inspectionReportHelper.deleteOldInspection(noDaysBefore);
        logsDatabaseHelper.deleteOldLogs(noDaysBefore);
        defectDatabaseHelper.deleteOldDefects(noDaysBefore);
        cycleResetDatabaseHelper.deleteoldCycles(noDaysBefore);
        violationDatabasseHelper.deleteoldViolation(noDaysBefore);
        return eventsDatabaseHelper.deleteOldEvents(noDaysBefore, 0);
    }

    public List<CycleReset> getAllCycleResets(Assest assest) {
        return cycleResetDatabaseHelper.getAll(assest);
    }

    /**
     * Major and minor defect lists are stored as JSON text. No id column is put here, and the
     * inspection id is passed to the helper separately alongside the row.
     */
    public void upsertDefects(Defect defect, Assest assest) {

        ContentValues cv = new ContentValues();
        cv.put("area", defect.getArea());
        cv.put("category", defect.getCategory());
        cv.put("notes", defect.getNotes());
        cv.put("majorDefects", Utilities.getInstance().getGson().toJson(defect.getMajor()));
        cv.put("minorDefects", Utilities.getInstance().getGson().toJson(defect.getMinor()));
        cv.put("inspection_id", defect.getInspection_id());
        defectDatabaseHelper.upsertDefects(defect, cv, assest, defect.getInspection_id());
    }

    public InspectionReport getInspectionReportsWithId(String logId) {

        return inspectionReportHelper.getInspectionReportWithId(logId);
    }

    /**
     * Builds a window from 24 hours ago to now, both as UTC strings in the server's fixed-width
     * format with a literal Z suffix. For example, at 12:00:00.000 UTC the window starts at
     * 12:00:00.000 UTC on the previous day. The helper decides whether any report falls between
     * the two strings.
     */
    public boolean isDVIRExistBefore24Hour() {


        SimpleDateFormat serverTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Setting UTC on the formatter is what makes the literal Z correct. The calendars' own
        // time zone does not matter, because only their instants are formatted.
        serverTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.HOUR_OF_DAY, -24);

        String startDate = serverTimeFormat.format(calendar.getTime());
        String endDate = serverTimeFormat.format(Calendar.getInstance().getTime());

        return inspectionReportHelper.isExistBefore24Hour(startDate, endDate);
    }

    /**
     * Writes a daily log row keyed by the log's id. The three exception flags come from the asset,
     * not from the log. Odometers, tractor numbers and vehicle ids are each stored as JSON text.
     * Exceptions are printed and swallowed.
     */
    public void upsertLog(com.zenterio.harpie.newModel.Log log, Assest assest) {
        try {

            ContentValues cv = new ContentValues();

            cv.put("id", log.getId());
            cv.put("cycle", log.getCycle());
            cv.put("carrier_name", log.getCarrierName());
            cv.put("log_date", log.getDate());
            cv.put("driverSignatureUrl", log.getDriver_signature_url());
            cv.put("driverSignedAt", log.getDriver_signed_at());
            cv.put("driverSignatureFileName", log.getDriver_signature_filename());
            cv.put("utcStartTime", log.getUtc_start_time());
            cv.put("utcEndTime", log.getUtc_end_time());
            cv.put("asset_id", assest.getId());
            cv.put("deferredHours", log.getDeferredHours());
            if (log.isMetric_units()) {
                cv.put("metric_units", 1);
            } else {
                cv.put("metric_units", 0);
            }
            cv.put("eld_mode", log.getEld_mode() ? 1 : 0);
            cv.put("exception_24_hour_restart", assest.getException_24_hour_restart() ? 1 : 0);
            cv.put("exception_8_hour_break", assest.getException_8_hour_break() ? 1 : 0);
            cv.put("exception_wait_time", assest.getException_wait_time() ? 1 : 0);
            cv.put("time_zone", log.getTime_zone());
            cv.put("timeZoneOffSet", log.getTime_zone_offset());
            cv.put("Odometer_List", Utilities.getInstance().getGson().toJson(log.getOdometers()));
            cv.put("tractorNumber", Utilities.getInstance().getGson().toJson(log.getTractor_nums()));
            cv.put("vehicle_id", Utilities.getInstance().getGson().toJson(log.getVehicle_ids()));
            // Boolean put, so the certification flag is stored as SQLite's 1 or 0.
            cv.put("logCertificateFlag", log.isLogCertificateFlag());

            logsDatabaseHelper.upsertLogs(assest, cv, log.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-points defects from the old inspection id to the new one. The helper receives both ids
     * along with the new value.
     */
    public void updateInspectionIdInDefectsTable(int prevId, int newId) {

        ContentValues cv = new ContentValues();
        cv.put("inspection_id", newId);
        defectDatabaseHelper.updateInspectionReport(prevId, cv, newId);
    }

    /**
     * The id is the violation's type followed by its start time as text, so the same type at the
     * same start time maps to one row.
     */
    public void upsertViolation(Violation violation, Assest assest) {

        ContentValues cv = new ContentValues();
        String eventId = violation.getType() + violation.getStart_time();
        Timber.e("violationnn::" + eventId);
        cv.put("id", eventId);
        cv.put("asset_id", assest.getId());
        cv.put("start_time", violation.getStart_time());
        cv.put("end_time", violation.getEnd_time());
        cv.put("type", violation.getType());

        violationDatabasseHelper.upsertViolation(cv);
    }

    public List<Violation> getAllViolation(Assest assest) {
        return violationDatabasseHelper.getAll(assest);
    }

    public Event getOriginalSameEvent(Event tempEvent, Assest assest) {
        return eventsDatabaseHelper.getOriginalSameEvent(tempEvent, assest);
    }

    public void deleteDefect(Integer id) {
        defectDatabaseHelper.deleteSingleDefect(id);
    }

    public void deleteInspectionReport(Integer id) {
        inspectionReportHelper.deleteSingleInspectionReport(id);
    }

    public void deleteViolation(Violation object, Assest assest) {
        violationDatabasseHelper.deleteViolation(object, assest);
    }

    public void deleteCycleReset(CycleReset cycleReset, Assest assest) {
        cycleResetDatabaseHelper.deleteCycleReset(cycleReset, assest);
    }

    public void deleteoldDefect(Defect object, Assest assest) {
        defectDatabaseHelper.deleteDefect(object, assest);
    }

    public void deleteEvents(Event event, Assest assest) {

        eventsDatabaseHelper.deleteEvents(event, assest);
    }

    /**
     * Sets the certification flag on the log for the given day. upsertLogSignature also sets it to
     * 1 when a log is signed.
     */
    public void updateLogCertification(String logDate, int status) {

        ContentValues cv = new ContentValues();
        cv.put("logCertificateFlag", status);
        logsDatabaseHelper.updateLogCertification(cv, logDate);
    }

    public int getLogCertification(String logDate) {

        return logsDatabaseHelper.getLogCertification(logDate);
    }

    public int getLogSignature(String logDate) {

        return logsDatabaseHelper.getLogSignature(logDate);

    }

    public List<com.zenterio.harpie.newModel.Log> getUnsignedLogsFromDB() {


        return logsDatabaseHelper.getUnsignedLogsFromDB();
    }

    public List<Event> getDrivingEvents() {
        return eventsDatabaseHelper.getEventsForTheDay();
    }

    /**
     * Writes a task row for the given id, which is passed to the helper separately from the task's
     * own id. Exceptions are printed and swallowed.
     */
    public void upsertTask(Task object, long id) {

        try {
            ContentValues cv = new ContentValues();

            cv.put("id", object.getId());
            cv.put("name", object.getName());
            // A null deleted flag is stored as 0, which avoids unboxing a null Boolean.
            cv.put("deleted", object.getDeleted() == null ?
                    0 :
                    object.getDeleted() ? 1 : 0);
            cv.put("created_time", object.getCreated());
            cv.put("asset_id", object.getAsset());
            cv.put("company_id", object.getCompany());
            // Null attachments are stored as an empty string rather than JSON.
            cv.put("attachments", object.getAttachments() != null ?
                    Utilities.getInstance().getGson().toJson(object.getAttachments()) :
                    "");
            cv.put("address", object.getAddress());
            cv.put("places", object.getPlace());

            Latlng latlng = object.getLatlng();

            // Coordinates are put only when the task has a position. Otherwise those columns are
            // absent from the values.
            if (latlng != null) {
                cv.put("latitude", latlng.getLat());
                cv.put("longitude", latlng.getLng());
            }


            cv.put("duration", object.getDuration());
            cv.put("eta", object.getEta());
            cv.put("notes", object.getNotes());
            cv.put("status", object.getStatus());
            cv.put("instructions", object.getInstructions());
            cv.put("arrived", object.getArrived());
            cv.put("completed", object.getCompleted());
            cv.put("signature", object.getSignature());
            cv.put("signatory", object.getSignatory());
            cv.put("reference", object.getReference());
            cv.put("V", Utilities.getInstance().getGson().toJson(object.getV()));
            // The references list is written only when it is non-empty, so an empty or null list
            // adds no "references_list" column.
            if (object.getReferences() != null && object.getReferences().size() > 0) {
                cv.put("references_list", Utilities.getInstance().getGson().toJson(object.getReferences()));
            }
            taskDatabaseHelper.upsertTask(cv, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the non-null document fields are put, so missing ones are left out of the values rather
     * than written as null. The row is linked to the task through taskId.
     */
    public void upsertTaskFile(Document document, String taskId, int size) {

        ContentValues cv = new ContentValues();
        cv.put("id", document.getId());

        if (document.getFileName() != null) {
            cv.put("name", document.getFileName());
        }
        if (document.getType() != null) {
            cv.put("type", document.getType());
        }
        if (document.getUrl() != null) {
            cv.put("url", document.getUrl());
        }
        if (document.getFilePath() != null) {
            cv.put("path", document.getFilePath());
        }

        taskDatabaseHelper.upsertTaskAttachments(cv, taskId);
    }

    public List<Integer> getAttachmentsIdsForTask(long id) {
        return taskDatabaseHelper.getAttachmentIds(id);
    }

    public Document getAttachmentsForTask(long id) {
        return taskDatabaseHelper.getAttachmentsForTask(id);
    }

    public void clearAllTasks() {

        taskDatabaseHelper.clearTaskList();
    }

    public List<Task> getAllTasks() {

        return taskDatabaseHelper.getAllTasks();
    }

    public boolean checkIfDeletedTaskExist(long id) {
        return taskDatabaseHelper.isTaskDeleted(id);
    }

    /**
     * Narrows the task id to int, because the helper takes an int id.
     */
    public void deleteTask(Task object) {

        taskDatabaseHelper.deleteTask((int) object.getId());
    }

    public ArrayList<Task> getTaskList(String status) {

        return taskDatabaseHelper.getTaskList(status);
    }

    public ArrayList<Task> getCompletedTaskListExcludedDeletedTask() {
        return taskDatabaseHelper.getcompletedTaskList();
    }

    public ArrayList<Task> getCurrentTaskList() {

        return taskDatabaseHelper.getCurrentTaskList();
    }

    public ArrayList<Task> getCancelledTaskList() {
        return taskDatabaseHelper.getCancelledTaskList();
    }

    /**
     * Sets the completion time and the "completed" status in the same update, so the two cannot
     * disagree.
     */
    public void updateTaskCompleted(long id, String completeTime) {

        ContentValues cv = new ContentValues();
        cv.put("completed", completeTime);
        cv.put("status", "completed");
        taskDatabaseHelper.updateTask(cv, id);
    }

    /**
     * Sets the arrival time and the "arrived" status in the same update.
     */
    public void updateTaskArrived(long id, String arrivedTime) {

        ContentValues cv = new ContentValues();
        cv.put("arrived", arrivedTime);
        cv.put("status", "arrived");
        taskDatabaseHelper.updateTask(cv, id);
    }

    public ArrayList<Task> getValidTaskList() {
        return taskDatabaseHelper.getValidTaskList();
    }

    public boolean IsDelieveryModeON() {
        return taskDatabaseHelper.IsDelieveryModeON();
    }

    /**
     * Stored through ContentValues' Boolean put, so SQLite records 1.
     */
    public void updateTaskDeleted(long id) {

        ContentValues cv = new ContentValues();
        cv.put("deleted", true);
        taskDatabaseHelper.updateTask(cv, id);
    }

    public void updateTaskStatus(long id, String status) {

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        taskDatabaseHelper.updateTask(cv, id);
    }

    public String getFilePath(String filename) {

        return taskDatabaseHelper.getFilePath(filename);
    }

    /**
     * Overwrites only the attachments column. Here Gson turns null attachments into the text
     * "null", while upsertTask writes an empty string in that case.
     */
    public void saveAttachmentsToTask(Task object) {

        ContentValues cv = new ContentValues();
        cv.put("attachments", Utilities.getInstance().getGson().toJson(object.getAttachments()));
        taskDatabaseHelper.updateTask(cv, object.getId());
    }

    public Task getTask(String id) {

        return taskDatabaseHelper.getParticularTask(id);
    }

    public void deleteTaskAttachments(long id, String fileName) {

        taskDatabaseHelper.deleteTaskAttachment(id, fileName);
    }

    /**
     * Always reads the log of the current main driver from AssestUtils, not of a driver passed in.
     */
    public com.zenterio.harpie.newModel.Log getLog(String logDate) {
        Assest assest = AssestUtils.getInstance().getCurrentMainDriver();
        return logsDatabaseHelper.getLogData(logDate, assest);
    }

    /**
     * Signing a day also marks its log certified (flag 1). The signed-at time is produced by
     * DateUtil from the log date.
     */
    public void upsertLogSignature(String fileName, String signatureUrl, String logDate) {


        ContentValues cv = new ContentValues();

        cv.put("driverSignatureUrl", signatureUrl);
        cv.put("driverSignedAt", DateUtil.createCurrentTimeUTC(logDate));
        cv.put("logCertificateFlag", 1);
        cv.put("driverSignatureFileName", fileName);

        logsDatabaseHelper.upsertLogSignature(logDate, cv);
    }

    public List<com.zenterio.harpie.newModel.Log> getUnsignedLogsFromDBIncludedToday() {
        return logsDatabaseHelper.getUnsignedLogsFromDBIncludedToday();
    }

    public List<InspectionReport> getUnsignedDVIRFromDB() {
        return inspectionReportHelper.getUnsignedDVIRFromDB();
    }

    /**
     * Stores the DVIR signature file name on the log row for that day.
     */
    public void updateLogDVIRFileName(String logDate, String fileName) {
        ContentValues cv = new ContentValues();
        cv.put("DVIRSignatureFileName", fileName);
        logsDatabaseHelper.updateLogDVIRFileName(logDate, cv);
    }

    /**
     * Updates only the three driver-signature columns of the report with this id. The mechanic
     * columns are left as they are.
     */
    public void updateInspectionReportDriverSignature(InspectionReport object) {

        ContentValues cv = new ContentValues();
        cv.put("driverSignatureFileName", object.getDriverSignatureFilename());
        cv.put("driverSignatureUrl", object.getDriverSignatureUrl());
        cv.put("driverSignedAt", object.getDriverSignedAt());

        inspectionReportHelper.updateInspectionReport(object.getId(), cv);
    }

    /**
     * Updates only the three mechanic-signature columns of the report with this id.
     */
    public void updateInspectionReportMechanicSignature(InspectionReport object) {

        ContentValues cv = new ContentValues();
        cv.put("mechanicSignatureFileName", object.getMechanicSignatureFilename());
        cv.put("mechanicSignatureUrl", object.getMechanicSignatureUrl());
        cv.put("mechanicSignedAt", object.getMechanicSignedAt());

        inspectionReportHelper.updateInspectionReport(object.getId(), cv);
    }

    public ArrayList<Task> getValidIncompleteTask() {
        return taskDatabaseHelper.getValidIncompleteTask();
    }

    /**
     * Changes only the user_status column of the asset with this id.
     */
    public void updateUserStatus(int id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("user_status", status);

        assestsDatabaseHelper.updateUserStatus(id, cv);
    }

    public Assest getCurrentMainDriver() {
        return assestsDatabaseHelper.getCurrentMainDriver();
    }

    /**
     * Sets only the deferredHours column of the given log. upsertEvents calls this for each event
     * whose day has a log.
     */
    public void upsertLogDeferredStatus(com.zenterio.harpie.newModel.Log log, int deferrredStatus) {

        ContentValues cv = new ContentValues();
        cv.put("deferredHours", deferrredStatus);
        logsDatabaseHelper.upsertDeferredStatus(log, cv);

    }

    public int getLogDeferHour(String logDate){

        return logsDatabaseHelper.getLogDeferHour(logDate);
    }

    public List<Event> getLastEventsForLog(com.zenterio.harpie.newModel.Log log, Assest asset) {
        return eventsDatabaseHelper.getLastEventsForLog(log, asset);
    }

    // Stores the serialized TCP payload keyed by the current acknowledgement number
    public synchronized <T> void upsertTCPEvent(T event,int eventType, int submitType) {
        ContentValues cv = new ContentValues();
        int id = SharedPref.getInstance().getAcknowledgementNumber();
        // The payload text is built by Utilities from the event, the id and both type codes.
        String eventData = Utilities.getInstance().getTCPData(event, id,eventType, submitType);
        cv.put("id", id);
        cv.put(KEY_DATA, eventData);
        eventsDatabaseHelper.upsertTCPEvent(cv);
    }

    /**
     * Returns the stored payload strings of every queued TCP row.
     */
    public List<String> getAllTCPEvent() {
        return eventsDatabaseHelper.getAllTCPEvent();
    }

    /**
     * Removes the queued payload whose id is the given acknowledgement number.
     */
    public void RemoveTCPEvent(int event_id) {
        eventsDatabaseHelper.RemoveTCPEvent(event_id);
    }
}
