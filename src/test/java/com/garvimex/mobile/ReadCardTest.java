/*
 * Robolectric tests for choosing a card reader and for reading and writing cards with the phone's
 * NFC, Bluetooth boxes and a USB reader. Setup registers an issuer card with money waiting,
 * empties the simulated card slot and clears the reader objects kept in BaseApplication static
 * fields. Tests fake hardware through shadows: NFC feature and adapter state, Bluetooth LE scan
 * callbacks and found broadcasts, and a USB device with permission. They then put a card in the
 * slot or deliver an NFC tag intent. Assertions check the next started screen and its extras, the
 * saved reader preferences and GSETC terminal fields, and the load reports the test server
 * records.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferInfoActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferShip;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.activity.ReadETCBlueTooth;
import com.garvimex.mobile.etcsdk.activity.ReadEtcNFC;
import com.garvimex.mobile.etcsdk.activity.ReadEtcUSB;
import com.garvimex.mobile.etcsdk.activity.WalletPaySelect;
import com.garvimex.mobile.etcsdk.utils.ActivityControl;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.widget.CustEditTextLRTB;
import com.garvimex.mobile.widget.CustomDialogToolth;
import com.xinlian.cardsdk.CardSDK;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** J9 选读卡器, J10 NFC 读卡, J11 蓝牙盒子读卡, J12 USB 读卡器读卡, J13 写卡与查余额 */
public class ReadCardTest extends SdkTestBase {
	/** 发卡方的卡: 余额 50.00 元, 已付待写卡 100.00 元 */
	private static final String RICH = "37010101010000000037";
	/** 种子卡: 余额 120.50 元, 无待写卡金额 */
	private static final String PLAIN = "37010101010000000011";

	/**
	 * Runs after startUp so the server exists; clearing the four reader fields makes each test
	 * open its own reader.
	 */
	@Before
	public void setUpCards() {
		startUp();
		// Amounts are in cents: 5000 is the 50.00 balance and 10000 the 100.00 waiting, which a
		// write turns into 15000.
		server.addIssuerCard(RICH, "0101010000000037", "鲁C11111", "王五", 5000, 10000);
		// Passing null empties the slot, so no card is present until a test inserts one.
		CardSDK.insertCard(null);
		BaseApplication.mReader = null;
		BaseApplication.mObuInterface = null;
		BaseApplication.obuMan = null;
		BaseApplication.mPosCmd = null;
	}

	// ---- J9 选择读卡器 ----

	@Test
	public void shipOffersReadersAndRemembersTheChoice() {
		// With NFC present the chooser has three rows, phone first, so position 1 is Bluetooth and
		// etcType becomes 2.
		nfc(true, true);
		EtcTranferShip ship = start(EtcTranferShip.class, new Intent());
		ListView list = ship.findViewById(R.id.listView);
		assertEquals("手机写卡", rowText(list, 0));
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		assertScreen(ReadETCBlueTooth.class, nextStarted(ship));
		assertEquals(2, etcType());
		// gotoReadEtc now opens the remembered Bluetooth reader directly and passes isRead on.
		ActivityControl.getInstance().gotoReadEtc(host, true);
		Intent next = nextStarted(host);
		assertScreen(ReadETCBlueTooth.class, next);
		assertTrue(next.getBooleanExtra("isRead", false));
	}

	@Test
	public void shipWithoutNfcShiftsChoicesAndNfcOffOffersSettings() {
		// Without NFC the phone row is dropped, leaving two rows, so position 1 is now USB
		// (etcType 3).
		nfc(false, false);
		EtcTranferShip ship = start(EtcTranferShip.class, new Intent());
		ListView list = ship.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("USB读卡器写卡", rowText(list, 1));
		list.performItemClick(null, 1, 0);
		assertScreen(ReadEtcUSB.class, nextStarted(ship));
		assertEquals(3, etcType());

		// NFC present but switched off: picking the phone row shows a dialog instead of opening
		// the reader.
		nfc(true, false);
		ship = start(EtcTranferShip.class, new Intent());
		((ListView) ship.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("NFC未打开，请先打开NFC功能", dialogText(d, R.id.custom_dialog_detial));
		d.findViewById(R.id.custom_dialog_cancel).performClick();// 左边按钮 "确认"
		// Confirming opens the NFC settings screen and finishes the chooser.
		assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted(ship).getAction());
		assertTrue(ship.isFinishing());
	}

