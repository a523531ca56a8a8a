package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * ELD over Bluetooth LE: with the selected vehicle's ELD address, ELDService connects to the
 * device, reads its services, and HandleMessageClass turns the readings into ELD events.
 */
@RunWith(RobolectricTestRunner.class)
public class ELDServiceTest {

    static final String TRUCK_13_ELD = "00:11:22:33:44:13";

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void theSelectedVehiclesDeviceIsReadIntoEngineDiagnosticAndDrivingEvents() throws Exception {
        run = signIn();
        LocationServiceTest.Tracking.fix(run, 42.8864, -78.8784);
        FleetScreens.pickVehicle(run, "Truck 13");

        // a GenX device: its HOS service holds the engine readings and the general state
        BluetoothGattCharacteristic ecm = characteristic("569A4001-B87F-490C-92CB-11BA5EA5167C", genxEcm(0, 1234567, 700, 48000));
        BluetoothGattCharacteristic general = characteristic("569A4000-B87F-490C-92CB-11BA5EA5167C", genxGeneral(true));
        BluetoothGattService hos = service("569A1104-B87F-490C-92CB-11BA5EA5167C", ecm, general);
        answer(run, TRUCK_13_ELD, hos);

        // ignition on: engine power-up (type 6 code 1), where the vehicle stands
        Event powerUp = waitForEvent(run, 6, 1);
        assertEquals(12345.67, powerUp.getOdometer(), 0.001);
        assertEquals(800.0, powerUp.getEngineHours(), 0.001);
        assertEquals("42.8864", powerUp.getLatitude());
        assertTrue(run.waitFor(() -> run.server.tcpLines.toString().contains("\"type\":6,\"code\":1")));

        // the engine reports no speed: a data diagnostic (type 7 code 3) once it lasts 5 s
        ecm.setValue(genxEcm(255, 1234567, 700, 48000));
        Event diagnostic = waitForEvent(run, 7, 3);
        assertEquals("42.8864", diagnostic.getLatitude());

        // moving again: the diagnostic is cleared (7, 4) and the driver is driving (1, 3)
        ecm.setValue(genxEcm(60, 1234600, 1500, 48001));
        waitForEvent(run, 7, 4);
        waitForEvent(run, 1, 3);
    }

    @Test
    public void aVehicleWhoseReferenceIsNoDeviceAddressIsNotConnected() throws Exception {
        run = signIn();
        FleetScreens.pickVehicle(run, "Truck 11");
        BluetoothDevice truck13 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TRUCK_13_ELD);

        // "Volvo VNL" is no Bluetooth address: the monitor keeps trying, and nothing is connected
        assertFalse(run.waitFor(() -> !shadowOf(truck13).getBluetoothGatts().isEmpty() || eventsOfDriver().stream().anyMatch(event -> event.getType() == 6)));
        assertTrue(run.texts().contains(run.app.getString(com.zenterio.harpie.R.string.tap_to_connect)));
    }

    /** Waits (up to 20 s: a diagnostic takes 5 s to count) for the main driver's event of that type and code. */
    static Event waitForEvent(AppRun run, int type, int code) {
        Event[] found = new Event[1];
        BooleanSupplier logged = () -> {
            for (Event event : eventsOfDriver()) {
                if (event.getType() == type && event.getCode() == code) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        };
        assertTrue("event " + type + "/" + code + " in " + eventsOfDriver().size(), run.waitFor(logged) || run.waitFor(logged));
        return found[0];
    }

    static List<Event> eventsOfDriver() {
        return SqliteController.getInstance().getEvents(AssestUtils.getInstance().getMainDriver());
    }

    /** A GenX ECM reading: speed km/h, odometer in 1/100 km, RPM, engine minutes. */
    static byte[] genxEcm(int speed, int odometerX100, int rpm, int engineMinutes) {
        byte[] value = new byte[16];
        value[0] = (byte) speed;
        putInt(value, 1, odometerX100);
        putInt(value, 5, odometerX100);
        value[10] = (byte) rpm;
        value[11] = (byte) (rpm >> 8);
        putInt(value, 12, engineMinutes);
        return value;
    }

    /** GenX general state: bit 7 ignition, bit 6 power, then the device time at bytes 16-19. */
    static byte[] genxGeneral(boolean ignition) {
        byte[] value = new byte[20];
        value[0] = (byte) ((ignition ? 0x80 : 0) | 0x40);
        putInt(value, 16, (int) (System.currentTimeMillis() / 1000));
        return value;
    }

    private static void putInt(byte[] value, int offset, int number) {
        for (int i = 0; i < 4; i++) {
            value[offset + i] = (byte) (number >> (8 * i));
        }
    }

    static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * The device at that address, once the app tries to connect to it, accepts the connection and
     * offers its services (to each connection attempt the app has made by then).
     */
    static void answer(AppRun run, String address, BluetoothGattService... services) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // after a vehicle switch the service lets 10 s pass before it connects
        BooleanSupplier connecting = () -> !shadowOf(device).getBluetoothGatts().isEmpty();
        assertTrue(run.waitFor(connecting) || run.waitFor(connecting));
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
            }
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** A readable, notifying characteristic with its two descriptors (the second is the client configuration). */
    static BluetoothGattCharacteristic characteristic(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ));
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(value);
        return characteristic;
    }

    /** Starts the app, sets it up for the HOS fleet and signs driver 501 in. */
    static AppRun signIn() throws Exception {
        return signIn(new AppRun().grantPermissions().launch());
    }

    static AppRun signIn(AppRun run) throws Exception {
        run.type("configID", "HOS103").tap("config_button");
        return logIn(run);
    }

    /** Driver 501 signs in on the HOS login screen. */
    static AppRun logIn(AppRun run) throws Exception {
        run.type("usernameInput", "501").type("passwordInput", "pass501").tap("sumbitButton");
        for (int i = 0; i < 20 && !run.screen.getClass().getSimpleName().equals("HOSMain"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            run.settle();
        }
        assertEquals("HOSMain", run.screen.getClass().getSimpleName());
        return run;
    }
}
