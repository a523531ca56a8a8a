/*
 * Copies driver data from an older SQLite layout into new tables in the same database. In the old
 * layout each record is JSON text in a data column of tables such as users, vehicles, events and
 * objects. getoldData drives the run: each step queries old rows, parses the JSON into old model
 * objects through getObjectFromBlob, maps them onto new model objects and writes them with one
 * insert or replace per row. The asset step keeps the asset marked main in a field, and the
 * violation and cycle-reset writers later take their asset id from it, so that step must run
 * before them. Logs, inspection reports and defects are collected in instance lists and linked in
 * memory before they are written. Many failures are printed and the row or step is skipped rather
 * than thrown.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.oldModel.BaseModel;
import com.zenterio.harpie.oldModel.FleetLog;
import com.zenterio.harpie.oldModel.InspectionReport;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the state of one migration run. The result lists and scratch fields below fill up as
 * getoldData proceeds and are never cleared, so a second call on the same instance would append to
 * the lists filled by the first.
 */
public class MigrationDatabaseHelper {

    public static final String TAG = "MigrationDatabaseHelper";
    /**
     * The asset whose user_status is main, set during the asset step and null until then; the
     * violation and cycle-reset writers read their asset_id column from it.
     */
    private Assest asset;

    SQLiteDatabase database;

    List<com.zenterio.harpie.oldModel.FleetLog> oldLogData = new ArrayList<>();
    List<com.zenterio.harpie.newModel.Log> newLogData = new ArrayList<>();
    List<InspectionReport> oldInspectionReports = new ArrayList<>();
    List<com.zenterio.harpie.newModel.InspectionReport> newInspectionReports = new ArrayList<>();
    /**
     * Defects from every inspection report, gathered in one list and written after all reports.
     */
    List<Defect> newDefectReports = new ArrayList<>();
    /**
     * Scratch holder for the JSON text of the row being parsed, shared by the object, violation
     * and cycle-reset loops.
     */
    String data = "";
    /**
     * Overwritten with each row's driver_id as old object rows are read, so after a loop it holds
     * only the last row's value.
     */
    int asset_id = 0;
    /**
     * Driver ids of parsed log rows, in the same order as oldLogData, so index i of one list
     * matches index i of the other.
     */
    List<Integer> oldLogDriverIds = new ArrayList<>();


    /**
     * Runs the migration steps in a fixed order, with vehicles and assets first. The asset step
     * picks the main asset that the violation and cycle-reset writers need, so moving it after
     * them would leave those writers with no asset. Each step's own catch keeps one failed step
     * from stopping the rest. The exception is the object step: anything other than a
     * JSONException thrown there leaves this method, and the violation and cycle-reset steps do
     * not run.
     */
    public void getoldData(SQLiteDatabase database) {
        getOldVehicleTableData(database);
        getOldAssetTableData(database);
        getOldEventData(database);
        getOldObjectTableData(database);
        // migrate Violation table data
        getOldViolationData(database);

        // migrate cycle reset data
        getOldCycleResetData(database);

    }

