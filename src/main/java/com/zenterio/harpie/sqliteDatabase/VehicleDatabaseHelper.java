/*
 * Stores Vehicle records in the vehicle table through the db handle inherited from BaseDatabase.
 * Writes take prepared ContentValues: upsertVehicle looks up the row by the id inside the values
 * and then updates or inserts, while updateVehicle hands the values to SQLite REPLACE. Reads pass
 * each row through getVehicleDataInList, which copies id, deleted flag, icon, plate, name and
 * reference into a Vehicle.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("unchecked")
public class VehicleDatabaseHelper extends BaseDatabase {
    public VehicleDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * vehicleId only gates the write: -1 skips it, and any other value lets REPLACE act on the key
     * inside values. REPLACE deletes a conflicting row and inserts a new one, so columns absent
     * from values do not keep their old contents.
     */
    public void updateVehicle(ContentValues values, int vehicleId) {
        Timber.e("values" + values.toString());
        if (vehicleId != -1) {
            try {
                long result = (db.replace("vehicle", null, values));
                if (result == -1) {
                    // The log reads vehicle_id from values, which may differ from the id column
                    // used as the key elsewhere in this file.
                    Timber.e("error during updateVehicle id: " + values.get("vehicle_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void upsertVehicle(ContentValues vehicleValues) {
        // The key comes from values itself. If values has no id, String.valueOf gives the text
        // "null", no row matches, and the values are inserted.
        Cursor cursor = db.query("vehicle", null, "id = ?", new String[]{String.valueOf(vehicleValues.get("id"))}, null, null, null);

        long result;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("vehicle", vehicleValues, "id = ?", new String[]{String.valueOf(vehicleValues.get("id"))});
        } else {
            result = db.insert("vehicle", null, vehicleValues);
        }

        cursor.close();
        if (result == -1) {
            Log.d("SqliteHelper", "failed to save data!");
        } else {
            Log.d("SqliteHelper", "save data successful");
        }
    }

    /**
     * Removes every vehicle row in one statement.
     */
    public void deleteVehicleList() {
        db.delete("vehicle", null, null);
    }

    public void deleteVehicle(int vehicleId) {

        Cursor cursor = db.query("vehicle", null, "id = ?", new String[]{String.valueOf(vehicleId)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            db.delete("vehicle", "id = ?", new String[]{String.valueOf(vehicleId)});
        }
        cursor.close();
    }

    @SuppressWarnings("unchecked")
    public List<Vehicle> getAllVehicles() {
        List<Vehicle> vehicleList = new ArrayList<>();
        Cursor cursor = db.query("vehicle", null, null, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Vehicle vehicle = getVehicleDataInList(cursor);
                    vehicleList.add(vehicle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return vehicleList;
        }
        cursor.close();
        return vehicleList;
    }

    @SuppressWarnings("unchecked")
    private Vehicle getVehicleDataInList(Cursor cursor) {
        Vehicle vehicle = new Vehicle();
        vehicle.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // Only a stored 1 counts as deleted; every other value maps to false.
        if(cursor.getInt(cursor.getColumnIndex("deleted")) == 1){
            vehicle.setDeleted(true);
        }else{
            vehicle.setDeleted(false);
        }
        vehicle.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
        vehicle.setPlate(cursor.getString(cursor.getColumnIndex("plate")));
        vehicle.setName(cursor.getString(cursor.getColumnIndex("name")));
        vehicle.setReference(cursor.getString(cursor.getColumnIndex("reference")));


        return vehicle;
    }

    /**
     * Maps each matching row and returns the last one. It returns null when none match or when
     * mapping threw.
     */
    public Vehicle getVehicle(Integer id) {
        Vehicle vehicle = null;

        Cursor cursor = db.query("vehicle", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    vehicle = getVehicleDataInList(cursor);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return vehicle;
        }
        cursor.close();
        return vehicle;
    }
}
