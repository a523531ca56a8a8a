/*
 * Reads and writes inspection report rows in the local SQLite "inspection" table, building each
 * InspectionReport together with its rows from the Defects table. A new report is tied to a driver
 * log: insertion refreshes the logs from LogsController, takes the log whose date matches the
 * report's driver signing date, and stores the row only when the report time falls inside some
 * log's time span. The readers select by asset, log, id or time and share one row mapper,
 * getInspectionReport, which hands each defect row to DefectDatabaseHelper. Most methods catch
 * exceptions and print them instead of throwing, so callers get an empty, partial or null result.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class InspectionReportHelper extends BaseDatabase {

    /**
     * Builds a Defect from each Defects row while a report is mapped; it is created once for each
     * helper and reused by every read.
     */
    DefectDatabaseHelper defectDatabaseHelper;

    public InspectionReportHelper() {
        // BaseDatabase is given the application context from Utilities; the db handle used by
        // every method below comes from that superclass.
        super(Utilities.getContext());
        defectDatabaseHelper = new DefectDatabaseHelper();
    }

    /**
     * Inserts a new row when no report with this id exists, and updates the existing row unless
     * fromSync is true. The caller's values object is changed in place: log_id is added to it when
     * a matching log is found.
     */
    public void insertInspectionReport(InspectionReport reports, int id, ContentValues values, boolean fromSync, String report_time) {
        try {
            Cursor cursor = db.query("inspection", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            // An empty result means no report with this id is stored yet, so this is the insert
            // path.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                // Logs are regenerated before they are read, so the date match and the time-range
                // check below both see the current list from getLogs(false).
                LogsController.getInstance().generateLogs(true);
                List<Log> logs = LogsController.getInstance().getLogs(false);
                if (logs.size() > 0) {

                    for (int i = 0; i < logs.size(); i++) {
                        String driver_signed_at = reports.getDriverSignedAt();
                        String localTime = TimeUtil.convertServerDateToUserTimeZone(driver_signed_at);

                        // Only the text before the first "T" of the local signing time is compared
                        // with each log's date. The first log that matches supplies log_id. If no
                        // log matches, values keeps any log_id the caller already put there.
                        String[] date = localTime.split("T");
                        Timber.e("time::" + date[0]);
                        Timber.e("date" + localTime);

                        if (logs.get(i).getDate().equals(date[0])) {
                            Timber.e("insert inspection report::  " + logs.get(i).getId());
                            reports.setLogId(logs.get(i).getId());
                            values.put("log_id", reports.getLogId());

                            break;
                        }
                    }
                }

                // report_time is turned into a number and compared with each log's bounds. An open
                // log's end is the current time in whole seconds, so these values are expected to
                // be in seconds.
                long time = TimeUtil.getTimeInLong(report_time);
                Timber.e("report_time" + report_time);

                // insert only if the report time falls inside one of the logs
                for (Log log : logs) {
                    long startTime = TimeUtil.getTimeInLong(log.getUtc_start_time());
                    // An end time of 0 means the log is still open. Example: start 1000, end 0, so
                    // the end becomes the current time in seconds; a report time of 1500 is
                    // inserted once the current time is past 1500. A report time of 999 is not
                    // inserted, and neither is a time equal to a closed log's end, because the
                    // range is half-open.
                    long endTime = TimeUtil.getTimeInLong(log.getUtc_end_time()) != 0 ?
                            TimeUtil.getTimeInLong(log.getUtc_end_time()) : (System.currentTimeMillis() / 1000);
                    if (time >= startTime && time < endTime) {
                        // The break ensures at most one insert. When no log covers the time, or
                        // there are no logs, the report is not stored and nothing is logged about
                        // it.
                        if (db.insert("inspection", null, values) == -1) {
                            Timber.e("failed to save inspection data");
                        } else {
                            Timber.e("save inspection data successfully");
                        }
                        break;
                    }
                }
            } else if (!fromSync) {
                // An existing row edited locally has its log_id worked out the same way, and then
                // every column in values overwrites that row. No time-range check applies here.
                // When fromSync is true, an existing row is left unchanged.
                LogsController.getInstance().generateLogs(true);
                List<Log> logs = LogsController.getInstance().getLogs(false);
                if (logs.size() > 0) {

                    for (int i = 0; i < logs.size(); i++) {
                        String driver_signed_at = reports.getDriverSignedAt();
                        String localTime = TimeUtil.convertServerDateToUserTimeZone(driver_signed_at);

                        String[] date = localTime.split("T");
                        Timber.e("time::" + date[0]);
                        Timber.e("date" + localTime);

                        if (logs.get(i).getDate().equals(date[0])) {
                            Timber.e("::  " + logs.get(i).getId());
                            reports.setLogId(logs.get(i).getId());
                            values.put("log_id", reports.getLogId());

                            break;
                        }
                    }
                }

                db.update("inspection", values, "id = ?", new String[]{String.valueOf(id)});
            }

            // The cursor is closed only here, after whichever branch ran.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get every dvir for this assest
     */
    public List<InspectionReport> getDVIRForSignatures(Assest assest) {
        List<InspectionReport> dvirs = new ArrayList<>();
        try {
            // Returns every row for the asset, in no set order. If mapping one row throws, the
            // rows already read are returned and the rest are dropped.
            Cursor cursor = db.query("inspection", null, "asset_id = ?", new String[]{String.valueOf(assest.getId())}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        dvirs.add(getInspectionReport(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        return dvirs;
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
                return dvirs;
            }
            cursor.close();
            return dvirs;
        } catch (Exception e) {
            e.printStackTrace();
            return dvirs;
        }
    }

    /**
     * Returns the asset's reports that are newer than lastTime, oldest first, so they come back in
     * the order they were recorded. lastTime is bound as a string and compared with the stored
     * time column. The comparison is strict, so a report whose time equals lastTime is left out.
     */
    public List<InspectionReport> getDVIRsForServer(Assest assest, String lastTime) {
        List<InspectionReport> dvirs = new ArrayList<>();
        try {
            Cursor cursor = db.query("inspection",
                    null,
                    "asset_id = ? AND time > ?",
                    new String[]{String.valueOf(assest.getId()), lastTime},
                    null, null, "time ASC");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        dvirs.add(getInspectionReport(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        return dvirs;
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
                return dvirs;
            }
            cursor.close();
            return dvirs;
        } catch (Exception e) {
            e.printStackTrace();
            return dvirs;
        }
    }

    /**
     * return inspection reports from DB
     * that belong to the given log
     *
     * @return list of inspection reports
     */
    public List<InspectionReport> getAllInspectionReports(String logId) {
        List<InspectionReport> inspectionReports = new ArrayList<>();
        // Unlike the asset queries, this query is not inside a try, so a query error reaches the
        // caller. A row that fails to map is skipped and reading continues with the next row.
        Cursor cursor = db.query("inspection", null, "log_id = ?", new String[]{logId}, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    InspectionReport report = getInspectionReport(cursor);
                    inspectionReports.add(report);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
            cursor.close();
            return inspectionReports;
        }
        cursor.close();
        return inspectionReports;
    }

    /**
     * Maps the cursor's current row and does not move or close the cursor, so the caller drives
     * the iteration.
     */
    private InspectionReport getInspectionReport(Cursor cursor) {
        List<Defect> defects = new ArrayList<>();
        InspectionReport report = new InspectionReport();
        report.setId(cursor.getInt(cursor.getColumnIndex("id")));

        // Checking the value as a string first leaves assetId unset when the column is NULL,
        // instead of reading NULL as a number.
        if (cursor.getString(cursor.getColumnIndex("asset_id")) != null) {
            report.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));
        }
        report.setCarrierName(cursor.getString(cursor.getColumnIndex("carrier_name")));
        report.setCarrier(cursor.getInt(cursor.getColumnIndex("carrier")));
        report.setCompany(cursor.getInt(cursor.getColumnIndex("company")));
        report.setCity(cursor.getString(cursor.getColumnIndex("city")));
        report.setState(cursor.getString(cursor.getColumnIndex("state")));
        report.setDriverSignatureFilename(cursor.getString(cursor.getColumnIndex("driverSignatureFileName")));
        report.setDriverSignedAt(cursor.getString(cursor.getColumnIndex("driverSignedAt")));
        report.setDriverSignatureUrl(cursor.getString(cursor.getColumnIndex("driverSignatureUrl")));
        report.setMechanicSignatureFilename(cursor.getString(cursor.getColumnIndex("mechanicSignatureFileName")));
        report.setMechanicSignedAt(cursor.getString(cursor.getColumnIndex("mechanicSignedAt")));
        report.setMechanicSignatureUrl(cursor.getString(cursor.getColumnIndex("mechanicSignatureUrl")));
        report.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        report.setTime(cursor.getString(cursor.getColumnIndex("time")));
        report.setOdometer(cursor.getInt(cursor.getColumnIndex("odometer")));
        report.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
        // LinkedHashSet<String>. This keeps the stored order of trailer numbers and drops repeated
        // ones.
        Type setType = new TypeToken<LinkedHashSet<String>>() {
        }.getType();
        report.setTrailerNums(Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("trailerNumbersList")), setType));
        report.setDefectStatus(cursor.getString(cursor.getColumnIndex("defectStatus")));
        report.setVehicle(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
        report.setLogId(cursor.getString(cursor.getColumnIndex("log_id")));

        // Runs one extra query for each report to fetch the defects whose inspection_id equals
        // this report's id. A defect row that fails to map is skipped.
        Cursor defectCursor = db.query("Defects", null, "inspection_id = ? ", new String[]{String.valueOf(report.getId())}, null, null, null, null);
        if (defectCursor.getCount() > 0 && defectCursor.moveToFirst()) {
            do {
                try {
                    Defect defect = defectDatabaseHelper.getDefects(defectCursor);
                    defects.add(defect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (defectCursor.moveToNext());
            defectCursor.close();
            // setDefects is called only when at least one defect row exists. Otherwise the report
            // keeps the defects value that a new InspectionReport starts with.
            report.setDefects(defects);
        } else {
            defectCursor.close();
        }

        return report;
    }

    /**
     * Removes inspection rows whose time is less than oldInspectionDate, compared as a bound
     * argument. The first query is used to log when nothing qualifies. Errors are printed and also
     * passed to logError.
     */
    public void deleteOldInspection(String oldInspectionDate) {
        try {
            Cursor cursor = db.query("inspection", null, "time < ?", new String[]{oldInspectionDate}, null, null, "time DESC", null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    db.delete("inspection", "time < ?", new String[]{oldInspectionDate});
                }
                while (cursor.moveToNext());
            } else Timber.e("deleteAndSync inspection reports don't exist before " + oldInspectionDate);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }
    }

    /**
     * get inspection report with the given id from db, or null if there is none
     */
    public InspectionReport getInspectionReportWithId(String id) {
        // Returns null when no row has this id, or when the query or the mapping throws. The id is
        // matched exactly as the string given.
        Cursor cursor;
        InspectionReport report = null;
        try {
            cursor = db.query("inspection", null, "id = ?", new String[]{id}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                report = getInspectionReport(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("getObject exception " + id + " exception: " + e.toString());
        }
        return report;
    }

    /**
     * return orderBy sentence depending on object Type
     */
    private String getOrderBy(String objectType) {
        String orderBy = null;
        switch (objectType) {
            case "cycle_reset":
                orderBy = "time ASC";
                break;
            case "event":
                orderBy = "time ASC";
                break;
            case "eld_event":
                orderBy = "time ASC";
                break;
            case "location":
                orderBy = "time DESC";
                break;
            case "load":
                orderBy = "time DESC";
                break;
            case "defect":
                orderBy = "time DESC";
                break;
            case "inspection_report":
                orderBy = "time ASC";
                break;
            case "message":
                orderBy = "remote_id ASC";
                break;
            case "log":
                orderBy = "time DESC";
                break;
            case "violation":
                orderBy = "time ASC";
                break;
            case "vehicle":
                orderBy = "number ASC";
                break;
            case "person":
                orderBy = "first_name ASC";
                break;
            case "device_messages":
                orderBy = "id ASC";
                break;
            default:
                Timber.e("getOrderBy undefined object type: " + objectType);
        }
        return orderBy;
    }

    /**
     * Looks the id up first so that a missing report is logged. The delete removes every row that
     * has this id.
     */
    public void deleteSingleInspectionReport(Integer report_id) {
        try {
            Cursor cursor = db.query("inspection", null, "id = ?", new String[]{String.valueOf(report_id)}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                long result = 0;
                do {
                    result = db.delete("inspection", "id = ?", new String[]{String.valueOf(report_id)});
                }

                while (cursor.moveToNext());
                if (result == -1) Timber.e("resultttfailed");
                else Timber.e("resultttsuccess");
            } else
                Timber.e("inspection report don't exist with this inspection Id " + report_id);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete inspection report  exception " + e.toString());
        }
    }

    /**
     * Returns true when at least one row has a time between tody_date and oldDate, inclusive. SQL
     * BETWEEN means time >= the first argument and time <= the second, so the order of the two
     * arguments decides what matches. Errors give false.
     */
    public boolean isExistBefore24Hour(String tody_date, String oldDate) {
        boolean isExisit = false;
        try {
            String query = "SELECT * FROM inspection"
                    + " WHERE time BETWEEN "
                    + "? " + " AND " + "?";
            Cursor cursor = db.rawQuery(query, new String[]{tody_date, oldDate});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Timber.e("inspection report  exist in last 24 hour ");
                isExisit = true;
            } else
                Timber.e("inspection report don't exist in last 24 hour ");

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError(" inspection report  exception " + e.toString());
        }
        return isExisit;
    }

    /**
     * Takes every report of the current main driver's asset and keeps those without a driver
     * signature file. TextUtils.isEmpty treats null and "" alike. Example: filenames "a.png", ""
     * and null return the last two.
     */
    public List<InspectionReport> getUnsignedDVIRFromDB() {
        List<InspectionReport> inspectionReports = new ArrayList<>();
        List<InspectionReport> allDvirs = getDVIRForSignatures
                (AssestUtils.getInstance().getCurrentMainDriver());
        if (allDvirs.size() > 0) {
            for (InspectionReport inspectionReport : allDvirs) {
                if (TextUtils.isEmpty(inspectionReport.getDriverSignatureFilename())) {
                    inspectionReports.add(inspectionReport);
                }
            }
        }
        return inspectionReports;
    }

    private List<InspectionReport> getUnsignedDVIR(Assest assest) {
        List<InspectionReport> dvirs = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = db.query("inspection", null, "asset_id = ? AND driverSignatureFileName = ?",
                    new String[]{String.valueOf(assest.getId()), ""}, null, null, "time ASC");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        InspectionReport defect = getInspectionReport(cursor);
                        dvirs.add(defect);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        return dvirs;
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
                return dvirs;
            }
            cursor.close();
            return dvirs;
        } catch (Exception e) {
            e.printStackTrace();
            return dvirs;
        }
    }

    /**
     * Overwrites only the columns present in values, on the row or rows with report_id. When no
     * such row exists, nothing is written and the missing id is logged. Errors are printed and
     * also passed to logError.
     */
    public void updateInspectionReport(Integer report_id, ContentValues values) {
        try {
            Cursor cursor = db.query("inspection", null, "id = ?", new String[]{String.valueOf(report_id)}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                long result = 0;
                do {
                    result = db.update("inspection", values, "id = ?", new String[]{String.valueOf(report_id)});
                }

                while (cursor.moveToNext());
                if (result == -1) Timber.e("resultttfailed");
                else Timber.e("resultttsuccess");
            } else Timber.e("inspection report don't exist for this  Id " + report_id);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }
    }
}
