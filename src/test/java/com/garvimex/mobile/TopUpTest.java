/*
 * Drives the top-up flow through the real SDK screens under Robolectric: the home screen's amount
 * page, card and invoice inputs, order submission, the cashier with its voucher and pay channels,
 * the routing after payment, and the input screen with history. Outcomes are checked on screen and
 * also by reading the order back from the server over HTTP with the current token, tying each UI
 * action to what was stored. Screens are chained by hand: a test takes the next started Intent,
 * builds that Activity, acts on it, and feeds its result code and Intent back with receiveResult.
 * Card statics, the default card and the database handle are reset before each test.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.acs.smartcard.Reader;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.db.DbUtils;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.etcsdk.activity.AddressList;
import com.garvimex.mobile.etcsdk.activity.ETCList;
import com.garvimex.mobile.etcsdk.activity.EtcOrderDetailsActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferInfoActivity;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.activity.InputAutoEditText;
import com.garvimex.mobile.etcsdk.activity.ReadETCBlueTooth;
import com.garvimex.mobile.etcsdk.activity.ReadEtcUSB;
import com.garvimex.mobile.etcsdk.activity.WalletPaySelect;
import com.garvimex.mobile.etcsdk.activity.WapPayActivity;
import com.garvimex.mobile.etcsdk.callback.CallBackSumbitOrder;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.SharePreferenceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J3 充值下单, J4 收银台, J16 带历史的输入 */
public class TopUpTest extends SdkTestBase {
	/**
	 * Two cards: CARD is the one the server's card query knows (it resolves to 张三), CARD2 is bound
	 * to the user only in cardPassedInOrPickedFromMyCards.
	 */
	private static final String CARD = "37010101010000000011", CARD2 = "37010101010000000029";

	@Before
	public void clearCard() {
		// These statics carry a chosen card into the home screen; clearing them keeps a card set
		// by an earlier test from showing up.
		EtcTranferHomeActivity.tempEtcNo = "";
		EtcTranferHomeActivity.tempCardNo = "";
		EtcTranferHomeActivity.tempName = "";
		BaseApplication.defaultEtc = new ObjETC();
		DbUtils.DbUtils = null;// 每个测试用自己的数据库
	}

	/** J3: 金额来自后台, 默认卡, 电子发票, 提交后后台生成订单并打开收银台 */
	@Test
	public void topUpOrderOpensCashier() throws Exception {
		startUp();
		// Default card is set directly in memory, so the home screen shows it without any card
		// pick.
		BaseApplication.defaultEtc = new ObjETC(CARD, "鲁A12345", "张三", "", true);
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent());
		View page = amountsLoaded(home);
		assertTrue(shownText(page).contains("充值金额范围：50元 ~ 5000元之间且满足100的整数倍"));
		// The displayed number drops the first group, 3701, and keeps the rest grouped in fours
		// with a leading space: 3701 0101 0100 0000 0011 becomes " 0101 0100 0000 0011".
		assertEquals(" 0101 0100 0000 0011", text(page, R.id.txt_etc_no));
		GridView grid = (GridView) page.findViewById(R.id.my_gridview);
		// Child 1 of the five amount buttons gives ￥200, shown without decimals.
		grid.getChildAt(1).findViewById(R.id.button_amount).performClick();
		assertEquals("￥200", text(page, R.id.txt_total));
		((EditText) page.findViewById(R.id.edt_other)).setText("300");
		assertEquals("￥300.00", text(page, R.id.txt_total));

		page.findViewById(R.id.switch1).performClick();// 默认电子发票
		// Each tap starts InputAutoEditText; input() fills it, confirms, and hands the result back
		// to home.
		page.findViewById(R.id.txt_invoice).performClick();
		input(home, "某某公司");
		page.findViewById(R.id.txtMobile).performClick();
		input(home, "13900001111");
		page.findViewById(R.id.btn_submit).performClick();

