// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.CardSDK): the NFC and slot card readers
// and the card chip. The card at the reader is the one whose number arrives with the NFC intent:
// NfcAdapter.EXTRA_ID holds the ASCII bytes of the card's 20-digit number (an intent without it
// brings no card). For the Bluetooth/USB slot readers it is the card put in by insertCard(cardNo)
// (null pulls it out). The chip data, the online query, the load, the orders and the device checks
// are JSON POSTs to the issuer's API at setServerUrl (the issuer side of
// com.garvimex.mobile.stub.BackEndServer, its issuerRoutes): every answer comes
// from the server's state. Answers are JSON {"result":"0"|code,"desc":..,"data":{..}}.
package com.xinlian.cardsdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single static card slot, guarded by LOCK, links the card sources to the waiting tasks:
 * insertCard, which onNewIntent also calls, sets it and wakes every waiter. cardLoad waits up to
 * LOAD_WAIT_MS for a card, then sends its number as chipno with the load. startICReadTask takes a
 * ticket from readTask and loops, reading each newly inserted card that differs from the last
 * failed one, until a read succeeds or stopICReadTask bumps the counter and wakes it. Server calls
 * block the calling thread, so these tasks run on new threads and hand results to the main looper
 * through ui(), where reply() maps result "0" to onSuccess.
 */
public class CardSDK {
	private static final CardSDK INSTANCE = new CardSDK();
	private static final Object LOCK = new Object();
	private static final long LOAD_WAIT_MS = 20000;// 写卡时等卡的时间
	private static String card;// 读卡器上的卡(20位卡号), null 为无卡
	private static volatile int readTask;// startICReadTask 的代号, stopICReadTask 使其作废

	private Context context;
	private String serverUrl = "";
	private IActionCallback callback;
	private NfcAdapter nfc;
	private String blDeviceId;

	public static CardSDK instance() {
		return INSTANCE;
	}

	/** 把卡插入读卡器(卡槽); null 为拔卡 */
	public static void insertCard(String cardNo) {
		synchronized (LOCK) {
			card = cardNo;
			LOCK.notifyAll();
		}
	}

	public void initContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public void setServerUrl(String url) {
		serverUrl = url;
	}

	public void checkUpdate(int type, int version) {
		post("sdk/update", "type", type, "version", version);
	}

	public String XLCheckCertSync(String timestamp, String appName, Object cert) {
		return post("cert/check", "timestamp", timestamp, "appname", appName);
	}

	public String onLineQuery(String cardNo) {
		return post("card/query", "cardno", cardNo);
	}

	/** 读读卡器上的卡 */
	public String offlineReadCard() {
		String c = card;
		return c == null ? result("1001", "未检测到卡片") : read(c);
	}

