// Stand-in for the ZF Bluetooth box SDK (com.zfmpos.command): "connects" to the box whose MAC it
// was given when Android's Bluetooth adapter is on and the MAC is valid; the link state is process-wide.
package com.zfmpos.command;

import android.bluetooth.BluetoothAdapter;

public class ZFmPosCmd {
	/** 蓝牙未打开 */
	private static final int ERR_BLUETOOTH_OFF = 1;
	/** 地址无效 */
	private static final int ERR_BAD_ADDRESS = 2;

	private static ZFmPosCmd instance;
	private static boolean connected = false;
	private final String mac;

	private ZFmPosCmd(String mac) {
		this.mac = mac;
	}

	public static synchronized ZFmPosCmd getInstance(String mac) {
		if (instance == null || !instance.mac.equals(mac)) {
			// 换了盒子，旧连接作废
			connected = false;
			instance = new ZFmPosCmd(mac);
		}
		return instance;
	}

	public static boolean GetZFBluetoothConnectState() {
		return connected;
	}

	public void ZFmPosConnectBluetooth(ZFmPosCmdCallback callback) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			callback.onZFmPosGetErr(ERR_BLUETOOTH_OFF);
		} else if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			callback.onZFmPosGetErr(ERR_BAD_ADDRESS);
		} else {
			connected = true;
			callback.onZFmPosConnectBluetoothSuc();
		}
	}

	public boolean ZFmPosDisConnectBluetooth() {
		connected = false;
		return true;
	}
}
