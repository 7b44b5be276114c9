// Stand-in for the ZF Bluetooth box SDK (com.zfmpos.command): result of ZFmPosCmd.ZFmPosConnectBluetooth.
package com.zfmpos.command;

public interface ZFmPosCmdCallback {

	void onZFmPosConnectBluetoothSuc();

	void onZFmPosGetErr(int errcode);
}
