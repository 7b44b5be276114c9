// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.DeviceEtc): a Bluetooth card reader as
// the issuer knows it (see CardSDK.initBluetoothDev).
package com.xinlian.cardsdk;

public class DeviceEtc {
	public boolean isNeedVerify;
	public String mDevId;
}
