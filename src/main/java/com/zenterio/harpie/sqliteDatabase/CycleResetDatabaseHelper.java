/*
 * Stores and reads cycle-reset rows in the CYCLE_RESET table through the db handle inherited from
 * BaseDatabase. Writes go by id as update-or-insert. Reads return one asset's rows in start_time
 * order, each turned into a CycleReset by getResets. Rows can also be pruned by start time or
 * removed by id. A failure while reading a row or while pruning is printed and also sent as an
 * ERROR log through LogsDataHandler on a background task.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class CycleResetDatabaseHelper extends BaseDatabase {

    /**
     * BaseDatabase receives the application-wide context from Utilities, so a caller can create
     * the helper without having a context of its own.
     */
    public CycleResetDatabaseHelper() {
        super(Utilities.getContext());

    }


    /**
     * Keeps one row per id: if a row with the id in values exists it is updated, otherwise values
     * are inserted. The id is turned into text with String.valueOf before it is bound.
     */
    public void upsertCycleReset(ContentValues values, Assest asset) {
        Cursor cursor = db.query("CYCLE_RESET", null, "id" + " = ?", new String[]{String.valueOf(values.get("id"))}, null, null, null, null);
        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("CYCLE_RESET", values, "id" + " = ?", new String[]{String.valueOf(values.get("id"))});
        } else {
            result = db.insert("CYCLE_RESET", null, values);
        }
        // -1 is the failure value of insert; update returns the number of rows it changed, so that
        // path always reaches the success message.
        if (result == -1) {
            Log.d("SqliteHelper", "failed to save data!");
        } else {
            Log.d("SqliteHelper", "save data successful");
        }
        cursor.close();

    }

    /**
     * Returns the asset's resets with the oldest start_time first. When no rows match, the list is
     * empty rather than null.
     */
    public List<CycleReset> getAll(Assest assest) {
        List<CycleReset> dataList = new ArrayList<>();
        Cursor cursor = db.query("CYCLE_RESET", null,
                "asset_id" + " = ?", new String[]{String.valueOf(assest.getId())}, null, null, "start_time" + " ASC");
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // A row that fails to map is skipped rather than ending the read, so the list can
                // hold fewer entries than the cursor. The error message is posted to the log
                // server off the calling thread.
                try {
                    dataList.add(getResets(cursor));
                } catch (Exception e) {
                    e.printStackTrace();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogData log = new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                            String data = Utilities.getInstance().getGson().toJson(log);
                            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
                            com.zenterio.harpie.network.LogsDataHandler.getInstance().postLogs(data);
                        }
                    });
                }
            } while (cursor.moveToNext());
            cursor.close();
            return dataList;
        } else {
            cursor.close();
            return dataList;
        }
    }

    /**
     * The cursor must already be on a row. getColumnIndex gives -1 for a missing column name, the
     * read that follows then fails, and getAll catches that failure for the row.
     */
    private CycleReset getResets(Cursor cursor) {
        CycleReset resets = new CycleReset();

        resets.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));
        resets.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
        resets.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
        resets.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        resets.setType(cursor.getString(cursor.getColumnIndex("type")));
        resets.setId(cursor.getString(cursor.getColumnIndex("id")));

        return resets;
    }

    /**
     * Removes every reset whose start_time is below time. The comparison is on the stored text, so
     * time must use the column's format for text order to match time order.
     */
    public void deleteoldCycles(String time) {
        try {
            Cursor cursor = db.query("CYCLE_RESET", null, "start_time < ?", new String[]{time}, null, null,
                    "start_time DESC", null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The first delete already removes all matching rows. The loop still runs once per
                // row the query found, and it logs on every pass.
                do {
                    db.delete("CYCLE_RESET", "start_time < ?", new String[]{time});
                    Timber.i("deleteOldData cycle reset before" + time);
                } while (cursor.moveToNext());
            } else {
                Timber.i("deleteOldData cycle reset don't exist before " + time);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old cycle reset  exception " + e.toString());

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LogData log = new LogData("delete old cycle reset  exception " + e.toString(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                    String data = Utilities.getInstance().getGson().toJson(log);
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
                    com.zenterio.harpie.network.LogsDataHandler.getInstance().postLogs(data);
                }
            });
        }

    }

    /**
     * Matches on the reset's id alone.
     */
    public void deleteCycleReset(CycleReset resets, Assest asset) {
        db.delete("CYCLE_RESET", "id=?", new String[]{resets.getId()});

    }
}
