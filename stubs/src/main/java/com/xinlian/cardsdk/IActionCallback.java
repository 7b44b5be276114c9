// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.IActionCallback): the result of an NFC
// card action (1001 read, 1009 write), called on the main thread.
package com.xinlian.cardsdk;

public interface IActionCallback {
	void onSuccess(int actionId, String message);

	void onFailed(int actionId, String message);

	void onTimeout(int actionId, String message);
}
