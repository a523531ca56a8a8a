/*
 * Reads and writes rows of the "asset" table through the db handle inherited from BaseDatabase,
 * and reads one flag from the "Logs" table. Every read turns a row into an Assest through the
 * single mapper getAssestDataInList. insertAssets adds or replaces a row by its id, and
 * updateUserStatus changes a row that already exists. The getters select rows by id or by
 * user_status ("main" or "co"). Mapping errors and row counts are serialized with Gson and posted
 * to LogsDataHandler, mostly from AsyncTask background threads.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.oldModel.Asset;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class AssestsDatabaseHelper extends BaseDatabase {
    public Asset currentMainDriver;

    /**
     * Passes the context held by Utilities to BaseDatabase, which supplies the db field that every
     * method here uses.
     */
    public AssestsDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * Adds the row or replaces it, keyed on the "id" entry of contentValues. A query for that id
     * picks update or insert, so saving id 7 twice leaves one row and not two. Because the method
     * is synchronized, two callers on this instance cannot both see "missing" and both insert.
     */
    public synchronized void insertAssets(ContentValues contentValues) {
        Cursor cur= db.query("asset", null, "id = ?",
                new String[] { String.valueOf(contentValues.get("id")) }, null,null, null);
        long result = 0;
        if(cur.getCount() > 0 && cur.moveToFirst()) {
            result = db.update("asset", contentValues,
                    "id = ?", new String[] { String.valueOf(contentValues.get("id")) });
        } else {
            result = db.insert("asset", null, contentValues);
        }
        cur.close();
        // In Android's SQLiteDatabase, insert returns -1 on failure, but update returns a count of
        // changed rows. So this branch only catches failed inserts, and an update that changes 0
        // rows is logged as successful.
        if (result == -1) {
            Log.d("SqliteHelper", "failed to save data!");
        } else {
            Log.d("SqliteHelper", "save asset data successful");
        }
    }

    /**
     * Returns every asset sorted by first_name ascending, or null when the table has no rows. That
     * differs from getCoDriversList and getAllSignInDrivers, which return an empty list in that
     * case. A row that fails to map is skipped and its message posted as an ERROR log, so the list
     * can be shorter than the row count.
     */
    public List<Assest> getAssests() {
        List<Assest> assets = new ArrayList<Assest>();
        Cursor cur = db.query("asset", null, null, null, null, null, "first_name ASC");

        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                try {
                    assets.add(getAssestDataInList(cur));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error report is posted from a background task so the query loop is not
                    // held up by the network call.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                                            LogsDataHandler.LogType.ERROR.getValue(),
                                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                                    RequestBody.create(MediaType.parse("text/plain"), dataString);
                                    LogsDataHandler.getInstance().postLogs(dataString);
                                }
                            });
                        }
                    });
                }
            } while (cur.moveToNext());
            cur.close();
            // After the cursor is closed, the final list size is posted as a DEBUG log. For
            // example, with 3 mapped rows the message starts with "3 all assets number".
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String newString = Utilities.getInstance().getGson().toJson(new LogData(assets.size() +
                            " all assets number ********************** " ,
                            LogsDataHandler.LogType.DEBUG.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody.create(MediaType.parse("text/plain"), newString);
                    Log.e("dataString", "55::");
                    LogsDataHandler.getInstance().postLogs(newString);
                }
            });
            return assets;
        }
        cur.close();
        return null;
    }

    /**
     * Maps the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Any exception thrown here is caught by the per-row try blocks in the list
     * getters, or by getAssest's catch.
     */
    private Assest getAssestDataInList(Cursor cur) {
        Assest assest = new Assest();
        assest.setId(cur.getInt(cur.getColumnIndex("id")));
        assest.setUser_Status(cur.getString(cur.getColumnIndex("user_status")));
        assest.setCarrier_name(cur.getString(cur.getColumnIndex("carrier_name")));
        assest.setName(cur.getString(cur.getColumnIndex("name")));
        assest.setReference(cur.getString(cur.getColumnIndex("reference")));
        assest.setCycle(cur.getString(cur.getColumnIndex("cycle")));
        assest.setDot_id(cur.getString(cur.getColumnIndex("dot_id")));
        assest.setDrivers_license_number(cur.getString(cur.getColumnIndex("license_number")));
        assest.setDrivers_license_state(cur.getString(cur.getColumnIndex("license_state")));
        assest.setEmail(cur.getString(cur.getColumnIndex("email")));
        assest.setFirst_name(cur.getString(cur.getColumnIndex("first_name")));
        assest.setLast_name(cur.getString(cur.getColumnIndex("last_name")));
        assest.setTerminal_address(cur.getString(cur.getColumnIndex("terminal_address")));
        assest.setTime_zone(cur.getString(cur.getColumnIndex("time_zone")));
        assest.setTime_zone_abbreviation(cur.getString(cur.getColumnIndex("time_zone_abbreviation")));

        // Flag columns are stored as integers, and only exactly 1 becomes true. Any other value,
        // for example 0 or 2, becomes false. The same rule applies to every flag below.
        if (cur.getInt(cur.getColumnIndex("eld_mode")) == 1) {
            assest.setEld_mode(true);
        } else {
            assest.setEld_mode(false);
        }

        if (cur.getInt(cur.getColumnIndex("vehicle_enabled")) == 1) {
            assest.setVehicle_enabled(true);
        } else {
            assest.setVehicle_enabled(false);
        }

        if (cur.getInt(cur.getColumnIndex("exception_24_hour_restart")) == 1) {
            assest.setException_24_hour_restart(true);
        } else {
            assest.setException_24_hour_restart(false);
        }

        if (cur.getInt(cur.getColumnIndex("exception_8_hour_break")) == 1) {
            assest.setException_8_hour_break(true);
        } else {
            assest.setException_8_hour_break(false);
        }

        if (cur.getInt(cur.getColumnIndex("exception_wait_time")) == 1) {
            assest.setException_wait_time(true);
        } else {
            assest.setException_wait_time(false);
        }

        if (cur.getInt(cur.getColumnIndex("metric_units")) == 1) {
            assest.setMetric_units(true);
        } else {
            assest.setMetric_units(false);
        }

        if (cur.getInt(cur.getColumnIndex("minute_logs")) == 1) {
            assest.setMinute_logs(true);
        } else {
            assest.setMinute_logs(false);
        }

        assest.setCompany(cur.getInt(cur.getColumnIndex("company")));
        assest.setCarrier(cur.getInt(cur.getColumnIndex("carrier")));
        assest.setCurrent_vehicle_id(cur.getInt(cur.getColumnIndex("current_vehicle_id")));

        return assest;
    }

    /**
     * Looks up one asset by id, or returns null when no row matches. If several rows share the id,
     * each is mapped in turn and the last one wins.
     */
    public Assest getAssest(long assetId) {
        Assest asset = null;
        Cursor cur = null;
        try {
            String whereClause = "id = ?";
            String whereArgs[] = {String.valueOf(assetId)};
            cur = db.query("asset", null, whereClause, whereArgs, null, null, null);
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                do {
                    asset = getAssestDataInList(cur);
                } while (cur.moveToNext());
                cur.close();
                return asset;
            }
            cur.close();
            return null;
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
            e.printStackTrace();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody.create(MediaType.parse("text/plain"), dataString);
                    Log.e("dataString", "66::");
                    LogsDataHandler.getInstance().postLogs(dataString);

                }
            });
            return asset;
        }
    }

    /**
     * Returns the assets whose user_status is "co". When none match, it returns an empty list and
     * not null, so callers can iterate without a null check.
     */
    public List<Assest> getCoDriversList() {
        List<Assest> assets = new ArrayList<Assest>();
        String whereClause = "user_status = ?";
        String whereArgs [] = {"co"};

        Cursor cur = db.query("asset", null, whereClause, whereArgs, null ,null, null);

        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                try {
                    assets.add(getAssestDataInList(cur));
                } catch (Exception e) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                                    LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody.create(MediaType.parse("text/plain"), dataString);
                            Log.e("dataString", "77::");
                            LogsDataHandler.getInstance().postLogs(dataString);

                        }
                    });
                    e.printStackTrace();
                }
            } while (cur.moveToNext());
            cur.close();

            return assets;
        }
        cur.close();
        return assets;
    }

    /**
     * Returns the assets marked as either co-driver or main driver, in whatever order the database
     * returns them, and an empty list when there are none.
     */
    public List<Assest> getAllSignInDrivers() {
        List<Assest> assets = new ArrayList<Assest>();

        // Builds "user_status = ? OR user_status = ?", whose two placeholders are bound in order
        // to "co" and "main".
        String whereClause = "user_status = ?" + " OR " + "user_status = ?";
        String whereArgs [] = {"co","main"};

        Cursor cur = db.query("asset", null, whereClause, whereArgs, null ,null, null);

        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                try {
                    assets.add(getAssestDataInList(cur));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other getters, this error report is built and posted on the
                    // calling thread, inside the row loop.
                    String dataString = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody.create(MediaType.parse("text/plain"), dataString);
                    Log.e("dataString", "88::");
                    LogsDataHandler.getInstance().postLogs(dataString);
                }
            } while (cur.moveToNext());
            cur.close();
            Log.e("SqliteHelper", assets.size() +" signed in assets " + "********************** ");
            // The signed-in count is written to the local log at once and also posted as a DEBUG
            // log from a background task.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String newString = Utilities.getInstance().getGson().toJson(new LogData(assets.size() +
                            " signed in assets ********************** " ,
                            LogsDataHandler.LogType.DEBUG.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));

                    RequestBody.create(MediaType.parse("text/plain"), newString);
                    Log.e("dataString", "99::");
                    LogsDataHandler.getInstance().postLogs(newString);
                }
            });
            return assets;
        }
        cur.close();
        return assets;
    }

    /**
     * Applies the columns in args to the asset with the given id. It logs a message and writes
     * nothing when no such row exists. The update runs once for each matching cursor row, and each
     * run targets every row with that id. temp keeps only the last call's result, so with one
     * matching row there is a single update returning 1.
     */
    public void updateUserStatus(int assetId, ContentValues args) {
        try {
            String whereClause = "id = ?";
            String whereArgs[] = {String.valueOf(assetId)};
            Cursor cur = db.query("asset", null, whereClause, whereArgs, null, null, null, null);
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                long temp;
                do {
                    temp = db.update("asset", args, whereClause, whereArgs);
                } while (cur.moveToNext());
                if (temp == -1) {
                    Timber.e("resultttfailed");
                } else {
                    Timber.e("resultttsuccess");
                }
            } else {
                Timber.e("asset don't exist for this  Id " + String.valueOf(assetId));
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());
        }
    }

    /**
     * Returns the asset whose user_status is "main", or null when there is none. The loop starts
     * before the first row, so moveToNext alone visits every row, and if several rows are marked
     * "main" the last one read is returned.
     */
    public Assest getCurrentMainDriver() {
        Assest assest = null;
        String whereClause = "user_status = ?";
        String whereArgs [] = {"main"};
        Cursor cur = db.query("asset", null, whereClause, whereArgs, null ,null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                assest = getAssestDataInList(cur);
            }
            cur.close();
        }
        return assest;
    }

    /**
     * Reads logCertificateFlag for the given id from the "Logs" table. It returns 0 when no row
     * matches, and the last row's value when several match.
     */
    public int getLogCertification(String id) {
        String wher = "id = ?";
        String whereAgs[] = {id};
        int temp = 0;
        Cursor cur = db.query("Logs", null, wher, whereAgs, null, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                temp = (cur.getInt(cur.getColumnIndex("logCertificateFlag")));
            }
            cur.close();
        }
        return temp;
    }
}
