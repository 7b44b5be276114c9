// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.CardSDKAsyncResponseHandler): callbacks
// of the reader tasks (cardLoad, startICReadTask), called on the main thread. Progress codes:
// 160 reading, 161 card timeout, 162 verifying, 176 insert card.
package com.xinlian.cardsdk;

public abstract class CardSDKAsyncResponseHandler {
	public void onStart() {
	}

	public void onSuccess(Object response) {
	}

	public void onFailure(Object response) {
	}

	public void onProgress(int code, String detail) {
	}
}