	// ---- J10 NFC 读卡 ----

	@Test
	public void nfcTapWithMoneyWaitingOpensWriteScreen() {
		// A server service notice is shown on opening; continue only dismisses it, and the NFC
		// screen has stored etcType 1.
		nfc(true, true);
		server.setServiceNotice("系统升级中，写卡可能延迟");
		ActivityController<ReadEtcNFC> c = Robolectric.buildActivity(ReadEtcNFC.class, new Intent()).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("系统升级中，写卡可能延迟", dialogText(d, R.id.custom_dialog_title_call));
		assertEquals("继续", dialogText(d, R.id.custom_dialog_cancel));
		assertEquals("退出", dialogText(d, R.id.custom_dialog_ensure));
		d.findViewById(R.id.custom_dialog_cancel).performClick();
		assertFalse(d.isShowing());
		assertEquals(1, etcType());

		// RICH has money waiting, so the tap leads to the info screen with type 2 and a card data
		// map whose storemoney is the 10000 set up above.
		Intent next = tapAndRoute(c, RICH);
		assertScreen(EtcTranferInfoActivity.class, next);
		assertEquals(2, next.getIntExtra("type", 0));
		Map<?, ?> data = (Map<?, ?>) next.getSerializableExtra("data");
		assertEquals(RICH, data.get("cardfullno"));
		assertEquals("10000", data.get("storemoney"));
		assertEquals("鲁C11111", data.get("vlp"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void nfcReadRoutesByMoneyWaitingAndReadMode() {
		nfc(true, true);
		// 无待写卡金额: 回充值首页并带上卡
		Intent next = tapAndRoute(Robolectric.buildActivity(ReadEtcNFC.class, new Intent()).setup(), PLAIN);
		assertScreen(EtcTranferHomeActivity.class, next);
		assertEquals(PLAIN, EtcTranferHomeActivity.tempEtcNo);
		assertEquals("鲁A12345", EtcTranferHomeActivity.tempCardNo);
		assertEquals("张三", EtcTranferHomeActivity.tempName);
		// 查余额模式: 有待写卡金额也只去查余额
		next = tapAndRoute(Robolectric.buildActivity(ReadEtcNFC.class, new Intent().putExtra("isRead", true)).setup(), RICH);
		// In read mode even RICH goes to type 3, the value the balance-screen test opens with.
		assertEquals(3, next.getIntExtra("type", 0));
		// 发卡方不认识的卡: 提示发卡方的说明, 留在读卡页
		ActivityController<ReadEtcNFC> c = Robolectric.buildActivity(ReadEtcNFC.class, new Intent()).setup();
		// The issuer does not know this number; its description is shown as a toast and no screen
		// starts.
		tap(c, "37019999999999999999");
		waitFor(() -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(c.get()));
		// 业务停用提示点 "退出" 关闭读卡页
		server.setServiceNotice("暂停写卡");
		ReadEtcNFC a = start(ReadEtcNFC.class, new Intent());
		waitFor(() -> "暂停写卡".equals(dialogText(ShadowDialog.getLatestDialog(), R.id.custom_dialog_title_call)));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ensure).performClick();
		assertTrue(a.isFinishing());
	}

	/** 读卡失败的回复没有 result: 不崩溃, 留在读卡页 */
	@Test
	public void nfcFailureWithoutResultKeepsReadScreen() throws Exception {
		nfc(true, true);
		// The card read reply has only desc; after a second of idling the screen has neither
		// started anything nor finished.
		server.setIssuerReply("card/read", new JSONObject().put("desc", "读卡异常"));
		ActivityController<ReadEtcNFC> c = Robolectric.buildActivity(ReadEtcNFC.class, new Intent()).setup();
		tap(c, RICH);
		idleFor(1000);
		assertNull(nextStarted(c.get()));
		assertFalse(c.get().isFinishing());
	}

	// ---- J11 蓝牙盒子 ----

	@Test
	public void bluetoothBoxByNumberVerifiesReadsAndRoutes() {
		bluetoothOn();
		ReadETCBlueTooth a = start(ReadETCBlueTooth.class, new Intent());
		a.findViewById(R.id.connectDevice).performClick();
		// The number is typed in lower case and saved upper-cased, with the MAC expected for that
		// number, which later becomes GSETC.blueThoothDeviceId.
		CustomDialogToolth.bluetoothNumber.setChildText("zf223344");
		CustomDialogToolth.btn_ok.performClick();
		assertEquals("ZF223344", pref("blueToothDeviceName"));
		assertEquals("5A:46:00:22:33:44", pref("blueToothDeviceMac"));
		waitFor(() -> "正在读卡，请把卡片插入设备卡槽内".equals(text(a, R.id.progress_content)));
		// Terminal type depends on the box: 4 here, 5 for the JL box, 2 for JY and 3 for the USB
		// reader, as the tests assert.
		assertEquals("4", GSETC.terminalType);
		// The card goes in only after the read prompt shows; RICH has money waiting, so the route
		// is type 2.
		CardSDK.insertCard(RICH);
		Intent next = waitStarted(a);
		assertScreen(EtcTranferInfoActivity.class, next);
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals("5A:46:00:22:33:44", GSETC.blueThoothDeviceId);
	}

	@Test
	public void boxNumberMustBeGiven() {
		bluetoothOn();
		ReadETCBlueTooth a = start(ReadETCBlueTooth.class, new Intent());
		a.findViewById(R.id.connectDevice).performClick();
		// An empty number and a malformed one each get their own toast, and neither saves a MAC,
		// so the preference read falls back to "".
		CustomDialogToolth.btn_ok.performClick();
		assertEquals("设备蓝牙号不能为空", ShadowToast.getTextOfLatestToast());
		CustomDialogToolth.bluetoothNumber.setChildText("JL12");
		CustomDialogToolth.btn_ok.performClick();
		assertEquals("请输入合法的设备蓝牙号", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("blueToothDeviceMac"));
	}

	@Test
	public void scanListsOnlyBoxesAndEachFamilyConnects() {
		BluetoothAdapter adapter = bluetoothOn();
		ReadETCBlueTooth a = start(ReadETCBlueTooth.class, new Intent());
		a.findViewById(R.id.readCardXinlb).performClick();
		assertEquals("正在搜索设备", text(a, R.id.progress_content));
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// Five reports: LE scan finds a JL box, a named non-box device and a JY box, then
		// discovery broadcasts add a nameless device and repeat the JL one.
		scan.onLeScan(device("37:01:00:1A:2B:3C", "JL1A2B3C"), -50, new byte[0]);
		scan.onLeScan(device("11:22:33:44:55:66", "耳机"), -50, new byte[0]);
		scan.onLeScan(device("00:00:00:00:00:01", "JY000001"), -50, new byte[0]);
		// Each 4 s idle lets the scan's delayed steps run before the next phase.
		idleClock(4);
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("5A:46:00:22:33:44", null)));
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("37:01:00:1A:2B:3C", "JL1A2B3C")));
		idleClock(4);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mylist);
		// The five reports end as three rows: row 0 is the JL box, and row 2 is the nameless
		// device, listed as ZF223344.
		assertEquals(3, list.getAdapter().getCount());
		View zf = list.getAdapter().getView(2, null, list);
		assertEquals("ZF223344", ((TextView) zf.findViewById(R.id.check_text)).getText().toString());
		// 选 JL 盒子: 记住, 连接(JL), 认证, 读卡
		list.performItemClick(null, 0, 0);
		assertEquals("JL1A2B3C", pref("blueToothDeviceName"));
		assertEquals("5", GSETC.terminalType);
		CardSDK.insertCard(PLAIN);
		assertScreen(EtcTranferHomeActivity.class, waitStarted(a));

		// JY 盒子: 按名字打开已配对的设备; 查余额模式
		CardSDK.insertCard(null);
		// The JY box is opened through the bonded devices by name, so the saved MAC is cleared
		// first.
		SharePreferenceUtils.getInstance(host).writeConfig("blueToothDeviceMac", "");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:00:00:00:00:01", "JY000001")));
		a = start(ReadETCBlueTooth.class, new Intent().putExtra("isRead", true));
		a.findViewById(R.id.connectDevice).performClick();
		CustomDialogToolth.bluetoothNumber.setChildText("JY000001");
		CustomDialogToolth.btn_ok.performClick();
		assertEquals("2", GSETC.terminalType);
		// Effectively final copy of a for the lambda, since a is reassigned above.
		ReadETCBlueTooth jy = a;
		waitFor(() -> "正在读卡，请把卡片插入设备卡槽内".equals(text(jy, R.id.progress_content)));
		CardSDK.insertCard(RICH);
		// isRead is true, so RICH goes to type 3 despite its waiting money.
		assertEquals(3, waitStarted(a).getIntExtra("type", 0));
	}

	@Test
	public void namelessJlBoxCanBePicked() {
		BluetoothAdapter adapter = bluetoothOn();
		ReadETCBlueTooth a = start(ReadETCBlueTooth.class, new Intent());
		a.findViewById(R.id.readCardXinlb).performClick();
		// A JL result without a name is still listed and, once picked, saved under the name
		// JL1A2B3C.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device("37:01:00:1A:2B:3C", null), -50, new byte[0]);
		// Two 4 s idles, as in the full scan, let the delayed device dialog appear.
		idleClock(4);
		idleClock(4);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylist)).performItemClick(null, 0, 0);
		assertEquals("JL1A2B3C", pref("blueToothDeviceName"));
		waitFor(() -> "正在读卡，请把卡片插入设备卡槽内".equals(text(a, R.id.progress_content)));
	}

	@Test
	public void leavingDuringScanShowsNoDeviceList() {
		BluetoothAdapter adapter = bluetoothOn();
		ActivityController<ReadETCBlueTooth> c = Robolectric.buildActivity(ReadETCBlueTooth.class, new Intent()).setup();
		c.get().findViewById(R.id.readCardXinlb).performClick();
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device("37:01:00:1A:2B:3C", "JL1A2B3C"), -50, new byte[0]);
		// Finishing and destroying the screen before the scan timers fire means no device dialog
		// shows afterwards.
		c.get().finish();
		c.pause().stop().destroy();
		idleClock(4);
		idleClock(4);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 联机查询的回复没有 result: 不崩溃, 留在读卡页 */
	@Test
	public void boxOnlineReplyWithoutResultKeepsReadScreen() throws Exception {
		bluetoothOn();
		// Only the online query reply lacks result: the card reads, the overlay hides, and nothing
		// starts.
		server.setIssuerReply("card/query", new JSONObject().put("desc", "系统繁忙"));
		ReadETCBlueTooth a = start(ReadETCBlueTooth.class, new Intent());
		a.findViewById(R.id.connectDevice).performClick();
		CustomDialogToolth.bluetoothNumber.setChildText("ZF223344");
		CustomDialogToolth.btn_ok.performClick();
		waitFor(() -> "正在读卡，请把卡片插入设备卡槽内".equals(text(a, R.id.progress_content)));
		CardSDK.insertCard(RICH);
		waitFor(() -> "读卡成功,正在联机查询,请稍后".equals(text(a, R.id.progress_content))
				&& a.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		assertNull(nextStarted(a));
		assertFalse(a.isFinishing());
	}

	// ---- J12 USB 读卡器 ----

	@Test
	public void usbReaderOpensReadsAndClosesWhenUnplugged() {
		// Attaching the device before start lets the screen open the reader when it is created.
		UsbDevice usb = attachUsbReader();
		ReadEtcUSB a = start(ReadEtcUSB.class, new Intent());
		assertTrue(BaseApplication.mReader.isOpened());
		assertEquals(3, etcType());
		assertEquals("3", GSETC.terminalType);
		CardSDK.insertCard(PLAIN);
		assertScreen(EtcTranferHomeActivity.class, waitStarted(a));
		assertEquals(PLAIN, EtcTranferHomeActivity.tempEtcNo);

		// Removing the device and broadcasting DETACHED makes the screen close the reader.
		shadowOf(usbManager()).removeUsbDevice(usb);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		waitFor(() -> !BaseApplication.mReader.isOpened());
	}

	/** 收银台: 订单已付且 USB 读卡器开着时直接去写卡(type 1), 读卡器上的卡自动写入 */
	@Test
	public void cashierGoesStraightToWritingWhileUsbReaderIsOpen() throws Exception {
		// A reader left open with PLAIN in the slot lets the cashier skip card reading after
		// payment.
		attachUsbReader();
		ReadEtcUSB r = start(ReadEtcUSB.class, new Intent());
		CardSDK.insertCard(PLAIN);
		waitStarted(r);// 读卡器开着, 卡在卡槽里
		String seqNo = paidOrder(PLAIN, "100");
		WalletPaySelect pay = start(WalletPaySelect.class, new Intent().putExtra("seqNo", seqNo).putExtra("amount", "100")
				.putExtra("etcNo", PLAIN).putExtra("plateNum", "鲁A12345"));
		ListView channels = pay.findViewById(R.id.mylistview);
		waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
		channels.performItemClick(null, 0, 0);// 银行卡支付
		IntentForResult bank = shadowOf(pay).getNextStartedActivityForResult();
		shadowOf(pay).receiveResult(bank.intent, Activity.RESULT_OK, null);
		// Two simulated seconds for the cashier's delayed routing after the bank result.
		idleClock(2);
		Intent next = waitStarted(pay);
		assertScreen(EtcTranferInfoActivity.class, next);
		assertEquals(1, next.getIntExtra("type", 0));

		EtcTranferInfoActivity w = start(EtcTranferInfoActivity.class, next);
		waitFor(() -> "成功写卡100.00元".equals(text(w, R.id.txt_state)));
		// PLAIN's 120.50 balance plus the 100.00 written gives 220.50.
		assertEquals("220.50元", hint(w, R.id.edit_3));
		waitFor(() -> !server.loadReports().isEmpty());
		// Report status 1 marks a successful load.
		assertEquals("1", server.loadReports().get(0).optString("status"));
	}

	// ---- J13 写卡与查余额 ----

	@Test
	public void writeScreenLoadsTheWaitingMoney() throws Exception {
		nfc(true, true);
		// The write screen is opened with the intent the NFC tap produced for RICH.
		EtcTranferInfoActivity w = start(EtcTranferInfoActivity.class,
				tapAndRoute(Robolectric.buildActivity(ReadEtcNFC.class, new Intent()).setup(), RICH));
		assertEquals("写卡", text(w, R.id.title));
		assertEquals("3701 0101 0100 0000 0037", hint(w, R.id.edit_1));
		assertEquals("鲁C11111", hint(w, R.id.edit_2));
		assertEquals("50.00元", hint(w, R.id.edit_3));
		assertEquals("可写卡金额: 100.00元", text(w, R.id.txt_4));
		// The click switches to the writing state at once, before the load completes.
		w.findViewById(R.id.btn_etc).performClick();
		assertEquals("正在写卡，请耐心等待", text(w, R.id.txt_state));
		assertEquals("正在写卡,请勿动...", text(w, R.id.progress_content));
		waitFor(() -> "成功写卡100.00元".equals(text(w, R.id.txt_state)));
		// 50.00 plus 100.00 gives 150.00, and the waiting amount falls to 0.00.
		assertEquals("150.00元", hint(w, R.id.edit_3));
		assertEquals("可写卡金额: 0.00元", text(w, R.id.txt_4));
		assertEquals("继续充值", text(w, R.id.btn_etc));
		waitFor(() -> !server.loadReports().isEmpty());
		JSONObject report = server.loadReports().get(0);
		assertEquals(RICH, report.optString("etcCode"));
		assertEquals("1", report.optString("status"));
		assertEquals("100.00", report.optString("loadAmount"));
		assertEquals("50.00", report.optString("balanceBeforeLoad"));
		assertEquals("150.00", report.optString("balance"));
		// The server now holds 15000 cents, matching the 150.00 shown.
		assertEquals("15000", new JSONObject(CardSDK.instance().onLineQuery(RICH)).getJSONObject("data").getString("balance"));
	}

	@Test
	public void loadFailureIsReportedAndCanBeRetried() {
		// RICH is read first, then PLAIN is put in the slot, so the write finds a different card.
		attachUsbReader();
		ReadEtcUSB r = start(ReadEtcUSB.class, new Intent());
		CardSDK.insertCard(RICH);
		EtcTranferInfoActivity w = start(EtcTranferInfoActivity.class, waitStarted(r));
		CardSDK.insertCard(PLAIN);// 卡槽里换成了别的卡
		w.findViewById(R.id.btn_etc).performClick();
		// The failed write relabels the button to continue writing and reports status 2 with the
		// same reason text.
		waitFor(() -> "继续写卡".equals(text(w, R.id.btn_etc)));
		assertEquals("读卡器上的卡与写卡卡号不符", text(w, R.id.txt_state));
		waitFor(() -> !server.loadReports().isEmpty());
		assertEquals("2", server.loadReports().get(0).optString("status"));
		assertEquals("读卡器上的卡与写卡卡号不符", server.loadReports().get(0).optString("failReason"));

		// With RICH back, a retry succeeds and adds a second report with status 1.
		CardSDK.insertCard(RICH);
		w.findViewById(R.id.btn_etc).performClick();
		waitFor(() -> "成功写卡100.00元".equals(text(w, R.id.txt_state)));
		waitFor(() -> server.loadReports().size() == 2);
		assertEquals("1", server.loadReports().get(1).optString("status"));
	}

	@Test
	public void readFirstScreenWithNothingToWriteStaysUsable() throws Exception {
		nfc(true, true);
		// etcType 1 is written directly so the type 1 info screen waits for an NFC tap itself
		// instead of being given card data.
		SharePreferenceUtils.getInstance(host).writeIntConfig("etcType", 1);
		ActivityController<EtcTranferInfoActivity> c = Robolectric.buildActivity(EtcTranferInfoActivity.class,
				new Intent().putExtra("type", 1)).setup();
		assertEquals("读卡等待中", text(c.get(), R.id.txt_state));
		// PLAIN has nothing waiting: a toast, 0.00, no writing state, and still no report after
		// 300 ms.
		tap(c, PLAIN);
		waitFor(() -> "无可写卡金额，请先充值!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可写卡金额: 0.00元", text(c.get(), R.id.txt_4));
		assertFalse("正在写卡，请耐心等待".equals(text(c.get(), R.id.txt_state)));
		idleFor(300);
		assertTrue(server.loadReports().isEmpty());

		tap(c, RICH);// 接着贴有待写卡金额的卡: 读出并写入
		waitFor(() -> "成功写卡100.00元".equals(text(c.get(), R.id.txt_state)));
		assertEquals("15000", new JSONObject(CardSDK.instance().onLineQuery(RICH)).getJSONObject("data").getString("balance"));
	}

	@Test
	public void balanceScreenShowsBalanceAndOffersServiceCall() {
		nfc(true, true);
		// Read mode with PLAIN opens the balance screen, without the write button.
		Intent next = tapAndRoute(Robolectric.buildActivity(ReadEtcNFC.class, new Intent().putExtra("isRead", true)).setup(),
				PLAIN);
		EtcTranferInfoActivity w = start(EtcTranferInfoActivity.class, next);
		assertEquals("查余额", text(w, R.id.title));
		assertEquals("120.50元", hint(w, R.id.edit_3));
		assertEquals(View.GONE, w.findViewById(R.id.btn_etc).getVisibility());
		w.findViewById(R.id.kefu).performClick();
		// The service dialog shows the number, and its ensure button starts a dial intent for it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("95011", dialogText(d, R.id.custom_dialog_detial));
		d.findViewById(R.id.custom_dialog_ensure).performClick();// 呼叫
		Intent call = nextStarted(w);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:95011", call.getDataString());
	}

	// ---- 工具 ----

	private void nfc(boolean present, boolean on) {
		// Sets both the package-manager feature and the shadow hardware flag; the adapter is only
		// looked up and enabled when present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
		ShadowNfcAdapter.setNfcHardwareExists(present);
		if (present) {
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
		}
	}

	/** 贴卡: NFC 意图带卡号 */
	private static void tap(ActivityController<?> c, String cardNo) {
		// newIntent delivers the tag to the running activity, as a tap on an open screen would;
		// the card number travels as the ASCII bytes of EXTRA_ID.
		c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				cardNo.getBytes(StandardCharsets.US_ASCII)));
	}

	/**
	 * Taps, then returns the intent of the screen the activity starts in response.
	 */
	private Intent tapAndRoute(ActivityController<? extends Activity> c, String cardNo) {
		tap(c, cardNo);
		return waitStarted(c.get());
	}

	private static void assertScreen(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	/**
	 * Polls nextStarted until it yields an intent and keeps that intent, since the lambda cannot
	 * assign a local.
	 */
	private Intent waitStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	private static BluetoothAdapter bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	private static BluetoothDevice device(String mac, String name) {
		// Shadow device with the given MAC; a null name gives the unnamed devices the scan tests
		// use.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(name);
		return d;
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	private static UsbDevice attachUsbReader() {
		UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072f, 0x90cc, 0, 0, 0, "ACS", "ACR38U", "1.0",
				new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		// The true argument registers the device with permission granted, so the USB screen can
		// open it without asking.
		shadowOf(usbManager()).addOrUpdateUsbDevice(d, true);
		return d;
	}

	/** 后台下一张单并付款 (付款只能由测试设定) */
	private String paidOrder(String cardNo, String amount) throws Exception {
		// Posts straight to the test server with the SDK's token, bypassing the app request path,
		// then marks the order paid there.
		JSONObject item = new JSONObject().put("type", "etc").put("ETCCode", cardNo).put("payableAmount", amount);
		JSONObject body = new JSONObject().put("itemJsons", new JSONArray().put(item)).put("payableAmount", amount);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/order/subscribe").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("token", GSETC.token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String seqNo = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("body").getString("seqNo");
		server.setOrderPaid(seqNo);
		return seqNo;
	}

	/** 推进主线程时钟 (延时任务), 秒 */
	private static void idleClock(int seconds) {
		// Advances the looper clock by whole seconds, then idles a further 100 ms for follow-up
		// work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idleFor(100);
	}

	private int etcType() {
		// 0 when no reader type has been saved.
		return SharePreferenceUtils.getInstance(host).readIntConfig("etcType", 0);
	}

	private String pref(String key) {
		return SharePreferenceUtils.getInstance(host).readConfig(key, "");
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_1)).getText().toString();
	}

	private static String dialogText(Dialog d, int id) {
		// Returns null when there is no dialog, so it can be polled inside waitFor before a dialog
		// exists.
		return d == null ? null : ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String hint(Activity a, int id) {
		// Info-screen values are shown as hints of the custom field, not as its text.
		return ((CustEditTextLRTB) a.findViewById(id)).getHint();
	}
}
