/*
 * Callback interface whose single method hands a received
 * BlueToothGattServiceDescription.JBusConfigValue to the implementer.
 */
package com.zenterio.harpie.services;

public interface ReadJBusConfigListener {

    public void configReceived(BlueToothGattServiceDescription.JBusConfigValue jBusConfigValue);
}
