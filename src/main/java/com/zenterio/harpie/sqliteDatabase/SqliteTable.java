/*
 * Holds the table names, column names, ORDER BY fragments and CREATE TABLE statements for the
 * app's local SQLite database. Each statement is concatenated from the name constants, so a column
 * name is written once and reused by every table that has that column. Because every name and
 * statement is a compile-time constant, callers read them directly and there is no state or call
 * order to keep. Every statement uses CREATE TABLE IF NOT EXISTS, so running it on a database that
 * already has the table leaves that table's existing columns unchanged, even if the column list
 * here has since changed. Some constants hold equal strings, so one value can name a table in one
 * place and a column in another.
 */
package com.zenterio.harpie.sqliteDatabase;

/**
 * Has no instance state; every member is a public static final String that callers use when
 * building queries, content values or cursor lookups.
 */
public class SqliteTable {
    /**
     * Differs by one letter from TABLE_VEHICLE ("vehicle"), and the two are separate tables with
     * separate schemas: this one stores remote_id, fleet_id and a data blob, while the other
     * stores name, plate and icon.
     */
    public static final String TABLE_VEHICLES = "vehicles";
    public static final String TABLE_USERS = "users";

    /**
     * Is the PRIMARY KEY column in every table here except carrier, where id is an ordinary
     * INTEGER and NAME is the key. Its declared type differs by table: INTEGER in some tables and
     * TEXT in others.
     */
    public static final String ID = "id";
    public static final String REMOTE_ID = "remote_id";

    /**
     * Declared INTEGER in the users and vehicles tables but TEXT in the objects and events tables.
     * SQLite type affinity converts on insert, so the text "12" is stored as integer 12 in users
     * but stays text in objects.
     */
    public static final String FLEET_ID = "fleet_id";
    public static final String VEHICLE_ID = "vehicle_id";
    public static final String UPDATED_AT = "updated_at";

    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String TYPE = "type";
    public static final String COMPANY_ID = "company_id";
    public static final String STATUS = "status";
    /**
     * DATA and KEY_DATA both hold "data", so either constant names the same column. That column is
     * BLOB in users, vehicles, objects and events, and TEXT in TCPEvents.
     */
    public static final String DATA = "data";
    public static final String KEY_DATA = "data";
    public static final String TABLE_OBJECTS = "objects";
    public static final String PARENT_ID = "parent_id";
    public static final String LOCAL_UPDATED_AT = "local_updated_at";
    public static final String LOCKED_AT = "locked_at";
    public static final String SYNC_STATUS = "sync_status";
    public static final String TIME = "time";
    public static final String DRIVER_ID = "driver_id";

    public static final String TABLE_ASSET = "asset";
    public static final String USER_STATUS = "user_status";
    public static final String CARRIER_NAME = "carrier_name";
    public static final String NAME = "name";
    public static final String REFERENCE = "reference";
    public static final String CYCLE = "cycle";
    public static final String DOT_ID = "dot_id";
    public static final String LIECENSE_NUMBER = "license_number";
    public static final String LIECENSE_STATE = "license_state";
    public static final String EMAIL = "email";
    public static final String TERMINAL_ADDRESS = "terminal_address";
    public static final String TIME_ZONE = "time_zone";
    public static final String TIME_ZONE_ABBREVIATION = "time_zone_abbreviation";
    public static final String VIOLATION_ALERT = "violation_alerts";
    public static final String ELD_MODE = "eld_mode";
    public static final String VEHICLE_ENABLED = "vehicle_enabled";
    public static final String EXCEPTION_24_HOUR_RESTART = "exception_24_hour_restart";
    public static final String EXCEPTION_8_HOUR_BREAK = "exception_8_hour_break";
    public static final String EXCEPTION_WAIT_TIME = "exception_wait_time";
    public static final String METRIC_UNITS = "metric_units";
    public static final String MINUTE_LOGS = "minute_logs";
    public static final String COMPANY = "company";
    public static final String CARRIER = "carrier";
    public static final String CURRENT_VEHICLE_ID = "current_vehicle_id";


