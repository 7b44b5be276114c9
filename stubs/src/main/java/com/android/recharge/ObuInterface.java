// Stand-in for the JY OBU SDK (com.android.recharge.ObuInterface): OpenReader(name) "opens" the
// bonded Bluetooth device of that name, when the adapter is on.
package com.android.recharge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import etc.obu.data.ConnectStatus;

public class ObuInterface {
	private final Context context;
	private BluetoothAdapter adapter;
	private volatile ConnectStatus status = ConnectStatus.DISCONNECTED;

	public ObuInterface(Context context) {
		this.context = context;
	}

	public void initialize() {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public ConnectStatus getConnectStatus() {
		return status;
	}

	/** 0 成功，-1 失败 */
	public int OpenReader(String deviceName) {
		status = ConnectStatus.DISCONNECTED;
		if (adapter != null && adapter.isEnabled() && deviceName != null) {
			for (BluetoothDevice d : adapter.getBondedDevices()) {
				if (deviceName.equals(d.getName())) {
					status = ConnectStatus.SERVICES_DISCOVERED;
					return 0;
				}
			}
		}
		return -1;
	}
}
