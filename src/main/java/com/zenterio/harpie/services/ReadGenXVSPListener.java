/*
 * Callback interface with one no-argument method, to be notified of a characteristic read.
 */
package com.zenterio.harpie.services;

public interface ReadGenXVSPListener {
    public void VSPCharacteristicRead();
}
