// Stand-in for the DantSu ESC/POS library's USB printer connection (com.dantsu.escposprinter is not served): a printer
// found on the USB host.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbConnection {
    private final UsbManager usbManager;
    private final UsbDevice device;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }
}
