/*
 * Defines the app's SQLite schema and brings databases already on the device up to it. A new file
 * gets every table in one pass through onCreate. An existing file goes through onUpgrade, where
 * each block runs when the stored version is below its threshold, in ascending order, so one
 * upgrade can run several steps. Every column addition is guarded by isColumnExist, so a table
 * that already has the column gains nothing twice. One step backfills a flag by reading all Logs
 * rows through getAllLogs and getLog, which decode JSON-encoded columns with the shared Gson
 * instance and report read failures in the background through LogsDataHandler.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.oldModel.Odometer;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Holds one writable connection, opened in the constructor and kept in db for callers; onCreate or
 * onUpgrade runs inside that open call, before the constructor returns.
 */
public class BaseDatabase extends SQLiteOpenHelper {

    /**
     * Tag for the android.util.Log messages written while backfilling the certification flag; the
     * Timber calls in this class do not use it.
     */
    public static final String TAG = "SqliteHelper";

    /**
     * File name handed to SQLiteOpenHelper; a different name would open a different file, which
     * would start empty and go through onCreate.
     */
    public static final String DATABASE_NAME = "zenterio_db";

    /**
     * SQLite stores this number in the file, and when it is higher than the stored one onUpgrade
     * receives both values. The last step in onUpgrade is keyed to 74, so raising this number
     * without adding a matching step would run no step at all.
     */
    public static final int DATABASE_VERSION = 74;

    /**
     * Assigned once in the constructor and exposed to callers as the shared connection.
     */
    public SQLiteDatabase db;

    /**
     * Assigned only in the upgrade step for version 4; on every other path it stays null.
     */
    private MigrationDatabaseHelper migrationDatabaseHelper;

