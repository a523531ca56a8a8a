/*
 * Holds a response carrying a record id, driver and technician signature strings, and an error
 * code with a message. The id and code are boxed Integers, so an absent value stays null rather
 * than 0; a caller must null-check before unboxing.
 */
package com.zenterio.harpie.newModel;

public class DVIRSignatureResponse {
    private Integer dvirID;

    private String driverSignature;

    private String techSignature;

    private Integer errorCode;

    private String message;

    public Integer getDvirID() {
        return dvirID;
    }

    public void setDvirID(Integer dvirID) {
        this.dvirID = dvirID;
    }

    public String getDriverSignature() {
        return driverSignature;
    }

    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
    }

    public String getTechSignature() {
        return techSignature;
    }

    public void setTechSignature(String techSignature) {
        this.techSignature = techSignature;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
