/*
 * Builds older databases by hand, lets BaseDatabase upgrade them, and reads the result back with
 * plain SQL. The upgrade runs either through an app launch and device configuration, or through
 * BaseDatabase directly by constructing it or calling onUpgrade. writeVersion3Database is the
 * shared fixture: legacy tables holding one driver, one vehicle, one event, and objects rows of
 * JSON for logs, an inspection, a violation and a cycle reset. rows() flattens a query into one
 * string, so a whole table is checked in one assertEquals. schema() maps table names to column
 * sets, so an upgraded database can be compared with a fresh one.
 */
package com.zenterio.harpie.sqliteDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.services.LocationServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * An install from before the tables the code uses now (database version 3: users, vehicles,
 * events and objects rows holding JSON) is upgraded when the app first opens its database, and a
 * fresh install's schema has every column an upgraded one has.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationDatabaseHelperTest {

    /**
     * Set only by tests that launch the app; in the others it stays null, and stop() still passes
     * it on.
     */
    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void anOldDatabaseIsMigratedWhenTheAppStarts() throws Exception {
        // The fixture is written under the app's own database name before launch, so the app's
        // first open finds a version 3 file instead of creating a new one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(BaseDatabase.DATABASE_NAME);
        writeVersion3Database(file);

        // Tapping config_button after typing the config ID is what makes the app open its
        // database; the file is read only after that.
        run = new AppRun().grantPermissions().launch();
        // the app opens its database for the first time while the device is set up
        run.type("configID", "DLV101").tap("config_button");

        // A separate read-only connection, so the checks see what the upgrade left in the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(BaseDatabase.DATABASE_VERSION, db.getVersion());
        // The asset row joins the users columns (status, first and last name) with fields that
        // exist only in the JSON blob: reference, cycle and current vehicle.
        assertEquals("[501|main|Anna Berg|pass501|usa70h8d|11]",
                rows(db, "SELECT id, user_status, name, reference, cycle, current_vehicle_id FROM asset WHERE id = 501"));
        // The event id is the event time with its sequence number 7 appended. Location is city and
        // province from streetAddress joined by a comma, and latitude is copied from the JSON
        // string.
        assertEquals("[2026-12-15T13:00:00.000Z7|1|on_duty|4|Buffalo,NY|42.88|501|11]",
                rows(db, "SELECT id, type, type_parameter, code, location, latitude, asset_id, vehicle_id FROM event"));
        // the log row that cannot be read is skipped, the good one is kept with its DVIR and defect
        assertEquals("[5012026-12-15|2026-12-15|usa70h8d|501|[\"TRK-1101\"]]",
                rows(db, "SELECT id, log_date, cycle, asset_id, tractorNumber FROM Logs"));
        // The log id is driver id 501 followed by the log date, and the inspection's log_id holds
        // that same id; tractorNumber comes from the report's tractor_num.
        assertEquals("[77|501|Buffalo,NY|TRK-1101|5012026-12-15]",
                rows(db, "SELECT id, asset_id, location, tractorNumber, log_id FROM inspection"));
        // Area and category come from the nested defect object; the major list is stored as a JSON
        // array string.
        assertEquals("[77|tractor|Brakes|[\"Brakes\"]]", rows(db, "SELECT inspection_id, area, category, majorDefects FROM Defects"));
        // Neither the violation nor the cycle reset JSON has a driver field, so asset_id can only
        // come from the objects row's driver_id column.
        assertEquals("[driving_11|501]", rows(db, "SELECT type, asset_id FROM violation"));
        assertEquals("[34_hour|complete|501]", rows(db, "SELECT type, status, asset_id FROM CYCLE_RESET"));
        // A dropped table has no sqlite_master row, so each legacy name must give an empty list.
        for (String legacy : new String[]{"users", "vehicles", "events", "objects"}) {
            assertEquals(legacy, "[]", rows(db, "SELECT name FROM sqlite_master WHERE name = '" + legacy + "'"));
        }
        db.close();
    }

    @Test
    public void aFreshInstallHasEveryColumnOfAnUpgradedOne() throws Exception {
        // A file under another name, so the upgraded copy and the fresh database built below don't
        // share storage.
        File upgradedFile = new File(RuntimeEnvironment.getApplication().getDatabasePath("upgraded").getPath());
        writeVersion3Database(upgradedFile);
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(upgradedFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // No app is launched here; onUpgrade runs directly on this open connection from version 3
        // to DATABASE_VERSION.
        new BaseDatabase(RuntimeEnvironment.getApplication()).onUpgrade(upgraded, 3, BaseDatabase.DATABASE_VERSION);
        // The db field of a new BaseDatabase is read as the schema a fresh install gets.
        SQLiteDatabase fresh = new BaseDatabase(RuntimeEnvironment.getApplication()).db;

        Map<String, TreeSet<String>> expected = schema(upgraded);
        Map<String, TreeSet<String>> actual = schema(fresh);
        // Each upgraded table must exist in the fresh schema with exactly the same column set;
        // TreeSet makes column order irrelevant.
        for (Map.Entry<String, TreeSet<String>> table : expected.entrySet()) {
            assertEquals(table.getKey(), table.getValue(), actual.get(table.getKey()));
        }
        // Containment rather than equality: a fresh install may hold tables the upgrade does not
        // create.
        assertTrue(actual.keySet().containsAll(expected.keySet()));
    }

    /** A team's install: each driver's log of the same day is migrated, under that driver. */
    @Test
    public void eachDriversLogIsMigratedUnderThatDriver() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(BaseDatabase.DATABASE_NAME);
        writeVersion3Database(file);
        // The extra row is added through a raw connection, which is closed before launch so the
        // app is the next to open the file.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // the co-driver's log of that day is the last log row
        old.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('log', 502, ?)", new Object[]{
                "{\"date\":\"2026-12-15\",\"cycle\":\"usa70h8d\",\"eld_mode\":true,\"tractor_nums\":[\"TRK-1101\"],\"vehicle_ids\":[11]}"});
        old.close();

        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Both logs share a date, so their ids differ only in the driver prefix, 501 or 502; ORDER
        // BY id fixes the row order for the comparison.
        assertEquals("[5012026-12-15|501, 5022026-12-15|502]", rows(db, "SELECT id, asset_id FROM Logs ORDER BY id"));
        db.close();
    }

    /** An install of database version 1, whose events have no sequence numbers yet, opens upgraded. */
    @Test
    public void aVersion1DatabaseIsUpgraded() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(BaseDatabase.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 has no users or objects tables, and its events table lacks sequence_number;
        // device_messages and driving_periods exist only in this fixture.
        old.execSQL("CREATE TABLE events(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, type TEXT, code TEXT, data BLOB, time TEXT, driver_id INTEGER, status INTEGER )");
        old.execSQL("CREATE TABLE vehicles(id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, fleet_id INTEGER, data BLOB, updated_at TEXT )");
        old.execSQL("CREATE TABLE device_messages(id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB )");
        old.execSQL("CREATE TABLE driving_periods(id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB )");
        // The version number is what makes BaseDatabase treat the file as an upgrade from 1 rather
        // than a new install.
        old.setVersion(1);
        old.close();

        // Constructing BaseDatabase alone opens and upgrades the file; TCPEvents stands in the
        // check for a table version 1 never had.
        SQLiteDatabase db = new BaseDatabase(RuntimeEnvironment.getApplication()).db;
        assertEquals(BaseDatabase.DATABASE_VERSION, db.getVersion());
        assertTrue(schema(db).containsKey("TCPEvents"));
    }

    /** The tables and columns of a database, legacy JSON tables left out. */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> tables = new LinkedHashMap<>();
        // SQLite's own tables and android_metadata are left out because they are not part of the
        // app's schema.
        try (Cursor names = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (names.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("PRAGMA table_info(" + names.getString(0) + ")", null)) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(info.getColumnIndex("name")));
                    }
                }
                // Insertion order follows sqlite_master, but callers look tables up by key, so
                // that order is never relied on.
                tables.put(names.getString(0), columns);
            }
        }
        return tables;
    }

    private static String rows(SQLiteDatabase db, String query) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read with getString and joined with '|', so numbers appear as
                    // text, such as 42.88 or 11, and a NULL appears as null.
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        // List.toString wraps the rows in brackets and separates them with ", ", the form the
        // expected strings use; a query with no rows gives [].
        return rows.toString();
    }

    /** What an install of database version 3 holds: its tables, with a driver's rows as JSON. */
    static void writeVersion3Database(File file) {
        // The databases directory may not exist before anything has been opened, and
        // openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE objects(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, remote_id INTEGER, parent_id TEXT, type TEXT, data BLOB, updated_at TEXT, local_updated_at TEXT, locked_at TEXT, sync_status INTEGER, time TEXT, driver_id INTEGER )");
        db.execSQL("CREATE TABLE vehicles(id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, fleet_id INTEGER, data BLOB, updated_at TEXT )");
        db.execSQL("CREATE TABLE users(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id INTEGER, remote_id INTEGER, first_name TEXT, last_name TEXT, type TEXT, company_id INTEGER, status TEXT, data BLOB, updated_at TEXT )");
        db.execSQL("CREATE TABLE events(id INTEGER PRIMARY KEY AUTOINCREMENT, fleet_id TEXT, type TEXT, code TEXT, data BLOB, time TEXT, driver_id INTEGER, status INTEGER, sequence_number INTEGER )");
        db.execSQL("INSERT INTO users(remote_id, first_name, last_name, status, data) VALUES (501, 'Anna', 'Berg', 'main', ?)", new Object[]{
                "{\"id\":501,\"first_name\":\"Anna\",\"last_name\":\"Berg\",\"status\":\"main\",\"cycle\":\"usa70h8d\","
                        + "\"time_zone\":\"Eastern Standard Time\",\"company\":103,\"carrier\":55,\"carrier_name\":\"Northern Freight Lines\","
                        + "\"reference\":\"pass501\",\"current_vehicle_id\":11,\"violation_alerts\":\"30_minutes\"}"});
        db.execSQL("INSERT INTO vehicles(remote_id, data) VALUES (11, ?)", new Object[]{
                "{\"id\":11,\"name\":\"Truck 11\",\"plate\":\"TRK-1101\",\"reference\":\"00:11:22:33:44:11\",\"icon\":3,\"deleted\":false}"});
        // The columns repeat the event's type, code, time and sequence number, while odometer,
        // coordinates, vehicle and address exist only in the JSON.
        db.execSQL("INSERT INTO events(type, code, time, driver_id, status, sequence_number, data) VALUES ('on_duty', '4', '2026-12-15T13:00:00.000Z', 501, 1, 7, ?)", new Object[]{
                "{\"time\":\"2026-12-15T13:00:00.000Z\",\"type\":\"on_duty\",\"type_parameter\":1,\"code_parameter\":4,\"origin\":2,"
                        + "\"odometer\":120500.0,\"engine_hours\":812.5,\"latitude\":\"42.88\",\"longitude\":\"-78.88\",\"cycle\":\"usa70h8d\","
                        + "\"notes\":\"pre-trip\",\"status\":1,\"sequenceNumber\":7,\"vehicle\":11,"
                        + "\"streetAddress\":{\"city\":\"Buffalo\",\"province\":\"NY\"}}"});
        // A truncated JSON value: the log the migration cannot read, placed before the good log
        // for the next day.
        db.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('log', 501, ?)", new Object[]{"{\"date\":\"2026-12-14\",\"cycle\":"});
        db.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('log', 501, ?)", new Object[]{
                "{\"date\":\"2026-12-15\",\"cycle\":\"usa70h8d\",\"carrier_name\":\"Northern Freight Lines\",\"time_zone\":\"Eastern Standard Time\","
                        + "\"utc_start_time\":\"2026-12-15T05:00:00.000Z\",\"utc_end_time\":\"2026-12-16T05:00:00.000Z\",\"eld_mode\":true,"
                        + "\"tractor_nums\":[\"TRK-1101\"],\"vehicle_ids\":[11],\"inspection_reports\":[]}"});
        // Inspection 77 belongs to driver 501 and carries one defect nested under
        // defects[].defect; its time falls on the day of the kept log.
        db.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('inspection_report', 501, ?)", new Object[]{
                "{\"id\":77,\"person\":501,\"carrier\":55,\"company\":103,\"carrier_name\":\"Northern Freight Lines\",\"vehicle\":11,"
                        + "\"odometer\":120400,\"tractor_num\":\"TRK-1101\",\"trailer_nums\":[\"TR-9\"],\"time\":\"2026-12-15T17:30:00.000Z\","
                        + "\"address\":{\"city\":\"Buffalo\",\"province\":\"NY\"},\"status\":\"defects_corrected\","
                        + "\"defects\":[{\"defect\":{\"area\":\"tractor\",\"category\":\"Brakes\",\"notes\":\"soft pedal\",\"major\":[\"Brakes\"],\"minor\":[]}}]}"});
        db.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('violation', 501, ?)", new Object[]{
                "{\"type\":\"driving_11\",\"start_time\":\"2026-12-15T20:00:00.000Z\",\"end_time\":\"2026-12-15T21:00:00.000Z\"}"});
        db.execSQL("INSERT INTO objects(type, driver_id, data) VALUES ('cycle_reset', 501, ?)", new Object[]{
                "{\"type\":\"34_hour\",\"status\":\"complete\",\"start_time\":\"2026-12-13T05:00:00.000Z\",\"end_time\":\"2026-12-14T15:00:00.000Z\"}"});
        // Marks the file as version 3, so the next open through BaseDatabase upgrades from 3.
        db.setVersion(3);
        db.close();
    }
}