    public BaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates or upgrades the file before it returns, so by the time db is
        // assigned the schema already matches DATABASE_VERSION.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // Only a brand-new file comes here. It gets every table with its newest column set,
       // including objects, vehicles, users and events, which the upgrade steps drop. onUpgrade
       // never runs afterwards for this file, so these statements must stay in step with the
       // upgrade path.
       db.execSQL("CREATE TABLE IF NOT EXISTS objects(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, remote_id INTEGER, parent_id TEXT, type TEXT, data BLOB, updated_at TEXT, local_updated_at TEXT, locked_at TEXT, sync_status INTEGER, time TEXT, driver_id INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS vehicles(id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, fleet_id INTEGER, data BLOB, updated_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS users(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id INTEGER, remote_id INTEGER, first_name TEXT, last_name TEXT, type TEXT, company_id INTEGER, status TEXT, data BLOB, updated_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS events(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, type TEXT, code TEXT, data BLOB, time TEXT, driver_id INTEGER, status INTEGER, sequence_number INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS events(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, type TEXT, code TEXT, data BLOB, time TEXT, driver_id INTEGER, status INTEGER, sequence_number INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS vehicle(id INTEGER PRIMARY KEY, deleted INTEGER, name TEXT, icon INTEGER, plate TEXT, reference TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS asset(id INTEGER PRIMARY KEY, user_status TEXT, carrier_name TEXT, name TEXT, reference TEXT, cycle TEXT, dot_id INTEGER, license_number TEXT, license_state TEXT, email TEXT, first_name TEXT, last_name TEXT, terminal_address TEXT, time_zone TEXT, time_zone_abbreviation TEXT, violation_alerts TEXT, eld_mode INTEGER, vehicle_enabled INTEGER, exception_24_hour_restart INTEGER, exception_8_hour_break INTEGER, exception_wait_time INTEGER, metric_units INTEGER, minute_logs INTEGER, company INTEGER, carrier INTEGER, current_vehicle_id INTEGER )");
        // Already includes deferredHours, the column that the step for 73 adds to older event
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS event(id TEXT PRIMARY KEY, latitude TEXT, longitude TEXT, duration INTEGER, city TEXT, state TEXT, location REAL, notes TEXT, end_time TEXT, start_time TEXT, engine_hours REAL, odometer TEXT, status INTEGER, origin TEXT, type INTEGER, type_parameter TEXT, code TEXT, diagnosticCode INTEGER, diagnosticStatus INTEGER, malfunctionCode INTEGER, malfunctionStatus INTEGER, isCoDriver INTEGER, shift_cycle TEXT, sequence_number INTEGER, vehicle_id INTEGER, asset_id INTEGER, edited INTEGER, distanceSinceGPSFix REAL, violation_type TEXT, log_date TEXT, signatureFileName TEXT, start_x REAL, end_x REAL, eldEventId TEXT ,deferredHours INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS inspection(id INTEGER PRIMARY KEY AUTOINCREMENT, asset_id INTEGER, carrier_name TEXT, carrier INTEGER, company INTEGER, city TEXT, state TEXT, location TEXT, tractorNumber TEXT, trailerNumbersList TEXT, defectStatus TEXT, vehicle_id INTEGER, time TEXT, odometer INTEGER, driverSignatureFileName TEXT, driverSignatureUrl TEXT, driverSignedAt INTEGER, mechanicSignatureFileName TEXT, mechanicSignatureUrl TEXT, mechanicSignedAt INTEGER, log_id TEXT )");
        // logCertificateFlag, DVIRSignatureFileName and deferredHours match the columns added by
        // upgrade steps 61, 62 and 73.
        db.execSQL("CREATE TABLE IF NOT EXISTS Logs(id TEXT PRIMARY KEY, carrier_name TEXT, cycle TEXT, log_date TEXT, driverSignatureUrl TEXT, driverSignedAt TEXT, driverSignatureFileName TEXT, utcStartTime TEXT, utcEndTime TEXT, asset_id INTEGER, eld_mode INTEGER, exception_24_hour_restart INTEGER, exception_8_hour_break INTEGER, exception_wait_time INTEGER, metric_units INTEGER, time_zone TEXT, timeZoneOffSet INTEGER, Odometer_List TEXT, tractorNumber TEXT, vehicle_id TEXT, logCertificateFlag INTEGER, deferredHours INTEGER, DVIRSignatureFileName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Defects(id INTEGER PRIMARY KEY AUTOINCREMENT, area TEXT, category TEXT, notes TEXT, majorDefects TEXT, minorDefects TEXT, inspection_id INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS CYCLE_RESET(id TEXT PRIMARY KEY, start_time TEXT, end_time TEXT, asset_id INTEGER, type TEXT, status TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS violation(id TEXT PRIMARY KEY, start_time TEXT, end_time TEXT, asset_id INTEGER, type TEXT )");
        // Same definition as the step for 62 creates, so fresh and upgraded files end up with
        // identical Tasks and task_files tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tasks(id TEXT PRIMARY KEY, name TEXT, asset_id INTEGER, company_id INTEGER, address TEXT, status TEXT," +
                " instructions TEXT, reference TEXT, references_list TEXT, attachments TEXT, arrived TEXT, completed TEXT, latitude TEXT, longitude TEXT," +
                " notes TEXT, signature TEXT, signatory TEXT, places INTEGER, duration TEXT, eta TEXT, deleted INTEGER, created_time TEXT, V TEXT, Is_Sync INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS task_files(id TEXT PRIMARY KEY, name TEXT, path TEXT, url TEXT, type TEXT, Is_Sync INTEGER )");
        // Matches the table that the step for 74 creates on upgraded files.
        db.execSQL("CREATE TABLE IF NOT EXISTS TCPEvents(id TEXT PRIMARY KEY, data TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("onUpgrade oldVersion: " + oldVersion + "    newVersion: " + newVersion);
        // The blocks are not exclusive; each condition is tested in turn. An upgrade from 60 runs
        // the steps for 61, 62, 73 and 74 in that order, while an upgrade from 1 runs every step.
        if (oldVersion < 2) {
            // Drops and then recreates objects, users and events, so all three come back empty;
            // TCPEvents is created here as well.
            clearDatabase(db);
            recreateDatabase(db);
        }

        if (oldVersion < 3) {
            // After the step for 2 has rebuilt events with sequence_number, this check finds the
            // column and skips the ALTER. Only a file already at version 2 adds the column here,
            // and its existing rows get 0.
            if (!isColumnExist(db, "events", "sequence_number")) {
                db.execSQL("ALTER TABLE 'events' ADD COLUMN 'sequence_number' INTEGER DEFAULT 0");
            }
        }

        if (oldVersion < 4) {
            // These tables already carry columns that later steps add: event.deferredHours, and
            // Logs.logCertificateFlag, deferredHours and DVIRSignatureFileName. So for a file
            // upgraded from below 4, the column checks in those later steps find the columns and
            // skip their ALTERs.
            db.execSQL("CREATE TABLE IF NOT EXISTS vehicle(id INTEGER PRIMARY KEY, deleted INTEGER, name TEXT, icon INTEGER, plate TEXT, reference TEXT )");
            db.execSQL("CREATE TABLE IF NOT EXISTS asset(id INTEGER PRIMARY KEY, user_status TEXT, carrier_name TEXT, name TEXT, reference TEXT, cycle TEXT, dot_id INTEGER, license_number TEXT, license_state TEXT, email TEXT, first_name TEXT, last_name TEXT, terminal_address TEXT, time_zone TEXT, time_zone_abbreviation TEXT, violation_alerts TEXT, eld_mode INTEGER, vehicle_enabled INTEGER, exception_24_hour_restart INTEGER, exception_8_hour_break INTEGER, exception_wait_time INTEGER, metric_units INTEGER, minute_logs INTEGER, company INTEGER, carrier INTEGER, current_vehicle_id INTEGER )");
            db.execSQL("CREATE TABLE IF NOT EXISTS event(id TEXT PRIMARY KEY, latitude TEXT, longitude TEXT, duration INTEGER, city TEXT, state TEXT, location REAL, notes TEXT, end_time TEXT, start_time TEXT, engine_hours REAL, odometer TEXT, status INTEGER, origin TEXT, type INTEGER, type_parameter TEXT, code TEXT, diagnosticCode INTEGER, diagnosticStatus INTEGER, malfunctionCode INTEGER, malfunctionStatus INTEGER, isCoDriver INTEGER, shift_cycle TEXT, sequence_number INTEGER, vehicle_id INTEGER, asset_id INTEGER, edited INTEGER, distanceSinceGPSFix REAL, violation_type TEXT, log_date TEXT, signatureFileName TEXT, start_x REAL, end_x REAL, eldEventId TEXT,deferredHours INTEGER )");
            db.execSQL("CREATE TABLE IF NOT EXISTS inspection(id INTEGER PRIMARY KEY AUTOINCREMENT, asset_id INTEGER, carrier_name TEXT, carrier INTEGER, company INTEGER, city TEXT, state TEXT, location TEXT, tractorNumber TEXT, trailerNumbersList TEXT, defectStatus TEXT, vehicle_id INTEGER, time TEXT, odometer INTEGER, driverSignatureFileName TEXT, driverSignatureUrl TEXT, driverSignedAt INTEGER, mechanicSignatureFileName TEXT, mechanicSignatureUrl TEXT, mechanicSignedAt INTEGER, log_id TEXT )");
            db.execSQL("CREATE TABLE IF NOT EXISTS Defects(id INTEGER PRIMARY KEY AUTOINCREMENT, area TEXT, category TEXT, notes TEXT, majorDefects TEXT, minorDefects TEXT, inspection_id INTEGER )");
            db.execSQL("CREATE TABLE IF NOT EXISTS Logs(id TEXT PRIMARY KEY, carrier_name TEXT, cycle TEXT, log_date TEXT, driverSignatureUrl TEXT, driverSignedAt TEXT, driverSignatureFileName TEXT, utcStartTime TEXT, utcEndTime TEXT, asset_id INTEGER, eld_mode INTEGER, exception_24_hour_restart INTEGER, exception_8_hour_break INTEGER, exception_wait_time INTEGER, metric_units INTEGER, time_zone TEXT, timeZoneOffSet INTEGER, Odometer_List TEXT, tractorNumber TEXT, vehicle_id TEXT , logCertificateFlag INTEGER, deferredHours INTEGER, DVIRSignatureFileName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS CYCLE_RESET(id TEXT PRIMARY KEY, start_time TEXT, end_time TEXT, asset_id INTEGER, type TEXT, status TEXT )");
            db.execSQL("CREATE TABLE IF NOT EXISTS violation(id TEXT PRIMARY KEY, start_time TEXT, end_time TEXT, asset_id INTEGER, type TEXT )");
            // Created here but dropped again by the step for 60, which also runs for any file
            // below version 4.
            db.execSQL("CREATE TABLE IF NOT EXISTS Bluelink_Message(id TEXT PRIMARY KEY, created_time TEXT, sent_time TEXT, asset_id INTEGER, engineState TEXT, engine_speed TEXT, engine_rpm TEXT, engine_hours TEXT, type TEXT, ignition TEXT, veh_odo TEXT, vin TEXT )");

            // The new tables have to exist before getoldData is handed the database. The legacy
            // tables are dropped only after it returns, so they are still present while it runs.
            migrationDatabaseHelper = new MigrationDatabaseHelper();
            migrationDatabaseHelper.getoldData(db);

            db.execSQL("DROP TABLE IF EXISTS 'vehicles'");
            db.execSQL("DROP TABLE IF EXISTS 'users'");
            db.execSQL("DROP TABLE IF EXISTS 'device_messages'");
            db.execSQL("DROP TABLE IF EXISTS 'objects'");
            db.execSQL("DROP TABLE IF EXISTS 'events'");
            db.execSQL("DROP TABLE IF EXISTS 'hourly_breadcrumbs'");
            db.execSQL("DROP TABLE IF EXISTS 'driving_periods'");
        }
        if (oldVersion < 60) {
            // For a file that went through the step for 4, every table here except
            // Bluelink_Message is already gone; IF EXISTS turns those drops into no-ops instead of
            // errors.
            db.execSQL("DROP TABLE IF EXISTS 'Bluelink_Message'");
            db.execSQL("DROP TABLE IF EXISTS 'vehicles'");
            db.execSQL("DROP TABLE IF EXISTS 'users'");
            db.execSQL("DROP TABLE IF EXISTS 'device_messages'");
            db.execSQL("DROP TABLE IF EXISTS 'objects'");
            db.execSQL("DROP TABLE IF EXISTS 'events'");
            db.execSQL("DROP TABLE IF EXISTS 'hourly_breadcrumbs'");
            db.execSQL("DROP TABLE IF EXISTS 'driving_periods'");
        }
        if (oldVersion < 61) {
            // The backfill is tied to the ALTER and runs only when the column is actually added
            // here. A Logs table that already has the column, such as one created in the step for
            // 4, is therefore not backfilled.
            if (!isColumnExist(db, "Logs", "logCertificateFlag")) {
                db.execSQL("ALTER TABLE Logs ADD COLUMN logCertificateFlag INTEGER DEFAULT 0");
                // Has to follow the ALTER because it writes the new column. Rows keep the default
                // 0 unless the backfill sets them to 1.
                updateLogCertificationInLogTable(db);
            }
        }
        if (oldVersion < 62) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Tasks(id TEXT PRIMARY KEY, name TEXT, asset_id INTEGER, company_id INTEGER, address TEXT, status TEXT," +
                    " instructions TEXT, reference TEXT, references_list TEXT, attachments TEXT, arrived TEXT, completed TEXT, latitude TEXT, longitude TEXT," +
                    " notes TEXT, signature TEXT, signatory TEXT, places INTEGER, duration TEXT, eta TEXT, deleted INTEGER, created_time TEXT, V TEXT, Is_Sync INTEGER )");
            db.execSQL("CREATE TABLE IF NOT EXISTS task_files(id TEXT PRIMARY KEY, name TEXT, path TEXT, url TEXT, type TEXT, Is_Sync INTEGER )");
            if (!isColumnExist(db, "Logs", "DVIRSignatureFileName")) {
                // No default is given, so rows that already exist hold null in this column.
                db.execSQL("ALTER TABLE Logs ADD COLUMN DVIRSignatureFileName TEXT ");
            }
        }