    /**
     * Holds the same string as the CARRIER column above. "carrier" is therefore both this table's
     * name and an INTEGER column in the asset and inspection tables.
     */
    public static final String TABLE_CARRIER = "carrier";

    public static final String ADDRESS = "address";

    public static final String SHIFT_CYCLE = "shift_cycle";

    /**
     * SQLite matches table names without regard to ASCII case, so a query that spells this as
     * "bluelink_message" still reaches the same table.
     */
    public static final String TABLE_BLUELINK = "Bluelink_Message";

    public static final String SENT_TIME = "sent_time";
    public static final String CREATED_TIME = "created_time";
    public static final String ASSET_ID = "asset_id";
    /**
     * Its value "type_parameter" is the column name the event table uses, which differs from the
     * constant's own name.
     */
    public static final String TYPE_DATA = "type_parameter";
    public static final String ENGINE_SPEED = "engine_speed";
    public static final String ENGINE_RPM = "engine_rpm";
    public static final String ENGINE_HOURS = "engine_hours";
    public static final String VEHICLE_ODOMETER = "veh_odo";
    public static final String IGNITION = "ignition";
    public static final String VIN = "vin";

    /**
     * The engineState column is written as a literal rather than a constant, so any code that
     * reads it must repeat that exact string. Engine readings are stored with TEXT affinity, so
     * comparisons and ORDER BY on them are lexical: "900" sorts after "1200". The id is a TEXT
     * primary key, so the caller must supply it on every insert.
     */
    public static final String CREATE_BLUELINK_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_BLUELINK +"("+
            ID + " TEXT PRIMARY KEY, "+
            CREATED_TIME + " TEXT, "+
            SENT_TIME + " TEXT, "+
            ASSET_ID + " INTEGER, "+
            "engineState" + " TEXT, "+
            ENGINE_SPEED + " TEXT, "+
            ENGINE_RPM + " TEXT, "+
            ENGINE_HOURS + " TEXT, "+
            TYPE + " TEXT, "+
            IGNITION + " TEXT, "+
            VEHICLE_ODOMETER + " TEXT, "+
            VIN + " TEXT )";

    /**
     * An INTEGER PRIMARY KEY without AUTOINCREMENT is an alias for the rowid. If an insert leaves
     * id empty, SQLite assigns one more than the current largest id, so a deleted highest id can
     * be handed out again.
     */
    public static final String CREATE_ASSET_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_ASSET +"("+
            ID + " INTEGER PRIMARY KEY, "+
            USER_STATUS + " TEXT, "+
            CARRIER_NAME + " TEXT, "+
            NAME + " TEXT, "+
            REFERENCE + " TEXT, "+
            CYCLE + " TEXT, "+
            DOT_ID + " INTEGER, "+
            LIECENSE_NUMBER + " TEXT, "+
            LIECENSE_STATE + " TEXT, "+
            EMAIL + " TEXT, "+
            FIRST_NAME + " TEXT, "+
            LAST_NAME + " TEXT, "+
            TERMINAL_ADDRESS + " TEXT, "+
            TIME_ZONE + " TEXT, "+
            TIME_ZONE_ABBREVIATION + " TEXT, "+
            VIOLATION_ALERT + " TEXT, "+
            ELD_MODE + " INTEGER, "+
            VEHICLE_ENABLED + " INTEGER, "+
            EXCEPTION_24_HOUR_RESTART + " INTEGER, "+
            EXCEPTION_8_HOUR_BREAK + " INTEGER, "+
            EXCEPTION_WAIT_TIME + " INTEGER, "+
            METRIC_UNITS + " INTEGER, "+
            MINUTE_LOGS + " INTEGER, "+
            COMPANY + " INTEGER, "+
            CARRIER + " INTEGER, "+
            CURRENT_VEHICLE_ID + " INTEGER )";

    /**
     * Rows are keyed by NAME, not ID. A second insert with an existing name violates the primary
     * key, unless the insert uses a conflict resolution such as replace. Two rows may share the
     * same id.
     */
    public static final String CREATE_CARRIER_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_CARRIER +"("+
            NAME + " TEXT PRIMARY KEY, "+
            ID + " INTEGER, "+
            ADDRESS + " TEXT, "+
            TIME_ZONE + " TEXT, "+
            SHIFT_CYCLE + " TEXT )";

