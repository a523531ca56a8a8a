/*
 * Reads and writes the asset's rows in the event table, plus raw text payloads queued in the
 * TCPEvents table. Every event query ends in getEventData, which maps one cursor row to an Event:
 * it turns 0/1 integer columns into booleans and city and state into an Address. Most lookups keep
 * only status 1, and several single-event queries also require type 1, 2 or 3. Those queries take
 * the first row of a start_time ordering, so the sort direction decides whether the earliest or
 * the latest match comes back. Errors are mostly printed and swallowed, leaving null or an empty
 * list as the result.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zenterio.harpie.newModel.Address;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class EventsDatabaseHelper extends BaseDatabase {

    public EventsDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * Gives the asset's latest qualifying event: getEvent sorted by start_time descending, limited
     * to one row.
     */
    public Event getLastEvent(Assest asset) {
        String orderBy = "start_time DESC";
        return getEvent(orderBy, asset);
    }

    /**
     * Serves getLastEvent and getFirstEvent. It selects the asset's rows with type 1, 2 or 3 and
     * status 1, sorts them by orderBy and keeps one row. A null asset, or any failure in the query
     * or the mapping, returns null. The OR group is in parentheses so the asset and status
     * conditions apply to all three types; without them AND binds tighter, and type 2 or 3 rows of
     * any asset or status would also match.
     */
    private Event getEvent(String orderBy, Assest asset) {
        Event lastEvent = null;
        if (asset != null) {
            try {
                Cursor cursor = db.query("event", null,
                        "asset_id" + " = ?" + " AND (type" + " = ?" + " OR type" + " = ?" + " OR type" + " = ? ) AND" +
                                " status" + " = ?", new String[]{
                                String.valueOf(asset.getId()),
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(1)}, null, null, orderBy, "1");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    lastEvent = getEventData(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastEvent;
    }

    /**
     * Gives the earliest qualifying event: the same query as getLastEvent, sorted ascending.
     */
    public Event getFirstEvent(Assest asset) {
        String orderBy = "start_time ASC";
        return getEvent(orderBy, asset);
    }

    /**
     * Finds the qualifying event whose start_time equals time as text, so time must match the
     * stored value character for character. A null or empty time skips the query and returns null.
     * A null asset throws inside the try and also gives null.
     */
    public Event getEventAtTime(String time, Assest asset) {
        String orderBy = "start_time DESC";
        Event Event = null;

        try {
            if (!TextUtils.isEmpty(time)) {
                Cursor cursor = db.query("event", null,
                        "start_time" + " =?" + " AND " +
                                "asset_id"+" =?" + " AND " +
                                "(type"+" =?" + " OR " +
                                "type"+" =?" + " OR " +
                                "type"+" =?" + " ) AND " +
                                "status"+" =?", new String[]{
                                time, String.valueOf(asset.getId()),
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(1)}, null, null, orderBy, "1");
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        Event = getEventData(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return Event;
    }

    /**
     * Package-private. Returns the first qualifying event at or after time, in ascending
     * start_time order. The >= test compares text, so it follows time order only while every value
     * shares one fixed-width format.
     */
    Event getEventAfterTime(String time, Assest asset) {
        Event Event = null;
        try {
            if (!TextUtils.isEmpty(time)) {
                Cursor cursor = db.query("event", null,
                        "start_time" + " >=?" + " AND " +
                                "asset_id"+" =?" + " AND " +
                                "(type"+" =?" + " OR " +
                                "type"+" =?" + " OR " +
                                "type"+" =?" + " ) AND " +
                                "status"+" =?",
                        new String[]{time,

                                String.valueOf(asset.getId()),
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(1)
                        }, null, null, "start_time"+" ASC", "1");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        Event = getEventData(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Event;
    }

    /**
     * Returns the first stored row that equals event on type, code, start_time, asset and status.
     * It returns null when event is null or nothing matches. Unlike the other lookups there is no
     * try around the query, so a null asset or a failing query throws to the caller.
     */
    public Event getOriginalSameEvent(Event event, Assest asset) {
        Event originalSameEvent = null;
        if (event != null) {
            Cursor cursor = db.query("event", null,
                    "type" + " =?" + " AND code =?" + " AND start_time =?" +
                            " AND asset_id =?" + " AND status =?",
                    new String[]{
                            String.valueOf(event.getType()),
                            String.valueOf(event.getCode()),
                            event.getStart_time(),
                            String.valueOf(asset.getId()),
                            String.valueOf(event.getStatus())},
                    null, null, null, "1");

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    originalSameEvent = getEventData(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return originalSameEvent;
    }

    /**
     * With a non-null asset whose id is not 0, only that asset's status-1 events are returned.
     * Otherwise status-1 events of every asset are returned, in both cases oldest first. A row
     * that fails to map is skipped. If the query itself fails, the list built so far comes back,
     * which is empty.
     */
    public List<Event> getEvents(Assest asset) {
        List<Event> EventList = new ArrayList<>();
        try {
            Cursor cursor = null;
            if (asset != null && asset.getId() != 0) {
                cursor = db.query("event", null,
                        "asset_id" + " =?" + " AND status =?", new String[]{
                                String.valueOf(asset.getId()),
                                String.valueOf(1)},
                        null, null, "start_time"+" ASC");
            } else {
                cursor = db.query("event", null,
                        "status" + " =?",
                        new String[]{String.valueOf(1)},
                        null, null, "start_time"+" ASC");
            }

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        EventList.add(getEventData(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                return EventList;
            }
        } catch (Exception e) {
            return EventList;
        }


        return EventList;
    }

    /**
     * Every column named here must exist in the event table, because getColumnIndex gives -1 for a
     * missing name and the read that follows fails. end_time is read as a long, while start_time
     * is read as text.
     */
    private Event getEventData(Cursor cursor) {
        Event eventList = new Event();
        eventList.setId(cursor.getString(cursor.getColumnIndex("id")));
        eventList.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        eventList.setEldEventId(cursor.getString(cursor.getColumnIndex("eldEventId")));
        eventList.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
        eventList.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        Address address = new Address();
        address.setCity(cursor.getString(cursor.getColumnIndex("city")));
        address.setProvince(cursor.getString(cursor.getColumnIndex("state")));
        eventList.setAddress(address);
        eventList.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        eventList.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
        eventList.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
        eventList.setEngineHours(cursor.getDouble(cursor.getColumnIndex("engine_hours")));
        eventList.setOdometer(cursor.getDouble(cursor.getColumnIndex("odometer")));
        eventList.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        eventList.setOrigin(cursor.getInt(cursor.getColumnIndex("origin")));
        eventList.setType(cursor.getInt(cursor.getColumnIndex("type")));
        eventList.setType_parameter((cursor.getString(cursor.getColumnIndex("type_parameter"))));
        eventList.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        eventList.setDiagnosticCode(cursor.getInt(cursor.getColumnIndex("diagnosticCode")));

        // The diagnostic, malfunction, co-driver and edited flags are stored as integers. Only 1
        // gives true; 0 or any other value gives false.
        int diag = cursor.getInt(cursor.getColumnIndex("diagnosticStatus"));
        if(diag == 1){
            eventList.setDiagnosticStatus(true);
        }else{
            eventList.setDiagnosticStatus(false);
        }
        eventList.setMalfunctionCode((cursor.getString(cursor.getColumnIndex("malfunctionCode"))));

        int mal = cursor.getInt(cursor.getColumnIndex("malfunctionStatus"));
        if(mal == 1){
            eventList.setMalfunctionStatus(true);
        }else{
            eventList.setMalfunctionStatus(false);
        }

        int coDriver =cursor.getInt(cursor.getColumnIndex("isCoDriver"));
        if(coDriver == 1){
            eventList.setCoDriver(true);
        }else{
            eventList.setCoDriver(false);
        }

        eventList.setShiftCycle((cursor.getString(cursor.getColumnIndex("shift_cycle"))));
        eventList.setSeqNo((cursor.getInt(cursor.getColumnIndex("sequence_number"))));
        eventList.setVehicle((cursor.getInt(cursor.getColumnIndex("vehicle_id"))));
        eventList.setAsset_id((cursor.getInt(cursor.getColumnIndex("asset_id"))));

        int edited = cursor.getInt(cursor.getColumnIndex("edited"));
        if(edited == 1){
            eventList.setEdited(true);
        }else{
            eventList.setEdited(false);
        }
        eventList.setDistanceSinceGPSFix((cursor.getDouble(cursor.getColumnIndex("distanceSinceGPSFix"))));
        eventList.setViolationType((cursor.getString(cursor.getColumnIndex("violation_type"))));
        eventList.setLog_date((cursor.getString(cursor.getColumnIndex("log_date"))));

        eventList.setSignatureFileName((cursor.getString(cursor.getColumnIndex("signatureFileName"))));
        eventList.setLocation((cursor.getString(cursor.getColumnIndex("location"))));
        eventList.setEldEventId((cursor.getString(cursor.getColumnIndex("eldEventId"))));
        eventList.setDeferralStatus((cursor.getInt(cursor.getColumnIndex("deferredHours"))));


        return eventList;
    }

    /**
     * Returns the asset's status-1 events whose start_time is strictly after logDate as text,
     * oldest first. A mapping error is not caught per row here, so one bad row ends the loop and
     * the events read before it are returned.
     */
    public List<Event> getEventsForServer(Assest asset, String logDate) {
        List<Event> EventList = new ArrayList<>();
        try {
            Cursor cursor = db.query("event", null,
                    "asset_id" + " = ?"+ " " + " AND " +
                            "status" + " = ? " +" AND " +
                            "start_time" + " > ? ",
                    new String[]{String.valueOf(asset.getId()),
                            String.valueOf(1),
                            logDate}, null, null,
                    "start_time" + " ASC");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    EventList.add(getEventData(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                return EventList;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return EventList;
    }

    /**
     * Upserts on id: a row with the id in values is overwritten with values, otherwise values
     * become a new row. Errors are printed and never reach the caller.
     */
    public void insertEvent(ContentValues values) {
        try {
            Cursor cursor = db.query("event", null, "id = ?", new String[]{values.getAsString("id")}, null, null, null);

            long result;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = db.update("event", values, "id = ?", new String[]{values.getAsString("id")});
            } else {
                result = db.insert("event", null, values);
            }
            if (result == -1) {
                Log.d("SqliteHelper", "failed to save data!");
            } else {
                Log.d("SqliteHelper", "save data successful");
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes every event whose start_time is below time and returns count plus the number of rows
     * the first query found. For example, count 2 with three older rows runs the loop three times
     * and returns 5; the first delete already removes all three, so later passes delete nothing.
     * On an exception the count reached so far is returned.
     */
    public int deleteOldEvents(String time, int count) {
        try {
            Cursor cursor = db.query("event", null,
                    "start_time" + " < ?",
                    new String[]{time},
                    null, null, "start_time DESC", null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    db.delete("event", "start_time" + " < ?", new String[]{time});
                    Timber.i("deleteOldData events before%s", time);
                    count = count + 1;
                } while (cursor.moveToNext());
            } else {
                Timber.i("deleteOldData events don't exist before %s", time);
            }
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            logError("delete old events  exception " + e.toString());
            return count;
        }
    }

    /**
     * Removes the event row whose id equals object's id, matching on id alone. Nothing is deleted
     * when no such row exists.
     */
    public void deleteEvents(Event object, Assest asset) {
        // TODO: asset id check needed
        Cursor cursor = db.query("event", null, "id = ?", new String[]{object.getId()}, null, null, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            db.delete("event", "id = ?", new String[]{object.getId()});
        }
        cursor.close();
    }

    /**
     * Returns at most one event: the main driver's first event of type 1, code 3 and status 1
     * starting at or after local midnight today. If there is none, the list is empty. A null main
     * driver throws inside the try and also gives an empty list.
     */
    public List<Event> getEventsForTheDay() {
        List<Event> defectList = new ArrayList<>();
        Assest asset = AssestUtils.getInstance().getMainDriver();
        java.util.Calendar currentDate = java.util.Calendar.getInstance();
        // Hour, minutes, seconds and milliseconds are all reset,
        // so at 14:25:10.500 the bound becomes 00:00:00.000 of the same day.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        Date localStartDate = currentDate.getTime();
        // SimpleDateFormat uses the device's default zone, so the bound ends with that zone's
        // offset from the Z pattern letter. The textual >= only lines up with stored start_time
        // values that use this exact pattern and offset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String serverFormattedDate = simpleDateFormat.format(localStartDate);

        String time = serverFormattedDate;
        try {
            if (!TextUtils.isEmpty(time)) {
                Cursor cursor = db.query("event", null,
                        "start_time" + " >=?" + " AND " +
                                "asset_id" + " =?" + " AND " +
                                "type" + " =?" + " AND " +
                                "code" + " =?" + " AND " +
                                "status" + " =?",
                        new String[]{
                                time,
                                String.valueOf(asset.getId()),
                                String.valueOf(1),
                                String.valueOf(3),
                                String.valueOf(1)},
                        null, null, "start_time"+" ASC", "1");
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        defectList.add(getEventData(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return defectList;
    }

    /**
     * Returns the asset's earliest type-5 event with no status filter. It returns null when none
     * exists, the asset is null or the query fails.
     */
    public Event getFirstLoginEvent(Assest asset){
        Event firstLoginEvent = null;
        if (asset != null) {
            try {
                Cursor cursor = db.query("event", null,
                        "asset_id" + " =?" + " AND type =?" , new String[]{
                                String.valueOf(asset.getId()),
                                String.valueOf(5) }, null, null, "start_time" +" ASC", "1");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    firstLoginEvent = getEventData(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return firstLoginEvent;
    }

    /**
     * Returns the latest qualifying event (type 1, 2 or 3, status 1) whose log_date equals logdate
     * exactly, or null.
     */
    public Event getEventsForParticularDay(Assest asset,String logdate) {
        Event lastEvent = null;
        if (asset != null) {
            try {
                Cursor cursor = db.query("event", null,
                        "log_date" + " = ?" + " AND " + "asset_id" + " = ?" + " AND (type" + " = ?" + " OR type" + " = ?" + " OR type" + " = ? ) AND" +
                                " status" + " = ?", new String[]{
                                logdate,
                                String.valueOf(asset.getId()),
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(1)},
                        null, null, "start_time" + " DESC", "1");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    lastEvent = getEventData(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastEvent;
    }

    /**
     * Returns the asset's status-1 events whose start_time contains log's date anywhere in the
     * text, newest first. The date is wrapped in % wildcards for LIKE, and a null date becomes the
     * pattern %null% through string concatenation.
     */
    public List<Event> getLastEventsForLog(com.zenterio.harpie.newModel.Log log, Assest asset) {
        List<Event> EventList = new ArrayList<>();
        try {
            Cursor cursor = db.query("event", null,
                    "asset_id" + " =?" + " AND status =?" + " AND " + "start_time" + " LIKE ?", new String[]{
                            String.valueOf(asset.getId()),
                            String.valueOf(1),
                            "%" + log.getDate() + "%"}, null, null, "start_time DESC", null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    EventList.add(getEventData(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                return EventList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EventList;
    }

    /**
     * Adds each payload as a new TCPEvents row with no check for duplicates. synchronized makes
     * callers sharing one helper instance insert one at a time.
     */
    synchronized public void upsertTCPEvent(ContentValues values) {
        try {
            long result = db.insert("TCPEvents", null, values);
            if (result == -1) {
                Log.d("SqliteHelper", "failed to save data!");
            } else {
                Log.d("SqliteHelper", "save data successful");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the queued payload with this id if it exists, and does nothing otherwise.
     */
    public void RemoveTCPEvent(int id) {
        Cursor cursor = db.query("TCPEvents", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            db.delete("TCPEvents", "id = ?", new String[]{String.valueOf(id)});
        }
        cursor.close();
    }

    /**
     * Returns the data column of every queued payload. The query has no ORDER BY, so it does not
     * fix the order of the rows.
     */
    public List<String> getAllTCPEvent() {
        List<String> tcpEventData = new ArrayList<>();
        try {
            Cursor cursor = db.query("TCPEvents", null, null, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    tcpEventData.add(cursor.getString(cursor.getColumnIndex("data")));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                return tcpEventData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tcpEventData;
    }

}
