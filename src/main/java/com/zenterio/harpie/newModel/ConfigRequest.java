/*
 * Holds six string values describing the app, the phone, the hardware, the operating system and a
 * registration id. They are set together through the constructor and can be read or replaced one
 * at a time; toString prints them all in one bracketed line.
 */
package com.zenterio.harpie.newModel;

public class ConfigRequest {
    private String APP_VERSION;

    private String PHONE_NUMBER;

    private String HARDWARE_VERSION;

    private String OS_NAME;

    private String OS_VERSION;

    private String REGISTRATION_ID;

    /**
     * Every parameter is a String, so argument order is the only safeguard: app version, phone,
     * hardware version, OS name, OS version, registration id. Swapping two of them still compiles.
     * The Phone parameter is stored in PHONE_NUMBER.
     */
    public ConfigRequest(String APP_VERSION, String Phone, String HARDWARE_VERSION, String OS_NAME, String OS_VERSION, String REGISTRATION_ID) {
        this.APP_VERSION = APP_VERSION;
        this.PHONE_NUMBER = Phone;
        this.HARDWARE_VERSION = HARDWARE_VERSION;
        this.OS_NAME = OS_NAME;
        this.OS_VERSION = OS_VERSION;
        this.REGISTRATION_ID = REGISTRATION_ID;
    }

    public String getOS_VERSION() {
        return OS_VERSION;
    }

    public void setOS_VERSION(String OS_VERSION) {
        this.OS_VERSION = OS_VERSION;
    }

    public String getHARDWARE_VERSION() {
        return HARDWARE_VERSION;
    }

    public void setHARDWARE_VERSION(String HARDWARE_VERSION) {
        this.HARDWARE_VERSION = HARDWARE_VERSION;
    }

    public String getAPP_VERSION() {
        return APP_VERSION;
    }

    public void setAPP_VERSION(String APP_VERSION) {
        this.APP_VERSION = APP_VERSION;
    }

    public String getOS_NAME() {
        return OS_NAME;
    }

    public void setOS_NAME(String OS_NAME) {
        this.OS_NAME = OS_NAME;
    }

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }

    public String getREGISTRATION_ID() {
        return REGISTRATION_ID;
    }

    public void setREGISTRATION_ID(String REGISTRATION_ID) {
        this.REGISTRATION_ID = REGISTRATION_ID;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from the constructor's and labels the output
        // "ClassPojo" rather than the class name.
        return "ClassPojo [OS_VERSION = " + OS_VERSION + ", HARDWARE_VERSION = " + HARDWARE_VERSION + ", APP_VERSION = " + APP_VERSION + ", OS_NAME = " + OS_NAME + ", PHONE_NUMBER = " + PHONE_NUMBER + ", REGISTRATION_ID = " + REGISTRATION_ID + "]";
    }


}