    public static final String TABLE_DEFECTS = "Defects";

    public static final String AREA="area";
    public static final String CATEGORY = "category";
    public static final String NOTES = "notes";
    public static final String MAJOR_DEFECTS = "majorDefects";
    public static final String MINOR_DEFECTS = "minorDefects";
    public static final String INSPECTION_ID = "inspection_id";
    public static final String VIOLATION_TYPE = "violation_type";
    public static final String DEFERRED_HOURS = "deferredHours";

    public static final String DIAGNOSTIC_CODE = "diagnosticCode";
    public static final String DIAGNOSTIC_STATUS = "diagnosticStatus";
    public static final String MALFUNCTION_CODE = "malfunctionCode";
    public static final String MALFUNCTION_STATUS = "malfunctionStatus";
    public static final String ISCODRIVER = "isCoDriver";
    public static final String DEFECT_STATUS = "defectStatus";


    public static final String TABLE_TCP_EVENTS_TABLE = "TCPEvents";
    /**
     * Stores one text payload per caller-supplied text id. Unlike the BLOB data columns in other
     * tables, data here has TEXT affinity.
     */
    public static final String CREATE_TCP_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_TCP_EVENTS_TABLE+"("+
            ID + " TEXT PRIMARY KEY, "+
            DATA + " TEXT )";

    //Task Table
    public static final String TABLE_TASK = "Tasks";

    public static final String INSTRUCTIONS = "instructions";
    public static final String REFERENCES = "references_list";
    public static final String ATTACHMENTS = "attachments";
    public static final String ARRIVED = "arrived";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SIGNATURE = "signature";
    public static final String SIGNATORY = "signatory";
    public static final String ETA = "eta";
    public static final String DELETED = "deleted";
    public static final String V = "V";
    public static final String CODE = "code";

    public static final String EDITED = "edited";
    public static final String DISTANCE_SINCE_GPS_FIX = "distanceSinceGPSFix";
    public static final String STATE = "state";
    public static final String CITY = "city";
    public static final String LOCATION = "location";
    public static final String TABLE_LOGS = "Logs";

    public static final String ORIGIN = "origin";

    public static final String SEQUENCE_NUMBER = "sequence_number";
    public static final String UTC_START_TIME = "utcStartTime";
    public static final String UTC_END_TIME = "utcEndTime";

    public static final String TIME_ZONE_OFFSET = "timeZoneOffSet";
    public static final String ODOMETERLIST = "Odometer_List";
    public static final String TABLE_INSPECTION = "inspection";

    public static final String TRACTOR_NUMBER = "tractorNumber";
    public static final String TRAILER_NUMBER = "trailerNumbersList";
    public static final String ODOMETER = "odometer";
    public static final String DRIVER_SIGNATURE_FILE_NAME = "driverSignatureFileName";
    public static final String DRIVER_SIGNATURE_URL = "driverSignatureUrl";
    public static final String DRIVER_SIGNED_AT = "driverSignedAt";
    public static final String MECHANIC_SIGNATURE_FILE_NAME = "mechanicSignatureFileName";
    public static final String MECHANIC_SIGNATURE_URL = "mechanicSignatureUrl";
    public static final String MECHANIC_SIGNED_AT = "mechanicSignedAt";
    public static final String LOG_ID = "log_id";
    public static final String CO_DRIVER_IDS = "CoDriverIds";
    public static final String CO_DRIVER_NAMES = "CoDriverNames";

    public static final String SIGNATURE_FILE_NAME = "signatureFileName";
    public static final String LOG_CERTIFICATE_FLAG = "logCertificateFlag";
    public static final String STARTTIME = "start_time";
    public static final String LOG_DATE = "log_date";
    public static final String ENDTIME = "end_time";
    public static final String TABLE_CYCLE_RESET = "CYCLE_RESET";
    public static final String TABLE_VIOLATION = "violation";
    public static final String TABLE_TASK_FILES = "task_files";

