package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.JsonObject;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.UUID;

/**
 * How the app reads what the ELD devices send: the GATT characteristics of the GenX HOS and JBus
 * services (as ELDService hands them to HandleMessageClass), and the GenX diagnostics text of the
 * serial links.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMessageParsingTest {

    private static final String GENX_HOS = "569A1104-B87F-490C-92CB-11BA5EA5167C";
    private static final String JBUS = "00000000-cb73-437d-8fad-842c16c7aa6f";
    private Locale locale;

    @Before
    public void context() {
        Utilities.setContext(RuntimeEnvironment.getApplication());
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static JsonObject read(String service, String characteristic, byte[] value) {
        BluetoothGattCharacteristic gatt = ELDServiceTest.characteristic(characteristic, value);
        return BlueToothGattServiceDescription.getServiceDescription(UUID.fromString(service))
                .getCharacteristicDescription(UUID.fromString(characteristic)).getCharacteristicJsonValue(gatt);
    }

    @Test
    public void genxEngineReadingsAndTheirMissingValues() {
        String ecm = "569A4001-B87F-490C-92CB-11BA5EA5167C";
        assertEquals("{\"RPM\":\"1500\",\"Speed\":\"62\",\"EngineHours\":\"800.00\",\"Odometer\":\"12345.67\"}",
                read(GENX_HOS, ecm, ELDServiceTest.genxEcm(62, 1234567, 1500, 48000)).toString());
        // no speed is the "Not Available" that HandleMessageClass turns into a diagnostic
        assertEquals("Not Available", read(GENX_HOS, ecm, ELDServiceTest.genxEcm(255, 1234567, 1500, 48000)).get("Speed").getAsString());

        // without the ECM odometer the derived one stands in, written as a number ELDService reads
        Locale.setDefault(Locale.GERMANY);
        byte[] noOdometer = ELDServiceTest.genxEcm(0, 0, 700, 48000);
        noOdometer[5] = (byte) 0x39;
        noOdometer[6] = (byte) 0x30;
        assertEquals(123.45, read(GENX_HOS, ecm, noOdometer).get("Odometer").getAsDouble(), 0.001);
    }

    @Test
    public void genxIgnitionIsTheTopBitOfTheGeneralState() {
        String general = "569A4000-B87F-490C-92CB-11BA5EA5167C";
        assertEquals("On", read(GENX_HOS, general, ELDServiceTest.genxGeneral(true)).get("Ignition").getAsString());
        JsonObject off = read(GENX_HOS, general, ELDServiceTest.genxGeneral(false));
        assertEquals("OFF", off.get("Ignition").getAsString());
        assertEquals("On", off.get("Power").getAsString());
    }

    @Test
    public void jbusEngineStateSpeedOdometerAndHours() {
        assertEquals("On", read(JBUS, "00001a01-cb73-437d-8fad-842c16c7aa6f", new byte[]{2}).get("Engine State").getAsString());
        assertEquals("Not Available", read(JBUS, "00001a01-cb73-437d-8fad-842c16c7aa6f", new byte[]{7}).get("Engine State").getAsString());
        // speed in 1/256 km/h at bytes 2-3, RPM in quarter turns at bytes 7-8
        JsonObject rpm = read(JBUS, "00001a02-cb73-437d-8fad-842c16c7aa6f", new byte[]{0, 0, 0, 100, 40, 50, 50, 0x70, 0x17});
        assertEquals("100.0", rpm.get("Speed").getAsString());
        assertEquals("1500.0", rpm.get("RPM").getAsString());
        JsonObject unknown = read(JBUS, "00001a02-cb73-437d-8fad-842c16c7aa6f", new byte[]{0, 0, -1, -1, 40, 50, 50, -1, -1});
        assertEquals("Not Available", unknown.get("Speed").getAsString());
        // odometer in 5 m steps, then source address and bus, then engine seconds
        JsonObject odometer = read(JBUS, "00001a04-cb73-437d-8fad-842c16c7aa6f", new byte[]{0x10, 0x27, 0, 0, 0, 1, 0x68, 0x1c, 0, 0});
        assertEquals("{\"Odometer\":\"50.000\",\"busType\":\"J1939\",\"SA\":\"0\"}", odometer.get("Odometer").getAsString());
        assertEquals("2.02", odometer.get("Engine hours").getAsString());
    }

    @Test
    public void genxDiagnosticsTextOfTheSerialLinks() {
        BlueLinkMessage message = Utilities.parseMessage(
                "OK\r\nBT PIN: 0000\r\nODO:12346.123\r\nDERIVED:12000.5\r\nENGHOURS:800.5/3\r\nDENGHOURS:790/3\r\nSPEED:62\r\n");
        assertEquals(12346.12, message.veh_odo, 0.0001);
        assertEquals("800.5", message.bl_eng_hrs);
        assertEquals("62", message.bl_en_speed);
        // a zero odometer and zero engine hours fall back to the derived values
        message = Utilities.parseMessage("ODO:0\r\nDERIVED:12000.5\r\nENGHOURS:0/3\r\nDENGHOURS:790/3\r\nSPEED:0\r\n");
        assertEquals(12000.5, message.veh_odo, 0.0001);
        assertEquals("790.0", message.bl_eng_hrs);
        // a report cut short is no message
        assertNull(Utilities.parseMessage("OK\r\nBT PIN: 0000\r\nODO:9"));
    }
}
