/*
 * Maps Bluetooth GATT service and characteristic UUIDs to objects that decode raw characteristic
 * bytes into display text, Android preferences and Gson JSON, and that encode edited values back
 * for the writable kinds. A lookup starts in the static registry: getServiceDescription returns a
 * service instance, and its getCharacteristicDescription returns the description of one
 * characteristic. That description's createPreference builds the widget, updatePreference
 * refreshes it from the current value, getCharacteristicJsonValue exports the value, and
 * setCharacteristicValue stores a new value locally in the characteristic. The registry and every
 * registered description are created once and shared, and the descriptions keep only a name, so
 * they hold no per-device state. Multi-byte fields are little-endian, and many decoders show
 * all-ones fields (0xFF, 0xFFFF, 0xFFFFFFFF) as Unknown.
 */
package com.zenterio.harpie.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.Utilities;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Base of a per-service description. Subclasses supply the characteristic map and the title, and
 * this class does the lookup. Instances are shared through the static registry, so they must not
 * hold state tied to one connection.
 */
public abstract class BlueToothGattServiceDescription {
    /**
     * Registry from service UUID to its single description instance. It is filled once in the
     * static initializer and only read afterwards.
     */
    private static Map<UUID, BlueToothGattServiceDescription> ITEM_MAP;

    static {
        // Each service gets exactly one instance here, and each instance builds its own
        // characteristic map in its constructor. All lookups for the same service UUID therefore
        // share the same map and the same description objects.
        ITEM_MAP = new HashMap<UUID, BlueToothGattServiceDescription>();
        ITEM_MAP.put(UUID.fromString("00000000-86d6-11e5-af63-feff819cdc9f"), new ConfigurationServiceDescription());
        ITEM_MAP.put(UUID.fromString("00000000-cb73-437d-8fad-842c16c7aa6f"), new JBusServiceDescription());
        ITEM_MAP.put(UUID.fromString("569A1104-B87F-490C-92CB-11BA5EA5167C"), new GENXHOSServiceDescription());
        ITEM_MAP.put(UUID.fromString("569A1101-B87F-490C-92CB-11BA5EA5167C"), new GenXVSPServiceDescription());
    }

    /**
     * Returns the shared description for a service UUID, or null for any UUID not put in the
     * registry, so callers must treat null as an unknown service. A null serviceID also gives
     * null, because no null key is stored.
     */
    public static BlueToothGattServiceDescription getServiceDescription(UUID serviceID) {
        if (ITEM_MAP.containsKey(serviceID)) {
            return ITEM_MAP.get(serviceID);
        }
        return null;
    }

    /**
     * Subclasses return the map built in their constructor. A null return is tolerated by
     * getCharacteristicDescription and reported as an unknown characteristic.
     */
    protected abstract HashMap<UUID, CharacteristicDescription> getCharacteristicDescriptionMap();

    /**
     * Display heading of the service. Each concrete service returns a fixed string.
     */
    public abstract String getTitle();

    /**
     * Two-step lookup: asks the subclass for its map, then returns the entry for the
     * characteristic UUID. A null map and an absent UUID both give null, so an unknown
     * characteristic of a known service looks the same to the caller as a missing description.
     */
    public CharacteristicDescription getCharacteristicDescription(UUID characteristicID) {
        HashMap<UUID, CharacteristicDescription> descriptionMap = getCharacteristicDescriptionMap();
        if (descriptionMap != null && descriptionMap.containsKey(characteristicID)) {
            return descriptionMap.get(characteristicID);
        }
        return null;
    }

    /**
     * Per-characteristic codec that turns the raw value of a BluetoothGattCharacteristic into a
     * Preference, its summary text and a JSON object, and encodes a new value into the
     * characteristic for writable kinds. Only the name is stored, so one instance can decode any
     * number of values.
     */
    public static abstract class CharacteristicDescription {
        private String name;

        /**
         * Package-private, so only classes in this package create descriptions. The name is the
         * label of the characteristic and, for the text kinds, the key of their JSON export.
         */
        CharacteristicDescription(String name) { this.name = name;}

        public String getName() {return name;}

        /**
         * Looks up a resource string through the Context from Utilities.getContext(). Every
         * formatter below calls this, so that context must be available whenever a value is
         * formatted.
         */
        protected static String getString(int resourceStringID) { return Utilities.getContext().getResources().getString(resourceStringID); }

        /**
         * Default for read-only characteristics: leaves ch untouched and returns false. Writable
         * subclasses encode value with setValue and return true. setValue only changes the local
         * copy of the characteristic; sending it to the device is a separate GATT write.
         */
        public boolean setCharacteristicValue(BluetoothGattCharacteristic ch, Object value) { return false; };

        /**
         * Builds the widget that shows this characteristic. The kind of Preference returned
         * decides which cast updatePreference performs later.
         */
        public abstract Preference createPreference(Context context);