    public static final String COMPLETED = "completed";
    public static final String DURATION = "duration";
    public static final String PLACES = "places";
    /**
     * Has the same column layout as the violation table plus a status column. Here status is TEXT,
     * while the events and event tables declare status as INTEGER. The start and end times are
     * TEXT, so their ordering depends on the string format callers write.
     */
    public static final String CREATE_CYCLE_RESET_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_CYCLE_RESET+"("+
            ID + " TEXT PRIMARY KEY, "+
            STARTTIME + " TEXT, "+
            ENDTIME + " TEXT, "+
            ASSET_ID + " INTEGER, "+
            TYPE + " TEXT, "+
            STATUS + " TEXT )";


    /**
     * Uses the same columns as CYCLE_RESET except status. Its text id must be unique within this
     * table only, so one id string can appear in both tables.
     */
    public static final String CREATE_VIOLATION_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_VIOLATION +"("+
            ID + " TEXT PRIMARY KEY, "+
            STARTTIME + " TEXT, "+
            ENDTIME + " TEXT, "+
            ASSET_ID + " INTEGER, "+
            TYPE + " TEXT )";

    public static final String TABLE_VEHICLE = "vehicle";
    public static final String ICON = "icon";
    public static final String PLATE = "plate";
    /**
     * Keyed by an INTEGER PRIMARY KEY rowid alias without AUTOINCREMENT, like the asset table. The
     * deleted column is a plain INTEGER that callers set, so a row marked this way stays in the
     * table until some code removes it.
     */
    public static final String CREATE_VEHICLE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_VEHICLE +"("+
            ID + " INTEGER PRIMARY KEY, "+
            DELETED + " INTEGER, "+
            NAME + " TEXT, "+
            ICON + " INTEGER, "+
            PLATE + " TEXT, "+
            REFERENCE + " TEXT )";

    /**
     * AUTOINCREMENT makes SQLite assign ids that only increase and are never reused, even after
     * deletes. remote_id has no UNIQUE constraint, so keeping one local row per remote user
     * depends on callers looking up remote_id before inserting.
     */
    public static final String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_USERS +"("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            FLEET_ID + " INTEGER, "+
            REMOTE_ID + " INTEGER, "+
            FIRST_NAME + " TEXT, "+
            LAST_NAME + " TEXT, "+
            TYPE + " TEXT, "+
            COMPANY_ID + " INTEGER, "+
            STATUS + " TEXT, "+
            DATA + " BLOB, "+
            UPDATED_AT + " TEXT )";

    /**
     * Uses the same local-id and remote-id pattern as users, with no uniqueness on remote_id. The
     * row body is kept as a data BLOB and is not split into columns.
     */
    public static final String CREATE_VEHICLES_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_VEHICLES +"("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            REMOTE_ID + " INTEGER, "+
            FLEET_ID + " INTEGER, "+
            DATA + " BLOB, "+
            UPDATED_AT + " TEXT )";

    /**
     * Unlike users and vehicles, fleet_id and parent_id are TEXT here. sync_status and locked_at
     * are plain columns with no constraints, so any locking or syncing rule comes from the code
     * that reads and writes them.
     */
    public static final String CREATE_OBJECTS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_OBJECTS +"("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            FLEET_ID + " TEXT, "+
            REMOTE_ID + " INTEGER, "+
            PARENT_ID + " TEXT, "+
            TYPE + " TEXT, "+
            DATA + " BLOB, "+
            UPDATED_AT + " TEXT, "+
            LOCAL_UPDATED_AT + " TEXT, "+
            LOCKED_AT + " TEXT, "+
            SYNC_STATUS + " INTEGER, "+
            TIME + " TEXT, "+
            DRIVER_ID + " INTEGER )";

    public static final String ELD_EVENT_ID = "eldEventId";
    public static final String START_X = "start_x";
    public static final String END_X = "end_x";
    /**
     * These ORDER BY fragments sort TEXT columns as strings. Results are chronological only when
     * every stored time has the same fixed-width layout: "10:00" sorts before "9:05".
     */
    public static final String TIME_ASC = TIME + " ASC";
    public static final String STARTTIME_ASC = STARTTIME + " ASC";
    public static final String STARTTIME_DESC = STARTTIME + " DESC";

