// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.JLReaderManager): hands out the one
// manager of the JL Bluetooth reader family.
package com.xinlian.cardsdk;

import etc.obu.service.OBUManager;

public class JLReaderManager {
	private static OBUManager manager;

	public static synchronized OBUManager getManager() {
		if (manager == null) {
			manager = new OBUManager();
		}
		return manager;
	}
}
