/*
 * Holds one vehicle inspection report: who signed it and when, where it took place, which vehicle
 * and trailers were inspected, and the defects found. Gson annotations map several fields to JSON
 * keys. The vehicle is stored in one of two forms. It is either a numeric id that VehicleUtils
 * looks up, or, when that id is 0, a free-form tractor number; setVehicleData writes this pair and
 * getVehicleData reads it back. The status helpers work from the defect list: they turn a null
 * list into the "satisfactory" status and map status strings to string resource ids for display.
 */
package com.zenterio.harpie.newModel;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class InspectionReport implements Serializable {

    /**
     * Boxed id that starts at 0 rather than null; copy_attributes overwrites it last, so a copied
     * report takes the source's id.
     */
    private Integer id = 0;
    @Expose
    @SerializedName("carrier_name")
    private String carrierName;
    private String defectStatus;
    private String logId;

    private int carrier = 0;

    private String location;

    private String city;
    private String state;
    private Address address;

    public Latlng latlng;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("inspectedOn")
    private String inspectedOn;
    private Integer odometer;
    @Expose
    @SerializedName("mechanic_signature_name")
    private String mechanicSignature;
    @Expose
    @SerializedName("technician")
    private String technician;
    /**
     * Serialized under the JSON key "person", not under a key matching the field name.
     */
    @Expose
    @SerializedName("person")
    private int assetId = 0;

    private int company = 0;
    @Expose
    @SerializedName("driver_signature")
    private String driverSignature;
    @Expose
    @SerializedName("driver_signed_at")
    private String driverSignedAt;
    @Expose
    @SerializedName("techSigned")
    private String mechanicSignedAt;
    /**
     * The LinkedHashSet keeps trailer numbers in insertion order and holds each number once, and
     * getTrailerNumbersDisplay joins them in that order.
     */
    @Expose
    @SerializedName("trailers")
    private LinkedHashSet<String> trailerNums = new LinkedHashSet<>();
    @Expose
    @SerializedName("mechanic_signature_filename")
    private String mechanicSignatureFilename;
    private String mechanicSignatureUrl;
    private String driverSignatureUrl;
    private String driverSignatureFilename;
    /**
     * These two lists change only through their own setters; vehicle_defects and trailer_defects
     * filter the defects list instead and never read them.
     */
    private List<Defect> tractorDefects;
    private List<Defect> trailerDefects;

    /**
     * Copies selected fields from another report by reference, so the address, latlng, defects
     * list and trailer set become shared with the source, and a change to one of them in either
     * report shows in both. Fields not listed here, such as city, state, location, logId,
     * inspectedOn, technician, driverSignature and the tractor and trailer defect lists, keep this
     * report's own values.
     */
    public void copy_attributes(InspectionReport inspectionReport) {
        setTime(inspectionReport.getTime());
        setOdometer(inspectionReport.getOdometer());
        setDefectStatus(inspectionReport.getDefectStatus());
        setDriverSignedAt(inspectionReport.getDriverSignedAt());
        setDriverSignatureUrl(inspectionReport.getDriverSignatureUrl());
        setDriverSignatureFilename(inspectionReport.getDriverSignatureFilename());
        setMechanicSignedAt(inspectionReport.getMechanicSignedAt());
        setCarrierName(inspectionReport.getCarrierName());
        setTractorNumber(inspectionReport.getTractorNumber());
        setAddress(inspectionReport.getAddress());
        setLatlng(inspectionReport.getLatlng());
        setAssetId(inspectionReport.getAssetId());
        setCompany(inspectionReport.getCompany());
        setCarrier(inspectionReport.getCarrier());
        // vehicle and tractorNumber are copied as raw fields, so the source's choice between id
        // and free-form plate carries over unchanged.
        setVehicle(inspectionReport.getVehicle());
        setDefects(inspectionReport.getDefects());
        setTrailerNums(inspectionReport.getTrailerNums());
        setMechanicSignatureFilename(inspectionReport.getMechanicSignatureFilename());
        setMechanicSignature(inspectionReport.getMechanicSignature());
        setMechanicSignatureUrl(inspectionReport.getMechanicSignatureUrl());
        setId(inspectionReport.getId());
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getDriverSignatureFilename() {
        return driverSignatureFilename;
    }

    public void setDriverSignatureFilename(String driverSignatureFilename) {
        this.driverSignatureFilename = driverSignatureFilename;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public String getDriverSignatureUrl() {
        return driverSignatureUrl;
    }

    public void setDriverSignatureUrl(String driverSignatureUrl) {
        this.driverSignatureUrl = driverSignatureUrl;
    }

    public String getMechanicSignatureUrl() {
        return mechanicSignatureUrl;
    }

    public void setMechanicSignatureUrl(String mechanicSignatureUrl) {
        this.mechanicSignatureUrl = mechanicSignatureUrl;
    }

    public String getMechanicSignatureFilename() {
        return mechanicSignatureFilename;
    }

    public void setMechanicSignatureFilename(String mechanicSignatureFilename) {
        this.mechanicSignatureFilename = mechanicSignatureFilename;
    }

    public String getDriverSignature() {
        return driverSignature;
    }

    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
    }

    public String getDriverSignedAt() {
        return driverSignedAt;
    }

    public void setDriverSignedAt(String driverSignedAt) {
        this.driverSignedAt = driverSignedAt;
    }

    public String getMechanicSignedAt() {
        return mechanicSignedAt;
    }

    public void setMechanicSignedAt(String mechanicSignedAt) {
        this.mechanicSignedAt = mechanicSignedAt;
    }

    public String getMechanicSignature() {
        return mechanicSignature;
    }

    public void setMechanicSignature(String mechanicSignature) {
        this.mechanicSignature = mechanicSignature;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public int getCarrier() {
        return carrier;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public LinkedHashSet<String> getTrailerNums() {
        return trailerNums;
    }

    public void setTrailerNums(LinkedHashSet<String> trailerNums) {
        this.trailerNums = trailerNums;
    }

    public String getDefectStatus() {
        return defectStatus;
    }

    public void setDefectStatus(String defectStatus) {
        this.defectStatus = defectStatus;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    /**
     * Free-form vehicle plate; getVehicleData uses it only while vehicle is 0.
     */
    private String tractorNumber;

    /**
     * Public list that all the status helpers test for null; a null list is what status() reports
     * as "satisfactory".
     */
    public List<Defect> defects;
    /**
     * Known vehicle id; 0 means no known vehicle is set.
     */
    private int vehicle = 0;


    public int getVehicle() {
        return vehicle;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }


    public String getInspectedOn() {
        return inspectedOn;
    }

    public void setInspectedOn(String inspectedOn) {
        this.inspectedOn = inspectedOn;
    }

    public String getTechnician() {
        return technician;
    }

    public void setTechnician(String technician) {
        this.technician = technician;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Defect> getDefects() {
        return defects;
    }

    public void setDefects(List<Defect> defects) {
        this.defects = defects;
    }


    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public List<Defect> getTractorDefects() {
        return tractorDefects;
    }

    public void setTractorDefects(List<Defect> tractorDefects) {
        this.tractorDefects = tractorDefects;
    }

    public List<Defect> getTrailerDefects() {
        return trailerDefects;
    }

    public void setTrailerDefects(List<Defect> trailerDefects) {
        this.trailerDefects = trailerDefects;
    }

    public Latlng getLatlng() {
        return latlng;
    }

    public void setLatlng(Latlng latlng) {
        this.latlng = latlng;
    }


    /**
     * Returns a new list of the defects whose area equals "tractor", or an empty list when defects
     * is null. Defects with any other area, or with a null area, are left out both here and in
     * trailer_defects.
     */
    public List<Defect> vehicle_defects() {
        List<Defect> defects = new ArrayList<>();
        if (this.defects != null) {
            for (Defect d : this.defects) {
                if (TextUtils.equals(d.getArea(), "tractor")) {
                    defects.add(d);
                }
            }
        }

        return defects;
    }

    /**
     * Same filter as vehicle_defects but for the area "trailer"; the result is a fresh list, so
     * adding to it leaves defects unchanged.
     */
    public List<Defect> trailer_defects() {
        List<Defect> defects = new ArrayList<>();
        if (this.defects != null) {
            for (Defect d : this.defects) {
                if (TextUtils.equals(d.getArea(), "trailer")) {
                    defects.add(d);
                }
            }
        }

        return defects;
    }

    // A known vehicle id wins; otherwise a free-form vehicle is built from the tractor number
    public Vehicle getVehicleData() {
        Vehicle vehicle = null;
        if (this.vehicle != 0) {
            vehicle = VehicleUtils.getInstance().getVehicle(this.vehicle);
        } else if (!TextUtils.isEmpty(getTractorNumber())) {
            vehicle = new Vehicle(getTractorNumber());
        }

        Timber.d("get_vehicle: " + this.vehicle + "  " + (vehicle != null ? vehicle.toString() : null));
        return vehicle;
    }

    /**
     * Stores a vehicle in exactly one of the two forms. A free-form vehicle sets vehicle to 0 and
     * keeps its plate as the tractor number. Any other vehicle keeps its id and sets the tractor
     * number to "". Null clears both, so getVehicleData then returns null. Both fields are written
     * inside one synchronized block on this report.
     */
    public void setVehicleData(Vehicle v) {
        try {
            synchronized (this) {
                if (v != null) {
                    // Example: a free-form vehicle with plate "ABC1" gives vehicle 0 and
                    // tractorNumber "ABC1", and getVehicleData then rebuilds it as new
                    // Vehicle("ABC1").
                    this.vehicle = v.free_form() ? 0 : v.id;
                    this.tractorNumber = v.free_form() ? v.plate : "";
                } else {
                    this.vehicle = 0;
                    this.tractorNumber = "";
                }

                Timber.d("set_vehicle: " + ((v != null) ? v.toString() : null) + "  vehicle: " + this.vehicle + "  tractor_num: " + this.tractorNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the plate of the resolved vehicle, or "" when neither a nonzero id nor a tractor
     * number is set.
     */
    public String getVehicleNumberDisplay() {
        Vehicle v = getVehicleData();
        return (v == null) ? "" : v.plate;
    }

    /**
     * Same lookup as getVehicleNumberDisplay, but returns the vehicle's name.
     */
    public String getVehicleNamesDisplay() {
        Vehicle v = getVehicleData();
        return (v == null) ? "" : v.getName();
    }

    /**
     * True only when a defect list exists and the status is neither "harmless" nor "corrected".
     * When defects is null the test short-circuits to false before status() can overwrite
     * defectStatus. With a non-null list, a status of "satisfactory" or null counts as unknown.
     */
    public boolean defectStatusUnknown() {
        return (this.defects != null) && (!TextUtils.equals(status(), "harmless") && !TextUtils.equals(status(), "corrected"));
    }

    /**
     * Has a side effect: when defects is null, it overwrites defectStatus with "satisfactory"
     * before returning it. Otherwise it returns the stored status as is, which may be null.
     */
    public String status() {
        if (this.defects == null) defectStatus = "satisfactory";
        return defectStatus;
    }

    /**
     * Returns the same result as defectStatusUnknown, by the same test.
     */
    public boolean defect_status_unknown() {
        return (this.defects != null) && (!TextUtils.equals(status(), "harmless") && !TextUtils.equals(status(), "corrected"));
    }

    /**
     * Maps the status to a string resource id. For example, "harmless" gives
     * defects_need_not_be_corrected, while null or any unlisted value such as "pending" falls to
     * defect_status_unknown. When defects is null, this call also sets defectStatus to
     * "satisfactory" through status().
     */
    public int status_string_id() {
        String status = status();
        if (status == null) {
            return R.string.defect_status_unknown;
        }
        switch (status) {
            case "satisfactory":
                return R.string.vehicle_condition_satisfactory;
            case "harmless":
                return R.string.defects_need_not_be_corrected;
            case "corrected":
                return R.string.defects_corrected;
        }

        return R.string.defect_status_unknown;
    }

    /**
     * Joins the non-empty trailer numbers with ", " in set order; null or empty entries are
     * skipped without leaving extra separators. Example: {"T1", "", "T2"} gives "T1, T2", and a
     * null or empty set gives "".
     */
    public String getTrailerNumbersDisplay() {
        String ret = "";

        if (getTrailerNums() != null && (getTrailerNums().size() > 0)) {
            for (String trailer : getTrailerNums()) {
                if (!TextUtils.isEmpty(trailer)) {
                    ret = (TextUtils.isEmpty(ret)) ? trailer : (ret + ", " + trailer);
                }
            }
        }

        Timber.d("trailer_numbers: " + ret + "  trailer_nums: " + ((getTrailerNums() == null) ? null : getTrailerNums().toString()));

        return ret;
    }
}
