/*
 * Plain data holder for a connected device's identity, its Bluetooth and Wi-Fi connection details
 * and its public key; unknown JSON properties are ignored on deserialization.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ELDDevice extends BaseModel implements Serializable {

    public String identifier;
    public String bt_mac;
    public String model;
    public String wifi_password;
    public String bt_uuid;
    public String wifi_ssid;
    public String public_key;
    public String wifi_direct_pin;

    public ELDDevice() {

    }

    @Override
    public String toString() {
        // Identifier and model are joined with no separator between them.
        return "connected_device "+this.identifier+this.model+"  bt: "+this.bt_mac;
    }

}