	public Map<String, Object> submitOrderSync(String params) {
		JSONObject o = json(call("order/submit", params));
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, o.opt(k));
		}
		return map;
	}

	public String querySingleOrderSync(String seqNo) {
		return post("order/query", "seqNo", seqNo);
	}

	public int getNFCStatus(Context ctx) {
		NfcAdapter a = NfcAdapter.getDefaultAdapter(ctx);
		return a == null ? -1 : a.isEnabled() ? 1 : 0;
	}

	public void onNFCInit(Activity activity, Intent intent) {
		nfc = NfcAdapter.getDefaultAdapter(activity);
	}

	public void enableDispatch(Activity activity) {
		if (nfc != null && nfc.isEnabled()) {
			Intent i = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nfc.enableForegroundDispatch(activity,
					PendingIntent.getActivity(activity, 0, i, PendingIntent.FLAG_MUTABLE), null, null);
		}
	}

	public void disableDispatch(Activity activity) {
		if (nfc != null && nfc.isEnabled()) {
			nfc.disableForegroundDispatch(activity);
		}
	}

	public void registerActionCallBack(IActionCallback cb) {
		callback = cb;
	}

	/** 贴卡: 卡号在 EXTRA_ID; ACTION_ID 1001 读卡并回调, 1009 把卡交给等卡的 cardLoad */
	public void onNewIntent(Intent intent) {
		byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (id == null) {
			return;
		}
		final String c = new String(id, StandardCharsets.US_ASCII);
		insertCard(c);
		final int action = intent.getIntExtra("ACTION_ID", 1001);
		final IActionCallback cb = callback;
		if (action != 1001 || cb == null) {
			return;
		}
		new Thread(() -> {
			final String r = read(c);
			final String code = json(r).optString("result");
			ui(() -> {
				if ("0".equals(code)) {
					cb.onSuccess(action, r);
				} else if ("9999".equals(code)) {
					cb.onTimeout(action, r);
				} else {
					cb.onFailed(action, r);
				}
			});
		}).start();
	}

	/** 写卡: 等卡(NFC 贴卡或插卡), 把待写金额写到卡上 */
	public void cardLoad(final String jsonParams, int mode, final CardSDKAsyncResponseHandler h) {
		new Thread(() -> {
			ui(h::onStart);
			ui(() -> h.onProgress(160, "正在读卡，请勿移动卡片"));
			String c;
			synchronized (LOCK) {
				long end = System.currentTimeMillis() + LOAD_WAIT_MS;
				try {
					while (card == null && System.currentTimeMillis() < end) {
						LOCK.wait(end - System.currentTimeMillis());
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				c = card;
			}
			if (c == null) {
				ui(() -> h.onProgress(161, "放卡超时"));
				reply(h, result("161", "放卡超时"));
				return;
			}
			ui(() -> h.onProgress(162, "正在校验"));
			reply(h, call("card/load", put(json(jsonParams), "chipno", c).toString()));
		}).start();
	}

	/** 卡槽读卡: 等插卡后读卡; 读卡失败后等换卡再读, 直到 stopICReadTask */
	public void startICReadTask(int slot, int timeout, final CardSDKAsyncResponseHandler h) {
		final int task;
		synchronized (LOCK) {
			task = ++readTask;
		}
		new Thread(() -> {
			ui(h::onStart);
			String last = null;
			while (true) {
				String c;
				synchronized (LOCK) {
					if (card == null) {
						ui(() -> h.onProgress(176, "请插入卡片"));
					}
					try {
						while ((card == null || card.equals(last)) && task == readTask) {
							LOCK.wait();
						}
					} catch (InterruptedException e) {
						return;
					}
					if (task != readTask) {
						return;
					}
					c = card;
				}
				String r = read(c);
				if (task != readTask || reply(h, r)) {
					return;
				}
				last = c;
			}
		}).start();
	}

	public void stopICReadTask() {
		synchronized (LOCK) {
			readTask++;
			LOCK.notifyAll();
		}
	}

	public DeviceEtc initBluetoothDev(Object device) {
		DeviceEtc d = new DeviceEtc();
		d.mDevId = device instanceof BluetoothDevice ? ((BluetoothDevice) device).getAddress()
				: device.getClass().getSimpleName();
		blDeviceId = d.mDevId;
		JSONObject data = json(post("device/init", "devid", d.mDevId)).optJSONObject("data");
		d.isNeedVerify = data == null || data.optBoolean("needVerify", true);
		return d;
	}

	public int verifyDevOnline(String devId) {
		return json(post("device/verify", "devid", devId)).optInt("result", 9999);
	}

	public String getBlDeviceId() {
		return blDeviceId;
	}

	private String read(String cardNo) {
		return post("card/read", "cardno", cardNo);
	}

	/** 结果交给 handler: result 为 0 时 onSuccess, 否则 onFailure */
	private static boolean reply(final CardSDKAsyncResponseHandler h, final String r) {
		final boolean ok = "0".equals(json(r).optString("result"));
		ui(() -> {
			if (ok) {
				h.onSuccess(r);
			} else {
				h.onFailure(r);
			}
		});
		return ok;
	}

	private static void ui(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private String post(String path, Object... kv) {
		return call(path, put(new JSONObject(), kv).toString());
	}

	/** 向发卡方接口 POST JSON, 在调用线程里等结果; 连不上时答 9999 */
	private String call(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return result("9999", "网络连接失败");
		}
	}

	private static String result(String code, String desc) {
		return put(new JSONObject(), "result", code, "desc", desc).toString();
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