        if(oldVersion < 73){
            if (!isColumnExist(db, "Logs", "deferredHours")) {
                // Existing rows get 0; getLog reads this column for every row.
                db.execSQL("ALTER TABLE Logs ADD COLUMN deferredHours INTEGER DEFAULT 0");

            }
            if (!isColumnExist(db, "event", "deferredHours")) {
               // The check names the table event and the ALTER names it Event; SQLite matches
               // table names regardless of case, so both refer to the same table.
               db.execSQL("ALTER TABLE Event ADD COLUMN deferredHours INTEGER DEFAULT 0");
            }
        }

        if(oldVersion < 74){
            // IF NOT EXISTS keeps this harmless for a file that already got TCPEvents from
            // recreateDatabase in the step for 2.
            db.execSQL("CREATE TABLE IF NOT EXISTS TCPEvents(id TEXT PRIMARY KEY, data TEXT )");
        }
    }

    // The field db is not yet assigned while onUpgrade runs, so the database being upgraded is passed in.
    private boolean isColumnExist(SQLiteDatabase database, String tableName, String ColumnName) {
        // false covers both a missing column and a failed query, for example a query on a table
        // that does not exist.
        boolean exist = false;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which is all getColumnIndex needs.
            String query = "SELECT * FROM " + tableName + " LIMIT 0";
            Cursor cursor = database.rawQuery(query, null);
            // getColumnIndex gives -1 when the name is not among the cursor's columns.
            int index = cursor.getColumnIndex(ColumnName);
            // The cursor can be closed before the index is tested, because the index is a plain
            // int that no longer needs the cursor.
            cursor.close();
            if (index != -1) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Sets logCertificateFlag to 1 on every Logs row whose driverSignedAt and driverSignatureUrl
     * are both non-empty, and leaves all other rows untouched. Rows are read through getAllLogs on
     * the connection passed in, and each match is written back by id.
     */
    public void updateLogCertificationInLogTable(SQLiteDatabase db) {
        List<Log> allLogs = getAllLogs(db);
        // A single ContentValues holding only the flag is reused for every update, since the value
        // written never changes.
        ContentValues cv = new ContentValues();

        for (Log log : allLogs) {
            // TextUtils.isEmpty treats null as empty, so a log that was signed but has a null URL
            // is skipped.
            if (!TextUtils.isEmpty(log.getDriver_signed_at()) && !TextUtils.isEmpty(log.getDriver_signature_url())) {
                cv.put("logCertificateFlag", 1);

                // Matches on the id read back from the row. id is the TEXT primary key, so each
                // call touches at most one row.
                long v = db.update("Logs", cv, "id = ?", new String[]{log.getId()});
                if (v == -1) {
                    android.util.Log.d(TAG, "failed to save data!");
                } else {
                    android.util.Log.d(TAG, "save data successful");

                }
            }
        }
    }

    /**
     * Reads every Logs row through getLog, newest log_date first; because log_date is TEXT, the
     * order comes from string comparison. It returns an empty list when the connection is closed
     * or the table has no rows, and the cursor is closed on both branches.
     */
    List<Log> getAllLogs(SQLiteDatabase db) {
        List<Log> items = new ArrayList<>();
        Cursor cursor;

        String orderBy = "log_date DESC";
        if (db.isOpen()) {
            cursor = db.query("Logs", null, null, null, null, null, orderBy, null);
            // getCount guards against an empty result before moveToFirst positions the cursor on
            // the first row.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        // getLog catches its own exceptions and returns the partly filled Log, so
                        // an entry is added for each row even when one of its columns fails to
                        // read.
                        items.add(getLog(cursor));
                    } catch (SQLException e) {
                        // The report is posted from AsyncTask's background executor, so the loop
                        // does not wait for it and goes straight on to the next row.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String logData = Utilities.getInstance().getGson().toJson(new LogData(
                                        String.valueOf(new Exception("Error with DB Open")),
                                        LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody.create(MediaType.parse("text/plain"), logData);
                                LogsDataHandler.getInstance().postLogs(logData);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Exception finalE = e;
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String logData = Utilities.getInstance().getGson().toJson(new LogData(
                                        finalE.getMessage(),
                                        LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));

                                RequestBody.create(MediaType.parse("text/plain"), logData);
                                LogsDataHandler.getInstance().postLogs(logData);
                            }
                        });
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Builds a Log from the cursor's current row, looking up each column by name, so the query
     * must select all of these columns. Fields are set in order. On any exception the error is
     * printed and reported in the background, and the Log is returned with whatever fields were
     * set before the failure; id and the signature fields come first.
     */
    private Log getLog(Cursor cursor) {
        Log log = null;
        try {
            log = new Log();
            log.setId(cursor.getString(cursor.getColumnIndex("id")));
            log.setCarrierName(cursor.getString(cursor.getColumnIndex("carrier_name")));
            log.setCycle(cursor.getString(cursor.getColumnIndex("cycle")));
            log.setDate(cursor.getString(cursor.getColumnIndex("log_date")));
            log.setDriver_signature_url(cursor.getString(cursor.getColumnIndex("driverSignatureUrl")));
            log.setDriver_signed_at(cursor.getString(cursor.getColumnIndex("driverSignedAt")));
            log.setDriver_signature_filename(cursor.getString(cursor.getColumnIndex("driverSignatureFileName")));
            log.setUtc_end_time(cursor.getString(cursor.getColumnIndex("utcEndTime")));
            log.setUtc_start_time(cursor.getString(cursor.getColumnIndex("utcStartTime")));
            // Stored as an integer: 0 maps to false and any other value, such as 1 or 2, maps to
            // true. metric_units below follows the same rule.
            if (cursor.getInt(cursor.getColumnIndex("eld_mode")) == 0)
                log.setEld_mode(false);
            else log.setEld_mode(true);

            if (cursor.getInt(cursor.getColumnIndex("metric_units")) == 0)
                log.setMetric_units(false);
            else log.setMetric_units(true);

            log.setTime_zone(cursor.getString(cursor.getColumnIndex("time_zone")));
            // The offset is copied as the stored integer, with no conversion.
            log.setTime_zone_offset(cursor.getInt(cursor.getColumnIndex("timeZoneOffSet")));

            // Odometer_List holds JSON for a map from string keys to lists of Odometer. A null or
            // empty column leaves the odometers unset. The LinkedHashMap keeps the keys in their
            // JSON order.
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Odometer_List")))){
                // The anonymous TypeToken subclass keeps the full generic type, which Gson needs
                // because generic parameters are erased at runtime.
                Type hashMapType = new TypeToken<LinkedHashMap<String, List<Odometer>>>() {
                }.getType();
                LinkedHashMap<String,List<Odometer>> odometers = Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("Odometer_List")), hashMapType);
                log.setOdometers(odometers);
            }

            log.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));
            // tractorNumber stores a JSON array of strings. Decoding it into a LinkedHashSet drops
            // repeats and keeps first-seen order, so ["12","7","12"] becomes {"12","7"}.
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("tractorNumber")))){
                Type hashSetType = new TypeToken<LinkedHashSet<String>>() {
                }.getType();
                LinkedHashSet<String> tractors = Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("tractorNumber")), hashSetType);
                log.setTractor_nums(tractors);
            }
            log.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));
            // Despite its name, vehicle_id is a TEXT column holding a JSON array of integers, for
            // example [3,8], rather than a single id.
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("vehicle_id")))){
                Type listType = new TypeToken<List<Integer>>() {
                }.getType();
                List<Integer> ids = Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("vehicle_id")), listType);
                log.setVehicle_ids(ids);
            }

            // This column exists only from the step for 73 onward, or in a file built by onCreate.
            log.setDeferredHours(cursor.getInt(cursor.getColumnIndex("deferredHours")));

        } catch (Exception e) {
            e.printStackTrace();
            Exception finalE = e;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String logData = Utilities.getInstance().getGson().toJson(new LogData(
                            finalE.getMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));

                    RequestBody.create(MediaType.parse("text/plain"), logData);
                    LogsDataHandler.getInstance().postLogs(logData);
                }
            });
        }
        return log;
    }

    /**
     * Used only by the first upgrade step. The three legacy tables are dropped, while
     * device_messages and driving_periods are emptied with delete and keep their structure.
     */
    private void clearDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'objects'");
        db.execSQL("DROP TABLE IF EXISTS 'events'");
        db.execSQL("DROP TABLE IF EXISTS 'users'");
        db.delete("device_messages", null, null);
        db.delete("driving_periods", null, null);
    }

    /**
     * Restores, empty, the tables that clearDatabase dropped, and adds TCPEvents. device_messages
     * and driving_periods were only emptied, so they do not need to be created again.
     */
    private void recreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS objects(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, remote_id INTEGER, parent_id TEXT, type TEXT, data BLOB, updated_at TEXT, local_updated_at TEXT, locked_at TEXT, sync_status INTEGER, time TEXT, driver_id INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS users(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id INTEGER, remote_id INTEGER, first_name TEXT, last_name TEXT, type TEXT, company_id INTEGER, status TEXT, data BLOB, updated_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS events(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, type TEXT, code TEXT, data BLOB, time TEXT, driver_id INTEGER, status INTEGER, sequence_number INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS TCPEvents(id TEXT PRIMARY KEY, data TEXT )");
    }

    /**
     * Logs error messages.
     *
     * @param error String - error message detail
     */
    public void logError(String error) {
        // The message is appended right after "log" with no separator, so logError("timeout") logs
        // "logtimeout".
        Timber.e("log" + error);
    }
}
