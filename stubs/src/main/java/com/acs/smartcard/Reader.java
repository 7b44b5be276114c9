// Stand-in for the ACS USB smart-card reader library (com.acs.smartcard.Reader): open() takes a
// USB device that the UsbManager lists; isOpened()/close() track it.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {
	private final UsbManager manager;
	private UsbDevice device;

	public Reader(UsbManager manager) {
		this.manager = manager;
	}

	public void open(UsbDevice device) {
		if (device == null || !manager.getDeviceList().containsValue(device)) {
			throw new IllegalArgumentException("USB device not attached");
		}
		this.device = device;
	}

	public boolean isOpened() {
		return device != null;
	}

	public void close() {
		device = null;
	}
}
