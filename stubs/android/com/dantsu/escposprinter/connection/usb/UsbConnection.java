// Stand-in for the DantSu ESC/POS library's USB printer connection (com.dantsu.escposprinter is not served): a printer
// found on the USB host. connect() opens the device and claims its printer interface, write() collects bytes, send()
// hands them to the bulk OUT endpoint, disconnect() lets the device go.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;

public class UsbConnection {
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_BULK = 16384;

    private final UsbManager usbManager;
    private final UsbDevice device;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public UsbConnection connect() throws EscPosConnectionException {
        if (connection != null) {
            return this;
        }
        UsbInterface chosen = null;
        UsbEndpoint out = null;
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint ep = candidate.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    chosen = candidate;
                    out = ep;
                    if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) break;
                }
            }
        }
        if (out == null) {
            throw new EscPosConnectionException("Unable to find the USB printer's output endpoint.");
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            throw new EscPosConnectionException("Unable to connect to USB device.");
        }
        if (!opened.claimInterface(chosen, true)) {
            opened.close();
            throw new EscPosConnectionException("Unable to claim the USB printer interface.");
        }
        connection = opened;
        usbInterface = chosen;
        endpoint = out;
        return this;
    }

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public void send() throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("Unable to send data to USB device.");
        }
        byte[] all = data.toByteArray();
        data.reset();
        int offset = 0;
        while (offset < all.length) {
            int sent = connection.bulkTransfer(endpoint, all, offset, Math.min(MAX_BULK, all.length - offset), TIMEOUT_MS);
            if (sent <= 0) {
                throw new EscPosConnectionException("Unable to send data to USB device.");
            }
            offset += sent;
        }
    }

    public UsbConnection disconnect() {
        data.reset();
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        return this;
    }
}
