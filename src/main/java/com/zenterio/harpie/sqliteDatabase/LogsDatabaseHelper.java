/*
 * Reads and writes rows of the "Logs" SQLite table through the db handle inherited from
 * BaseDatabase, keyed by id, asset_id or log_date, with log_date always compared as text. getLog
 * turns the current cursor row into a Log, and getAllLogs, getLogData and both unsigned-log
 * queries reuse it. Write methods first query the same key: upsertLogs inserts or updates, while
 * the other writers only update rows that already exist. Errors are either printed and passed to
 * logError, or serialized as a LogData JSON string and posted through LogsDataHandler on
 * AsyncTask's background executor, so the caller's thread never waits on the report.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.oldModel.Odometer;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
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

public class LogsDatabaseHelper extends BaseDatabase {

    /**
     * Takes its Context from Utilities, so callers can build the helper without passing one in.
     */
    public LogsDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * Returns the asset's logs newest first, or an empty list, never null, when asset is null, the
     * database is closed or nothing matches.
     */
    List<Log> getAllLogs(Assest asset) {
        List<Log> logs = new ArrayList<>();
        if (asset == null)
            return logs;

        // Querying a closed SQLiteDatabase throws, so this check turns that case into an empty
        // result.
        if (!db.isOpen()) {
            return logs;
        }

        Cursor cursor = db.query("Logs", null, "asset_id = ?", new String[]{String.valueOf(asset.getId())},
                null, null, "log_date DESC", null);

        // Both the empty-count test and moveToFirst close the cursor before the early return.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return logs;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return logs;
        }

        do {
            try {
                // getLog catches its own exceptions and still returns the Log it created, so a row
                // that fails partway is added with only the fields read before the failure.
                logs.add(getLog(cursor));
            } catch (SQLException e) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The SQLException report sends a fixed message built from a new Exception
                        // rather than the caught one's text.
                        String dataString = Utilities.getInstance().getGson().toJson(new LogData(String.valueOf(new Exception("Error with DB Open")), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataString);
                        LogsDataHandler.getInstance().postLogs(dataString);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The caught exception is captured by the Runnable, which is allowed
                        // because a catch parameter that is never reassigned is effectively final.
                        String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                        LogsDataHandler.getInstance().postLogs(dataString);
                    }
                });
            }
        } while (cursor.moveToNext());

        cursor.close();
        return logs;
    }

    /**
     * Maps the row the cursor already points at and never moves it, so callers must position it
     * first; columns are found by name, so the query must select them all, as every caller here
     * does with a null projection.
     */
    public Log getLog(Cursor cursor) {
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
            // Integer flag columns map 0 to false and any other value to true, so a stored 2 still
            // reads as true.
            if (cursor.getInt(cursor.getColumnIndex("eld_mode")) == 0) {
                log.setEld_mode(false);
            } else {
                log.setEld_mode(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("metric_units")) == 0) {
                log.setMetric_units(false);
            } else {
                log.setMetric_units(true);
            }
            log.setException24HourRestart(cursor.getInt(cursor.getColumnIndex("exception_24_hour_restart")) != 0);
            log.setException8HourBreak(cursor.getInt(cursor.getColumnIndex("exception_8_hour_break")) != 0);
            log.setExceptionWaitTime(cursor.getInt(cursor.getColumnIndex("exception_wait_time")) != 0);
            log.setTime_zone(cursor.getString(cursor.getColumnIndex("time_zone")));
            log.setTime_zone_offset(cursor.getInt(cursor.getColumnIndex("timeZoneOffSet")));
            // The JSON text columns are parsed only when non-empty, so a null or empty value
            // leaves the Log's default for that field instead of failing in Gson.
            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Odometer_List")))) {
                // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                // builds a LinkedHashMap of string keys to Odometer lists in the JSON's key order.
                Type type = new TypeToken<LinkedHashMap<String, List<Odometer>>>() {
                }.getType();
                log.setOdometers(Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("Odometer_List")), type));

            }

            log.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));

            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("tractorNumber")))) {
                // Parsing into a LinkedHashSet drops repeated entries and keeps first-seen order,
                // e.g. ["12","7","12"] becomes {"12","7"}.
                Type type = new TypeToken<LinkedHashSet<String>>() {
                }.getType();
                LinkedHashSet<String> tractorNums = Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("tractorNumber")), type);
                log.setTractor_nums(tractorNums);
            }
            log.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));

            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("vehicle_id")))) {
                // vehicle_id holds a JSON array of integers such as "[3,5]", which becomes a
                // two-element list.
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                List<Integer> vehicle = Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("vehicle_id")), type);
                log.setVehicle_ids(vehicle);
            }
            log.setLogCertificateFlag(cursor.getInt(cursor.getColumnIndex("logCertificateFlag")));
            log.setDeferredHours(cursor.getInt(cursor.getColumnIndex("deferredHours")));

        }  catch (Exception e) {
            e.printStackTrace();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                    LogsDataHandler.getInstance().postLogs(dataString);
                }
            });
        }

        return log;
    }

    /**
     * beforeDate is compared as a string, so it must use the same format as stored log_date values
     * for text order to match date order; rows equal to beforeDate are kept.
     */
    public void deleteOldLogs(String beforeDate) {
        try {

            Cursor cursor = db.query("Logs", null, "log_date < ?", new String[]{beforeDate}, null, null, "log_date DESC", null);


            // The query only checks whether any older row exists, and logs when none does.
            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {

                Timber.e("deleteAndSync logs don't exist before " + beforeDate);

            } else {
                do {
                    // Each delete call removes every row dated before beforeDate at once; it is
                    // not limited to the cursor's current row.
                    db.delete("Logs", "log_date < ?", new String[]{beforeDate});
                } while (cursor.moveToNext());


            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                    LogsDataHandler.getInstance().postLogs(dataString);
                }
            });


        }

    }


    /**
     * Looks the log up by id and inserts when absent or updates every row with that id otherwise;
     * values should carry the id column so later id lookups find an inserted row.
     */
    public void upsertLogs(Assest asset, ContentValues log, String logId) {
        Cursor cursor = db.query("Logs", null, "id = ?", new String[]{logId}, null, null, null);
        long row = -1;
        if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            row = db.insert("Logs", null, log);
        } else {
            row = db.update("Logs", log, "id = ?", new String[]{logId});
        }
        // insert returns the new row id or -1 on failure, while update returns the count of
        // changed rows, so only a failed insert reaches the failure message.
        if (row == -1) {
            android.util.Log.d("SqliteHelper", "failed to save data!");
        } else {
            android.util.Log.d("SqliteHelper", "save data successful");
        }

        cursor.close();
    }

    /**
     * Changes only existing rows; when no row has log_id, row stays -1 and the failure message is
     * logged.
     */
    public void updateLogCertification(ContentValues values, String log_id) {

        Cursor cursor = db.query("Logs", null, "id = ?", new String[]{log_id}, null, null, null);
        long row = -1;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst())
                row = db.update("Logs", values, "id = ?", new String[]{log_id});
        }
        if (row == -1) {
            android.util.Log.d("SqliteHelper", "failed to update data!");
        } else {
            android.util.Log.d("SqliteHelper", "update data successful");
        }
        cursor.close();

    }

    /**
     * Returns logCertificateFlag of the last row with this id, or 0 when none matches.
     */
    public int getLogCertification(String log_id) {
        int flag = 0;
        Cursor cursor = db.query("Logs", null, "id = ?", new String[]{log_id}, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flag = cursor.getInt(cursor.getColumnIndex("logCertificateFlag"));
            }
            cursor.close();
        }
        return flag;

    }

    /**
     * Collects the main driver's logs with no driver signature URL; the driver ID from AssestUtils
     * is used as the asset_id filter.
     */
    public List<Log> getUnsignedLogsFromDB() {

        List<Log> logs = new ArrayList<>();
        int primaryUserId = AssestUtils.getInstance().getMainDriverID();
// for 15 days
        String last15Date = TimeUtil.convertSecondsToTime(((System.currentTimeMillis() / 1000) - (15 * 24 * 60 * 60)));
        // The window runs from 15 days ago (1,296,000 s) to the log date of 1 day ago (86,400 s),
        // read in the driver's zone as the logs are dated, so today's log is left out. Both bounds
        // are compared as strings.
        String lastthirdDate = DateUtil.convertEventStartDateToLogDateFormat(TimeUtil.convertSecondsToTime(((System.currentTimeMillis() / 1000) - (24 * 60 * 60))));
        try {

            // Both date bounds are inclusive, and results come newest first.
            Cursor cursor = db.query("Logs", null, "asset_id = ? AND log_date >= ? AND log_date <= ?", new String[]{String.valueOf(primaryUserId), last15Date, lastthirdDate}, null, null, "log_date DESC");

            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {

                Timber.e("logs don't exist before " + last15Date);
                cursor.close();

            } else {
                do {
                    // A log counts as unsigned when its driver signature URL is null or empty.
                    if (TextUtils.isEmpty(getLog(cursor).getDriver_signature_url())) {
                        logs.add(getLog(cursor));
                    }

                } while (cursor.moveToNext());

                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }
        return logs;
    }

    /**
     * Same as getUnsignedLogsFromDB but with no upper date bound, so today's log and any
     * later-dated rows are included.
     */
    public List<Log> getUnsignedLogsFromDBIncludedToday() {

        List<Log> logs = new ArrayList<>();
        int primaryUserId = AssestUtils.getInstance().getMainDriverID();
// for 15 days
        String last15Date = TimeUtil.convertSecondsToTime(((System.currentTimeMillis() / 1000) - (15 * 24 * 60 * 60)));
        try {
            // Only the 15-day lower bound applies here, inclusive, compared as text against
            // log_date.
            Cursor cursor = db.query("Logs", null, "asset_id = ? AND log_date >= ?", new String[]{String.valueOf(primaryUserId), last15Date}, null, null, "log_date DESC");

            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {

                Timber.e("logs don't exist before " + last15Date);
                cursor.close();

            } else {
                do {
                    if (TextUtils.isEmpty(getLog(cursor).getDriver_signature_url())) {
                        logs.add(getLog(cursor));
                    }

                } while (cursor.moveToNext());

                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }
        return logs;
    }

    /**
     * Matches on log_date alone, so every row with that date is updated whatever its asset; no row
     * is inserted when none matches.
     */
    public void upsertLogSignature(String logDate, ContentValues values) {

        Cursor cursor = db.query("Logs", null, "log_date = ?", new String[]{logDate}, null, null, null);
        long row = -1;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst())
                row = db.update("Logs", values, "log_date = ?", new String[]{logDate});
        }
        if (row == -1) {
            android.util.Log.d("SqliteHelper", "failed to update data!");
        } else {
            android.util.Log.d("SqliteHelper", "update data successful");
        }
        cursor.close();

    }

    /**
     * Returns the asset's log for that exact date, or null when none matches; asset must be
     * non-null because its id is read before the query.
     */
    public Log getLogData(String logDate,Assest asset) {
        Log log = null;
        Cursor cursor = db.query("Logs", null, "asset_id = ? AND log_date =?", new String[]{String.valueOf(asset.getId()), logDate}, null, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                try {
                    log = getLog(cursor);
                } catch (SQLException e) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String dataString = Utilities.getInstance().getGson().toJson(new LogData(String.valueOf(new Exception("Error with DB Open")), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataString);
                            LogsDataHandler.getInstance().postLogs(dataString);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                            LogsDataHandler.getInstance().postLogs(dataString);
                        }
                    });
                }
            }
        }
        cursor.close();

        return log;
    }




    /**
     * Updates the row with this id only if it already exists; nothing is inserted when the lookup
     * is empty.
     */
    public void updateLogDVIRFileName(String log_id, ContentValues values) {

        try {


            long result=0;
            Cursor cursor = db.query("Logs", null, "id = ?", new String[]{String.valueOf(log_id)}, null, null, null, null);
            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {

                Timber.e("logs don't exist for this log Id " + log_id);

            } else {
                do {

                    // Each pass runs the same update on every row with this id; result keeps the
                    // changed-row count of the last call.
                    result = db.update("Logs", values, "id = ?", new String[]{String.valueOf(log_id)});

                } while (cursor.moveToNext());

                if (result == -1) {
                    Timber.e("resultttfailed");
                } else {
                    Timber.e("resultttsuccess");
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }


    }

    /**
     * Writes values to the row whose id equals log's id; log must be non-null, and nothing is
     * inserted when no row matches.
     */
    public void upsertDeferredStatus(Log log, ContentValues values) {

        try {

            long result=0;
            String logId = log.getId();
            Cursor cursor = db.query("Logs", null, "id = ?", new String[]{String.valueOf(logId)}, null, null, null, null);
            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {

                Timber.e("asset don't exist for this  Id " + logId);

            } else {
                do {

                    result = db.update("Logs", values, "id = ?", new String[]{String.valueOf(logId)});

                } while (cursor.moveToNext());

                if (result == -1) {
                    Timber.e("resultttfailed");
                } else {
                    Timber.e("resultttsuccess");
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }


    }

    public int getLogSignature(String log_id) {
        return 0;
    }

    /**
     * Returns deferredHours from the last row with this id, or 0 when none matches or the query
     * fails.
     */
    public int getLogDeferHour(String log_id) {
        int deferred_hours=0;
        try {
            Cursor cursor = db.query("Logs", null, "id = ?", new String[]{String.valueOf(log_id)}, null, null, null, null);
            if (cursor.getCount() <= 0 || (!cursor.moveToFirst())) {
                cursor.close();
            } else {
                do {
                     deferred_hours=cursor.getInt(cursor.getColumnIndex("deferredHours"));

                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error report runs on AsyncTask's background executor, so the 0 default is
            // returned without waiting for it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataString);
                    android.util.Log.e("dataString", "66::");
                    LogsDataHandler.getInstance().postLogs(dataString);
                }
            });
        }
        return deferred_hours;
    }

}
