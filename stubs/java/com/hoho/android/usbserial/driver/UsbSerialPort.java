package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for usb-serial-for-android's UsbSerialPort: a serial line over a bulk IN and a bulk
 * OUT endpoint of one USB interface. Writes use bulk transfers; reads wait for the next packet
 * the device sends. The line settings are sent as a CDC SET_LINE_CODING request, so the stop bit
 * and parity constants are the CDC line coding codes.
 */
public class UsbSerialPort {

    public static final int STOPBITS_1 = 0;
    public static final int PARITY_NONE = 0;

    /** CDC class request to an interface, host to device, and its SET_LINE_CODING code. */
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int CONTROL_TIMEOUT_MILLIS = 5000;

    private final UsbSerialDriver driver;
    private final UsbInterface dataInterface;
    private final UsbInterface controlInterface;
    private final UsbEndpoint readEndpoint;
    private final UsbEndpoint writeEndpoint;
    private UsbDeviceConnection connection;
    private UsbRequest readRequest;

    UsbSerialPort(UsbSerialDriver driver, UsbInterface dataInterface, UsbInterface controlInterface,
                  UsbEndpoint readEndpoint, UsbEndpoint writeEndpoint) {
        this.driver = driver;
        this.dataInterface = dataInterface;
        this.controlInterface = controlInterface;
        this.readEndpoint = readEndpoint;
        this.writeEndpoint = writeEndpoint;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    /** Claims the port's interfaces on an open connection to its device. */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (!connection.claimInterface(dataInterface, true)) {
            throw new IOException("Could not claim data interface " + dataInterface.getId());
        }
        if (controlInterface != dataInterface && !connection.claimInterface(controlInterface, true)) {
            connection.releaseInterface(dataInterface);
            throw new IOException("Could not claim control interface " + controlInterface.getId());
        }
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, readEndpoint)) {
            connection.releaseInterface(dataInterface);
            connection.releaseInterface(controlInterface);
            throw new IOException("Could not set up reading from endpoint " + readEndpoint.getAddress());
        }
        this.connection = connection;
        readRequest = request;
    }

    /**
     * Sets baud rate, data bits, stop bits and parity of the line.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) stopBits, (byte) parity, (byte) dataBits
        };
        int sent = connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, SET_LINE_CODING, 0,
                controlInterface.getId(), lineCoding, lineCoding.length, CONTROL_TIMEOUT_MILLIS);
        if (sent < 0) {
            throw new IOException("Setting line coding failed");
        }
    }

    /** Writes all of src, each bulk transfer waiting at most timeout ms. */
    public void write(byte[] src, int timeout) throws IOException {
        int offset = 0;
        while (offset < src.length) {
            int written = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeout);
            if (written <= 0) {
                throw new IOException("Writing " + (src.length - offset) + " bytes failed");
            }
            offset += written;
        }
    }

    /**
     * Waits for the next packet from the device and puts it at the start of dest (at most one
     * packet of the IN endpoint). Returns the number of bytes read.
     */
    public int read(byte[] dest) throws IOException {
        int length = Math.min(dest.length, readEndpoint.getMaxPacketSize());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int read = connection.bulkTransfer(readEndpoint, dest, length, 0);
            if (read < 0) {
                throw new IOException("Reading failed");
            }
            return read;
        }
        UsbDeviceConnection openConnection = connection;
        UsbRequest request = readRequest;
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, length);
        if (!request.queue(buffer)) {
            throw new IOException("Queueing a read failed");
        }
        if (openConnection.requestWait() != request) {
            throw new IOException("Waiting for a read failed");
        }
        return buffer.position();
    }

    /** Gives the interfaces back and closes the connection; a waiting read then fails. */
    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("Port is not open");
        }
        connection.releaseInterface(dataInterface);
        if (controlInterface != dataInterface) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
        readRequest.close();
        connection = null;
        readRequest = null;
    }
}
