package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.singleton.BlueToothConnectionManager;
import com.zenterio.harpie.singleton.VehicleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

/**
 * The driver reads the odometer of the vehicle's ELD and sets a new one. The ELD, a
 * Bluetooth LE device, is played here: a JBus unit with its configuration characteristic and
 * its odometer and engine hours characteristic.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DerivedOdometerFragmentTest {

    private static final String ELD_ADDRESS = "00:11:22:33:44:13";

    @Test
    public void odometerIsReadFromAndWrittenToTheEld() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        // Not connected to a vehicle's ELD yet: the screen does not open.
        s.tap("derivedOdometer");
        assertEquals("Please connect to a vehicle first", ShadowToast.getTextOfLatestToast());

        s.pickVehicle("Truck 13");
        BluetoothGatt gatt = connectEld(s, 24100000);
        assertTrue(s.waitFor(() -> ((HOSMain) s.screen()).eldService.connected
                && Double.valueOf(120500).equals(VehicleUtils.getInstance().getSavedVehicleData().get(0)), 30));

        s.tap("derivedOdometer");
        assertEquals("120500.00", s.run.shown("odometer"));
        // a point alone is no odometer: the screen stays and says so
        s.type("odometer", ".").tap("setButton");
        assertEquals("Enter the odometer", String.valueOf(((EditText) s.run.view("odometer")).getError()));
        s.type("odometer", "121000").tap("setButton");
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        byte[] expected = config(24200000);
        assertArrayEquals(Arrays.toString(written), expected, written);
        assertTrue(s.texts().contains("Dashboard"));
        s.stop();
    }

    @Test
    public void odometerSwitchedToMilesIsWrittenAsTheSameDistance() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 13");
        BluetoothGatt gatt = connectEld(s, 24100002);
        assertTrue(s.waitFor(() -> ((HOSMain) s.screen()).eldService.connected
                && Double.valueOf(120500.01).equals(VehicleUtils.getInstance().getSavedVehicleData().get(0)), 30));

        s.tap("derivedOdometer");
        assertEquals("120500.01", s.run.shown("odometer"));
        ((Spinner) s.run.view("unit_spinner")).setSelection(1);
        s.run.settle();
        // Set as shown: 74875.23 mi are 120500.00 km
        s.tap("setButton");
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        assertArrayEquals(Arrays.toString(written), config(24100000), written);
        s.stop();
    }

    /**
     * Waits for the app's connection attempt to the ELD and lets the device accept it; the ELD's
     * odometer is in 0.005 km steps.
     */
    private static BluetoothGatt connectEld(HosSession s, long odometer) throws Exception {
        Field field = BlueToothConnectionManager.class.getDeclaredField("gatt");
        field.setAccessible(true);
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        assertTrue(s.waitFor(() -> {
            try {
                gatt[0] = ELDService.btManager == null ? null : (BluetoothGatt) field.get(ELDService.btManager);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return gatt[0] != null && ELD_ADDRESS.equals(gatt[0].getDevice().getAddress());
        }, 30));
        ShadowBluetoothGatt device = shadowOf(gatt[0]);
        device.addDiscoverableService(service("00000000-86d6-11e5-af63-feff819cdc9f", "00000103-86d6-11e5-af63-feff819cdc9f", config(odometer)));
        device.addDiscoverableService(service("00000000-cb73-437d-8fad-842c16c7aa6f", "00001a04-cb73-437d-8fad-842c16c7aa6f", odometerAndHours(odometer, 5400000)));
        device.getGattCallback().onConnectionStateChange(gatt[0], BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt[0];
    }

    private static BluetoothGattService service(String service, String characteristic, byte[] value) {
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattCharacteristic.setValue(value);
        gattService.addCharacteristic(gattCharacteristic);
        return gattService;
    }

    /**
     * The JBus configuration of a J1708/J1939 unit that allows setting the odometer (supported-bus
     * byte 0x23), with the odometer in 0.005 km steps in the last four bytes, little-endian.
     */
    private static byte[] config(long odometer) {
        byte[] head = {1, 0, 0, 0, 5, 1, 0, (byte) 0xff, 0, 0x23, 7, 0, (byte) 0xff};
        byte[] value = Arrays.copyOf(head, 17);
        System.arraycopy(littleEndian(odometer), 0, value, 13, 4);
        return value;
    }

    /** The odometer (0.005 km steps) and engine seconds as the J1939 ECU reports them. */
    private static byte[] odometerAndHours(long odometer, long engineSeconds) {
        byte[] value = new byte[10];
        System.arraycopy(littleEndian(odometer), 0, value, 0, 4);
        value[5] = 1;
        System.arraycopy(littleEndian(engineSeconds), 0, value, 6, 4);
        return value;
    }

    private static byte[] littleEndian(long number) {
        return new byte[]{(byte) number, (byte) (number >> 8), (byte) (number >> 16), (byte) (number >> 24)};
    }
}
