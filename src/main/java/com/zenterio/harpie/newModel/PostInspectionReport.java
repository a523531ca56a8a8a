/*
 * Holds one inspection report that moves through Gson and Java serialization. The annotated fields
 * carry their JSON key names, with status stored in defectStatus and tractor_num in tractorNumber.
 * The fields id, carrier, company, location, odometer, address, latlng, vehicle and defects have
 * no annotations, so they use their field names, or are left out when Gson skips unexposed fields.
 * Integer ids default to 0 rather than null, and trailer numbers are kept in insertion order
 * without duplicates.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;

public class PostInspectionReport implements Serializable {

    @SerializedName("time")
    @Expose
    private String time;

    @SerializedName("carrier_name")
    @Expose
    private String carrierName;

    /**
     * The JSON key status lands here as defectStatus; renaming the field keeps the mapping, but
     * changing the string does not.
     */
    @SerializedName("status")
    @Expose
    private String defectStatus;

    @SerializedName("tractor_num")
    @Expose
    private String tractorNumber;

    @SerializedName("inspectedOn")
    @Expose
    private String inspectedOn;


    /**
     * LinkedHashSet keeps trailer numbers in the order they were added and ignores a repeated
     * number. The set starts empty, so a fresh report can be added to without a null check, though
     * setTrailerNums or a JSON null can replace it with null.
     */
    @SerializedName("trailer_nums")
    @Expose
    private LinkedHashSet<String> trailerNums = new LinkedHashSet<>();

    /**
     * Each signature has three fields: a filename, a signed-at string and the signature string.
     * Nothing here keeps them consistent with each other.
     */
    @SerializedName("driver_signature_filename")
    @Expose
    private String driverSignatureFilename;

    @SerializedName("driver_signed_at")
    @Expose
    private String driverSignedAt;

    @SerializedName("driver_signature")
    @Expose
    private String driverSignature;

    @SerializedName("mechanic_signature_filename")
    @Expose
    private String mechanicSignatureFilename;

    @SerializedName("mechanic_signed_at")
    @Expose
    private String mechanicSignedAt;

    @SerializedName("mechanic_signature")
    @Expose
    private String mechanicSignature;

    /**
     * Defaults to 0 and, as a primitive, cannot be null, so 0 is what an unset person reads as.
     */
    @SerializedName("person")
    @Expose
    private int person = 0;

    /**
     * id is a boxed Integer yet starts at 0, so getId returns 0 rather than null until it is set.
     */
    private Integer id = 0;
    private int carrier = 0;
    private int company = 0;
    private String location;
    /**
     * Boxed Integer, so the odometer stays null until set, unlike the int identifiers.
     */
    private Integer odometer;
    private Address address;

    /**
     * latlng and defects are public and can be replaced directly, bypassing their setters.
     */
    public Latlng latlng;

    private int vehicle = 0;
    /**
     * Not initialised, so getDefects returns null until a list is set. Java serialization of the
     * report needs the list and its Defect elements to be serializable.
     */
    public List<Defect> defects;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public int getCarrier() {
        return carrier;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public String getDriverSignatureFilename() {
        return driverSignatureFilename;
    }

    public void setDriverSignatureFilename(String driverSignatureFilename) {
        this.driverSignatureFilename = driverSignatureFilename;
    }

    public String getDriverSignedAt() {
        return driverSignedAt;
    }

    public void setDriverSignedAt(String driverSignedAt) {
        this.driverSignedAt = driverSignedAt;
    }

    public String getDriverSignature() {
        return driverSignature;
    }

    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
    }

    public String getMechanicSignatureFilename() {
        return mechanicSignatureFilename;
    }

    public void setMechanicSignatureFilename(String mechanicSignatureFilename) {
        this.mechanicSignatureFilename = mechanicSignatureFilename;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInspectedOn() {
        return inspectedOn;
    }

    public void setInspectedOn(String inspectedOn) {
        this.inspectedOn = inspectedOn;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Returns the live set, so additions made through the result change this report.
     */
    public LinkedHashSet<String> getTrailerNums() {
        return trailerNums;
    }

    public void setTrailerNums(LinkedHashSet<String> trailerNums) {
        this.trailerNums = trailerNums;
    }

    public Latlng getLatlng() {
        return latlng;
    }

    public void setLatlng(Latlng latlng) {
        this.latlng = latlng;
    }

    public String getDefectStatus() {
        return defectStatus;
    }

    public void setDefectStatus(String defectStatus) {
        this.defectStatus = defectStatus;
    }

    public int getVehicle() {
        return vehicle;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }

    public List<Defect> getDefects() {
        return defects;
    }

    public void setDefects(List<Defect> defects) {
        this.defects = defects;
    }
}
