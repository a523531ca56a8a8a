package com.zenterio.harpie.newModel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenterio.harpie.R;

import java.io.Serializable;

/**
 * An HOS event of a driver's log, as kept in the event table and exchanged with the server.
 * type and code are the ELD event type and code (type 1 duty status, 2 intermediate driving,
 * 3 special driving category, 4 certification, 5 login/logout, 6 engine power, 7 malfunction or
 * diagnostic, 20 deferral); type_parameter is the duty status it stands for ("off_duty",
 * "sleeper", "driving", "on_duty", "waiting", "personal_conveyance", "yard_move"), or null for
 * events that are not a duty status. status 1 is active, origin 1 automatic and 2 driver-entered.
 * The server keys "person", "dts" and "isCoDriver" hold asset_id, start_time and coDriver; the
 * other server keys are the field names.
 */
public class Event implements Serializable {

    public static final String OFF_DUTY = "off_duty";
    public static final String SLEEPER = "sleeper";
    public static final String DRIVING = "driving";
    public static final String ON_DUTY = "on_duty";
    public static final String WAITING = "waiting";
    public static final String PC = "personal_conveyance";
    public static final String YM = "yard_move";

    /**
     * The duty statuses in status index order: a status's index is its position here, and its
     * duty button carries that index as its tag.
     */
    private static final String[] STATUSES = {OFF_DUTY, SLEEPER, DRIVING, ON_DUTY, WAITING, PC, YM};
    /**
     * Display name of each status above. Personal conveyance is shown as off duty and yard move
     * as on duty, the lines they are drawn on.
     */
    private static final int[] STATUS_NAMES = {R.string.off_duty, R.string.sleeper, R.string.driving,
            R.string.on_duty, R.string.waiting, R.string.off_duty, R.string.on_duty};

    /**
     * Row id: start_time followed by seqNo.
     */
    private String id;
    /**
     * Id of the ELD event this event was made from; empty for events entered without ELD.
     */
    public String eldEventId;
    private int company;
    private int carrier;
    @SerializedName("person")
    @Expose
    private Integer asset_id;
    private Integer vehicle;
    private Integer seqNo;
    /**
     * 1 active, 2 inactive (changed); an event made here is active until told otherwise.
     */
    private int status = 1;
    private Integer origin;
    private Integer type;
    private Integer code;
    private String type_parameter;
    @SerializedName("dts")
    @Expose
    private String start_time;
    /**
     * End of the event in epoch seconds, as stored with it.
     */
    public long end_time;
    /**
     * End in epoch seconds worked out by the analysers from start time and duration.
     */
    private long end_time_long;
    /**
     * Seconds.
     */
    private int duration;
    /**
     * Horizontal start and end of the event's bar on the log chart.
     */
    private float start_x;
    private float end_x;
    /**
     * Coordinates as text; "M" marks a position entered by hand and "E" a position malfunction.
     */
    private String latitude;
    private String longitude;
    private Address address;
    private String location;
    private String notes;
    @SerializedName("isCoDriver")
    @Expose
    private Boolean coDriver;
    private String shiftCycle;
    private boolean edited;
    private String violationType;
    private Double odometer;
    private Double engineHours;
    private Double distanceSinceGPSFix;
    private Integer diagnosticCode;
    private Boolean diagnosticStatus;
    private String malfunctionCode;
    private Boolean malfunctionStatus;
    private int deferralStatus;
    /**
     * Date of the log the event belongs to, in the log's date format.
     */
    private String log_date;
    private String signatureFileName;

    /**
     * The status at index, e.g. 2 gives "driving"; null for an index outside 0..6.
     */
    public static String get_status(int index) {
        return (index >= 0 && index < STATUSES.length) ? STATUSES[index] : null;
    }

    /**
     * The index of a status, e.g. "sleeper" gives 1. Null, empty and unknown statuses give 0, the
     * index of off duty.
     */
    public static int get_status_index(String status) {
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equals(status)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The display name of the event's duty status; an unknown status is shown as it is.
     */
    public static String get_status_name(Context context, Event event) {
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equals(event.getType_parameter())) {
                return context.getResources().getString(STATUS_NAMES[i]);
            }
        }
        return event.getType_parameter();
    }

    /**
     * True for an event recorded through the ELD, i.e. one that carries an ELD event id.
     */
    public boolean eld_enabled() {
        return !TextUtils.isEmpty(eldEventId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEldEventId() {
        return eldEventId;
    }

    public void setEldEventId(String eldEventId) {
        this.eldEventId = eldEventId;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public Integer getAsset_id() {
        return asset_id;
    }

    public void setAsset_id(Integer asset_id) {
        this.asset_id = asset_id;
    }

    public Integer getVehicle() {
        return vehicle;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getType_parameter() {
        return type_parameter;
    }

    public void setType_parameter(String type_parameter) {
        this.type_parameter = type_parameter;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getEnd_time_long() {
        return end_time_long;
    }

    public void setEnd_time_long(long end_time_long) {
        this.end_time_long = end_time_long;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getStart_x() {
        return start_x;
    }

    public void setStart_x(float start_x) {
        this.start_x = start_x;
    }

    public float getEnd_x() {
        return end_x;
    }

    public void setEnd_x(float end_x) {
        this.end_x = end_x;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Boolean getCoDriver() {
        return coDriver;
    }

    public void setCoDriver(Boolean coDriver) {
        this.coDriver = coDriver;
    }

    public String getShiftCycle() {
        return shiftCycle;
    }

    public void setShiftCycle(String shiftCycle) {
        this.shiftCycle = shiftCycle;
    }

    public boolean getEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public String getViolationType() {
        return violationType;
    }

    public void setViolationType(String violationType) {
        this.violationType = violationType;
    }

    public Double getOdometer() {
        return odometer;
    }

    public void setOdometer(Double odometer) {
        this.odometer = odometer;
    }

    public Double getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(Double engineHours) {
        this.engineHours = engineHours;
    }

    public Double getDistanceSinceGPSFix() {
        return distanceSinceGPSFix;
    }

    public void setDistanceSinceGPSFix(Double distanceSinceGPSFix) {
        this.distanceSinceGPSFix = distanceSinceGPSFix;
    }

    public Integer getDiagnosticCode() {
        return diagnosticCode;
    }

    public void setDiagnosticCode(Integer diagnosticCode) {
        this.diagnosticCode = diagnosticCode;
    }

    public Boolean getDiagnosticStatus() {
        return diagnosticStatus;
    }

    public void setDiagnosticStatus(Boolean diagnosticStatus) {
        this.diagnosticStatus = diagnosticStatus;
    }

    public String getMalfunctionCode() {
        return malfunctionCode;
    }

    public void setMalfunctionCode(String malfunctionCode) {
        this.malfunctionCode = malfunctionCode;
    }

    public Boolean getMalfunctionStatus() {
        return malfunctionStatus;
    }

    public void setMalfunctionStatus(Boolean malfunctionStatus) {
        this.malfunctionStatus = malfunctionStatus;
    }

    public int getDeferralStatus() {
        return deferralStatus;
    }

    public void setDeferralStatus(int deferralStatus) {
        this.deferralStatus = deferralStatus;
    }

    public String getLog_date() {
        return log_date;
    }

    public void setLog_date(String log_date) {
        this.log_date = log_date;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    public void setSignatureFileName(String signatureFileName) {
        this.signatureFileName = signatureFileName;
    }

    @Override
    public String toString() {
        return "event  " + type + "/" + code + "  " + type_parameter + "  " + start_time + "  " + location
                + "  " + id + "  eldEventId: " + eldEventId;
    }
}