    public static final String PATH = "path";
    public static final String URL = "url";
    public static final String IS_SYNC = "Is_Sync";
    public static final String DVIR_SIGNATURE_FILE_NAME = "DVIRSignatureFileName";
    public static final String TABLE_EVENTS = "events";
    public static final String TABLE_EVENT = "event";

    /**
     * inspection_id holds the inspection table's integer id, but there is no FOREIGN KEY clause.
     * SQLite therefore does not check that the inspection exists and does not delete defects when
     * their inspection is deleted.
     */
    public static final String CREATE_DEFECTS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_DEFECTS +"("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            AREA + " TEXT, "+
            CATEGORY + " TEXT, "+
            NOTES + " TEXT, "+
            MAJOR_DEFECTS + " TEXT, "+
            MINOR_DEFECTS + " TEXT, "+
            INSPECTION_ID + " INTEGER )";

    /**
     * Differs by one letter from the event table created below. This one keeps a type, code and
     * data BLOB per row under an autoincrement id, while that one has a column for each field
     * under a caller-supplied text id.
     */
    public static final String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_EVENTS +
            "("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            FLEET_ID + " TEXT, "+
            TYPE + " TEXT, "+
            CODE + " TEXT, "+
            DATA + " BLOB, "+
            TIME + " TEXT, "+
            DRIVER_ID + " INTEGER, "+
            STATUS + " INTEGER, "+
            SEQUENCE_NUMBER + " INTEGER )";

    /**
     * location and engine_hours have REAL affinity here, so the text "12.5" is stored as 12.5,
     * while a non-numeric string such as a place name stays text. The same names are TEXT columns
     * in the inspection and Bluelink tables.
     */
    public static final String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_EVENT +"("+
            ID + " TEXT PRIMARY KEY, "+
            LATITUDE + " TEXT, "+
            LONGITUDE + " TEXT, "+
            DURATION + " INTEGER, "+
            CITY + " TEXT, "+
            STATE + " TEXT, "+
            LOCATION + " REAL, "+
            NOTES + " TEXT, "+
            ENDTIME + " TEXT, "+
            STARTTIME + " TEXT, " +
            ENGINE_HOURS + " REAL, "+
            ODOMETER + " TEXT, "+
            STATUS + " INTEGER, "+
            ORIGIN + " TEXT, "+
            TYPE + " INTEGER, "+
            TYPE_DATA + " TEXT, "+
            CODE + " TEXT, "+
            DIAGNOSTIC_CODE + " INTEGER, "+
            DIAGNOSTIC_STATUS + " INTEGER, "+
            MALFUNCTION_CODE + " INTEGER, "+
            MALFUNCTION_STATUS + " INTEGER, "+
            ISCODRIVER + " INTEGER, "+
            SHIFT_CYCLE + " TEXT, "+
            SEQUENCE_NUMBER + " INTEGER, "+
            VEHICLE_ID + " INTEGER, "+
            ASSET_ID + " INTEGER, "+
            EDITED + " INTEGER, "+
            DISTANCE_SINCE_GPS_FIX + " REAL, "+
            VIOLATION_TYPE + " TEXT, "+
            LOG_DATE + " TEXT, "+
            SIGNATURE_FILE_NAME + " TEXT, "+
            START_X + " REAL, "+
            END_X + " REAL, "+
            ELD_EVENT_ID + " TEXT, "+
            DEFERRED_HOURS + " INTEGER )";