    /**
     * Reads every row of the old users table, parses its data JSON as a person, maps it onto an
     * Assest and inserts it into the asset table. Company and carrier fall back to values in
     * SharedPref when the old record lacks them. Every row is mapped before any is written, so an
     * exception while parsing or mapping any row ends the step through the catch, and no asset is
     * written at all.
     */
    private void getOldAssetTableData(SQLiteDatabase database) {
        List<com.zenterio.harpie.oldModel.Asset> assets = new ArrayList<>();
        List<Assest> asetList = new ArrayList<>();
        // Declared outside the try so the finally block can close it whichever path is taken.
        Cursor cursor = null;

        try {
            cursor = database.query("users", null, null, null, null, null, null);

            // moveToFirst returns false on an empty table, so the loop never runs and the lists
            // stay empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(data);
                    com.zenterio.harpie.oldModel.Asset asset = (com.zenterio.harpie.oldModel.Asset) getObjectFromBlob(jsonObject, "person");
                    assets.add(asset);
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0; i < assets.size(); i++) {
                Assest newAsset = new Assest();

                newAsset.setId(assets.get(i).getId());
                newAsset.setUser_Status(assets.get(i).status);
                newAsset.setCarrier_name(assets.get(i).carrier_name);
                // With no name, the full name is built from the parts: first name A and last name
                // B give "A B", and a missing part shows as the text null.
                if (TextUtils.isEmpty(assets.get(i).name)) {
                    newAsset.setName(assets.get(i).first_name + " " + assets.get(i).last_name);
                } else {
                    newAsset.setName(assets.get(i).name);
                }
                newAsset.setReference(assets.get(i).reference);
                newAsset.setCycle(assets.get(i).cycle);
                newAsset.setDot_id(assets.get(i).dot_id);
                newAsset.setDrivers_license_number(assets.get(i).drivers_license_number);
                newAsset.setDrivers_license_state(assets.get(i).drivers_license_state);
                newAsset.setEmail(assets.get(i).email);
                newAsset.setFirst_name(assets.get(i).first_name);
                newAsset.setLast_name(assets.get(i).last_name);
                newAsset.setTerminal_address(assets.get(i).terminal_address);
                newAsset.setTime_zone(assets.get(i).time_zone);
                newAsset.setTime_zone_abbreviation(String.valueOf(assets.get(i).time_zone_offset));
                newAsset.setViolation_alerts(assets.get(i).violation_alerts);
                newAsset.setEld_mode(assets.get(i).eld_mode);
                newAsset.setVehicle_enabled(assets.get(i).vehicle_enabled);
                newAsset.setException_24_hour_restart(assets.get(i).exception_24_hour_restart);
                newAsset.setException_8_hour_break(assets.get(i).exception_8_hour_break);
                newAsset.setException_wait_time(assets.get(i).exception_wait_time);
                newAsset.setMetric_units(assets.get(i).metric_units);
                newAsset.setMinute_logs(assets.get(i).minute_logs);
                // Company comes from the old record when present, then from the company text in
                // SharedPref parsed as an int, then 0. For example, a null record company and a
                // stored "12" give 12. A stored value that is not a number makes parseInt throw,
                // which ends the whole asset step through the catch.
                if (assets.get(i).company == null && TextUtils.isEmpty(SharedPref.getCompany())) {
                    newAsset.setCompany(0);
                } else if (assets.get(i).company != null) {
                    newAsset.setCompany(assets.get(i).company);
                } else {
                    newAsset.setCompany(Integer.parseInt(SharedPref.getCompany()));
                }

                // Carrier name prefers the old record, then the carrier_name preference, then an
                // empty string, so this chain never leaves the name null.
                if (assets.get(i).carrier_name != null) {
                    newAsset.setCarrier_name(assets.get(i).carrier_name);
                } else if (!TextUtils.isEmpty(SharedPref.getInstance().getValueFromSharedPreference("carrier_name", ""))) {
                    newAsset.setCarrier_name(SharedPref.getInstance().getValueFromSharedPreference("carrier_name", ""));
                } else {
                    newAsset.setCarrier_name("");
                }

                // Carrier follows the same order: old record, then a non-zero carrier_id
                // preference, then 0. A stored 0 counts as absent.
                if (assets.get(i).carrier != null) {
                    newAsset.setCarrier(assets.get(i).carrier);
                } else if (SharedPref.getInstance().getValueFromSharedPreference("carrier_id", 0) != 0) {
                    newAsset.setCarrier(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", 0));
                } else {
                    newAsset.setCarrier(0);
                }

                // With no current vehicle in the old record, the Assest keeps whatever value it
                // holds by default.
                if (assets.get(i).current_vehicle_id != null) {
                    newAsset.setCurrent_vehicle_id(assets.get(i).current_vehicle_id);
                }

                asetList.add(newAsset);

            }
            Timber.e("printData::" + new Gson().toJson(asetList));
            Timber.e("printData::" + asetList.size());

            // Writing starts only after all rows are mapped. If several assets have status main,
            // the last one in the list becomes this.asset; if none has it, the field keeps its
            // earlier value. Calling equals on the literal also copes with a null status.
            if (asetList.size() > 0) {
                for (Assest asset : asetList) {
                    upsertAssetToNewTable(asset, database);

                    if ("main".equals(asset.getUser_Status())) {
                        this.asset = asset;
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Writes one asset row. SQLiteDatabase.insert returns -1 instead of throwing when the row
     * cannot be stored, for example on a constraint conflict, so such a row is only logged and
     * left out. Other exceptions are printed, and the caller goes on to the next asset.
     */
    private void upsertAssetToNewTable(Assest users, SQLiteDatabase database1) {
        try {
            Timber.d("upsertUser" + users.getName());
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", users.getId());
            contentValues.put("user_status", users.getUser_Status());
            contentValues.put("carrier_name", users.getCarrier_name());
            contentValues.put("name", users.getName());
            contentValues.put("reference", users.getReference());
            contentValues.put("cycle", users.getCycle());
            contentValues.put("dot_id", users.getDot_id());
            contentValues.put("license_number", users.getDrivers_license_number());
            contentValues.put("license_state", users.getDrivers_license_state());

            contentValues.put("email", users.getEmail());
            contentValues.put("first_name", users.getFirstName());
            contentValues.put("last_name", users.getLast_name());
            contentValues.put("terminal_address", users.getTerminal_address());
            contentValues.put("time_zone", users.getTime_zone());
            contentValues.put("time_zone_abbreviation", users.getTime_zone_abbreviation());
            contentValues.put("violation_alerts", users.getViolation_alerts());
            // Boolean flags are stored as the integers 1 or 0.
            contentValues.put("eld_mode", users.getEld_mode() ? 1 : 0);
            contentValues.put("vehicle_enabled", users.getVehicle_enabled() ? 1 : 0);
            contentValues.put("exception_24_hour_restart", users.getException_24_hour_restart() ? 1 : 0);
            contentValues.put("exception_8_hour_break", users.getException_8_hour_break() ? 1 : 0);
            contentValues.put("exception_wait_time", users.getException_wait_time() ? 1 : 0);
            contentValues.put("metric_units", users.isMetric_units() ? 1 : 0);
            contentValues.put("minute_logs", users.isMinute_logs() ? 1 : 0);
            contentValues.put("company", users.getCompany());
            contentValues.put("carrier", users.getCarrier());
            contentValues.put("current_vehicle_id", users.getCurrent_vehicle_id());

            long updated = database1.insert("asset", null, contentValues);
            if (updated == -1) {
                Timber.d("failed to save upsertAsset data!");
            } else {
                Timber.d("save upsertAsset data successful");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Reads every row of the old vehicles table, copies id, deleted flag, icon, plate, name and
     * reference onto a new Vehicle, and writes each through updateVehicle. As with assets, a parse
     * failure in any row ends the step before any vehicle is written.
     */
    private void getOldVehicleTableData(SQLiteDatabase database) {
        List<com.zenterio.harpie.oldModel.FleetVehicle> vehicles = new ArrayList<>();
        List<Vehicle> vehiclList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query("vehicles", null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(data);
                    com.zenterio.harpie.oldModel.FleetVehicle asset = (com.zenterio.harpie.oldModel.FleetVehicle) getObjectFromBlob(jsonObject, "vehicle");
                    vehicles.add(asset);
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle nVehicle = new Vehicle();

                nVehicle.setId(vehicles.get(i).getId());
                nVehicle.setDeleted(vehicles.get(i).getDeleted());
                nVehicle.setIcon(vehicles.get(i).get_icon());
                nVehicle.setPlate(vehicles.get(i).getPlate());
                nVehicle.setName(vehicles.get(i).getName());
                nVehicle.setReference(vehicles.get(i).getReference());
                vehiclList.add(nVehicle);
            }
            Timber.e("printVehiclelist::" + new Gson().toJson(vehiclList));

            if (vehiclList.size() > 0) {
                for (Vehicle vehicle : vehiclList) {
                    updateVehicle(vehicle, database);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * A vehicle with id -1 is skipped. Otherwise replace removes any row that conflicts on a
     * unique key and inserts the new one, so writing the same vehicle again overwrites it rather
     * than adding a second row.
     */
    public void updateVehicle(Vehicle vehicle, SQLiteDatabase database) {
        if (vehicle.getId() == -1) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", vehicle.getId());
        contentValues.put("deleted", vehicle.getDeleted() ? 1 : 0);
        contentValues.put("name", vehicle.getName());
        contentValues.put("icon", vehicle.getIcon());
        contentValues.put("plate", vehicle.getPlate());
        contentValues.put("reference", vehicle.getReference());

        long updated = database.replace("vehicle", null, contentValues);

        if (updated == -1) {
            Timber.d("failed to  update Vehicle data!");
        } else {
            Timber.d("update Vehicle data successful");
        }

    }

    /**
     * Reads old events together with their driver_id column, maps each onto a new Event that
     * carries that driver id as its asset id, and inserts them into the event table. A row whose
     * JSON cannot be parsed ends the whole step. A row with an unusable driver_id is only skipped.
     */
    private void getOldEventData(SQLiteDatabase database) {
        List<com.zenterio.harpie.oldModel.Event> events = new ArrayList<>();
        List<Integer> driverId = new ArrayList<>();
        List<Event> nEvnts = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query("events", null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    String driver_id = cursor.getString(cursor.getColumnIndex("driver_id"));
                    JSONObject jsonObject = new JSONObject(data);
                    com.zenterio.harpie.oldModel.Event asset = (com.zenterio.harpie.oldModel.Event) getObjectFromBlob(jsonObject, "event");
                    // A null or non-numeric driver_id skips only this row.
                    Integer rowDriverId;
                    try {
                        rowDriverId = Integer.valueOf(driver_id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Both lists grow together, so events and driverId keep the same length and
                    // stay aligned by index for the mapping loop.
                    events.add(asset);
                    driverId.add(rowDriverId);
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (int i = 0; i < events.size(); i++) {
                Event event = new Event();
                event.setStart_x(events.get(i).start_x);
                event.setEnd_x(events.get(i).end_x);
                event.setLatitude(events.get(i).latitude);
                event.setLongitude(events.get(i).longitude);
                event.setDuration(events.get(i).duration);
                // Location prefers the parsed street address, written as city and province joined
                // by a comma with no space, and falls back to the stored location text. With
                // neither present, the location stays unset.
                if (events.get(i).streetAddress != null) {
                    event.setLocation(events.get(i).streetAddress.city + "," + events.get(i).streetAddress.province);
                } else if (events.get(i).location != null) {
                    event.setLocation(events.get(i).location);
                }
                event.setNotes(events.get(i).notes);
                event.setStart_time(events.get(i).time);
                event.setEnd_time(events.get(i).end_time_long);
                event.setEngineHours(events.get(i).engine_hours);
                event.setOdometer(events.get(i).odometer);
                event.setStatus(events.get(i).status);
                event.setOrigin(events.get(i).origin);
                event.setType(events.get(i).type_parameter);
                event.setType_parameter(events.get(i).type);
                event.setCode(events.get(i).code_parameter);
                event.setDiagnosticCode(events.get(i).diagnostic_code);
                event.setDiagnosticStatus(events.get(i).diagnostic_status);
                event.setMalfunctionCode(events.get(i).malfunction_code);
                event.setMalfunctionStatus(events.get(i).malfunction_status);
                event.setCoDriver(events.get(i).isCoDriver);
                event.setShiftCycle(events.get(i).cycle);
                event.setSeqNo(events.get(i).sequenceNumber);
                event.setVehicle(events.get(i).vehicle);
                // Index i is valid here because a row is added to both events and driverId, or to
                // neither.
                event.setAsset_id(driverId.get(i));
                nEvnts.add(event);
            }
            if (nEvnts.size() > 0) {
                for (Event event : nEvnts) {
                    upsertEventToNewTable(event, database, asset);
                }
            }


        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Inserts one event row. The id column is built from the start time and sequence number, and
     * the asset_id column holds the driver id read from the event's own row.
     */
    private void upsertEventToNewTable(Event e, SQLiteDatabase database, Assest asset1) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", e.getStart_time() + e.getSeqNo());
            contentValues.put("start_x", e.getStart_x());
            contentValues.put("end_x", e.getEnd_x());
            contentValues.put("latitude", e.getLatitude());
            contentValues.put("longitude", e.getLongitude());
            contentValues.put("duration", e.getDuration());
            contentValues.put("location", e.getLocation());
            contentValues.put("notes", e.getNotes());
            contentValues.put("end_time", e.getEnd_time());
            contentValues.put("start_time", e.getStart_time());
            contentValues.put("engine_hours", e.getEngineHours());
            contentValues.put("odometer", e.getOdometer());
            contentValues.put("status", e.getStatus());
            contentValues.put("origin", e.getOrigin());
            contentValues.put("type", e.getType());
            contentValues.put("type_parameter", e.getType_parameter());
            contentValues.put("code", e.getCode());
            contentValues.put("diagnosticCode", e.getDiagnosticCode());
            contentValues.put("diagnosticStatus", e.getDiagnosticStatus());
            contentValues.put("malfunctionCode", e.getMalfunctionCode());
            contentValues.put("malfunctionStatus", e.getMalfunctionStatus());
            contentValues.put("isCoDriver", e.getCoDriver());
            contentValues.put("shift_cycle", e.getShiftCycle());
            contentValues.put("sequence_number", e.getSeqNo());
            contentValues.put("vehicle_id", e.getVehicle());
            contentValues.put("asset_id", e.getAsset_id());
            contentValues.put("edited", e.getEdited());
            contentValues.put("distanceSinceGPSFix", e.getDistanceSinceGPSFix());
            contentValues.put("violation_type", e.getViolationType());
            contentValues.put("log_date", e.getLog_date());
            contentValues.put("signatureFileName", e.getSignatureFileName());

            // A failed insert returns -1 and is only logged; the caller goes on with the next
            // event.
            long updated = database.insert("event", null, contentValues);
            if (updated == -1) {
                Timber.d("failed to upsert Event data!");
            } else {
                Timber.d("upsert Event data successful");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles three linked record kinds from the objects table: logs, inspection reports and the
     * reports' defects. It parses every log and inspection row, maps them onto new models and
     * writes the logs. It then matches each report to a log by local date, and only after that
     * writes reports and defects, because a report's log_id must be set before its row is
     * inserted. Only JSONException is caught per row; any other exception, including one from the
     * queries, leaves this method and getoldData.
     */
    private void getOldObjectTableData(SQLiteDatabase database) {
        Cursor cursor = database.query("objects", null, "type = ?", new String[]{"log"}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                data = cursor.getString(cursor.getColumnIndex("data"));

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    FleetLog log = (FleetLog) getObjectFromBlob(jsonObject, "log");
                    oldLogData.add(log);
                    // asset_id keeps only the driver_id of the last log row read. Each log keeps
                    // its own driver_id in oldLogDriverIds.
                    asset_id = cursor.getInt(cursor.getColumnIndex("driver_id"));
                    oldLogDriverIds.add(asset_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The same cursor variable is reused for the second query, after the first cursor has been
        // closed.
        cursor = database.query("objects", null, "type = ?", new String[]{"inspection_report"}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(data);
                    InspectionReport log = (InspectionReport) getObjectFromBlob(jsonObject, "inspection_report");
                    oldInspectionReports.add(log);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Each old report is mapped field by field. A missing person, carrier, company, odometer
        // or vehicle value becomes 0.
        for (InspectionReport inspectionReport : oldInspectionReports) {
            InspectionReport oldInsp = inspectionReport;
            com.zenterio.harpie.newModel.InspectionReport newInsp = new com.zenterio.harpie.newModel.InspectionReport();

            newInsp.setId(oldInsp.id);
            newInsp.setAssetId(oldInsp.person != null ? oldInsp.person : 0);
            newInsp.setCarrierName(oldInsp.carrier_name);
            newInsp.setCarrier(oldInsp.carrier != null ? oldInsp.carrier : 0);
            newInsp.setCompany(oldInsp.company != null ? oldInsp.company : 0);
            // Without an address, city, state and location are left unset.
            if (oldInsp.address != null) {
                newInsp.setCity(oldInsp.address.city);
                newInsp.setState(oldInsp.address.province);
                newInsp.setLocation(newInsp.getCity() + "," + newInsp.getState());
            }
            newInsp.setDriverSignatureFilename(oldInsp.driver_signature_filename);
            newInsp.setDriverSignedAt(oldInsp.driver_signed_at);
            // The driver signature URL is turned into text only when present, so a null stays null
            // instead of becoming the word null.
            newInsp.setDriverSignatureUrl(oldInsp.local_driver_signature_url != null ? String.valueOf(oldInsp.local_driver_signature_url) : null);
            newInsp.setMechanicSignatureFilename(oldInsp.mechanic_signature_filename);
            newInsp.setMechanicSignedAt(oldInsp.mechanic_signed_at);
            newInsp.setMechanicSignatureUrl(oldInsp.mechanic_signature_filename);

            newInsp.setTime(oldInsp.time);
            newInsp.setOdometer(oldInsp.odometer != null ? oldInsp.odometer : 0);
            newInsp.setTractorNumber(oldInsp.tractor_num);
            newInsp.setTrailerNums(oldInsp.trailer_nums);
            newInsp.setDefectStatus(oldInsp.status);

            newInsp.setVehicle(oldInsp.vehicle != null ? oldInsp.vehicle : 0);

            // one report to many defects

            if (oldInsp.defects.size() > 0)
                for (com.zenterio.harpie.oldModel.Defect oldDefect : oldInsp.defects) {
                    Defect newDefect = new Defect();
                    newDefect.setArea(oldDefect.area);
                    newDefect.setCategory(oldDefect.category);
                    newDefect.setNotes(oldDefect.notes);
                    newDefect.setMajor(oldDefect.major);
                    newDefect.setMinor(oldDefect.minor);
                    newDefect.setInspection_id(oldInsp.id);
                    newDefectReports.add(newDefect);
                }
            newInsp.setDefects(newDefectReports);

            newInspectionReports.add(newInsp);
        }

        // Builds one new Log per parsed log row, taking the driver id from oldLogDriverIds at the
        // same index.
        for (int i = 0; i < oldLogData.size(); i++) {
            Timber.e("new size" + String.valueOf(newInspectionReports.size()));
            Log log = new Log();
            log.setCarrierName(oldLogData.get(i).carrier_name);
            log.setCycle(oldLogData.get(i).cycle);
            log.setDate(oldLogData.get(i).date);
            log.setDriver_signature_url(oldLogData.get(i).local_driver_signature_url);
            log.setDriver_signed_at(oldLogData.get(i).driver_signed_at);
            log.setDriver_signature_filename(oldLogData.get(i).dvir_signature_filename);
            log.setUtc_end_time(oldLogData.get(i).utc_end_time);
            log.setUtc_start_time(oldLogData.get(i).utc_start_time);
            log.setMetric_units(oldLogData.get(i).metric_units);
            log.setEld_mode(oldLogData.get(i).eld_mode);
            log.setExceptionWaitTime(oldLogData.get(i).exception_wait_time);
            log.setException8HourBreak(oldLogData.get(i).exception_8_hour_break);
            log.setException24HourRestart(oldLogData.get(i).exception_24_hour_restart);
            log.setTime_zone(oldLogData.get(i).time_zone);
            log.setTime_zone_offset(oldLogData.get(i).time_zone_offset);
            log.setOdometers(oldLogData.get(i).odometers);
            log.setAssetId(oldLogDriverIds.get(i));
            log.setInspection_reports(newInspectionReports);
            log.setOdometers(oldLogData.get(i).odometers);

            log.setTractor_nums(oldLogData.get(i).tractor_nums);

            log.setVehicle_ids(oldLogData.get(i).vehicle_ids);

            // Here the id joins the row's asset id directly with its date text. The table row
            // uses this same id.
            log.setId(log.getAssetId() + log.getDate());
            newLogData.add(log);

        }

        // Logs are written before the linking loop. The linking changes only the in-memory
        // reports, so the log rows are not touched by it.
        if (newLogData.size() > 0) {
            for (Log log : newLogData) {
                upsertLogsToNewTable(log, database, asset);
            }
        }

        // link each inspection report to the log of the same local date
        for (int j = 0; j < newLogData.size(); j++) {
            for (int k = 0; k < newInspectionReports.size(); k++) {
                // The report time is converted to the user's time zone, and the text before "T" is
                // taken as its date; it must equal the log's date text exactly. Every log is tried
                // against every report, so when a report's date matches several logs, such as logs
                // of two drivers on the same day, it ends with the id of the last matching log in
                // newLogData. A report with no matching log keeps whatever log id it already had.
                String date = TimeUtil.convertServerDateToUserTimeZone(newInspectionReports.get(k).getTime());
                String[] splitDate = date.split("T");
                Timber.e("time::" + splitDate[0]);
                Timber.e("date" + date);
                if (newLogData.get(j).getDate().equals(splitDate[0])) {
                    newInspectionReports.get(k).setLogId(newLogData.get(j).getId());
                }
            }

        }

        // Reports are inserted only now, after linking, so each row carries the log id set by the
        // date match.
        if (newInspectionReports.size() > 0) {
            Timber.e("new size" + String.valueOf(newInspectionReports.size()));
            for (com.zenterio.harpie.newModel.InspectionReport insps : newInspectionReports) {
                upsertInspectionReportsToNewTable(insps, database);
            }
        }

        // Defects are inserted last, each with the inspection id copied from its old report.
        if (newDefectReports.size() > 0) {
            for (Defect defect : newDefectReports) {
                upsertDefectsToNewTable(defect, database, asset);
            }
        }

        cursor.close();
    }

    /**
     * Inserts one log row. List fields are stored as JSON text made by the Gson from Utilities, so
     * readers must parse those columns back into lists. A failed insert is only logged.
     */
    private void upsertLogsToNewTable(Log log, SQLiteDatabase database, Assest asset) {
        try {
            ContentValues contentValues = new ContentValues();
            // The row id joins the log's asset id with the log date. At most one row per asset
            // and date can be inserted.
            contentValues.put("id", log.getId());
            contentValues.put("cycle", log.getCycle());
            contentValues.put("carrier_name", log.getCarrierName());
            contentValues.put("log_date", log.getDate());
            contentValues.put("driverSignatureUrl", log.getDriver_signature_url());
            contentValues.put("driverSignedAt", log.getDriver_signed_at());
            // Both signature-file columns receive the same value, which the log step copied from
            // the old log's DVIR signature file name.
            contentValues.put("driverSignatureFileName", log.getDriver_signature_filename());
            contentValues.put("DVIRSignatureFileName", log.getDriver_signature_filename());
            contentValues.put("utcStartTime", log.getUtc_start_time());
            contentValues.put("utcEndTime", log.getUtc_end_time());
            contentValues.put("asset_id", log.getAssetId());
            if (log.isMetric_units()) {
                contentValues.put("metric_units", 1);
            } else {
                contentValues.put("metric_units", 0);
            }
            contentValues.put("eld_mode", log.getEld_mode() ? 1 : 0);
            contentValues.put("exception_24_hour_restart", log.getException24HourRestart() ? 1 : 0);
            contentValues.put("exception_8_hour_break", log.getException8HourBreak() ? 1 : 0);
            contentValues.put("exception_wait_time", log.getExceptionWaitTime() ? 1 : 0);
            contentValues.put("time_zone", log.getTime_zone());
            contentValues.put("timeZoneOffSet", log.getTime_zone_offset());
            // Odometers, tractor numbers and vehicle ids are each stored as a single JSON text
            // value rather than as separate rows.
            contentValues.put("Odometer_List", Utilities.getInstance().getGson().toJson(log.getOdometers()));
            contentValues.put("tractorNumber", Utilities.getInstance().getGson().toJson(log.getTractor_nums()));
            contentValues.put("vehicle_id", Utilities.getInstance().getGson().toJson(log.getVehicle_ids()));


            long updated = database.insert("Logs", null, contentValues);
            if (updated == -1) {
                Timber.d("failed to upsert Logs data!");
            } else {
                Timber.d("upsert Logs data successful");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Inserts one inspection row. It includes the log_id set by the date match, and trailer
     * numbers are stored as JSON text.
     */
    private void upsertInspectionReportsToNewTable(com.zenterio.harpie.newModel.InspectionReport inspRep, SQLiteDatabase database) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", inspRep.getId());
            contentValues.put("asset_id", inspRep.getAssetId());
            contentValues.put("carrier_name", inspRep.getCarrierName());
            contentValues.put("carrier", inspRep.getCarrier());
            contentValues.put("company", inspRep.getCompany());
            contentValues.put("vehicle_id", inspRep.getVehicle());

            contentValues.put("location", inspRep.getLocation());
            contentValues.put("time", inspRep.getTime());
            contentValues.put("driverSignatureFileName", inspRep.getDriverSignatureFilename());
            contentValues.put("driverSignedAt", inspRep.getDriverSignedAt());
            contentValues.put("driverSignatureUrl", inspRep.getDriverSignatureUrl());
            contentValues.put("mechanicSignatureFileName", inspRep.getMechanicSignatureFilename());
            contentValues.put("mechanicSignedAt", inspRep.getMechanicSignedAt());
            contentValues.put("mechanicSignatureUrl", inspRep.getMechanicSignatureUrl());

            contentValues.put("odometer", inspRep.getOdometer());
            contentValues.put("tractorNumber", inspRep.getTractorNumber());
            contentValues.put("trailerNumbersList", Utilities.getInstance().getGson().toJson(inspRep.getTrailerNums()));
            contentValues.put("defectStatus", inspRep.getDefectStatus());
            contentValues.put("log_id", inspRep.getLogId());

            long updated = database.insert("inspection", null, contentValues);
            if (updated == -1) {
                Timber.d("failed to save data!");
            } else {
                Timber.d("save data successful");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Inserts one defect row. No id column is given here; the row is tied to its report only
     * through inspection_id. Major and minor defect values are stored as JSON text.
     */
    private void upsertDefectsToNewTable(Defect defect1, SQLiteDatabase database, Assest asset) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("area", defect1.getArea());
            contentValues.put("category", defect1.getCategory());
            contentValues.put("notes", defect1.getNotes());
            contentValues.put("majorDefects", Utilities.getInstance().getGson().toJson(defect1.getMajor()));
            contentValues.put("minorDefects", Utilities.getInstance().getGson().toJson(defect1.getMinor()));
            contentValues.put("inspection_id", defect1.getInspection_id());

            long updated = database.insert("Defects", null, contentValues);
            if (updated == -1) {
                Timber.d("failed to upsert InspectionReports data!");
            } else {
                Timber.d("upsert InspectionReports data successful");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads objects rows of type violation, copies start time, end time and type onto new
     * Violation objects, and inserts each through upsertViolation. A parse failure in any row ends
     * the step before any violation is written.
     */
    private void getOldViolationData(SQLiteDatabase database) {

        List<com.zenterio.harpie.oldModel.Violation> oldViolations = new ArrayList<>();
        List<com.zenterio.harpie.newModel.Violation> newViolations = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("objects", null, "type = ?", new String[]{"violation"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(data);
                    com.zenterio.harpie.oldModel.Violation asset = (com.zenterio.harpie.oldModel.Violation) getObjectFromBlob(jsonObject, "violation");
                    oldViolations.add(asset);
                    // asset_id ends up holding the last row's driver_id, and each violation mapped
                    // below receives that same value.
                    asset_id = cursor.getInt(cursor.getColumnIndex("driver_id"));


                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0; i < oldViolations.size(); i++) {
                com.zenterio.harpie.newModel.Violation violation = new com.zenterio.harpie.newModel.Violation();
                violation.setAssetId(asset_id);
                violation.setStart_time(oldViolations.get(i).start_time);
                violation.setEnd_time(oldViolations.get(i).end_time);
                violation.setType(oldViolations.get(i).type);
                newViolations.add(violation);
            }

            if (newViolations.size() > 0) {
                for (com.zenterio.harpie.newModel.Violation violation : newViolations) {
                    upsertViolation(violation, asset, database);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Inserts one violation row. Its id is built from the type and the start time. Its asset_id
     * column comes from asset1, the main asset chosen in the asset step, so that step has to run
     * first. A null asset1 throws here, and the catch skips the row.
     */
    private void upsertViolation(com.zenterio.harpie.newModel.Violation violation, Assest asset1, SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", violation.getType() + violation.getStart_time());
            contentValues.put("asset_id", asset1.getId());
            contentValues.put("start_time", violation.getStart_time());
            contentValues.put("end_time", violation.getEnd_time());
            contentValues.put("type", violation.getType());

            long result = db.insert("violation", null, contentValues);
            if (result == -1) {
                Timber.d("failed to upsert Violation data!");
            } else {
                Timber.d("upsert Violation data successful");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads objects rows of type cycle_reset, maps them onto new CycleReset objects and inserts
     * each through upsertCycleReset. As in the violation step, asset_id is left holding the last
     * row's driver_id. A parse failure in any row ends the step before any reset is written.
     */
    private void getOldCycleResetData(SQLiteDatabase database) {

        List<com.zenterio.harpie.oldModel.CycleReset> oldCycleReset = new ArrayList<>();
        List<com.zenterio.harpie.newModel.CycleReset> newCycleReset = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("objects", null, "type = ?", new String[]{"cycle_reset"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(data);
                    com.zenterio.harpie.oldModel.CycleReset cycleReset = (com.zenterio.harpie.oldModel.CycleReset) getObjectFromBlob(jsonObject, "cycle_reset");
                    oldCycleReset.add(cycleReset);
                    asset_id = cursor.getInt(cursor.getColumnIndex("driver_id"));


                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0; i < oldCycleReset.size(); i++) {
                com.zenterio.harpie.newModel.CycleReset cycleReset = new com.zenterio.harpie.newModel.CycleReset();
                // Each mapped reset receives the same asset id, the one from the last row read.
                // Its id is built from the old type and start time.
                cycleReset.setAssetId(asset_id);
                cycleReset.setId(oldCycleReset.get(i).type + oldCycleReset.get(i).start_time);
                cycleReset.setStart_time(oldCycleReset.get(i).start_time);
                cycleReset.setEnd_time(oldCycleReset.get(i).end_time);
                cycleReset.setStatus(oldCycleReset.get(i).status);
                cycleReset.setType(oldCycleReset.get(i).type);
                newCycleReset.add(cycleReset);

            }

            if (newCycleReset.size() > 0) {
                for (com.zenterio.harpie.newModel.CycleReset cycleReset : newCycleReset) {
                    upsertCycleReset(cycleReset, asset, database);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Inserts one row into CYCLE_RESET with no id column. asset_id comes from asset1, so the main
     * asset must already be chosen; a null asset1 throws, and the catch skips the row.
     */
    private void upsertCycleReset(com.zenterio.harpie.newModel.CycleReset cycleReset, Assest asset1, SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("asset_id", asset1.getId());
            contentValues.put("start_time", cycleReset.getStart_time());
            contentValues.put("end_time", cycleReset.getEnd_time());
            contentValues.put("type", cycleReset.getType());
            contentValues.put("status", cycleReset.getStatus());

            long result = db.insert("CYCLE_RESET", null, contentValues);
            if (result == -1) {
                Timber.d("failed to upsert CycleReset data!");
            } else {
                Timber.d("upsert CycleReset data successful");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns one parsed JSON object into an old-model object by dispatching on the type key to the
     * matching FleetDataParser method. A key with no matching case returns a plain BaseModel, and
     * a caller that casts the result to a more specific model would then fail.
     */
    public BaseModel getObjectFromBlob(JSONObject fullObject, String type) {
        BaseModel object = new BaseModel();
        // A switch on a null string throws NullPointerException; every call in this class passes a
        // literal key.
        switch (type) {
            case "person":
                object = FleetDataParser.getAssetFromJSON(fullObject);
                break;
            case "vehicle":
                object = FleetDataParser.getVehicleFromJSON(fullObject);
                break;
            case "eld_event":
                object = FleetDataParser.getELDFromJSON(fullObject);
                break;
            case "event":
                object = FleetDataParser.getEventFromJSON(fullObject);
                break;
            case "location":
                object = FleetDataParser.getDriverLocationFromJSON1(fullObject);
                break;
            case "defect":
                object = FleetDataParser.getDefectFromJSON(fullObject);
                break;
            case "inspection_report":
                object = FleetDataParser.getInspectionReportFromJSON(fullObject);
                break;
            case "log":
                object = FleetDataParser.getLogFromJSON(fullObject);
                break;
            case "violation":
                object = FleetDataParser.getViolationFromJSON(fullObject);
                break;
            case "cycle_reset":
                object = FleetDataParser.getCycleResetFromJSON(fullObject);
                break;

        }
        return object;
    }

}
