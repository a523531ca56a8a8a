/*
 * Keeps per-asset violation records in the violation table, using the db handle from BaseDatabase.
 * upsertViolation updates the row whose id matches the id inside the values, or inserts it. getAll
 * returns one asset's rows ordered by start_time, each built by getViolation. deleteoldViolation
 * removes rows by start time, and deleteViolation removes a single row by id.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ViolationDatabasseHelper extends BaseDatabase {
	public ViolationDatabasseHelper() {
		super(Utilities.getContext());
	}

	/**
	 * Keyed by the id inside values; a missing id becomes the text "null", matches nothing and
	 * leads to an insert.
	 */
	public void upsertViolation(ContentValues values) {
		Cursor cursor = db.query("violation", null,
				"id = ?", new String[] { String.valueOf(values.get("id")) }, null, null, null, null);

		long result;

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			result = db.update("violation", values, "id = ?", new String[] { String.valueOf(values.get("id")) });
		} else {
			result = db.insert("violation", null, values);
		}

		if (result == -1) {
			Timber.d(" violation failed to save data!");
		} else {
			Timber.d("violation save data successful");
		}
		cursor.close();
	}

	@SuppressWarnings("unchecked")
	public List<Violation> getAll(Assest assest) {
		Log.e("idddd", "::" +assest.id);
		List<Violation> VoilateList = new ArrayList<>();

		// Rows are filtered by the asset's id and sorted ascending on start_time, and a row that
		// fails to map is skipped.
		Cursor cursor = db.query("violation", null, "asset_id = ?",
				new String[] { String.valueOf(assest.getId()) }, null, null, "start_time ASC");

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				try {
					Violation violate = getViolation(cursor);
					VoilateList.add(violate);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

			cursor.close();
			return VoilateList;
		}
		cursor.close();
		return VoilateList;
	}

	@SuppressWarnings("unchecked")
	private Violation getViolation(Cursor cursor) {
		Violation violate = new Violation();
		violate.setId(cursor.getString(cursor.getColumnIndex("id")));
		violate.setAssetId(cursor.getInt(cursor.getColumnIndex("asset_id")));
		violate.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
		violate.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
		violate.setType(cursor.getString(cursor.getColumnIndex("type")));
		return violate;
	}

	/**
	 * Removes all rows whose start_time is below before. Any exception is printed and also passed
	 * to logError, so callers never see it.
	 */
	public void deleteoldViolation(String before) {
		try {
			Cursor cursor = db.query("violation", null, "start_time < ?", new String[]{before}, null, null,
					"start_time DESC", null);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					db.delete("violation", "start_time < ?", new String[]{before});
					Timber.d("deleteOldData violation before" + before );
				} while (cursor.moveToNext());
			} else {
				Timber.d("deleteOldData violation don't exist before " + before);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			logError("delete old violations  exception " + e.toString());
		}
	}

	/**
	 * Matches on the violation's id alone; the asset argument takes no part in the delete.
	 */
	public void deleteViolation(Violation violation, Assest assest) {
		db.delete("violation", "id=?",new String[]{violation.getId()});
	}

}