		// Submission is asynchronous and the order is created on the server before the cashier
		// starts, so the test waits for the started Intent.
		Intent cashier = waitStarted(home);
		assertEquals(WalletPaySelect.class.getName(), cashier.getComponent().getClassName());
		assertEquals(CARD, cashier.getStringExtra("etcNo"));
		assertEquals("鲁A12345", cashier.getStringExtra("plateNum"));
		// Reads the stored order by the seqNo the cashier received, so amount and invoice are
		// checked as the server saved them.
		JSONObject order = order(cashier.getStringExtra("seqNo"));
		assertEquals("pending", order.getString("state"));
		assertEquals(cashier.getStringExtra("amount"), order.getString("payableAmount"));
		assertEquals(300, order.getDouble("payableAmount"), 0);
		// Item 1 of the order's item list holds the invoice as a JSON string in its description
		// field; ticketType 1 matches the electronic invoice left selected.
		JSONObject invoice = new JSONObject(order.getJSONArray("itemList").getJSONObject(1).getString("description"));
		assertEquals("某某公司", invoice.getString("invoiceHeader"));
		assertEquals("13900001111", invoice.getString("phone"));
		assertEquals("1", invoice.getString("ticketType"));
	}

	/** J3: 卡来自传入的卡, 或无卡充值时从我的ETC卡选 (type 2); 删除图标清空卡并禁止提交 */
	@Test
	public void cardPassedInOrPickedFromMyCards() throws Exception {
		startUp();
		server.bindCard(USER, CARD, true);
		server.bindCard(USER, CARD2, false);
		// With the default card empty from clearCard, these statics alone supply number, plate and
		// name, and the name appears in the invoice title field.
		EtcTranferHomeActivity.tempEtcNo = CARD2;
		EtcTranferHomeActivity.tempCardNo = "鲁B67890";
		EtcTranferHomeActivity.tempName = "李四";
		View page = amountsLoaded(start(EtcTranferHomeActivity.class, new Intent()));
		assertEquals(" 0101 0100 0000 0029", text(page, R.id.txt_etc_no));
		assertEquals("鲁B67890", text(page, R.id.txt_carno));
		assertEquals("李四", text(page, R.id.txt_invoice));

		EtcTranferHomeActivity.tempEtcNo = "";
		// tempEtcNo cleared and noCardCharge=1 passed, so the page opens with no card and submit
		// starts disabled.
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent().putExtra("noCardCharge", 1));
		page = amountsLoaded(home);
		assertFalse(page.findViewById(R.id.btn_submit).isEnabled());
		page.findViewById(R.id.layout_etcno).performClick();
		Intent pick = nextStarted(home);
		// type 2 is what the home screen sends when asking ETCList for a card.
		assertEquals(2, pick.getIntExtra("type", 0));
		ETCList list = start(ETCList.class, pick);
		ListView lv = (ListView) list.findViewById(R.id.mylistview);
		// Waiting for more than two rows makes position 2 exist before the click; the assertions
		// below show that row is CARD2.
		waitFor(() -> lv.getAdapter().getCount() > 2);
		lv.performItemClick(null, 2, 0);
		// Separately built activities are not linked, so ETCList's result code and Intent are
		// delivered to home by hand.
		Shadows.shadowOf(home).receiveResult(pick, Shadows.shadowOf(list).getResultCode(),
				Shadows.shadowOf(list).getResultIntent());
		assertEquals(" 0101 0100 0000 0029", text(page, R.id.txt_etc_no));
		assertEquals("鲁B67890", text(page, R.id.txt_carno));
		assertTrue(page.findViewById(R.id.btn_submit).isEnabled());

		// The delete icon clears both number and plate and disables submit again.
		page.findViewById(R.id.imageDelete).performClick();
		assertEquals("", text(page, R.id.txt_etc_no));
		assertEquals("", text(page, R.id.txt_carno));
		assertFalse(page.findViewById(R.id.btn_submit).isEnabled());
	}

	/** J3: 金额须为100的整数倍且在后台给的范围内, 否则提示且不下单 */
	@Test
	public void amountRules() throws Exception {
		startUp();
		BaseApplication.defaultEtc = new ObjETC(CARD, "鲁A12345", "张三", "", true);
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent());
		View page = amountsLoaded(home);
		// One rule per case: 250 is not a multiple of 100, 30 is below the 50 minimum, 6000 is
		// above the 5000 maximum; these limits are the server's amount range shown on the page.
		String[][] cases = { { "250", "对不起,您输入的充值金额必须是100的整数倍,请重新输入!" },
				{ "30", "对不起，您输入的最低充值金额小于50.00元，请重新输入!" },
				{ "6000", "对不起，您输入的最大充值金额不得大于5000.00元，请重新输入！" } };
		for (String[] c : cases) {
			((EditText) page.findViewById(R.id.edt_other)).setText(c[0]);
			page.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// After each rejected amount the total reads ￥0.00, so every case starts from the same
			// state.
			assertEquals("￥0.00", text(page, R.id.txt_total));
		}
		// Gives any submission that slipped through time to reach the server before checking that
		// nothing started and the server lists no orders.
		idleFor(300);
		assertNull(nextStarted(home));
		assertEquals(0, call("/app/order/query").getJSONArray("body").length());
	}

	/** J3: 取不到金额范围时, 带默认卡提交只提示选金额 */
	@Test
	public void submitWithoutAmountRangeAsksForAmount() {
		startUp();
		// With the amount endpoint refused the grid never fills, so amountsLoaded cannot be used;
		// the test waits only for the page view and then idles.
		server.refuse("/etcEXT/etcAmount");
		BaseApplication.defaultEtc = new ObjETC(CARD, "鲁A12345", "张三", "", true);
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent());
		waitFor(() -> prechange(home) != null && prechange(home).getView() != null);
		idleFor(500);
		prechange(home).getView().findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择或输入充值金额!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(home));
	}

	/** J3: 不开票提交未成后再开票, 不动单选: 仍是电子发票 */
	@Test
	public void invoiceSwitchedOnAfterFailedSubmitIsElectronic() throws Exception {
		startUp();
		BaseApplication.defaultEtc = new ObjETC(CARD, "鲁A12345", "张三", "", true);
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent());
		View page = amountsLoaded(home);
		// This first submit fails for lack of an amount while the invoice switch is still off.
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择或输入充值金额!", ShadowToast.getTextOfLatestToast());
		((GridView) page.findViewById(R.id.my_gridview)).getChildAt(2).findViewById(R.id.button_amount).performClick();
		// The switch goes on only after the failed submit and the invoice type radio is never
		// touched, yet the stored ticketType must still be 1.
		page.findViewById(R.id.switch1).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		JSONObject order = order(waitStarted(home).getStringExtra("seqNo"));
		JSONObject invoice = new JSONObject(order.getJSONArray("itemList").getJSONObject(1).getString("description"));
		assertEquals("1", invoice.getString("ticketType"));
	}

	/** J3: 纸质发票须从地址管理 (quancun) 选收件人和地址, 否则提示 "请填写发票信息" */
	@Test
	public void paperInvoiceNeedsAddress() throws Exception {
		startUp();
		// Creates one address for the current user; postAddress later keeps only the name parts of
		// the @-separated address followed by fullAddress, giving 山东省济南市经十路1号.
		call("/app/usercenter/address/add", "name", "王五", "mobile", "13700000000", "postCode", "250000", "address",
				"山东省@370000@济南市@370100", "fullAddress", "经十路1号");
		BaseApplication.defaultEtc = new ObjETC(CARD, "鲁A12345", "张三", "", true);
		FragmentActivity home = start(EtcTranferHomeActivity.class, new Intent());
		View page = amountsLoaded(home);
		((GridView) page.findViewById(R.id.my_gridview)).getChildAt(2).findViewById(R.id.button_amount).performClick();
		page.findViewById(R.id.switch1).performClick();
		// Paper invoice chosen with no address yet, so submit is refused with a toast and no
		// screen starts.
		page.findViewById(R.id.radioZhizhi).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写发票信息", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(home));

		page.findViewById(R.id.txt_address).performClick();
		Intent pick = nextStarted(home);
		// quancun is the request value the home screen sends when opening the address list.
		assertEquals("quancun", pick.getStringExtra("request"));
		AddressList list = start(AddressList.class, pick);
		ListView lv = (ListView) list.findViewById(R.id.mylist);
		// Exactly one row: the address added at the start of the test.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Shadows.shadowOf(home).receiveResult(pick, Shadows.shadowOf(list).getResultCode(),
				Shadows.shadowOf(list).getResultIntent());
		// Name and mobile are joined with two spaces, and the same string is stored as addressee.
		assertEquals("王五  13700000000", text(page, R.id.txt_name));
		page.findViewById(R.id.btn_submit).performClick();
		Intent cashier = waitStarted(home);
		JSONObject order = order(cashier.getStringExtra("seqNo"));
		JSONObject invoice = new JSONObject(order.getJSONArray("itemList").getJSONObject(1).getString("description"));
		assertEquals("2", invoice.getString("ticketType"));
		assertEquals("王五  13700000000", invoice.getString("addressee"));
		assertEquals("山东省济南市经十路1号", invoice.getString("postAddress"));
		// No title was typed; the title field was prefilled with the default card's holder name,
		// which becomes invoiceHeader.
		assertEquals("张三", invoice.getString("invoiceHeader"));
	}

	/** J4: 收银台显示订单, 代金券开关改变金额, 支付宝未付, 银行卡付款后去写卡 */
	@Test
	public void cashierPaysAndGoesToWriteCard() throws Exception {
		startUp();
		// submitOrder(0) places a 300 order through the SDK's own callback and returns the Intent
		// that opens the cashier.
		Intent intent = submitOrder(0);
		WalletPaySelect cashier = start(WalletPaySelect.class, intent);
		String seqNo = intent.getStringExtra("seqNo");
		assertEquals("300.00元", text(cashier, R.id.txtOrderAmount));
		assertEquals("300.00元", text(cashier, R.id.txtAmount));// 应付金额: 未用代金券
		assertEquals(CARD, text(cashier, R.id.txtEtcNo));
		assertEquals("鲁A12345", text(cashier, R.id.txtCarNo));
		ListView channels = channels(cashier, 2);
		// rows() builds every adapter row through getView, so it reads names and descriptions even
		// for rows not laid out.
		assertEquals("银行卡支付/支持储蓄卡、信用卡\n支付宝支付/推荐支付宝用户使用\n", rows(channels));

		CheckBox voucher = (CheckBox) cashier.findViewById(R.id.checkRedPackage);
		voucher.performClick();// 等服务器答复取消后再点, 两个请求不交叉
		// Waiting for both the label and the 300.00 amount makes sure the cancel reply has landed
		// before the second click.
		waitFor(() -> text(cashier, R.id.txtRedPackage).startsWith("使用代金券") && "300.00元".equals(text(cashier, R.id.txtAmount)));
		voucher.performClick();
		waitFor(() -> "290.00元".equals(text(cashier, R.id.txtAmount)));
		// Using the voucher lowers the server's paidAmount to 290, 10 below the 300 payable.
		assertEquals(290, order(seqNo).getDouble("paidAmount"), 0);

		channels.performItemClick(null, 1, 0);// 支付宝: 替身答未付
		idleFor(500);
		assertNull(nextStarted(cashier));
		assertEquals("pending", order(seqNo).getString("state"));

		channels.performItemClick(null, 0, 0);// 银行卡
		Intent wap = nextStarted(cashier);
		assertEquals(WapPayActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals(seqNo, wap.getStringExtra("orderNo"));
		// The amount goes to the bank screen as a double string, 290.0, not in the 290.00 display
		// form.
		assertEquals("290.0", wap.getStringExtra("amount"));
		// Marked paid before WapPayActivity starts, so its order query on leaving finds the order
		// paid.
		server.setOrderPaid(seqNo);
		// etcType 1 in preferences is what sends the cashier to EtcTranferInfoActivity with type 1
		// after payment.
		SharePreferenceUtils.getInstance(cashier).writeIntConfig("etcType", 1);
		WapPayActivity bank = start(WapPayActivity.class, wap);
		bank.onBackPressed();// 离开时查询订单: 已付
		waitFor(bank::isFinishing);
		// Forwards the bank screen's own result code to the cashier.
		Intent next = afterPayResult(cashier, wap, Shadows.shadowOf(bank).getResultCode());
		assertEquals(EtcTranferInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertTrue(cashier.isFinishing());
	}

	/** J4: 渠道状态 2 不显示, 支付宝为 0 时提示维护; 付款后按订单状态与读卡器去写卡或订单详情 */
	@Test
	public void channelStatesAndPayResultRouting() throws Exception {
		startUp();
		// Channel 101 at state 2 is hidden, so only one row remains; 102 at state 0 is the channel
		// the click below reaches, giving the maintenance toast.
		server.setPayChannel("101", "2");
		server.setPayChannel("102", "0");
		WalletPaySelect cashier = start(WalletPaySelect.class, submitOrder(0));
		channels(cashier, 1).performItemClick(null, 0, 0);
		assertEquals("此支付渠道暂时维护,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(cashier));

		server.setPayChannel("101", "1");
		// pending stays unpaid; paid and paidNoCard are marked paid below, and paidNoCard is
		// submitted with whichFunction 1.
		Intent pending = submitOrder(0), paid = submitOrder(0), paidNoCard = submitOrder(1);
		server.setOrderPaid(paid.getStringExtra("seqNo"));
		server.setOrderPaid(paidNoCard.getStringExtra("seqNo"));
		UsbManager usb = (UsbManager) host.getSystemService(Context.USB_SERVICE);
		// A Robolectric UsbDevice named by a device path and registered with permission granted,
		// so Reader.open can be called on it in the case that needs an open reader.
		UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
		Shadows.shadowOf(usb).addOrUpdateUsbDevice(reader, true);
		// 订单, 记住的读卡器, USB读卡器已打开, 付款后打开的界面
		Object[][] cases = { { paid, 2, false, ReadETCBlueTooth.class }, { paid, 3, false, ReadEtcUSB.class },
				{ paid, 3, true, EtcTranferInfoActivity.class }, { pending, 1, false, EtcOrderDetailsActivity.class },
				{ paidNoCard, 1, false, EtcOrderDetailsActivity.class } };
		for (Object[] c : cases) {
			// etcType is the remembered reader: 2 leads to Bluetooth reading, 3 to USB reading
			// unless a USB reader is already open, when the flow goes straight to writing; a
			// pending order or whichFunction 1 goes to order details.
			SharePreferenceUtils.getInstance(host).writeIntConfig("etcType", (Integer) c[1]);
			// mReader is static, so it is cleared on every pass so only the open-reader case sees
			// one, and cleared again after the loop for later tests.
			BaseApplication.mReader = null;
			if ((Boolean) c[2]) {
				BaseApplication.mReader = new Reader(usb);
				BaseApplication.mReader.open(reader);
			}
			cashier = start(WalletPaySelect.class, (Intent) c[0]);
			channels(cashier, 2).performItemClick(null, 0, 0);
			Intent wap = nextStarted(cashier);
			// 300.0 in each case shows no voucher was applied to these orders.
			assertEquals("300.0", wap.getStringExtra("amount"));
			Intent next = afterPayResult(cashier, wap, Activity.RESULT_OK);
			assertEquals(((Class<?>) c[3]).getName(), next.getComponent().getClassName());
			if (c[3] == EtcOrderDetailsActivity.class) {
				assertEquals(((Intent) c[0]).getStringExtra("seqNo"), next.getStringExtra("seqNo"));
			}
		}
		BaseApplication.mReader = null;
	}

	/** J16: 卡号保留 37 开头并分组, 输满后查卡返回并记入历史; 抬头按用户存历史并按输入筛选; 清空历史 */
	@Test
	public void inputWithHistory() {
		startUp();
		// type 101 is the card-number input; with empty content the field starts prefilled with
		// 37.
		InputAutoEditText in = start(InputAutoEditText.class, new Intent().putExtra("type", 101).putExtra("content", ""));
		EditText edit = (EditText) in.findViewById(R.id.editContent);
		assertEquals("37", edit.getText().toString());
		// Appends the remaining 18 digits one at a time, as typing would; after the last one the
		// screen queries the card and finishes by itself.
		for (char ch : CARD.substring(2).toCharArray()) {
			edit.append(String.valueOf(ch));
		}
		waitFor(in::isFinishing);
		Intent r = Shadows.shadowOf(in).getResultIntent();
		assertEquals(CARD, r.getStringExtra("etcno"));
		assertEquals("鲁A12345", r.getStringExtra("carno"));
		assertEquals("张三", r.getStringExtra("name"));
		in = start(InputAutoEditText.class, new Intent().putExtra("type", 101).putExtra("content", ""));
		ListView history = (ListView) in.findViewById(R.id.myListView);
		// The first history row shows the grouped number and the plate, and the last row is the
		// clear-history row, so the clear row is child 1.
		assertEquals("3701 0101 0100 0000 0011\n鲁A12345\n清空历史记录\n", shownText(history));
		history.getChildAt(1).performClick();// 清空历史记录
		in = start(InputAutoEditText.class, new Intent().putExtra("type", 101).putExtra("content", ""));
		// After clearing, a freshly opened screen hides the list altogether.
		assertEquals(View.GONE, in.findViewById(R.id.myListView).getVisibility());

		// type 103 stores each confirmed title in history; the newest is listed first, as the next
		// assertion shows.
		for (String title : new String[] { "山东高速", "某某公司" }) {
			in = start(InputAutoEditText.class, new Intent().putExtra("type", 103).putExtra("content", ""));
			((EditText) in.findViewById(R.id.editContent)).setText(title);
			in.findViewById(R.id.right_btn).performClick();
			assertEquals(title, Shadows.shadowOf(in).getResultIntent().getStringExtra("content"));
		}
		in = start(InputAutoEditText.class, new Intent().putExtra("type", 103).putExtra("content", ""));
		edit = (EditText) in.findViewById(R.id.editContent);
		history = (ListView) in.findViewById(R.id.myListView);
		assertEquals("某某公司\n山东高速\n清空历史记录\n", shownText(history));
		edit.setText("高速");
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// 重新布局
		// Typing 高速 filters the list to titles containing it, keeping the clear row.
		assertEquals("山东高速\n清空历史记录\n", shownText(history));
		// History is kept per user, so with this userId and empty text there is nothing to show
		// and the list is hidden.
		BaseApplication.userId = "10002";// 另一个用户
		edit.setText("");
		assertEquals(View.GONE, history.getVisibility());
	}

	/** J16: 手机号须为11位 */
	@Test
	public void phoneNeedsElevenDigits() {
		startUp();
		InputAutoEditText in = start(InputAutoEditText.class, new Intent().putExtra("type", 104).putExtra("content", ""));
		EditText edit = (EditText) in.findViewById(R.id.editContent);
		// Ten digits are refused with a toast and the screen stays open.
		edit.setText("1390000111");
		in.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(in.isFinishing());
		// A 12-digit entry is cut to its first 11 digits, so the field caps length instead of
		// rejecting the text.
		edit.setText("139000011112");
		assertEquals("13900001111", edit.getText().toString());
		in.findViewById(R.id.right_btn).performClick();
		assertTrue(in.isFinishing());
		assertEquals("13900001111", Shadows.shadowOf(in).getResultIntent().getStringExtra("content"));
	}

	// ---- 工具 ----

	private static Fragment prechange(FragmentActivity a) {
		// The tag FragmentPagerAdapter gives page 0 of the pager with id my_viewpage, which is the
		// amount page.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_viewpage + ":0");
	}

	/** 充值页的 PreChangeEtc 页面, 等后台金额列表显示出来 */
	private static View amountsLoaded(FragmentActivity a) {
		// Two waits: first for the fragment and its view, then for the grid to show the five
		// amount buttons from the server.
		waitFor(() -> prechange(a) != null && prechange(a).getView() != null);
		GridView grid = (GridView) prechange(a).getView().findViewById(R.id.my_gridview);
		waitFor(() -> grid.getChildCount() == 5);
		return prechange(a).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView channels(Activity cashier, int n) {
		ListView lv = (ListView) cashier.findViewById(R.id.mylistview);
		// Waits for exactly n channels, so a channel state set on the server is reflected before
		// any click.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	/** 支付渠道各行的名称和说明 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(text(row, R.id.txt_1)).append('/').append(text(row, R.id.txt_2)).append('\n');
		}
		return sb.toString();
	}

	/** 打开页面刚启动的输入页, 输入并确认, 把结果交回页面 */
	private void input(Activity a, String text) {
		// The last screen home started must be InputAutoEditText, otherwise the assertion fails.
		Intent started = nextStarted(a);
		assertEquals(InputAutoEditText.class.getName(), started.getComponent().getClassName());
		InputAutoEditText in = start(InputAutoEditText.class, started);
		((TextView) in.findViewById(R.id.editContent)).setText(text);
		in.findViewById(R.id.right_btn).performClick();
		Shadows.shadowOf(a).receiveResult(started, Shadows.shadowOf(in).getResultCode(),
				Shadows.shadowOf(in).getResultIntent());
	}

	private Intent waitStarted(Activity a) {
		Intent[] i = new Intent[1];
		// Assigns inside the lambda so the Intent found on the successful poll is kept;
		// nextStarted removes it from the queue, so calling again would return the next one.
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	/** 宿主用 SDK 的下单请求和回调为卡 CARD 下 300 元的订单, 返回收银台的 Intent */
	private Intent submitOrder(int whichFunction) throws Exception {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> etc = new HashMap<String, String>();
		etc.put("ETCCode", CARD);
		etc.put("plateNum", "鲁A12345");
		etc.put("payableAmount", "300");
		items.add(etc);
		// Builds the request with the SDK's own helper and sends it through the same callback type
		// the home screen uses; whichFunction is passed to that callback, and 1 later routes a
		// paid order to order details.
		HttpsUtils.sendHttpData(host, BusinessUtis.requestSubmitOrder(false, BaseApplication.userId, CARD, "300", "300", "0",
				10, 1, GSETC.blueThoothDeviceId, items), URLUtils.HOST + "/app/order/subscribe",
				new CallBackSumbitOrder(host, null, "/app/order/subscribe", whichFunction));
		return waitStarted(host);
	}

	/** 把支付结果交给收银台, 等它 2 秒后的订单查询, 返回它接着打开的界面 */
	private Intent afterPayResult(WalletPaySelect cashier, Intent wap, int resultCode) {
		// Only the result code is delivered; the result Intent is null.
		Shadows.shadowOf(cashier).receiveResult(wap, resultCode, null);
		// Advances the main looper clock by two seconds so the cashier's delayed order query runs,
		// then waits for the screen that query opens.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return waitStarted(cashier);
	}

	/** 以当前用户调后台 (查看或准备服务器上的数据) */
	private JSONObject call(String path, String... kv) throws Exception {
		JSONObject q = new JSONObject();
		// kv is read as key, value pairs, turned into the JSON body.
		for (int i = 0; i < kv.length; i += 2) {
			q.put(kv[i], kv[i + 1]);
		}
		// Posts straight to the server with the token header, so these checks do not depend on SDK
		// screens.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("token", GSETC.token);
		c.getOutputStream().write(q.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Each reply must have state success; the whole reply is the failure message.
		assertEquals(reply.toString(), "success", reply.getString("state"));
		return reply;
	}

	private JSONObject order(String seqNo) throws Exception {
		// Order fields are under body.
		return call("/app/order/details/query", "seqNo", seqNo).getJSONObject("body");
	}
}
