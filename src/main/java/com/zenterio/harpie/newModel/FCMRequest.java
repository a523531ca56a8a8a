package com.zenterio.harpie.newModel;

/**
 * Body of the push-token registration. Like ConfigRequest, the field names are the upper-case
 * JSON keys; a null value is left out of the JSON.
 */
public class FCMRequest {

    private String APP_VERSION;

    private String PHONE_NUMBER;

    private String REGISTRATION_ID;

    public FCMRequest(String APP_VERSION, String Phone, String REGISTRATION_ID) {
        this.APP_VERSION = APP_VERSION;
        this.PHONE_NUMBER = Phone;
        this.REGISTRATION_ID = REGISTRATION_ID;
    }
}
