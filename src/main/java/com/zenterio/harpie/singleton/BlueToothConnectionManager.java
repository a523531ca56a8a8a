/*
 * Wraps one BLE GATT client for a single device. The constructor opens the connection, and a
 * shared BluetoothGattCallback records the state, discovers services once connected and closes the
 * client on disconnect. Successful reads, writes and notifications go to the listener set with
 * setCharacteristicCallback, while connection and discovery events go to the one set with
 * setCallback. setupNotificationForCertainCharacteristic writes one descriptor at once and defers
 * the second until onDescriptorWrite reports the first finished. connect() reopens a client only
 * after a recorded disconnect, and close() releases it.
 */
package com.zenterio.harpie.singleton;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BlueToothConnectionManager {
    private BluetoothDevice btDevice;
    private List<BluetoothGattService> gattServices = new ArrayList<BluetoothGattService>();
    /**
     * Starts as connecting because the constructor connects immediately; connect() only acts once
     * a callback has recorded disconnected.
     */
    private int gattConnectionState = BluetoothGatt.STATE_CONNECTING;
    private BlueToothConnectionManagerCallback callback;
    private CharacteristicReadCallback charCallback;
    private BluetoothGatt gatt;
    /**
     * Characteristic waiting for its notification descriptor write; set by
     * setupNotificationForCertainCharacteristic and consumed by onDescriptorWrite.
     */
    private BluetoothGattCharacteristic secondChar;
    private Context context;
    /**
     * Kept so connect() can open a new client with the same callback after the previous one was
     * closed.
     */
    private BluetoothGattCallback gattCallback;

    public BlueToothConnectionManager(Context context, BluetoothDevice device) {
        btDevice = device;
        this.context = context;
        // autoConnect is false, so this is a direct connection attempt to the device.
        gatt = btDevice.connectGatt(context, false, gattCallback = new BluetoothGattCallback() {
            @Override
            /**
             * This is called when the GATT connection state
             * changed or when device is created.
             */
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e("newstate", ": " + newState);
                Log.e("newstatus", ": " + status);
                if (gatt != null) {
                    Log.e("newstate111", ": " + newState);
                    Log.e("newstatus22", ": " + status);
                }

                // Stored before the listener runs, so getConnectionState already returns the new
                // state inside it.
                gattConnectionState = newState;
                if (callback != null) {
                    callback.onConnectionStateChange();
                }
                // Services are available only after discovery, whose result arrives in
                // onServicesDiscovered.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    //Successfully connected to the GATT server. Search for the services offered
                    gatt.discoverServices();
                } else if (status != BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_DISCONNECTED) {    //disconnected because of a failure
                    // Both disconnect branches close this client, so reconnecting needs connect()
                    // to create a new one.
                    gatt.disconnect();
                    gatt.close();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    gatt.disconnect();
                    gatt.close();
                }
            }

            @Override
            /**
             * Called when the client received a response from the GATT server, the response had the list of the Gatt Services of the device
             */
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> services = gatt.getServices();
                // Cleared and refilled in place, so a list obtained earlier from getServices sees
                // the new services.
                gattServices.clear();
                gattServices.addAll(services);
                if (callback != null) {
                    callback.onServicesDiscovered();
                }
            }

            @Override
            //This is where the data sent by the device is received when the client request to read the data
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic,
                                             int status) {
                handleCharacteristicChanged(characteristic, status);
            }

            @Override
            //This is where the data sent by the device is received when write request occur
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic,
                                              int status) {
                // Write confirmations also reach the characteristic listener through
                // onCharacteristicRead.
                handleCharacteristicChanged(characteristic, status);
            }

            @Override
            //This is where the data is received when the remote device notifies a characteristic change
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                // Notifications carry no status, so they are always forwarded as successful.
                handleCharacteristicChanged(characteristic, BluetoothGatt.GATT_SUCCESS);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Android GATT runs one operation at a time, so the second characteristic's
                // descriptor is written only after the first write completes. Clearing secondChar
                // stops the completion of this second write from starting another.
                if (secondChar != null) {
                    setCharacteristicNotification(secondChar);
                    // Index 1 is the descriptor written; a characteristic with fewer than two
                    // descriptors throws IndexOutOfBoundsException.
                    BluetoothGattDescriptor descriptor1 = secondChar.getDescriptors().get(1);
                    descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    setDescriptor(descriptor1);
                    secondChar = null;
                }
            }
        });
        // Runs right after connectGatt, before any callback has reported a connection.
        refreshDeviceCache(gatt);
    }

    private void handleCharacteristicChanged(BluetoothGattCharacteristic characteristic, int status) {
        // This callback is made when a read gets a reply or anytime
        // the characteristic is updated by the remote.
        // So make sure this was a success.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Failed reads and writes are dropped without notice.
            if (charCallback != null) {
                charCallback.onCharacteristicRead(characteristic);
            }
        }
    }

    //this method refreshes the device caching so that it refreshes the GATT services
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            // refresh is not part of the public BluetoothGatt API, so it is looked up by
            // reflection; any failure, including a missing method, is logged and returns false.
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(localBluetoothGatt, new Object[0]);
            }
        } catch (Exception localException) {
            Log.e("BTConnectionManager", "An exception occured while refreshing device");
        }
        return false;
    }

    public int getConnectionState() {
        return gattConnectionState;
    }

    public void setCallback(BlueToothConnectionManagerCallback callback) {
        this.callback = callback;
    }

    public void setCharacteristicCallback(CharacteristicReadCallback charCallback) {
        this.charCallback = charCallback;
    }

    public void connect() {
        // Ignored while connecting or connected, so repeated calls do not open extra clients.
        if (gattConnectionState == BluetoothGatt.STATE_DISCONNECTED) {
            // the callback closes the client on disconnect, so a new client is opened
            gattConnectionState = BluetoothGatt.STATE_CONNECTING;
            gatt = btDevice.connectGatt(context, false, gattCallback);
        }
    }

    public void disconnect() {
        try {
            // Keeps the client; the state callback closes it once the disconnect is reported.
            if (gatt != null)
                gatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (gatt == null) {
            return;
        }
        try {
            gatt.disconnect();
            gatt.close();
            // Nulled so readCharacteristic and setCharacteristicNotification become no-ops
            // afterwards.
            gatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BluetoothGattService> getServices() {
        return gattServices;
    }

    public BluetoothGattService getService(int index) {
        // Throws IndexOutOfBoundsException for an index outside the discovered list, including any
        // index before discovery fills it.
        return gattServices.get(index);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean readCharacteristic = false;
        // Returns false when the client is closed or the characteristic is null; otherwise returns
        // whether the read was queued.
        if (characteristic != null && gatt != null) {
            readCharacteristic = gatt.readCharacteristic(characteristic);
            return readCharacteristic;
        }
        return readCharacteristic;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Unlike readCharacteristic this does not check gatt, so it requires an open client.
        boolean write = gatt.writeCharacteristic(characteristic);
        Timber.d(" &&&&&&&&&&& characteristic write  %b", write);
        return write;
    }

    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            gatt.setCharacteristicNotification(characteristic, true);
        }
    }

    public void setupNotificationForCertainCharacteristic(List<BluetoothGattCharacteristic> myGattCharacteristic) {
        for (final BluetoothGattCharacteristic characteristic : myGattCharacteristic) {
            // Matches a substring of the UUID text. When both substrings appear, the first branch
            // wins; if several characteristics match "4000", only the last is remembered.
            if (characteristic.getUuid().toString().contains("4001")) {
                setCharacteristicNotification(characteristic);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(1);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                setDescriptor(descriptor);
            } else if (characteristic.getUuid().toString().contains("4000")) {
                // enabled later, once the first descriptor write completes
                secondChar = characteristic;

            }
        }
    }

    public String getDeviceName() {
        return btDevice.getName();
    }

    /**
     * Listener base classes with empty methods, so callers override only the events they need.
     */
    public static class BlueToothConnectionManagerCallback {
        public void onClientConnectionStateChange() {
        }

        public void onConnectionStateChange() {
        }

        public void onServicesDiscovered() {
        }
    }

    public static class CharacteristicReadCallback {
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        }
    }

    public void setDescriptor(BluetoothGattDescriptor descriptor) {
        // Requires an open client, like writeCharacteristic.
        gatt.writeDescriptor(descriptor);
    }
}
