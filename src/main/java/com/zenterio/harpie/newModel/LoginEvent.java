/*
 * Carries one event record as plain mutable properties: identifiers for company, carrier, person
 * and vehicle, a sequence number, integer status, origin, type and code values, a time string,
 * position, odometer and engine readings, diagnostic and malfunction flags, and certification
 * details. Every property uses a boxed or reference type, so null stands for a value that was
 * never set. No method checks or converts what it stores. Being Serializable, an instance can go
 * through Java serialization only while its Address value is serializable or null.
 */
package com.zenterio.harpie.newModel;

import java.io.Serializable;

public class LoginEvent implements Serializable {
    private Integer company;
    private Integer carrier;
    private Integer person;
    private Integer vehicle;
    /**
     * Sequence number as given by the caller; nothing here assigns it, increments it or checks
     * that it is unique.
     */
    private Integer seqNo;
    private Integer status;
    private Integer origin;
    private Integer type;
    private Integer code;
    /**
     * Time kept as an unparsed string; no parsing or format check happens in this class.
     */
    private String dts;
    /**
     * Coordinates are held as strings, not numbers, so callers must parse them before any
     * arithmetic.
     */
    private String latitude;
    private String longitude;
    private Address address;
    /**
     * Reached through two accessor pairs, getIsCoDriver/setIsCoDriver and getCoDriver/setCoDriver,
     * which read and write this same field.
     */
    private Boolean isCoDriver;
    private String shiftCycle;
    /**
     * The violation flag and the violation type are independent fields: setting one never updates
     * the other.
     */
    private Boolean violation;
    private Boolean edited;
    /**
     * The explicit null matches the default that every other field gets.
     */
    private String violationType = null;
    /**
     * Readings are boxed Doubles, so an absent reading stays null instead of becoming 0.0.
     */
    private Double odometer;
    private Double engineHours;
    private Double distanceSinceGPSFix;
    private Integer diagnosticCode;
    private Boolean diagnosticStatus;
    private String malfunctionCode;
    private Boolean malfunctionStatus;
    private String notes;
    private String signature;
    /**
     * The certification date is a string with no format enforced here.
     */
    private String certificationDate;
    /**
     * Integer deferral status; the meaning of each value is decided by the code that sets it.
     */
    private Integer deferralStatus;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public Integer getCarrier() {
        return carrier;
    }

    public void setCarrier(Integer carrier) {
        this.carrier = carrier;
    }

    public Integer getPerson() {
        return person;
    }

    public void setPerson(Integer person) {
        this.person = person;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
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

    public String getDts() {
        return dts;
    }

    public void setDts(String dts) {
        this.dts = dts;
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

    public Boolean getIsCoDriver() {
        return isCoDriver;
    }

    public void setIsCoDriver(Boolean isCoDriver) {
        this.isCoDriver = isCoDriver;
    }

    public String getShiftCycle() {
        return shiftCycle;
    }

    public void setShiftCycle(String shiftCycle) {
        this.shiftCycle = shiftCycle;
    }

    public Boolean getViolation() {
        return violation;
    }

    public void setViolation(Boolean violation) {
        this.violation = violation;
    }

    public Boolean getEdited() {
        return edited;
    }

    public void setEdited(Boolean edited) {
        this.edited = edited;
    }

    /**
     * Uses the same field as getIsCoDriver, so either pair may be used and both see the same
     * value.
     */
    public Boolean getCoDriver() {
        return isCoDriver;
    }

    public void setCoDriver(Boolean coDriver) {
        isCoDriver = coDriver;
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

    /**
     * Returns a boxed Boolean despite the is prefix, so assigning the result to a boolean throws
     * NullPointerException when the status was never set.
     */
    public Boolean isDiagnosticStatus() {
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

    /**
     * Like isDiagnosticStatus, this may return null, which fails when unboxed.
     */
    public Boolean isMalfunctionStatus() {
        return malfunctionStatus;
    }

    public void setMalfunctionStatus(Boolean malfunctionStatus) {
        this.malfunctionStatus = malfunctionStatus;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(String certificationDate) {
        this.certificationDate = certificationDate;
    }

    public Integer getDeferralStatus() {
        return deferralStatus;
    }

    public void setDeferralStatus(Integer deferralStatus) {
        this.deferralStatus = deferralStatus;
    }
}