        /**
         * Refreshes an existing preference from the current raw value. Several subclasses cast the
         * preference, so it should be the one createPreference produced.
         */
        public abstract void updatePreference(Preference preference, BluetoothGattCharacteristic characteristic);
        /**
         * Converts the current raw value into a JSON object. Subclasses differ on failure: some
         * return null, some return an empty object, and one always returns a filled object.
         */
        public abstract JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic);
        /**
         * Reports false by default. Four descriptions override it to return true: the
         * odometer-filter, engine-state, diagnostic-event and general descriptions.
         */
        public boolean notivicationEnabled() { return false; }
    }

    /**
     * Read-only text kind: the value is shown as the summary of a plain Preference and exported
     * under the description's name. Most subclasses override only getCharacteristicValue, and the
     * inherited updatePreference and JSON paths pick up their formatting.
     */
    public static class TextCharacteristicDescription extends CharacteristicDescription {
        TextCharacteristicDescription(String name) { super(name); }

        /**
         * Decodes the whole value from offset 0 with getStringValue. Subclasses replace this with
         * field-by-field decoding of binary layouts.
         */
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {return characteristic.getStringValue(0);}
        /**
         * A plain Preference has no input field, so characteristics of this kind cannot be edited
         * from the screen.
         */
        @Override
        public Preference createPreference(Context context) { return new Preference(context);}

        /**
         * Only the summary is set, and it uses the subclass's getCharacteristicValue, so any
         * override of that method changes what the screen shows.
         */
        @Override
        public void updatePreference(Preference preference, BluetoothGattCharacteristic characteristic) { preference.setSummary(getCharacteristicValue(characteristic)); }

        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jObj = new JsonObject();
            // Keyed by the description's name, with the value as getCharacteristicValue shows it,
            // so a binary value comes out formatted.
            jObj.addProperty(getName(), getCharacteristicValue(characteristic));
            
            return jObj;
        }

        /**
         * Masks off sign extension: byte 0xFF is -1 as a Java byte, and & 0xff turns it into 255.
         */
        static private long unsignedByteToLong(byte val) { return val & 0xff; }

        // Little-endian, unsigned 32-bit value from four bytes
        static long unsignedBytesToLong(byte b1, byte b2, byte b3, byte b4) {
            // Example: bytes 0x10, 0x27, 0x00, 0x00 give 0x10 + (0x27 << 8) = 10000. The result
            // always lies in 0..4294967295, so four 0xFF bytes give 0xFFFFFFFFL, the value the
            // decoders below compare against to detect an unknown reading.
            return    unsignedByteToLong(b1)
                    +(unsignedByteToLong(b2) << 8)
                    +(unsignedByteToLong(b3) << 16)
                    +(unsignedByteToLong(b4) << 24);
        }

        /**
         * Reads the first four bytes as an unsigned little-endian value. data must hold at least
         * four bytes, or indexing throws ArrayIndexOutOfBoundsException.
         */
        protected static long getLongValue32bits(byte[] data)
        {
            return unsignedBytesToLong(data[0], data[1], data[2], data[3]);
        }
    }

    /**
     * Editable text kind: decodes like the plain text kind, but is shown in an EditTextPreference
     * and can encode a typed string back into the characteristic.
     */
    public static class EditableTextCharacteristicDescription extends TextCharacteristicDescription
    {
        EditableTextCharacteristicDescription(String name) { super(name); }

        /**
         * value must be a String, otherwise the cast throws ClassCastException. Its bytes from
         * String.getBytes() in the default charset replace the whole characteristic value, and the
         * method always returns true.
         */
        @Override
        public boolean setCharacteristicValue(BluetoothGattCharacteristic ch, Object value) { ch.setValue(((String) value).getBytes()); return true; }

        /**
         * An EditTextPreference lets the user type a new value. updatePreference below depends on
         * exactly this type.
         */
        @Override
        public Preference createPreference(Context context) { return new EditTextPreference(context);  }

        @Override
        public void updatePreference(Preference preference, BluetoothGattCharacteristic characteristic) {
            // Sets the summary through the parent first, then copies the same text into the edit
            // field so the dialog opens with the current value. A preference of any other type
            // fails the cast with ClassCastException.
            super.updatePreference(preference, characteristic);
            ((EditTextPreference)preference).setText(getCharacteristicValue(characteristic));
        }
    }

    /**
     * Decoded form of the JBus configuration characteristic. The raw byte fields follow the wire
     * layout, and the fw_ flags are derived from the supported-feature bytes. getJBusConfigValue
     * fills it, formatJBusConfigValue renders it and setCharacteristicValue encodes it back.
     */
    public static class JBusConfigValue {
        /**
         * Byte count of the value it was read from. setCharacteristicValue writes 4 bytes plus
         * each optional group this count covers, so lengths 4 to 9, 13 and 17 come back byte for
         * byte. A length of 11 gives back 9 bytes, and a length of 15 gives back 13.
         */
        public int length;
        /**
         * Bit of hosFlags that formatJBusConfigValue tests to report history as enabled or
         * disabled.
         */
        static final int HOS_FLAG_HISTORY = 0x01;
        /**
         * Values of j1939_Baud that formatJBusConfigValue names. Any other value, including -1 for
         * a short record, adds no baud text.
         */
        static final int J1939_BR_500K = 0x01;
        static final int J1939_BR_250K = 0x00;
        /**
         * Byte 0, unsigned. The formatter names values 0 to 4, 6 and 7, and shows anything else as
         * Unknown.
         */
        public int jBusEnable;
        /**
         * Byte 1, unsigned. Values 0 to 3 have names in the formatter.
         */
        public int j1939Mode;
        /**
         * Byte 2, read as signed so a wire 0xFF arrives as -1. Values 0 and 1 name a bus, and byte
         * 3 (odoVilterAddr) is the address shown beside it.
         */
        public int odoFilterBus;

        // These are not stored as is since they only store info from firmware
        public boolean fw_J1939_OBDII_autodetect;
        /**
         * Bit 0x08 of jbusSupportedFW. The flag just above it is bit 0x40 of the same byte.
         */
        public boolean fw_J1939_OBDII_autodetect_OBDIIOnlyMode;
        /**
         * Bit 0x02 of jbusSupportedFW. When it is set, isJbusDisableAllowed returns true whatever
         * the OBDII bits say.
         */
        public boolean fw_J1939_supported;
        /**
         * Bit 0x01 of jbusSupportedFW.
         */
        public boolean fw_J1708_supported;
        /**
         * Bit 0x80 of jbusSupportedFW.
         */
        public boolean fw_J1708_J1939_dual_supported;
        /**
         * Bit 0x04 of jbusSupportedFW.
         */
        public boolean fw_OBDII_supported;
        /**
         * Bit 0x40 of jbusExtendedFlags, and false when the record has fewer than 9 bytes.
         */
        public boolean fw_Full_autodetect_supported;
        /**
         * Bit 0x80 of jbusExtendedFlags. The formatter prints the J1708 requests setting only when
         * this flag is set.
         */
        public boolean fw_J1708Requests_supported;
        /**
         * Bit 0x20 of jbusExtendedFlags.
         */
        public boolean fw_OBDII_diesel_supported;

        /**
         * True when OBDII is supported or bit 0x20 of jbusSupportedFW is set.
         */
        public boolean fw_OdometerSetAllowed;
        /**
         * Bit 0x10 of jbusExtendedFlags.
         */
        public boolean fw_J1708_6pin_config_supported;

        /**
         * True when J1939 is supported. Otherwise it is true only when OBDII is supported with at
         * least one mode bit other than 0x10, the bit the formatter labels K-line. Example:
         * obdiiSupportedModes 0x10 gives false, 0x11 gives true. It reads fields set by
         * getJBusConfigValue, so call it only on a filled value.
         */
        public boolean isJbusDisableAllowed()
        {
            if(fw_J1939_supported)
            {
                return true;
            }
            return fw_OBDII_supported && ((obdiiSupportedModes & ~0x10) > 0);
        }

        /**
         * True when jbusSupportedFW is non-zero. When it is false, the formatter prints only a
         * not-supported sentence.
         */
        public boolean hw_Jbus_supported;

        /**
         * Byte 3, unsigned: the source address paired with odoFilterBus.
         */
        public int odoVilterAddr;
        /**
         * Bytes 13 to 16 as an unsigned little-endian count, or -1 when absent or all 0xFF. The
         * formatter multiplies it by 0.005 to get kilometres.
         */
        public long odometer;
        /**
         * Byte 8, or -1 for shorter records. Byte 7 is never decoded and is written back as 0xFF.
         */
        public int jbusExtendedFlags;
        /**
         * This field and the next three are bytes 9 to 12 in order. When the record is shorter
         * than 13 bytes they take the defaults 0x83, 0x07, 0x00 and -1.
         */
        public int jbusSupportedFW;
        public int j1939SupportedModes;
        public int obdiiSupportedModes;
        public int obdiiMode;
        public int j1939_Baud;

        /**
         * Byte 4 in tenths of km/h, so 250 means 25.0 km/h, or -1 when the record is shorter. The
         * formatter skips the speed line for negative values.
         */
        public int HosMovingspeedThreshold;
        /**
         * Byte 6, or -1 when absent, which the formatter reports as history not supported.
         */
        public int hosFlags;
    }

    /**
     * Binary JBus configuration. It decodes a variable-length record whose later fields exist only
     * when the value is long enough, renders it as multi-line summary text, and re-encodes an
     * edited JBusConfigValue. createPreference returns null, so the preference passed to
     * updatePreference has to come from outside this class.
     */
    public static class EditableJBusConfigCharacteristicDescription extends CharacteristicDescription
    {
        /**
         * Reads fixed offsets: bytes 0 to 3 always, then each optional field only if the length
         * reaches past it, storing -1 or defaults for absent ones. The value must hold at least 4
         * bytes; getIntValue returns null past the end, and unboxing that null throws
         * NullPointerException.
         */
        public JBusConfigValue getJBusConfigValue(BluetoothGattCharacteristic characteristic)
        {
            JBusConfigValue val = new JBusConfigValue();
            // Recorded so that setCharacteristicValue can write back the same layout.
            val.length = characteristic.getValue().length;
            val.jBusEnable = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            val.j1939Mode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            val.odoFilterBus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 2);
            val.odoVilterAddr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);


            // Each guard uses the first length that includes its field; for example, 5 bytes cover
            // offset 4.
            if(val.length>=5) {
                val.HosMovingspeedThreshold = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
            }
            else {
                val.HosMovingspeedThreshold  = -1;
            }

            if(val.length>= 6)
            {
                val.j1939_Baud = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
            }
            else
            {
                val.j1939_Baud = -1;
            }

            if(val.length>= 7)
            {
                val.hosFlags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
            }
            else
            {
                val.hosFlags = -1;
            }

            // Offset 7 is skipped, and 9 bytes are needed for the extended flags at offset 8. Bits
            // 0x10 to 0x80 become capability flags, while bits 0x01 and 0x04 are settings that the
            // formatter shows.
            if(val.length >= 9) {
                val.jbusExtendedFlags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                val.fw_J1708_6pin_config_supported =  ((val.jbusExtendedFlags & 0x10)==0x10);
                val.fw_OBDII_diesel_supported =  ((val.jbusExtendedFlags & 0x20)>0);
                val.fw_Full_autodetect_supported =  ((val.jbusExtendedFlags & 0x40)>0);
                val.fw_J1708Requests_supported =  ((val.jbusExtendedFlags & 0x80)>0);
            }
            else
            {
                // -1 also keeps the formatter's extended section off, because that section runs
                // only for values above 0.
                val.jbusExtendedFlags = -1;
                val.fw_J1708_6pin_config_supported = false;
                val.fw_OBDII_diesel_supported = false;
                val.fw_Full_autodetect_supported = false;
                val.fw_J1708Requests_supported = false;
            }

            // The four supported-mode bytes are read as one group, so a record of 9 to 12 bytes is
            // treated as having none of them.
            if(val.length >= 13) {
                val.jbusSupportedFW = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                val.j1939SupportedModes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                val.obdiiSupportedModes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                val.obdiiMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 12);
            }
            else
            {
                // Defaults when the group is absent: 0x83 sets bits 0x01, 0x02 and 0x80, so a
                // short record reports J1708, J1939 and dual support, and 0x07 gives the Listen,
                // requests and FMS J1939 modes.
                val.jbusSupportedFW = 0x83;
                val.j1939SupportedModes = 0x07;
                val.obdiiSupportedModes = 0x00;
                val.obdiiMode = -1;
            }

            // Derived after the defaults are in place, so a short record still gets its hardware
            // and bus flags from 0x83. Example: 0x46 sets J1939, OBDII and the J1939/OBDII
            // autodetect flag, and fw_OdometerSetAllowed becomes true through OBDII.
            val.hw_Jbus_supported = (val.jbusSupportedFW>0);
            val.fw_J1708_supported = ((val.jbusSupportedFW & 0x01) == 0x01);
            val.fw_J1939_supported = ((val.jbusSupportedFW & 0x02) == 0x02);
            val.fw_OBDII_supported = ((val.jbusSupportedFW & 0x04) == 0x04);
            val.fw_J1708_J1939_dual_supported = ((val.jbusSupportedFW & 0x80) == 0x80);
            val.fw_J1939_OBDII_autodetect = ((val.jbusSupportedFW & 0x40) == 0x40);
            val.fw_J1939_OBDII_autodetect_OBDIIOnlyMode = ((val.jbusSupportedFW & 0x08) == 0x08);
            val.fw_OdometerSetAllowed = val.fw_OBDII_supported || ((val.jbusSupportedFW&0x20) == 0x20)  ;

            if(val.length >= 17) {
                // FORMAT_UINT32 is returned in a Java int, so a value at or above 2^31 comes back
                // negative; masking with 0xFFFFFFFFL restores the range 0..4294967295. Example:
                // bytes 40 0D 03 00 give 200000, which the formatter shows as 1000.0 km.
                val.odometer = 0xFFFFFFFFL & (long)characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 13);
                // Four 0xFF bytes mean no reading and are folded into -1, the same marker a short
                // record gets.
                if(val.odometer == 0xFFFFFFFFL) {val.odometer = -1;}
            }
            else
            {
                val.odometer = -1;
            }


            return val;
        }


        /**
         * Returns an empty object whatever the value holds, so the JBus configuration adds nothing
         * to the JSON export.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jObj = new JsonObject();

            return jObj;
        }

        EditableJBusConfigCharacteristicDescription(String name) { super(name); }

        /**
         * value must be a JBusConfigValue. Each one-byte field is the low byte of its int:
         * ByteBuffer writes big-endian, so array()[3] is the least significant byte, and -1
         * becomes 0xFF. Fields are emitted in wire order, config.length decides which optional
         * ones are included, and the result replaces the characteristic value.
         */
        @Override
        public boolean setCharacteristicValue(BluetoothGattCharacteristic ch, Object value) {
            JBusConfigValue config = (JBusConfigValue) value;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Offsets 0 to 3 are always written, matching the four bytes getJBusConfigValue always
            // reads.
            stream.write(ByteBuffer.allocate(4).putInt(config.jBusEnable).array()[3]);
            stream.write(ByteBuffer.allocate(4).putInt(config.j1939Mode).array()[3]);
            stream.write(ByteBuffer.allocate(4).putInt(config.odoFilterBus).array()[3]);
            stream.write(ByteBuffer.allocate(4).putInt(config.odoVilterAddr).array()[3]);

            if(config.length>=5)
            {
                stream.write(ByteBuffer.allocate(4).putInt(config.HosMovingspeedThreshold).array()[3]);
            }
            if(config.length>=6)
            {
                stream.write(ByteBuffer.allocate(4).putInt(config.j1939_Baud).array()[3]);
            }

            if(config.length>=7)
            {
                stream.write(ByteBuffer.allocate(4).putInt(config.hosFlags).array()[3]);
            }

            // Offset 7 has no field in JBusConfigValue. The fixed 0xFF keeps the later bytes at
            // their offsets.
            if(config.length>=8)
            {
                stream.write(ByteBuffer.allocate(4).putInt(0xff).array()[3]);
            }

            if(config.length>=9)
            {
                stream.write(ByteBuffer.allocate(4).putInt(config.jbusExtendedFlags).array()[3]);
            }


            // The four supported-mode bytes go out only as a whole group, mirroring the read side.
            if(config.length>=13)
            {
                stream.write(ByteBuffer.allocate(4).putInt(config.jbusSupportedFW).array()[3]);
                stream.write(ByteBuffer.allocate(4).putInt(config.j1939SupportedModes).array()[3]);
                stream.write(ByteBuffer.allocate(4).putInt(config.obdiiSupportedModes).array()[3]);
                stream.write(ByteBuffer.allocate(4).putInt(config.obdiiMode).array()[3]);
            }
            if(config.length >= 17){
                // odometer is written little-endian
                byte[] bArr = ByteBuffer.allocate(4).putInt((int)config.odometer).array();
                // Example: odometer 200000 (0x00030D40) gives bArr 00 03 0D 40 and is sent as 40
                // 0D 03 00. An odometer of -1 gives FF FF FF FF, which getJBusConfigValue reads
                // back as -1.
                stream.write(bArr[3]);
                stream.write(bArr[2]);
                stream.write(bArr[1]);
                stream.write(bArr[0]);
            }

            byte[] arr = stream.toByteArray();
            int len = arr.length;
            // The collected bytes replace the whole value, so a shorter config.length also
            // shortens the stored characteristic.
            ch.setValue(arr);

            return true;
        }

        /**
         * Builds the summary in this order: supported buses, mode, J1939 mode and odometer filter,
         * then the optional HOS speed, baud rate, history, extended settings and odometer. Each
         * optional part appears only when its field was present. When JBus hardware is reported
         * absent, it returns a single sentence and nothing else.
         */
        String formatJBusConfigValue(JBusConfigValue value)
        {
            if(!value.hw_Jbus_supported)
            {
                return "JBus is not supported on this unit";
            }
            // Example with jbusSupportedFW 0x03, no 6-pin flag and j1939SupportedModes 0x03: the
            // result starts "Supported buses:J1708 J1939(modes:Listen requests ) ".
            String supportedBuses = "Supported buses:";
            String s;
            if(value.fw_J1708_supported)
            {
                s = "J1708";
                if(value.fw_J1708_6pin_config_supported)
                {
                    s+="(6 or 9 pins)";
                }
                supportedBuses+= s + " ";
            }

            if(value.fw_J1939_supported)
            {
                s = "J1939(modes:";
                if((value.j1939SupportedModes &0x01) > 0) s+="Listen ";
                if((value.j1939SupportedModes &0x02) > 0) s+="requests ";
                if((value.j1939SupportedModes &0x04) > 0) s+="FMS ";
                if((value.j1939SupportedModes &0x08) > 0) s+="autoack ";
                s+= ") ";
                supportedBuses+= s ;
            }

            if(value.fw_OBDII_supported)
            {
                // In obdiiSupportedModes, 0x80 is autodetect, 0x01 to 0x08 are the four CAN
                // variants and 0x10 is K-line. Example: 0x13 prints "OBDII(CAN:11/500 29/500
                // K-line) ".
                s = "OBDII(";
                if((value.obdiiSupportedModes &0x80) > 0) s+="autodetect ";
                if((value.obdiiSupportedModes &0x0f)>0)
                {
                    s+= "CAN:";
                    if((value.obdiiSupportedModes &0x01) > 0) s+="11/500 ";
                    if((value.obdiiSupportedModes &0x02) > 0) s+="29/500 ";
                    if((value.obdiiSupportedModes &0x04) > 0) s+="11/250 ";
                    if((value.obdiiSupportedModes &0x08) > 0) s+="29/250 ";
                }
                if((value.obdiiSupportedModes &0x10) > 0) s+="K-line";
                s+= ") ";
                supportedBuses+= s ;
            }

            supportedBuses+= "\r\n";

            String mode ="";
            // Mode 5 and values above 7 show as Unknown. Mode 6 is named only when the firmware
            // reports J1939/OBDII autodetect.
            switch (value.jBusEnable) {
                case 0:
                    mode = Utilities.getContext().getString(R.string._Disabled);
                    break;
                case 1:
                    mode = Utilities.getContext().getString(R.string._J1708_Only);
                    break;
                case 2:
                    mode = Utilities.getContext().getString(R.string._1939_Only);
                    break;
                case 3:
                    mode = "J1708 and J1939";
                    break;
                case 4:
                    mode = "OBDII";
                    break;
                case 6:
                    if(value.fw_J1939_OBDII_autodetect) {
                        // mode is still empty at this point, so += yields just the name.
                        mode += "J1939/OBDII";
                    }
                    else
                    {
                        mode =Utilities.getContext().getString(R.string.Unknown)  ;
                    }
                    break;
                case 7:
                    mode =  "J1708+J1939+OBDII";
                    break;
                default:
                    mode =Utilities.getContext().getString(R.string.Unknown)  ;
                    break;
            }

            String j1939Mode = "";
            switch (value.j1939Mode) {
                case 0:
                    j1939Mode =Utilities.getContext().getString(R.string._J1939_LsnOnly);
                    break;
                case 1:
                    j1939Mode = Utilities.getContext().getString(R.string._J1939_ReqAllowed);;
                    break;
                case 2:
                    j1939Mode =Utilities.getContext().getString(R.string._J1939_FMS_Ack) ;
                    break;
                case 3:
                    j1939Mode ="Auto acknowledgement";
                    break;
                default:
                    j1939Mode =Utilities.getContext().getString(R.string.Unknown)  ;
                    break;
            }
            String odomOpt = "";
            // odoFilterBus is read as a signed byte, so -1 means no filter
            switch (value.odoFilterBus) {
                case -1:
                    odomOpt += Utilities.getContext().getString(R.string._No_Filter);
                    ;
                    break;
                case 0:
                    odomOpt += Utilities.getContext().getString(R.string._J1708_Filter) + " (SA " + Integer.toString(value.odoVilterAddr) + ")";
                    ;
                    break;
                case 1:
                    odomOpt += Utilities.getContext().getString(R.string._J1939_Filter) + " (SA " + Integer.toString(value.odoVilterAddr) + ")";
                    ;
                    break;
                default:
                    odomOpt += Utilities.getContext().getString(R.string.Unknown);
                    break;
            }

            // Joins the parts with CR LF: the buses line, then "JBus config:" with the mode, then
            // the J1939 mode line and the odometer filter line.
            String res  = supportedBuses + "JBus config:" + mode  +":\r\n";
            res +=
                    "-- J1939 mode:"+ j1939Mode+
                    "\r\n -- Odometer filter:" + odomOpt + "\r\n";

            // The threshold is in tenths of km/h, and US-country locales get mph. Example: 250
            // shows as 25.0 km/h, or 25.0 / 1.609344 = 15.5 mph. Locale.CANADA fixes the decimal
            // point as '.' whatever the device locale is.
            if(value.HosMovingspeedThreshold>=0) {
                String speedUnits;
                if (Locale.getDefault().getCountry().equals("US")) {
                    speedUnits = " mph\r\n";
                    res += "HOS moving speed=" + String.format(Locale.CANADA, "%.1f", (value.HosMovingspeedThreshold / 10.0) / 1.609344) + speedUnits;
                } else {
                    speedUnits = " km/h\r\n";
                    res += "HOS moving speed=" + String.format(Locale.CANADA, "%.1f", (value.HosMovingspeedThreshold / 10.0)) + speedUnits;
                }
            }

            // Appended right after the speed line with no line break. -1 and any other unlisted
            // value add nothing.
            switch (value.j1939_Baud)
            {
                case JBusConfigValue.J1939_BR_250K: res+=";J1939 BR=250K";break;
                case JBusConfigValue.J1939_BR_500K: res+=";J1939 BR=500K";break;
            }

            res +="Jbus History ";
            // -1 marks a record too short to hold hosFlags.
            if(value.hosFlags!=-1) {
                if ((value.hosFlags & JBusConfigValue.HOS_FLAG_HISTORY) > 0) {
                    res += "enabled\r\n";
                } else {
                    res += "disabled\r\n";
                }
            }
            else
            {
                res +="not supported\r\n";
            }

            // Skipped when the byte is absent (-1) or zero. Bit 0x10 announces the 6-pin option
            // and bit 0x01 holds its setting; fw_J1708Requests_supported (bit 0x80) announces
            // requests and bit 0x04 holds that setting.
            if(value.jbusExtendedFlags > 0)
            {
                if((value.jbusExtendedFlags & 0x10)>0)
                {
                    res += "J1708 6pin connector: ";
                    if((value.jbusExtendedFlags & 0x01) > 0)
                    {
                        res += "enabled\r\n";
                    }
                    else
                    {
                        res+="disabled\n";
                    }
                }

                if(value.fw_J1708Requests_supported)
                {
                    res += "J1708 requests: ";
                    if((value.jbusExtendedFlags & 0x04) > 0)
                    {
                        res += "enabled\r\n";
                    }
                    else
                    {
                        res += "disabled\n";
                    }
                }
            }
            // The odometer counts 0.005 km steps. Example: 200000 shows as 1000.0km, or 621.4mi in
            // US-country locales.
            if(value.odometer!=-1) {
                res += "Odometer=";
                String distanceUnits;
                if (Locale.getDefault().getCountry().equals("US")) {
                    distanceUnits = "mi\n";
                    res += String.format(Locale.CANADA, "%.1f", (value.odometer * 0.005) / 1.609344) + distanceUnits;
                } else {
                    distanceUnits = "km\n";
                    res += String.format(Locale.CANADA, "%.1f", (value.odometer * 0.005)) + distanceUnits;
                }
            }


            return res;
        }
        /**
         * No preference is built for this kind, so callers of createPreference get null here.
         */
        @Override
        public Preference createPreference(Context context) { return null;  }

        @Override
        public void updatePreference(Preference preference, BluetoothGattCharacteristic characteristic) {
            // Decodes and formats in one step. Only the summary is set, so any preference type
            // works.
            preference.setSummary(formatJBusConfigValue(getJBusConfigValue(characteristic)));
        }
    }




    /**
     * One-byte on/off setting shown as a SwitchPreference. Any non-zero first byte reads as on,
     * and writes always store exactly 1 or 0.
     */
    public static class EditableBooleanCharacteristicDescription extends CharacteristicDescription
    {
        EditableBooleanCharacteristicDescription(String name) { super(name); }
        /**
         * Needs at least one byte; otherwise getIntValue returns null and unboxing throws
         * NullPointerException. Example: 0x02 reads as true.
         */
        private boolean getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            return ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) > 0)?true:false);
        }

        /**
         * value must be a Boolean. The characteristic is replaced by a single byte, 1 or 0, and
         * the method always returns true.
         */
        @Override
        public boolean setCharacteristicValue(BluetoothGattCharacteristic ch, Object value) { ch.setValue(new byte[] {((Boolean)value)?(byte)1:(byte)0}); return true; }

        @Override
        public Preference createPreference(Context context) { return new SwitchPreference(context);  }

        @Override
        public void updatePreference(Preference preference, BluetoothGattCharacteristic characteristic) {
            // The same decoded flag drives both the summary text and the switch state, so they
            // cannot disagree. The preference must be a SwitchPreference, or the cast throws.
            boolean curValue = getCharacteristicValue(characteristic);
            preference.setSummary(getString(curValue?R.string.On:R.string.Off));
            ((SwitchPreference)preference).setChecked(curValue);
        }

        /**
         * Returns null, so this characteristic gives no JSON object.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            return null;
        }
    }

    /* Description of known text characteristicks */

    /* Configuration service */
    private static class ConfigurationServiceDescription extends BlueToothGattServiceDescription {
        /**
         * Built once per instance in the constructor and returned unchanged by
         * getCharacteristicDescriptionMap.
         */
        HashMap<UUID, CharacteristicDescription> map;

        /**
         * Registers five characteristics, each keyed by its UUID: editable text, read-only text,
         * the JBus configuration, the odometer filter and the on/off switch.
         */
        ConfigurationServiceDescription() {
            map = new HashMap<UUID, CharacteristicDescription>();

            map.put(UUID.fromString("00000101-86d6-11e5-af63-feff819cdc9f"), new EditableTextCharacteristicDescription("Friendly name extension"));
            map.put(UUID.fromString("00000102-86d6-11e5-af63-feff819cdc9f"), new TextCharacteristicDescription("FM Version"));
            map.put(UUID.fromString("00000103-86d6-11e5-af63-feff819cdc9f"), new EditableJBusConfigCharacteristicDescription("JBus config"));
            map.put(UUID.fromString("00000106-86d6-11e5-af63-feff819cdc9f"), new OdometerFilterConfirmedCharacteristicDescription("Odometer filter confirmed"));

            map.put(UUID.fromString("00000201-86d6-11e5-af63-feff819cdc9f"), new EditableBooleanCharacteristicDescription("Developer mode"));
        }

        @Override
        protected HashMap<UUID, CharacteristicDescription> getCharacteristicDescriptionMap() {
            return map;
        }

        @Override
        public String getTitle() {
            return "Configuration";
        }
    }

    /**
     * Value pair decoded from the odometer-filter characteristic: the bus type from byte 1 read as
     * signed, and the address from byte 0 read as unsigned.
     */
    public static class OdometerFilterValue
    {
        final int busType;
        public final int address;
        OdometerFilterValue(int busType, int address) {
            this.busType = busType;
            this.address = address;
        }
    }

    /**
     * Read-only text kind that decodes two bytes into a bus type and a source address, and reports
     * notifications as enabled.
     */
    public static class OdometerFilterConfirmedCharacteristicDescription extends TextCharacteristicDescription
    {
        /**
         * Needs at least two bytes. Byte 1 is signed, so a wire 0xFF becomes -1, while byte 0
         * stays in 0..255. Example: bytes 0x21, 0x01 give address 33 on bus type 1.
         */
        static OdometerFilterValue getOdometerFilterCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int busType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 1);
            int address = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            return new OdometerFilterValue(busType, address);
        }
        /**
         * Bus types 0 and 1 get the J1708-only and 1939-only strings, and any other value, -1
         * included, gets the Any string. Address 0xFF also shows as Any. Example: address 33 on
         * type 1 gives "Type: ", then the 1939-only string, then ", SA: 33".
         */
        static String formatOdometerFilterValue(OdometerFilterValue value)
        {
            String s = "Type: ";
            switch (value.busType)
            {
                case 0: s+= getString(R.string._J1708_Only); break;
                case 1: s+= getString(R.string._1939_Only);  break;
                default: s+= getString(R.string.Any); break;
            }
            s+=", SA: ";
            if(value.address == 0xFF)
            {
                s+= getString(R.string.Any);
            }
            else
            {
                s+= Integer.toString(value.address);
            }

            return s;
        }
        /**
         * Feeds the decoding into the text path, so the inherited summary and JSON export both
         * show the formatted pair instead of raw bytes.
         */
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            return formatOdometerFilterValue(getOdometerFilterCharacteristicValue(characteristic));
        }

        @Override
        public boolean notivicationEnabled() {
            return true;
        }

        OdometerFilterConfirmedCharacteristicDescription(String name) { super(name); }
    }

    private static class JBusServiceDescription extends BlueToothGattServiceDescription {
        /**
         * Built in the constructor with ten read-only decoders, each a text kind with its own
         * binary layout.
         */
        HashMap<UUID, CharacteristicDescription> map;

        JBusServiceDescription() {
            map = new HashMap<UUID, CharacteristicDescription>();


            map.put(UUID.fromString("00001a01-cb73-437d-8fad-842c16c7aa6f"), new EngineStateCharacteristicDescription());
            map.put(UUID.fromString("00001a02-cb73-437d-8fad-842c16c7aa6f"), new RpmAndSpeedCharacteristicDescription());
            map.put(UUID.fromString("00001a04-cb73-437d-8fad-842c16c7aa6f"), new OdometerAndEngineHoursCharacteristicDescription());
            map.put(UUID.fromString("00001a03-cb73-437d-8fad-842c16c7aa6f"), new TotalDistancesArrCharacteristicDescription());
            map.put(UUID.fromString("00001a05-cb73-437d-8fad-842c16c7aa6f"), new FuelInfoCharacteristicDescription());
            map.put(UUID.fromString("00001a07-cb73-437d-8fad-842c16c7aa6f"), new BatteryAndFluidsInfoCharacteristicDescription());

            map.put(UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f"), new JbusVINCharacteristicDescription());
            map.put(UUID.fromString("00001b03-cb73-437d-8fad-842c16c7aa6f"), new DiagnosticEventIdCharacteristicDescription());
            map.put(UUID.fromString("00001b04-cb73-437d-8fad-842c16c7aa6f"), new DiagnosticCodesCharacteristicDescription());
            map.put(UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f"), new IntegratedGroupCharacteristicDescription());


        }

        @Override
        protected HashMap<UUID, CharacteristicDescription> getCharacteristicDescriptionMap() { return map; }

        @Override
        public String getTitle() { return "JBus Data"; }
    }

    /**
     * Fuel summary from a record of at least 8 bytes: used fuel in bytes 0-3 (0.001 L), primary
     * and secondary level in bytes 4 and 5 (0.4 %), and economy in bytes 6-7 (1/512 km/L). An ECU
     * source follows in bytes 8 and 9 for 10+ bytes, and instant rate and economy in bytes 10-13
     * for 14+ bytes.
     */
    public static class FuelInfoCharacteristicDescription extends TextCharacteristicDescription
    {
        FuelInfoCharacteristicDescription() {super("Fuel Info (1a05)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            //Total fuel used
            String totalFuelStringExtension="";
            String totalFuel;
            String firstLevel;
            String secFuelLevel;
            String fuelEconomy;

            // The fixed fields need at least 8 bytes; a shorter value throws here or when
            // getIntValue returns null. Example: fuelUsed 123456 shows as 123.456L.
            long fuelUsed = unsignedBytesToLong(
                    characteristic.getValue()[0],
                    characteristic.getValue()[1],
                    characteristic.getValue()[2],
                    characteristic.getValue()[3]);
            int firstFuel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
            int sencFuel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
            int fuelEco = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);

            // 255 marks the source as absent, so records of 8 or 9 bytes show no source.
            int ecuType=255;
            int ecuSA=255;
            if(characteristic.getValue().length>=10)
            {
                ecuSA = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
            }

            if(fuelUsed == 0xFFFFFFFFL)
            {
                totalFuel = getString(R.string.Unknown);
            }
            else
            {
                totalFuel=String.format(Locale.ENGLISH, "%.3f",(fuelUsed*0.001))+"L";
                // The source is appended only for ECU types 0 and 1. Other types leave totalFuel
                // without a suffix.
                if(ecuSA!=255 && ecuType!=255)
                {
                    switch (ecuType)
                    {
                        case 0: totalFuelStringExtension = "("+getString(R.string._J1708_Filter)+" SA "+Integer.toString(ecuSA)+")";
                            totalFuel+=totalFuelStringExtension;
                            break;
                        case 1: totalFuelStringExtension = "("+getString(R.string._J1939_Filter)+" SA "+Integer.toString(ecuSA)+")";
                            totalFuel+=totalFuelStringExtension;
                            break;
                    }

                }
            }
            if(firstFuel==255)
            {
                firstLevel = getString(R.string.Unknown);
            }
            else
            {
                // Example: level byte 250 shows as 100.0%.
                firstLevel=String.format(Locale.ENGLISH, "%.1f",(firstFuel*0.4))+"%";
            }
            if(sencFuel==255)
            {
                secFuelLevel = getString(R.string.Unknown);
            }
            else
            {
                secFuelLevel=String.format(Locale.ENGLISH, "%.1f",(sencFuel*0.4))+"%";
            }

            if(fuelEco==65535)
            {
                fuelEconomy = getString(R.string.Unknown);
            }
            else
            {
                // Example: 5120 / 512.0 = 10.000km/L.
                fuelEconomy=String.format(Locale.ENGLISH, "%.3f",(fuelEco/512.0))+"km/L";
            }



            String strVal = "Total used: "+
                    totalFuel+
                    ", Levels:Primary="+firstLevel +
                    ", Sec="+ secFuelLevel +
                    ",Economy="+ fuelEconomy;

            // The instant values need 14 bytes. The rate counts 0.05 L/h, so 200 shows as
            // 10.00L/h.
            if(characteristic.getValue().length>=14)
            {
                int rate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
                int ecoInst = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 12);

                String rateS;
                String ecoInstS;

                if(rate==65535)
                {
                    rateS = getString(R.string.Unknown);
                }
                else
                {
                    rateS=String.format(Locale.ENGLISH, "%.2f",(rate*0.05))+"L/h";
                }
                if(ecoInst==65535)
                {
                    ecoInstS = getString(R.string.Unknown);
                }
                else
                {
                    ecoInstS=String.format(Locale.ENGLISH, "%.3f",(ecoInst/512.0))+"km/L";
                }
                String inst =
                        "Rate(inst)="+rateS+
                        "; Ecomony(inst)="+ecoInstS;
                strVal+= "; "+ inst;
            }


            return strVal;
        }

        /**
         * Same decoding as the text path, but without units and with each part as a separate
         * property. Any exception, such as a value too short for the fixed fields, is printed and
         * null is returned.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            String totalFuelStringExtension="";
            String totalFuel;
            String firstLevel;
            String secFuelLevel;
            String fuelEconomy;
            JsonObject jsonObject = new JsonObject();
            try {

                long fuelUsed = unsignedBytesToLong(
                        characteristic.getValue()[0],
                        characteristic.getValue()[1],
                        characteristic.getValue()[2],
                        characteristic.getValue()[3]);
                int firstFuel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                int sencFuel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                int fuelEco = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);

                int ecuType=255;
                int ecuSA=255;
                // Placeholders for short records. They never reach the output, because rate and
                // economy are added only for 14+ bytes.
                int rate = 255;
                int ecoInst = 255;
                if(characteristic.getValue().length>=10)
                {
                    ecuSA = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                    ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                }

                if(characteristic.getValue().length>=14)
                {
                    rate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
                    ecoInst = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 12);
                }

                if(fuelUsed == 0xFFFFFFFFL)
                {
                    totalFuel = getString(R.string.Unknown);
                }
                else
                {
                    totalFuel=String.format(Locale.ENGLISH, "%.3f",(fuelUsed*0.001));
                    if(ecuSA!=255 && ecuType!=255)
                    {
                        switch (ecuType)
                        {
                            case 0: totalFuelStringExtension = "("+getString(R.string._J1708_Filter)+" SA "+Integer.toString(ecuSA)+")";

                                break;
                            case 1: totalFuelStringExtension = "("+getString(R.string._J1939_Filter)+" SA "+Integer.toString(ecuSA)+")";
                                break;
                        }
                        // Added whenever the source bytes are present and neither is 255, so an
                        // ECU type other than 0 or 1 adds an empty extension.
                        jsonObject.addProperty("totalFuelStringExtension", totalFuelStringExtension);

                    }
                }
                if(firstFuel==255)
                {
                    firstLevel = getString(R.string.Unknown);
                }
                else
                {
                    firstLevel=String.format(Locale.ENGLISH, "%.1f",(firstFuel*0.4));
                }
                if(sencFuel==255)
                {
                    secFuelLevel = getString(R.string.Unknown);
                }
                else
                {
                    secFuelLevel=String.format(Locale.ENGLISH, "%.1f",(sencFuel*0.4));
                }

                if(fuelEco==65535)
                {
                    fuelEconomy = getString(R.string.Unknown);
                }
                else
                {
                    fuelEconomy=String.format(Locale.ENGLISH, "%.3f",(fuelEco/512.0));
                }

                String rateS;
                String ecoInstS;

                if(rate==65535)
                {
                    rateS = getString(R.string.Unknown);
                }
                else
                {
                    rateS=String.format(Locale.ENGLISH, "%.2f",(rate*0.05));
                }
                if(ecoInst==65535)
                {
                    ecoInstS = getString(R.string.Unknown);
                }
                else
                {
                    ecoInstS=String.format(Locale.ENGLISH, "%.3f",(ecoInst/512.0));
                }

                jsonObject.addProperty("totalFuel", totalFuel);
                jsonObject.addProperty("FuelEconomy", fuelEconomy);
                jsonObject.addProperty("LevelPrimary",firstLevel);
                jsonObject.addProperty("LevelSec", secFuelLevel);

                if(characteristic.getValue().length>=14)
                {
                    jsonObject.addProperty("InstantFuelRate", rateS);
                    jsonObject.addProperty("InstantEconomy", ecoInstS);
                }
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jsonObject;
        }
    }

    /**
     * Lists every odometer source in the value. Each 6-byte slot holds a 4-byte distance in 0.005
     * km, a source address and an ECU type. Leftover bytes short of a full slot are ignored; for
     * example, 14 bytes give 2 slots.
     */
    public static class TotalDistancesArrCharacteristicDescription extends TextCharacteristicDescription
    {
        TotalDistancesArrCharacteristicDescription() {super("Total distances-all sources (1a03)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int slots = characteristic.getValue().length/6;


            StringBuilder strVal = new StringBuilder();
            for(int i = 0; i<slots;i++) {
                strVal.append("#");
                strVal.append(Integer.toString(i+1));
                strVal.append(":");
                long odometer = unsignedBytesToLong(
                        characteristic.getValue()[0 + i*6],
                        characteristic.getValue()[1 + i*6],
                        characteristic.getValue()[2 + i*6],
                        characteristic.getValue()[3 + i*6]);

                int address = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4 + i*6);
                int ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5 + i*6);

                String odometerS;
                String type;
                // A slot shows as Not set when its distance is all 0xFF or its ECU type is 255.
                // Example: slot 40 0D 03 00 17 01 gives "#1:1000.000km (J1939 SA 23) ".
                if((odometer == 0xFFFFFFFFL)||(ecuType==255))
                {
                    odometerS = getString(R.string._NotSet);
                    strVal.append(odometerS);
                }
                else
                {
                    odometerS=String.format(Locale.ENGLISH, "%.3f",(odometer*.005));
                    switch (ecuType)
                    {
                        case 0: type = "J1708"; break;
                        case 1: type = "J1939"; break;
                        default: type = getString(R.string.Unknown);break;
                    }
                    strVal.append(odometerS);
                    strVal.append("km (");
                    strVal.append(type);
                    strVal.append(" SA ");
                    strVal.append(Integer.toString(address));
                    strVal.append(")");

                }



                strVal.append(" ");

            }

            return strVal.toString();
        }

        /**
         * Adds one property per slot (Source1, Source2 and so on), each holding its slot as a JSON
         * string rather than a nested object. Any exception is printed and null is returned.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            int slotCount;
            int address;
            int ecuType;
            JsonObject jsonObject = new JsonObject();
            JsonObject jsonObjectSlot;
            try {


                slotCount = characteristic.getValue().length / 6;
                // One object is reused for every slot. Each pass overwrites all three keys and is
                // serialized with toString before the next pass, so each SourceN string holds only
                // its own slot.
                jsonObjectSlot = new JsonObject();
                for (int i = 0; i < slotCount; i++) {
                    long odometer = unsignedBytesToLong(
                            characteristic.getValue()[0 + i * 6],
                            characteristic.getValue()[1 + i * 6],
                            characteristic.getValue()[2 + i * 6],
                            characteristic.getValue()[3 + i * 6]);

                    address = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4 + i * 6);
                    ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5 + i * 6);

                    String odometerS;
                    String type;
                    if ((odometer == 0xFFFFFFFFL) || (ecuType == 255)) {
                        jsonObjectSlot.addProperty("Odometer", getString(R.string._NotSet));
                        jsonObjectSlot.addProperty("busType", getString(R.string._NotSet));
                        jsonObjectSlot.addProperty("SA", getString(R.string._NotSet));
                    } else {
                        odometerS = String.format(Locale.ENGLISH, "%.3f", (odometer * .005));
                        switch (ecuType) {
                            case 0:
                                type = "J1708";
                                break;
                            case 1:
                                type = "J1939";
                                break;
                            default:
                                type = getString(R.string.Unknown);
                                break;
                        }
                        jsonObjectSlot.addProperty("Odometer", odometerS);
                        jsonObjectSlot.addProperty("busType", type);
                        jsonObjectSlot.addProperty("SA", Integer.toString(address));

                    }
                    jsonObject.addProperty("Source" + Integer.toString(i + 1), jsonObjectSlot.toString());
                }
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jsonObject;
        }

    }

    /**
     * Filtered odometer in bytes 0-3 (0.005 km) with its source address and ECU type in bytes 4
     * and 5, plus engine hours in seconds from bytes 6-9 when the value has 10 or more bytes.
     */
    public static class OdometerAndEngineHoursCharacteristicDescription extends TextCharacteristicDescription
    {
        OdometerAndEngineHoursCharacteristicDescription() {super("Odometer (filtered total distance) and engine hours (1a04)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            long odometer = unsignedBytesToLong(
                    characteristic.getValue()[0],
                    characteristic.getValue()[1],
                    characteristic.getValue()[2],
                    characteristic.getValue()[3]);

            int address = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
            int ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
            String odometerS;
            String type;


            // An unknown odometer returns at once, so engine hours are not shown even when
            // present.
            if(odometer == 0xFFFFFFFFL)
            {
                return getString(R.string.Unknown);
            }
            else
            {
                odometerS=String.format(Locale.ENGLISH, "%.3f",(odometer*.005));
                switch (ecuType)
                {
                    case 0: type = "J1708"; break;
                    case 1: type = "J1939"; break;
                    default: type = getString(R.string.Unknown);break;
                }
                odometerS="ODO: "+odometerS+"km ("+type+" SA "+Integer.toString(address)+")";
            }

            if(characteristic.getValue().length>=10)
            {
                long engineHours = unsignedBytesToLong(
                        characteristic.getValue()[6],
                        characteristic.getValue()[7],
                        characteristic.getValue()[8],
                        characteristic.getValue()[9]);
                String hoursS;
                if(engineHours==0xFFFFFFFFL)
                {
                    hoursS=getString(R.string.Unknown);
                }
                else
                {
                    // Splits seconds into whole hours and minutes and drops the leftover seconds.
                    // Example: 9000 gives 2h 30m.
                    long hours = engineHours/3600;
                    long minutes = (engineHours-hours*3600)/60;
                    hoursS=Long.toString(hours)+"h "+Long.toString(minutes)+"m";
                }

                odometerS+="; Engine hours="+hoursS;
            }

            return odometerS;
        }

        /**
         * Unlike the text path, an unknown odometer or unknown hours become "0", the source is
         * always included, and hours are a decimal figure: 9000 seconds give 2.50. Any exception
         * is printed and null is returned.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jsonObject = new JsonObject();
            JsonObject jsonObjectSlot = new JsonObject();


            try {
                long odometer = unsignedBytesToLong(
                        characteristic.getValue()[0],
                        characteristic.getValue()[1],
                        characteristic.getValue()[2],
                        characteristic.getValue()[3]);

                int address = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                int ecuType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                String odometerS;
                String type;


                if (odometer == 0xFFFFFFFFL) {
                    odometerS = String.valueOf(0);
                } else {
                    odometerS = String.format(Locale.ENGLISH, "%.3f", (odometer * .005));
                }
                switch (ecuType) {
                    case 0:
                        type = "J1708";
                        break;
                    case 1:
                        type = "J1939";
                        break;
                    default:
                        type = getString(R.string.Unknown);
                        break;
                }
                jsonObjectSlot.addProperty("Odometer", odometerS);
                jsonObjectSlot.addProperty("busType", type);
                jsonObjectSlot.addProperty("SA", Integer.toString(address));
                // Nested as a JSON string under Odometer, the same shape the total-distances
                // export uses for each slot.
                jsonObject.addProperty("Odometer", jsonObjectSlot.toString());

                if (characteristic.getValue().length >= 10) {
                    long engineHours = unsignedBytesToLong(
                            characteristic.getValue()[6],
                            characteristic.getValue()[7],
                            characteristic.getValue()[8],
                            characteristic.getValue()[9]);
                    String hoursS;
                    if (engineHours == 0xFFFFFFFFL) {
                        hoursS = String.valueOf(0);
                    } else {
                        hoursS = String.format(Locale.ENGLISH, "%.2f", (((float) engineHours / 3600.0f)));
                    }

                    jsonObject.addProperty("Engine hours", hoursS);
                }
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jsonObject;
        }
    }

    /**
     * Single-byte engine state. 0 is off, 1 to 3 are on, and anything else is unknown.
     */
    public static class EngineStateCharacteristicDescription extends TextCharacteristicDescription
    {
        EngineStateCharacteristicDescription() {super("Engine State(1a01)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            // States 1 to 3 all mean the engine is running
            switch (state) {
                case 0: return getString(R.string.Off);
                case 1:
                case 2:
                case 3: return getString(R.string.On);
                default: return getString(R.string.Unknown);
            }
        }

        /**
         * Never returns null. A missing value or a decoding failure gives Unknown for Engine
         * State.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jobObj = new JsonObject();
            if (characteristic.getValue() != null) {
                try {
                    int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    String stateS;
                    switch (state) {
                        case 0: stateS = getString(R.string.Off); break;
                        case 1:
                        case 2:
                        case 3: stateS = getString(R.string.On); break;
                        default: stateS = getString(R.string.Unknown); break;
                    }
                    jobObj.addProperty("Engine State", stateS);
                    return jobObj;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    jobObj.addProperty("Engine State", getString(R.string.Unknown));
                    return jobObj;
                }
            }
            jobObj.addProperty("Engine State", getString(R.string.Unknown));
            return jobObj;
        }

        @Override
        public boolean notivicationEnabled() {
            return true;
        }
    }

    /**
     * Speed in bytes 2-3 (1/256 km/h); load, oil pressure and intake pressure in bytes 4, 5 and 6;
     * RPM in bytes 7-8 (0.25 rpm steps). Bytes 0-1 are not decoded.
     */
    public static class RpmAndSpeedCharacteristicDescription extends TextCharacteristicDescription
    {
        RpmAndSpeedCharacteristicDescription() {super("RPM,speed,load etc.(1a02)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
                // A null value shows as nothing. Otherwise the RPM read needs 9 bytes, or
                // getIntValue returns null and the unboxing throws.
                if(characteristic.getValue()!=null) {
                    int targetLen = 7;

                    //Engine RPM
                    int rpm = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
                    String rpmS;

                    if(rpm==65535)
                    {
                        rpmS = getString(R.string.Unknown);
                    }
                    else
                    {
                        // Example: raw 4000 * 0.25 = 1000.0 rpm.
                        rpmS=String.format(Locale.ENGLISH, "%.1f",(rpm*.25));
                    }

                    int speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    String speedS;

                    if(speed==65535)
                    {
                        speedS = getString(R.string.Unknown);
                    }
                    else
                    {
                        // Example: 25600 / 256.0 = 100.0 km/h.
                        speedS=String.format(Locale.ENGLISH, "%.1f",(speed/256.0))+" km/h";
                    }

                    String strVal = "RPM="+rpmS+"; Speed= "+speedS;

                    if(characteristic.getValue()!=null && characteristic.getValue().length>=targetLen) {

                        //Engine Load
                        int load =
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                        //Oil Pressure
                        int oilPrs =
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);

                        //Intake manifold
                        int intakeM =
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);



                        String strLoad;
                        String strOilPrs;
                        String strIntakeM;
                        // Load is a plain percentage. Oil pressure counts 4 kPa and intake
                        // pressure 2 kPa per step, so raw values of 100 give 400kPa and 200kPa.
                        if (load == 255) {
                            strLoad = getString(R.string.Unknown);
                        } else {
                            strLoad = Integer.toString(load) + "%";
                        }

                        if (oilPrs == 255) {
                            strOilPrs = getString(R.string.Unknown);
                        } else {
                            strOilPrs = Integer.toString(oilPrs * 4) + "kPa";
                        }

                        if (intakeM == 255) {
                            strIntakeM = getString(R.string.Unknown);
                        } else {
                            strIntakeM = Integer.toString(intakeM * 2) + "kPa";
                        }

                        String extrapArams = "Load=" +strLoad +", Oil pressure="+strOilPrs+
                                "; Intake Manifold(boost) pressure= "+strIntakeM;
                        strVal+= "; "+extrapArams;
                    }
                    return strVal;
                }

                return "";
            }

        /**
         * Same fields as the text path, without units. Any exception, including one from a value
         * that is too short, is printed and null is returned.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jsonObject = new JsonObject();
            try {
                //Engine RPM
                int rpm = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
                String rpmS;

                if (rpm == 65535) {
                    rpmS = getString(R.string.Unknown);
                } else {
                    rpmS = String.format(Locale.ENGLISH, "%.1f", (rpm * .25));
                }

                int speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                String speedS;

                if (speed == 65535) {
                    speedS = getString(R.string.Unknown);
                } else {
                    speedS = String.format(Locale.ENGLISH, "%.1f", (speed / 256.0));
                }

                jsonObject.addProperty("RPM", rpmS);
                jsonObject.addProperty("Speed", speedS);

                if (characteristic.getValue() != null && characteristic.getValue().length >= 7) {

                    //Engine Load
                    int load = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                    //Oil Pressure
                    int oilPrs = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);

                    //Intake manifold
                    int intakeM = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);

                    String strLoad;
                    String strOilPrs;
                    String strIntakeM;

                    if (load == 255) {
                        strLoad = getString(R.string.Unknown);
                    } else {
                        strLoad = Integer.toString(load);
                    }

                    if (intakeM == 255) {
                        strIntakeM = getString(R.string.Unknown);
                    } else {
                        strIntakeM = Integer.toString(intakeM * 2);
                    }
                    if (oilPrs == 255) {
                        strOilPrs = getString(R.string.Unknown);
                    } else {
                        strOilPrs = Integer.toString(oilPrs * 4);
                    }
                    jsonObject.addProperty("Load", strLoad);
                    jsonObject.addProperty("Oil pressure", strOilPrs);
                    jsonObject.addProperty("Intake Manifold(boost) pressure", strIntakeM);
                }
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jsonObject;
        }
    }

    /**
     * Voltage in bytes 0-1 (0.05 V) and net current in byte 2 (offset by 125 A). For 11 or more
     * bytes it adds coolant temperature and level, engine oil temperature and level, and
     * transmission oil temperature and level.
     */
    public static class BatteryAndFluidsInfoCharacteristicDescription extends TextCharacteristicDescription
    {
        BatteryAndFluidsInfoCharacteristicDescription() {super("Battery and fluids info (1a07)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int voltage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            String voltageS;

            if(voltage==65535)
            {
                voltageS = getString(R.string.Unknown);
            }
            else
            {
                // Example: 280 * 0.05 = 14.0V.
                voltageS=String.format(Locale.ENGLISH, "%.1f",(voltage*.05))+"V";
            }

            int current = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
            String currentS;

            if(current==255)
            {
                currentS = getString(R.string.Unknown);
            }
            else
            {
                // The offset of 125 lets one unsigned byte carry negative current: 130 gives 5A,
                // and 100 gives -25A.
                current-=125;
                currentS=Integer.toString(current)+"A";
            }

            String strVal = "Voltage "+voltageS+"; Net current "+ currentS;

            if(characteristic.getValue().length>=11) {
                int coolT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                String coolTS;


                if (coolT == 255) {
                    coolTS = getString(R.string.Unknown);
                } else {
                    // The offset of 40 lets one unsigned byte carry negative temperatures: 130
                    // gives 90C, and 20 gives -20C.
                    coolT -= 40;
                    coolTS = Integer.toString(coolT) + "C";
                }

                int coolL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                String coolLS;
                if (coolL == 255) {
                    coolLS = getString(R.string.Unknown);
                } else {
                    coolLS = String.format(Locale.ENGLISH, "%.1f", (coolL * .4)) + "%";
                }


                int oilT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
                String oilTS;

                if (oilT == 65535) {
                    oilTS = getString(R.string.Unknown);
                } else {
                    // The raw value counts 1/32 degree, and 273 is subtracted; the result is
                    // rounded to whole degrees. Example: 11936 / 32 - 273 = 100, shown as 100C.
                    oilTS = String.format(Locale.ENGLISH, "%.0f", (oilT / 32.0 - 273)) + "C";
                }

                int oilL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                String oilLS;

                if (oilL == 255) {
                    oilLS = getString(R.string.Unknown);
                } else {
                    oilLS = String.format(Locale.ENGLISH, "%.1f", (oilL * .4)) + "%";
                }

                int transmisT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
                String transmisTS;


                if (transmisT == 65535) {
                    transmisTS = getString(R.string.Unknown);
                } else {
                    transmisTS = String.format(Locale.ENGLISH, "%.0f", (transmisT / 32.0 - 273)) + "C";
                }

                int transmisL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                String transmisLS;

                if (transmisL == 255) {
                    transmisLS = getString(R.string.Unknown);
                } else {
                    transmisLS = String.format(Locale.ENGLISH, "%.1f", (transmisL * .4)) + "%";
                }

                String extraInfo = "Coolant: T=" + coolTS + ", level=" + coolLS +
                        "; Oil: T= " + oilTS + ", level=" + oilLS +
                        "; Transmis: T= " + transmisTS + ", level=" + transmisLS;

                strVal += "; " + extraInfo;
            }

            return strVal;
        }

        /**
         * Same decoding as the text path, without units. Any exception is printed and null is
         * returned.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jobObj = new JsonObject();
            try{
                int voltage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                String voltageS;

                if (voltage == 65535) {
                    voltageS = getString(R.string.Unknown);
                } else {
                    voltageS = String.format(Locale.ENGLISH, "%.1f", (voltage * .05));
                }

                int current = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                String currentS;

                if (current == 255) {
                    currentS = getString(R.string.Unknown);
                } else {
                    current -= 125;
                    currentS = Integer.toString(current);
                }

                jobObj.addProperty("Voltage", voltageS);
                jobObj.addProperty("Net current", currentS);

                if (characteristic.getValue().length >= 11) {
                    int coolT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    String coolTS;


                    if (coolT == 255) {
                        coolTS = getString(R.string.Unknown);
                    } else {
                        coolT -= 40;
                        coolTS = Integer.toString(coolT);
                    }

                    int coolL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    String coolLS;
                    if (coolL == 255) {
                        coolLS = getString(R.string.Unknown);
                    } else {
                        coolLS = String.format(Locale.ENGLISH, "%.1f", (coolL * .4));
                    }


                    int oilT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
                    String oilTS;

                    if (oilT == 65535) {
                        oilTS = getString(R.string.Unknown);
                    } else {
                        oilTS = String.format(Locale.ENGLISH, "%.0f", (oilT / 32.0 - 273));
                    }

                    int oilL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    String oilLS;

                    if (oilL == 255) {
                        oilLS = getString(R.string.Unknown);
                    } else {
                        oilLS = String.format(Locale.ENGLISH, "%.1f", (oilL * .4));
                    }

                    int transmisT = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
                    String transmisTS;


                    if (transmisT == 65535) {
                        transmisTS = getString(R.string.Unknown);
                    } else {
                        transmisTS = String.format(Locale.ENGLISH, "%.0f", (transmisT / 32.0 - 273));
                    }

                    int transmisL = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                    String transmisLS;

                    if (transmisL == 255) {
                        transmisLS = getString(R.string.Unknown);
                    } else {
                        transmisLS = String.format(Locale.ENGLISH, "%.1f", (transmisL * .4));
                    }

                    jobObj.addProperty("CoolantTemperature", coolTS);
                    jobObj.addProperty("CoolantLevel", coolLS);
                    jobObj.addProperty("OilTemperature", oilTS);
                    jobObj.addProperty("OilLevel", oilLS);
                    jobObj.addProperty("TransmissionOilTemperature", transmisTS);
                    jobObj.addProperty("TransmissionOilLevel", transmisLS);
                }
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jobObj;
        }
    }

    /**
     * VIN text decoded from offset 0. A "*" separates the J1939 VIN from the J1708 one, and a
     * missing or empty part is reported as not set.
     */
    public static class JbusVINCharacteristicDescription extends TextCharacteristicDescription
    {
        JbusVINCharacteristicDescription() {super("Vehicle VIN (1b01)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            String vinStr = characteristic.getStringValue(0);
            String vin = vinStr;

            // "J1939VIN*J1708VIN" when both buses report a VIN
            if(vinStr.contains("*"))
            {
                // split drops trailing empty parts. "ABC*" gives one part, "*XYZ" gives two with
                // the first empty, "*" gives none, and "A*B*C" gives three, which falls to the
                // default and shows both VINs as not set.
                String[] vinSplitted = vinStr.split("\\*");
                String vinJ1939 ="";
                String vinJ1708 ="";

                switch (vinSplitted.length)
                {
                    case 1:
                        vinJ1939 = (vinSplitted[0].length()>0)?("\""+vinSplitted[0]+"\""):"not set";
                        vinJ1708 = "not set";
                        break;
                    case 2:
                        vinJ1939 =  (vinSplitted[0].length()>0)?("\""+vinSplitted[0]+"\""):"not set";
                        vinJ1708 =  (vinSplitted[1].length()>0)?("\""+vinSplitted[1]+"\""):"not set";
                        break;
                    case 0:
                    default:
                        vinJ1939 = "not set";
                        vinJ1708 = "not set";
                        break;
                }


                vin="J1939 VIN: "+vinJ1939+"; J1708 VIN: "+vinJ1708;

            }
            else
            {
                // Without a separator, the whole text is taken as the J1939 VIN.
                vin = "J1939 VIN:\""+vinStr+"\"";
            }


            return vin;
        }

        /**
         * Uses the same split as the text path. Without a separator, the J1939 entry holds the raw
         * unquoted text and the J1708 entry stays empty. A missing value makes getStringValue
         * return null, and the resulting exception gives null.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic){
            JsonObject jobObj = new JsonObject();
            try {
                String vinStr = characteristic.getStringValue(0);

                String vinJ1939 = vinStr;
                String vinJ1708 = "";

                if (vinStr.contains("*")) {
                    String[] vinSplitted = vinStr.split("\\*");


                    switch (vinSplitted.length) {
                        case 1:
                            vinJ1939 = (vinSplitted[0].length() > 0) ? ("\"" + vinSplitted[0] + "\"") : "not set";
                            vinJ1708 = "not set";
                            break;
                        case 2:
                            vinJ1939 = (vinSplitted[0].length() > 0) ? ("\"" + vinSplitted[0] + "\"") : "not set";
                            vinJ1708 = (vinSplitted[1].length() > 0) ? ("\"" + vinSplitted[1] + "\"") : "not set";
                            break;
                        case 0:
                        default:
                            vinJ1939 = "not set";
                            vinJ1708 = "not set";
                            break;
                    }
                }
                jobObj.addProperty("J1939 VIN", vinJ1939);
                jobObj.addProperty("J1708 VIN", vinJ1708);
            }
            catch (Exception e) { e.printStackTrace(); return null; }
            return jobObj;
        }
    }

    /**
     * One-byte event number shown in decimal, with notifications reported as enabled.
     */
    public static class DiagnosticEventIdCharacteristicDescription extends TextCharacteristicDescription
    {
        public DiagnosticEventIdCharacteristicDescription() {super("Diagnostic Event ID (1b03)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int eventId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            return Integer.toString(eventId);
        }

        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            // Any failure returns null without printing the exception.
            JsonObject jobObj = new JsonObject();
            try {
                int eventId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                jobObj.addProperty("DiagnosticEventId", Integer.toString(eventId));
            }catch (Exception e){ return null; }
            return jobObj;
        }

        @Override
        public boolean notivicationEnabled() {
            return true;
        }
    }

    /**
     * Diagnostic trouble codes packed in 5-byte slots. The summary starts with the slot count and
     * byte count, then lists each decoded code separated by semicolons.
     */
    public static class DiagnosticCodesCharacteristicDescription extends TextCharacteristicDescription
    {
        DiagnosticCodesCharacteristicDescription() {super("Diagnostic codes (1b04)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int length = characteristic.getValue().length;
            int slots = length/5;
            StringBuilder strVal = new StringBuilder(Integer.toString(slots)+" codes ("+Integer.toString(length)+"bytes) ");

            for(int i = 0;i<slots;i++) {
                if(i>0)
                {
                    strVal.append(";");
                }
                strVal.append("#");
                strVal.append(Integer.toString(i + 1));
                strVal.append(":");
                // 24-bit code; the top bit flags an active code
                int spn = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0 + i * 5) & 0xFFFFFF;
                boolean isActive = false;
                if ((spn & 0x800000) > 0) {
                    spn = spn & (~0x800000);
                    isActive = true;
                }
                // Byte 3 of the slot packs the updated flag in bit 7, the ECU type in bits 5-6 and
                // the FMI in bits 0-4. Example: 0xA3 is updated, type 1 (PID) and FMI 3.
                int fmi = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3 + i * 5);
                boolean isUpdated = false;

                if ((fmi & 0x80) > 0) {
                    isUpdated = true;
                    fmi &= 0x7F;
                }

                int ecuType = (fmi >> 5) & 0x03;

                fmi = fmi & 0x1F;

                // Byte 4 of the slot is labelled CA for type 0 and MID for types 1 and 2.
                int ca = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4 + i * 5);

                String eventStr = "";

                // Type 3 prints Unknown in place of the code but still gets the active and updated
                // suffix.
                switch (ecuType) {
                    case 0:
                        eventStr = "SPN" + Integer.toString(spn) + ",FMI=" + Integer.toString(fmi) + ",CA=" + Integer.toString(ca);
                        break;
                    case 1:
                        eventStr = "PID" + Integer.toString(spn) + ",FMI=" + Integer.toString(fmi) + ",MID=" + Integer.toString(ca);
                        break;
                    case 2:
                        eventStr = "SID" + Integer.toString(spn) + ",FMI=" + Integer.toString(fmi) + ",MID=" + Integer.toString(ca);
                        break;
                    default:
                        eventStr = getString(R.string.Unknown);
                        break;
                }

                if (isActive) {
                    if (isUpdated) {
                        eventStr += "(active,updated)";
                    } else {
                        eventStr += "(active)";
                    }
                } else {
                    if (isUpdated) {
                        eventStr += "(not active,updated)";
                    } else {
                        eventStr += "(not active)";
                    }
                }


                strVal.append(eventStr);
            }

            return strVal.toString();
        }

        /**
         * Returns an empty object, so diagnostic codes add nothing to the JSON export.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            return new JsonObject();
        }
    }

    /**
     * Shows the raw bytes in hex after the byte count.
     */
    public static class IntegratedGroupCharacteristicDescription extends TextCharacteristicDescription
    {
        IntegratedGroupCharacteristicDescription() {super("Intergated group Info (1b02)");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int length = characteristic.getValue().length;
            StringBuilder strVal = new StringBuilder(Integer.toString(length) + "bytes:");

            for(int i = 0; i < length; i++)
            {
                // & 0xFF keeps negative bytes to two digits; without it, byte -1 would format as
                // FFFFFFFF. Example: bytes 0A FF give "2bytes:0A FF ".
                String hexStr = String.format("%02X", characteristic.getValue()[i] & 0xFF);
                strVal.append(hexStr);
                strVal.append(" ");
            }

            return strVal.toString();
        }

        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            return new JsonObject();
        }
    }

    /* GENX service */
    private static class GENXHOSServiceDescription extends BlueToothGattServiceDescription {
        /**
         * Built in the constructor and returned unchanged by getCharacteristicDescriptionMap.
         */
        HashMap<UUID, CharacteristicDescription> map;

        /**
         * Registers the ECM decoder and the general decoder of this service.
         */
        GENXHOSServiceDescription() {
            map = new HashMap<UUID, CharacteristicDescription>();
            map.put(UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C"), new GenxECMCharacteristicDescription());
            map.put(UUID.fromString("569A4000-B87F-490C-92CB-11BA5EA5167C"), new GenxGeneralCharacteristicDescription());
        }

        @Override
        protected HashMap<UUID, CharacteristicDescription> getCharacteristicDescriptionMap() {
            return map;
        }

        @Override
        public String getTitle() {
            return "HOS Service";
        }
    }

    /**
     * ECM record: speed in byte 0 (km/h), odometer in bytes 1-4 (hundredths), derived odometer in
     * bytes 5-8 (hundredths), RPM in bytes 10-11 and engine hours in bytes 12-15, divided by 60
     * for display. Byte 9 is not decoded, and the value needs 16 bytes.
     */
    public static class GenxECMCharacteristicDescription extends TextCharacteristicDescription
    {
        GenxECMCharacteristicDescription() {super("Engine ECM");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            int rpm = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
            String rpmS;

            if(rpm==65535)
            {
                rpmS = getString(R.string.Unknown);
            }
            else
            {
                rpmS= String.format(Locale.getDefault(), "%d",rpm);
            }

            int speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            String speedS;

            if(speed==255)
            {
                speedS = getString(R.string.Unknown);
            }
            else
            {
                speedS= String.format(Locale.getDefault(), "%d",speed)+" km/h";
            }

            //Odometer
            int odoX100 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            String odoS;

            // FORMAT_UINT32 arrives in a Java int, so four 0xFF bytes come back as -1, the unknown
            // marker. Example: 123456 shows as 1234.56.
            if(odoX100==-1)
            {
                odoS = getString(R.string.Unknown);
            }
            else
            {
                // The text path formats with the device locale, so the decimal separator follows
                // it; the JSON path uses Locale.ENGLISH instead.
                odoS= String.format(Locale.getDefault(), "%.2f",(odoX100/100.0));
            }

            //Derived odo
            int derivedOdo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
            String derivedOdoS;

            if(derivedOdo==-1)
            {
                derivedOdoS = getString(R.string.Unknown);
            }
            else
            {
                derivedOdoS= String.format(Locale.getDefault(), "%.2f",(derivedOdo/100.0));
            }

            //EngineHours
            int engileHoursx60 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 12);
            String engineHoursS;

            if(engileHoursx60==-1)
            {
                engineHoursS = getString(R.string.Unknown);
            }
            else
            {
                // Example: 150 / 60.0 = 2.50.
                engineHoursS= String.format(Locale.getDefault(), "%.2f",(engileHoursx60/60.0));
            }

            String valStr =
                    "RPM="+rpmS +
                    "; Speed= "+speedS +
                    "; Odometer= "+odoS +
                    "; EngineHours= "+engineHoursS +
                    "; DerivedOdo = "+derivedOdoS;

            return valStr;
        }

        /**
         * Same fields as the text path, formatted with Locale.ENGLISH and without a try block. A
         * value shorter than 16 bytes makes getIntValue return null, and the unboxing exception
         * reaches the caller.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            JsonObject jobObj = new JsonObject();

            int rpm = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
            String rpmS;

            if(rpm==65535)
            {
                rpmS = getString(R.string.Unknown);
            }
            else
            {
                rpmS= String.format(Locale.ENGLISH, "%d",rpm);
            }

            int speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            String speedS;

            if(speed==255)
            {
                speedS = getString(R.string.Unknown);
            }
            else
            {
                speedS= String.format(Locale.ENGLISH, "%d",speed);
            }

            //Odometer
            int odoX100 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            String odoS;

            if(odoX100==-1)
            {
                odoS = getString(R.string.Unknown);
            }
            else
            {
                odoS= String.format(Locale.ENGLISH, "%.2f",(odoX100/100.0));
            }

            //EngineHours
            int engileHoursx60 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 12);
            String engineHoursS;

            if(engileHoursx60==-1)
            {
                engineHoursS = getString(R.string.Unknown);
            }
            else
            {
                engineHoursS= String.format(Locale.ENGLISH, "%.2f",(engileHoursx60/60.0));
            }


            //Derived odo
            int derivedOdo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
            String derivedOdoS;

            if(derivedOdo==-1)
            {
                derivedOdoS = getString(R.string.Unknown);
            }
            else
            {
                derivedOdoS= String.format(Locale.ENGLISH, "%.2f",(derivedOdo/100.0));
            }

            jobObj.addProperty("RPM", rpmS);
            jobObj.addProperty("Speed", speedS);
            jobObj.addProperty("EngineHours", engineHoursS);

            // Fall back to the derived odometer when the ECM odometer is missing or zero
            if(TextUtils.equals(odoS, getString(R.string.Unknown)) || TextUtils.equals(odoS, "0.00")){
                // The comparison with "0.00" matches because odoS was formatted with
                // Locale.ENGLISH. The derived odometer replaces it even when that one is Unknown
                // too.
                odoS = derivedOdoS;
            }

            jobObj.addProperty("Odometer", odoS);

            return jobObj;
        }
    }

    /**
     * Reads a flags byte and a 32-bit time field in bytes 16-19, so the value needs 20 bytes.
     */
    public static class GenxGeneralCharacteristicDescription extends TextCharacteristicDescription
    {
        GenxGeneralCharacteristicDescription() {super("General");}
        @Override
        protected String getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
            // The byte is sign-extended, but a shift followed by & 1 still isolates one bit. For
            // 0xC0, which is -64, (-64 >> 7) & 1 = 1 and (-64 >> 6) & 1 = 1, so ignition and power
            // both read as On.
            int bitsVal = characteristic.getValue()[0];

            // bit 7: ignition, bit 6: power
            int igiton = (bitsVal>>7)&1;
            int power = (bitsVal>>6)&1;

            String ignitionS;
            switch (igiton) {
                case 0: ignitionS = getString(R.string.off); break;
                case 1: ignitionS = getString(R.string.On); break;
                default: ignitionS = getString(R.string.Unknown); break;
            }

            String powerS;
            switch (power) {
                case 0: powerS = getString(R.string.off); break;
                case 1: powerS = getString(R.string.On); break;
                default: powerS = getString(R.string.Unknown); break;
            }


            // The unsigned 32-bit field is read into an int and then widened to long for output.
            int time = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 16);
            long timeL = time;

            return "ignition="+ignitionS +
                    "; power= "+powerS +
                    "; time = "+Long.toString(timeL);
        }

        /**
         * Same decoding as the text path. The time is added as a JSON number, not a string.
         */
        @Override
        public JsonObject getCharacteristicJsonValue(BluetoothGattCharacteristic characteristic) {
            int bitsVal = characteristic.getValue()[0];

            int igiton = (bitsVal>>7)&1;
            int power = (bitsVal>>6)&1;

            JsonObject jobObj = new JsonObject();

            String ignitionS;
            switch (igiton) {
                case 0: ignitionS = getString(R.string.off); break;
                case 1: ignitionS = getString(R.string.On); break;
                default: ignitionS = getString(R.string.Unknown); break;
            }

            String powerS;
            switch (power) {
                case 0: powerS = getString(R.string.off); break;
                case 1: powerS = getString(R.string.On); break;
                default: powerS = getString(R.string.Unknown); break;
            }

            int time = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 16);
            long timeL = time;

            jobObj.addProperty("Ignition", ignitionS);
            jobObj.addProperty("Power", powerS);
            jobObj.addProperty("Time", timeL);

            return jobObj;
        }

        @Override
        public boolean notivicationEnabled() {
            return true;
        }
    }

    /* GENX VSP service */
    private static class GenXVSPServiceDescription extends BlueToothGattServiceDescription {
        /**
         * Built in the constructor and returned unchanged by getCharacteristicDescriptionMap.
         */
        HashMap<UUID, CharacteristicDescription> map;

        /**
         * Registers a send characteristic and a receive characteristic, both plain text kinds.
         */
        GenXVSPServiceDescription() {
            map = new HashMap<UUID, CharacteristicDescription>();
            map.put(UUID.fromString("569A2000-B87F-490C-92CB-11BA5EA5167C"), new GenXVSPSendCharacteristicDescription("AT Command"));
            map.put(UUID.fromString("569A2001-B87F-490C-92CB-11BA5EA5167C"), new GenXVSPReceiveCharacteristicDescription("AT Receive"));
        }

        @Override
        protected HashMap<UUID, CharacteristicDescription> getCharacteristicDescriptionMap() { return map; }

        @Override
        public String getTitle() {
            return "VSPService";
        }
    }
    /**
     * Inherits the plain text kind unchanged: the value is shown from offset 0 and exported under
     * its name, and setCharacteristicValue keeps the base false, so this description writes
     * nothing.
     */
    public static class GenXVSPSendCharacteristicDescription extends TextCharacteristicDescription
    {
        GenXVSPSendCharacteristicDescription(String name) { super(name); }
    }
    /**
     * Same inherited read-only text handling as the send description.
     */
    public static class GenXVSPReceiveCharacteristicDescription extends TextCharacteristicDescription
    {
        GenXVSPReceiveCharacteristicDescription(String name) { super(name); }
    }
}