    /**
     * trailerNumbersList is a single TEXT column, so a list of trailers must be encoded into one
     * string by the caller. log_id is TEXT to match the Logs table's text id. driverSignedAt is
     * INTEGER here but TEXT in Logs.
     */
    public static final String CREATE_INSPECTION_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_INSPECTION+"("+
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
            ASSET_ID + " INTEGER, "+
            CARRIER_NAME + " TEXT, "+
            CARRIER + " INTEGER, "+
            COMPANY + " INTEGER, "+
            CITY + " TEXT, "+
            STATE + " TEXT, "+
            LOCATION + " TEXT, "+
            TRACTOR_NUMBER + " TEXT, "+
            TRAILER_NUMBER + " TEXT, "+
            DEFECT_STATUS + " TEXT, "+
            VEHICLE_ID + " INTEGER, "+
            TIME + " TEXT, "+
            ODOMETER+" INTEGER, "+
            DRIVER_SIGNATURE_FILE_NAME + " TEXT, "+
            DRIVER_SIGNATURE_URL + " TEXT, "+
            DRIVER_SIGNED_AT+" INTEGER, "+
            MECHANIC_SIGNATURE_FILE_NAME + " TEXT, "+
            MECHANIC_SIGNATURE_URL + " TEXT, "+
            MECHANIC_SIGNED_AT+" INTEGER, "+
            LOG_ID + " TEXT )";

    /**
     * vehicle_id is TEXT here but INTEGER in the event and inspection tables. Joining on it
     * therefore compares a text value with an integer value, and SQLite's affinity rules decide
     * whether they match.
     */
    public static final String CREATE_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGS + "(" +
            ID + " TEXT PRIMARY KEY, " +
            CARRIER_NAME + " TEXT, " +
            CYCLE + " TEXT, " +
            LOG_DATE + " TEXT, " +
            DRIVER_SIGNATURE_URL + " TEXT, " +
            DRIVER_SIGNED_AT + " TEXT, " +
            DRIVER_SIGNATURE_FILE_NAME + " TEXT, " +
            UTC_START_TIME + " TEXT, " +
            UTC_END_TIME + " TEXT, " +
            ASSET_ID + " INTEGER, " +
            ELD_MODE + " INTEGER, " +
            EXCEPTION_24_HOUR_RESTART + " INTEGER, " +
            EXCEPTION_8_HOUR_BREAK + " INTEGER, " +
            EXCEPTION_WAIT_TIME + " INTEGER, " +
            METRIC_UNITS + " INTEGER, " +
            TIME_ZONE + " TEXT, " +
            TIME_ZONE_OFFSET + " INTEGER, " +
            ODOMETERLIST + " TEXT, " +
            TRACTOR_NUMBER + " TEXT, " +
            VEHICLE_ID + " TEXT, " +
            LOG_CERTIFICATE_FLAG + " INTEGER, " +
            DEFERRED_HOURS + " INTEGER )";

    /**
     * The is_sync flag is a plain INTEGER, and its values come only from the code that writes this
     * table.
     */
    public static final String CREATE_TASK_FILES_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_TASK_FILES +"("+
            ID + " TEXT PRIMARY KEY, "+
            NAME + " TEXT, "+
            PATH + " TEXT, "+
            URL + " TEXT, "+
            TYPE + " TEXT, "+
            IS_SYNC + " INTEGER )";


    /**
     * The table has both a reference column and a separate references_list column, held in two
     * distinct constants. deleted and places are INTEGER columns, while duration is TEXT here but
     * INTEGER in the event table.
     */
    public static final String CREATE_TASK_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_TASK +"("+
            ID + " TEXT PRIMARY KEY, "+
            NAME + " TEXT, "+
            ASSET_ID + " INTEGER, "+
            COMPANY_ID + " INTEGER, "+
            ADDRESS + " TEXT, "+
            STATUS + " TEXT, "+
            INSTRUCTIONS + " TEXT, "+
            REFERENCE + " TEXT, "+
            REFERENCES + " TEXT, "+
            ATTACHMENTS + " TEXT, "+
            ARRIVED + " TEXT, "+
            COMPLETED + " TEXT, "+
            LATITUDE + " TEXT, "+
            LONGITUDE + " TEXT, "+
            NOTES + " TEXT, "+
            SIGNATURE + " TEXT, "+
            SIGNATORY + " TEXT, "+
            PLACES + " INTEGER, "+
            DURATION + " TEXT, "+
            ETA + " TEXT, "+
            DELETED + " INTEGER, "+
            CREATED_TIME + " TEXT, "+
            V + " TEXT, "+
            IS_SYNC + " INTEGER )";

}
