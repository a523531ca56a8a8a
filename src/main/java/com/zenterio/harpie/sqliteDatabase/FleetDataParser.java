/*
 * Turns server JSON into model objects with Jackson readers that are built once from one shared
 * ObjectMapper. Each get...FromJSON method turns an org.json JSONObject back into a string and
 * binds that string to its type. When binding fails, most methods return a default-constructed
 * object, but getLogFromJSON returns null, and several methods also post an error entry through
 * LogsDataHandler on a background task. getVehicles and getLogFromJSON walk JSON arrays and hand
 * each element to the single-object parsers. Nested inspection reports and defects are then parsed
 * again from the raw JSON and replace whatever the binder had put in those fields.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.oldModel.Asset;
import com.zenterio.harpie.oldModel.Carrier;
import com.zenterio.harpie.oldModel.Company;
import com.zenterio.harpie.oldModel.Contact;
import com.zenterio.harpie.oldModel.CycleReset;
import com.zenterio.harpie.oldModel.Defect;
import com.zenterio.harpie.oldModel.DriverLocation;
import com.zenterio.harpie.oldModel.ELDDevice;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.oldModel.Event;
import com.zenterio.harpie.oldModel.FleetLog;
import com.zenterio.harpie.oldModel.FleetVehicle;
import com.zenterio.harpie.oldModel.InspectionReport;
import com.zenterio.harpie.oldModel.Odometer;
import com.zenterio.harpie.oldModel.Violation;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetDataParser {
    private final static String TAG = "FleetDataParser";

    /**
     * One mapper backs every reader below. Jackson ObjectReaders are immutable, so these static
     * instances can be reused across calls and threads without rebuilding type metadata each time.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private static ObjectReader carrierReader = mapper.readerFor(Carrier.class);
    private static ObjectReader companyReader = mapper.readerFor(Company.class);
    private static ObjectReader cycleResetReader = mapper.readerFor(CycleReset.class);
    private static ObjectReader defectReader = mapper.readerFor(Defect.class);
    private static ObjectReader DeviceReader = mapper.readerFor(ELDDevice.class);
    private static ObjectReader deviceEventReader = mapper.readerFor(ELDEvent.class);
    private static ObjectReader deviceMessageReader = mapper.readerFor(BlueLinkMessage.class);
    /**
     * eventReader, inspectionReportReader and assetReader have package access, unlike the other
     * readers, so other classes in this package can read them directly.
     */
    static ObjectReader eventReader = mapper.readerFor(Event.class);
    static ObjectReader inspectionReportReader = mapper.readerFor(InspectionReport.class);
    private static ObjectReader locationReader = mapper.readerFor(DriverLocation.class);
    private static ObjectReader logReader = mapper.readerFor(FleetLog.class);
    private static ObjectReader odometerReader = mapper.readerFor(Odometer.class);
    static ObjectReader assetReader = mapper.readerFor(Asset.class);
    private static ObjectReader contactReader = mapper.readerFor(Contact.class);
    private static ObjectReader vehicleReader = mapper.readerFor(FleetVehicle.class);
    private static ObjectReader violationReader = mapper.readerFor(Violation.class);

    /**
     * If binding fails, this returns a blank Asset instead of null, so callers cannot tell a
     * failed parse from an empty asset. The failure is also sent to the log server.
     */
    public static Asset getAssetFromJSON(JSONObject jsonObject) {
        Asset asset = new Asset();
        try {
            // The JSONObject is written back to a string because the ObjectReader reads text, not
            // org.json trees.
            asset = (Asset) assetReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            // AsyncTask.execute runs the upload off the calling thread. The anonymous Runnable can
            // use e because a catch parameter that is never reassigned is effectively final.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String postData = Utilities.getInstance().getGson().toJson(new LogData("getAssetFromJSON error: " + e.toString(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                    LogsDataHandler.getInstance().postLogs(postData);
                }
            });
            e.printStackTrace();
        }
        return asset;
    }

    /**
     * A null or empty string, invalid JSON, or a missing "vehicles" key each give an empty list.
     * For example, with [{...}, 5, {...}], getJSONObject(1) throws, that element is skipped, and
     * two vehicles are returned.
     */
    public static List<FleetVehicle> getVehicles(String responseString) {
        List<FleetVehicle> vehicles = new ArrayList<>();
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray jsonArray = jsonObject.getJSONArray("vehicles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // getVehicleFromJSON catches its own binding errors, so a malformed
                        // vehicle object adds a default FleetVehicle instead of being skipped.
                        // Only elements that are not objects at all are dropped.
                        FleetVehicle vehicle = getVehicleFromJSON(obj);
                        vehicles.add(vehicle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vehicles;
    }

    /**
     * Like the asset parser, but a failure is only printed and not sent to the log server.
     */
    public static FleetVehicle getVehicleFromJSON(JSONObject jsonObject) {
        FleetVehicle vehicle = new FleetVehicle();
        try {
            vehicle = (FleetVehicle) vehicleReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vehicle;
    }

    /**
     * Returns a blank ELDDevice on failure and reports the error remotely. The log text uses the
     * name getELDDeviceFromJSON.
     */
    public static ELDDevice getELDFromJSON(JSONObject jsonObject) {
        ELDDevice eldDevice = new ELDDevice();
        try {
            eldDevice = (ELDDevice) DeviceReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String postData = Utilities.getInstance().getGson().toJson(new LogData("getELDDeviceFromJSON error: " + e.toString(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                    LogsDataHandler.getInstance().postLogs(postData);
                }
            });
        }
        return eldDevice;
    }

    /**
     * Returns a default Event when binding fails, with no remote log.
     */
    public static Event getEventFromJSON(JSONObject jsonObject) {
        Event event = new Event();
        try {
            event = (Event) eventReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;

    }

    /**
     * Unlike its sibling parsers, this returns null when binding fails, so callers must check for
     * null before using the result.
     */
    public static FleetLog getLogFromJSON(JSONObject jsonObject) {
        FleetLog fleetLog = null;
        try {
            fleetLog = (FleetLog) logReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return fleetLog;
        }
        try {
            // Reads inspection_reports from the raw JSON rather than trusting the bound field, so
            // both wrapped and bare report entries are accepted.
            JSONArray inspectionReportsJsonArray = jsonObject.getJSONArray("inspection_reports");
            fleetLog.inspection_reports = getInspectionReportsList(inspectionReportsJsonArray);
        } catch (Exception e) {
            // This guard covers scheduling the background task itself, so a failure to queue the
            // log cannot escape the parser.
            try {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String postData = Utilities.getInstance().getGson().toJson(new LogData("no inspection_reports", LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(postData);
                    }
                });
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return fleetLog;
    }

    /**
     * Returns a default Violation when binding fails.
     */
    public static Violation getViolationFromJSON(JSONObject jsonObject) {
        Violation violation = new Violation();
        try {
            violation = (Violation) violationReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return violation;
    }

    /**
     * Returns a default CycleReset when binding fails.
     */
    public static CycleReset getCycleResetFromJSON(JSONObject jsonObject) {
        CycleReset cycleReset = new CycleReset();
        try {
            cycleReset = (CycleReset) cycleResetReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleReset;
    }

    /**
     * Each entry may be either {"inspection_report": {...}} or the report object itself. A null or
     * empty array gives an empty list.
     */
    private static List<InspectionReport> getInspectionReportsList(JSONArray jsonArray) {
        List<InspectionReport> inspectionReports = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // For a bare entry, this lookup throws JSONException, which sends control to
                    // the fallback below. For example, in [{"inspection_report":{...}},
                    // {"id":...}], the first entry is unwrapped and the second is parsed as it
                    // stands.
                    JSONObject object1 = object.getJSONObject("inspection_report");
                    InspectionReport inspectionReport = getInspectionReportFromJSON(object1);
                    inspectionReports.add(inspectionReport);
                } catch (JSONException e) {
                    // Entry is not wrapped in an "inspection_report" object; parse it directly
                    try {
                        InspectionReport inspectionReport = getInspectionReportFromJSON(jsonArray.getJSONObject(i));
                        inspectionReports.add(inspectionReport);
                    } catch (Exception ee) {
                        // This is reached only when the element is not a JSON object. Both the
                        // unwrap error and the direct-parse error are printed, and the entry is
                        // left out.
                        e.printStackTrace();
                        ee.printStackTrace();
                    }
                }
            }
        }
        return inspectionReports;
    }

    /**
     * The InspectionReport("") default is returned, without defects, when binding fails.
     */
    public static InspectionReport getInspectionReportFromJSON(JSONObject jsonObject) {
        InspectionReport inspectionReport = new InspectionReport("");
        try {
            inspectionReport = (InspectionReport) inspectionReportReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return inspectionReport;
        }
        try {
            // Defects are parsed again from the raw JSON for the same reason as inspection
            // reports: each entry may or may not be wrapped in a "defect" key.
            JSONArray defectsJSONArray = jsonObject.getJSONArray("defects");
            inspectionReport.defects = getDefectsList(defectsJSONArray);
        } catch (Exception e) {
            try {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String postData = Utilities.getInstance().getGson().toJson(new LogData("no defects", LogsDataHandler.LogType.WARNING.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody.create(MediaType.parse("text/plain"), postData);
                        LogsDataHandler.getInstance().postLogs(postData);
                    }
                });
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return inspectionReport;
    }

    /**
     * Mirrors getInspectionReportsList, using the "defect" wrapper key. Entries that are not
     * objects are left out, and a null or empty array gives an empty list.
     */
    private static List<Defect> getDefectsList(JSONArray jsonArray) {
        List<Defect> defects = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject object1 = object.getJSONObject("defect");
                    Defect defect = getDefectFromJSON(object1);
                    defects.add(defect);
                } catch (JSONException e) {
                    // Entry is not wrapped in a "defect" object; parse it directly
                    try {
                        Defect defect = getDefectFromJSON(jsonArray.getJSONObject(i));
                        defects.add(defect);
                    } catch (Exception ee) {
                        e.printStackTrace();
                        ee.printStackTrace();
                    }
                }
            }
        }
        return defects;
    }

    /**
     * Returns Defect("") when binding fails.
     */
    public static Defect getDefectFromJSON(JSONObject jsonObject) {
        Defect defect = new Defect("");
        try {
            defect = (Defect) defectReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defect;
    }

    /**
     * Returns a blank DriverLocation on failure and posts the error under the name
     * getLocationFromJSON.
     */
    public static DriverLocation getDriverLocationFromJSON1(JSONObject jsonObject) {
        DriverLocation location = new DriverLocation();
        try {
            location = (DriverLocation) locationReader.readValue(jsonObject.toString());
        } catch (Exception e) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String postData = Utilities.getInstance().getGson().toJson(new LogData("getLocationFromJSON error: " + e.toString(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                    LogsDataHandler.getInstance().postLogs(postData);
                }
            });
            e.printStackTrace();
        }
        return location;
    }


}
