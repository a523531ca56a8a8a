package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for usb-serial-for-android's UsbSerialDriver: one USB device and its serial ports, one
 * port per CDC data or vendor-specific interface with a bulk IN and a bulk OUT endpoint. The
 * line settings go to the device's CDC communication interface when it has one.
 */
public class UsbSerialDriver {

    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
        UsbInterface communicationInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                communicationInterface = device.getInterface(i);
                break;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface dataInterface = device.getInterface(i);
            int interfaceClass = dataInterface.getInterfaceClass();
            // This stub counts any vendor-specific interface as a port and later sends it CDC
            // line-coding requests. The library instead chooses a chip-specific driver by vendor
            // and product id, and that driver uses the chip's own control requests.
            if (interfaceClass != UsbConstants.USB_CLASS_CDC_DATA && interfaceClass != UsbConstants.USB_CLASS_VENDOR_SPEC) {
                continue;
            }
            UsbEndpoint readEndpoint = null;
            UsbEndpoint writeEndpoint = null;
            for (int e = 0; e < dataInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
            if (readEndpoint != null && writeEndpoint != null) {
                UsbInterface controlInterface = communicationInterface != null ? communicationInterface : dataInterface;
                ports.add(new UsbSerialPort(this, dataInterface, controlInterface, readEndpoint, writeEndpoint));
            }
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    @Override
    public String toString() {
        return "UsbSerialDriver{" + device.getDeviceName() + ", vendor " + device.getVendorId()
                + ", product " + device.getProductId() + "}";
    }
}
