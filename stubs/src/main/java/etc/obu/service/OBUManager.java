// Stand-in for the JL OBU SDK's manager (etc.obu.service.OBUManager): "connects" to the Bluetooth
// device Android reports when the adapter is on; checkConnectSataus() gives "00" while connected.
package etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class OBUManager {
	private BluetoothDevice device;

	public ServiceStatus connectDevice(BluetoothDevice device, int timeoutMs) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (device == null || adapter == null || !adapter.isEnabled()) {
			this.device = null;
			return new ServiceStatus(1);
		}
		this.device = device;
		return new ServiceStatus(0);
	}

	public String checkConnectSataus() {
		return device != null ? "00" : "01";
	}
}
