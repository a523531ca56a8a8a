/*
 * Keeps the defects recorded for each inspection in the Defects table, one row per inspection_id
 * and category. upsertDefects updates or inserts a category's row. getDefects rebuilds a Defect
 * from a row and turns the majorDefects and minorDefects JSON text back into string lists with
 * Gson. The bulk methods rewrite or remove all rows of one inspection, and they print errors and
 * pass them to logError instead of throwing.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

public class DefectDatabaseHelper extends BaseDatabase {

    public DefectDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * Needs a cursor positioned on a Defects row. The major and minor columns hold JSON arrays of
     * strings: text such as ["a","b"] becomes a two-element list.
     */
    public Defect getDefects(Cursor cursor) {
        Defect Defect = new Defect();

        Defect.setArea(cursor.getString(cursor.getColumnIndex("area")));
        Defect.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        Defect.setNotes(cursor.getString(cursor.getColumnIndex("notes")));

        // The anonymous TypeToken subclass keeps the List<String> element type, which List.class
        // would lose at runtime, so Gson builds a list of strings.
        Type listType = new TypeToken<List<String>>() {}.getType();
        Defect.setMajor((List<String>) Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("majorDefects")), listType));
        Defect.setMinor((List<String>) Utilities.getInstance().getGson().fromJson(cursor.getString(cursor.getColumnIndex("minorDefects")), listType));
        Defect.setInspection_id((cursor.getInt(cursor.getColumnIndex("inspection_id"))));


        return Defect;
    }

    /**
     * The row is found with the inspection_id argument and the category in values, not with any
     * inspection_id inside values. A match is overwritten with values, otherwise values are
     * inserted, so the two ids have to agree for the next lookup to find the row again.
     */
    public void upsertDefects(Defect event, ContentValues values, Assest asset, int inspection_id) {

        Cursor cursor = db.query("Defects", null, "inspection_id" + " = ? AND category = ?", new String[]{String.valueOf(inspection_id), String.valueOf(values.get("category"))}, null, null, null, null);
        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            // update returns a row count and never -1, so only a failed insert reaches the failure
            // message below.
            result = db.update("Defects", values, "inspection_id" + " = ? AND category = ?", new String[]{String.valueOf(inspection_id), String.valueOf(values.get("category"))});
        } else {
            result = db.insert("Defects", null, values);
        }
        if (result == -1) {
            Log.d("SqliteHelper", "failed to save data!");
        } else {
            Log.d("SqliteHelper", "save data successful");
        }
        cursor.close();

    }

    /**
     * Takes the inspection id as text and compares it with the column, removing every defect
     * category of that inspection.
     */
    public void deleteOldDefects(String inspection_id) {
        try {
             Cursor cursor = db.query("Defects", null, "inspection_id = ?", new String[]{inspection_id}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The first delete clears all matching rows, and later passes of the loop delete
                // nothing.
                do {
                    db.delete("Defects", "inspection_id = ?", new String[]{inspection_id});
                } while (cursor.moveToNext());
            } else {
                Timber.e("deleteAndSync defects don't exist before " + inspection_id);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());

        }

    }

    /**
     * Writes the same contentValues into every Defects row of inspection_id, whatever its
     * category.
     */
    public void updateInspectionReport(int inspection_id, ContentValues contentValues, int inspection_date){
        try {
            Cursor cursor = db.query("Defects", null, "inspection_id = ?", new String[]{String.valueOf(inspection_id)}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                long result;
                do {
                    // Each pass updates all rows of the inspection, so the first pass changes them
                    // all and later passes rewrite the same rows. Only the last pass's result is
                    // checked below.
                    result = db.update("Defects", contentValues, "inspection_id = ?", new String[]{String.valueOf(inspection_id)});
                } while (cursor.moveToNext());
                if(result == -1){
                    Timber.e("resultttfailed");
                }else {
                    Timber.e("resultttsuccess");

                }
            } else {
                Timber.e("defects don't exist for this inspection Id " + String.valueOf(inspection_id));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old objects  exception " + e.toString());

        }
    }


    /**
     * Deletes every defect row of the inspection, not one category.
     */
    public void deleteSingleDefect(Integer inspection_id) {
        try {
            Cursor cursor = db.query("Defects", null, "inspection_id = ?", new String[]{String.valueOf(inspection_id)}, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                long result;
                do {
                    result = db.delete("Defects", "inspection_id = ?", new String[]{String.valueOf(inspection_id)});
                } while (cursor.moveToNext());
                // delete returns a row count, so this branch only tells a found row from none. A
                // failing delete throws and ends in the catch instead.
                if(result == -1){
                    Timber.e("resultttfailed");
                }else {
                    Timber.e("resultttsuccess");

                }
            } else {
                Timber.e("defects don't exist for this inspection Id " + inspection_id);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete defects  exception " + e.toString());

        }

    }


    /**
     * Deletes the defect's row as stored: its inspection and category with the same major and minor
     * lists. A category that upsertDefects has just rewritten no longer matches and stays.
     */
    public void deleteDefect(Defect resets, Assest asset) {
        // The lists are compared as the JSON text Gson writes now. Element order and every string
        // must be as stored, or nothing is deleted.
        db.delete("Defects", "inspection_id = ? AND category = ? AND majorDefects = ? AND minorDefects = ?",
                new String[]{String.valueOf(resets.getInspection_id()), resets.getCategory(),
                        Utilities.getInstance().getGson().toJson(resets.getMajor()), Utilities.getInstance().getGson().toJson(resets.getMinor())});

    }
}
