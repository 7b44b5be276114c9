/*
 * Robolectric tests for the order list and order details screens. Each test calls startUp, places
 * orders through the SDK's own submit request (the order helper), and changes order state directly
 * on the test server. It then drives the screens with clicks, item clicks and synthetic drag
 * gestures. The list test relies on pages of ten rows and on the refresh header taking adapter
 * position 0. The paid-order test leaves the card in EtcTranferHomeActivity static fields, which
 * the @After method resets.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.EtcOrderDetailsActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;
import com.garvimex.mobile.etcsdk.activity.EtcTranferShip;
import com.garvimex.mobile.etcsdk.activity.MyListView;
import com.garvimex.mobile.etcsdk.activity.WalletPaySelect;
import com.garvimex.mobile.etcsdk.entity.ObjOrder;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.sdk.etc.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 订单列表, J6 订单详情 */
public class OrderTest extends SdkTestBase {
	/**
	 * Card used for every order here; details expect it grouped in fours, and the pay intent
	 * carries it unchanged as etcNo.
	 */
	private static final String CARD = "37010101010000000011";

	/** J5: 订单列表的行, 标签, 下拉刷新, 翻页, 空列表, 点行进详情, 详情里取消后返回重新加载 */
	@Test
	public void orderListShowsRowsTabsRefreshPagesAndOpensDetails() throws Exception {
		startUp();
		// Orders are placed oldest first, so inserting each seqNo at index 0 keeps the list in the
		// screen's order.
		List<String> seqNos = new ArrayList<String>();// 新的在前
		for (int i = 1; i <= 11; i++) {
			// Amounts are i*100, so seqNos.get(0) is the 1100 order that the first-row assertion
			// below checks.
			seqNos.add(0, order(CARD, i * 100 + "", null));
		}
		server.setOrderPayed(seqNos.get(1));// 付了款, 还在充值
		MyListView list = start(MyListView.class, new Intent(host, MyListView.class).putExtra("style", 16));
		assertEquals("我的ETC充值", text(list, R.id.title));
		// Eleven orders but a page holds ten, so only ten rows appear before any paging.
		waitFor(() -> rows(list) == 10);
		// The shown text starts with the refresh header's label, then the first row with its
		// amounts; the second row reads as charging because of setOrderPayed.
		String shown = shownText(list.listView);
		assertTrue(shown, shown.startsWith("下拉刷新\n订单号：" + seqNos.get(0) + "\n待付款\n鲁通卡充值\n\n订单金额:￥1100.00\n实付金额:￥1100.00\n"
				+ "订单号：" + seqNos.get(1) + "\n充值中\n"));

		// 滑到整页的末尾加载第二页; 第二页不满一页, 再滑不再加载
		for (int i = 0; i < 20 && list.listView.getLastVisiblePosition() < 10; i++) {
			drag(list.listView, 300, 20);
		}
		waitFor(() -> rows(list) == 11);
		// One more drag plus 300 ms idle proves that a short second page stops further loading.
		drag(list.listView, 300, 20);
		idleFor(300);
		assertEquals(11, rows(list));

		// 下拉刷新重新加载第一页, 新下的单在最前
		String newest = order(CARD, "1200", null);
		// First scrolls back to the top, because the refresh pull only starts from position 0.
		for (int i = 0; i < 20 && list.listView.getFirstVisiblePosition() > 0; i++) {
			drag(list.listView, 20, 300);
		}
		// The 380px pull triggers refresh; waiting for exactly 10 rows shows page one replaced the
		// 11 rows instead of being appended.
		drag(list.listView, 20, 400);
		waitFor(() -> rows(list) == 10 && shownText(list.listView).contains(newest));

		// 标签: 待支付只有待付款的单, 充值中只有充值中的单, 它的详情没有按钮; 充值成功后充值中为空, 全部订单里是充值成功
		list.findViewById(R.id.layout_order_pendding).performClick();
		// Twelve orders minus the one paid leaves 11 pending, so the first pending page is ten
		// pending rows.
		waitFor(() -> states(list).equals(Collections.nCopies(10, "pending")));
		list.findViewById(R.id.layout_order_precharge).performClick();
		// Only seqNos.get(1) was marked paid, so the charging tab lists exactly that order.
		waitFor(() -> states(list).equals(Collections.singletonList("payed")));
		assertTrue(shownText(list.listView).contains("订单号：" + seqNos.get(1) + "\n充值中\n"));
		// Position 1 and child 1 are the first order row, since position 0 is the refresh header.
		list.listView.performItemClick(list.listView.getChildAt(1), 1, 0);
		// The list opens details for a result; details() then starts that intent itself.
		EtcOrderDetailsActivity payed = details(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("充值中", text(payed, R.id.state));
		assertTrue(!payed.findViewById(R.id.layout_button).isShown());
		// Once the server marks the order credited, reloading the charging tab returns no rows, so
		// the empty layout replaces the list.
		server.setOrderCredited(seqNos.get(1));
		list.findViewById(R.id.layout_order_precharge).performClick();
		waitFor(() -> list.findViewById(R.id.emptyLayout).isShown() && !list.listView.isShown());
		assertTrue(shownText(list.getWindow().getDecorView()).contains("暂无订单"));
		list.findViewById(R.id.layout_order_all).performClick();
		waitFor(() -> list.listView.isShown() && states(list).contains("success"));
		assertTrue(!list.findViewById(R.id.emptyLayout).isShown());

		// 点第一行打开它的详情; 在详情里取消, 返回后列表重新加载
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));// 列表回到顶部
		list.listView.performItemClick(list.listView.getChildAt(1), 1, 0);
		Intent toDetails = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(EtcOrderDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
		// The order placed before the refresh is newest, so it is the first row of the all-orders
		// tab.
		assertEquals(newest, toDetails.getStringExtra("seqNo"));
		EtcOrderDetailsActivity d = details(toDetails);
		d.findViewById(R.id.cancel).performClick();
		// The confirm dialog must be answered before the details screen can finish.
		confirm();
		waitFor(d::isFinishing);
		// The test hands the details screen's result code back to the list by hand; the list
		// reloads on it and shows the order as cancelled.
		Shadows.shadowOf(list).receiveResult(toDetails, Shadows.shadowOf(d).getResultCode(), null);
		waitFor(() -> shownText(list.listView).contains("订单号：" + newest + "\n已取消\n"));
	}

	/** J6: 待付款的订单详情 (卡, 车牌, 金额, 状态, 发票), 去支付打开收银台, 取消后服务器上订单已取消 */
	@Test
	public void pendingOrderDetailsShowPayAndCancel() throws Exception {
		// The invoice map becomes a second item of the order, and its header, addressee, phone and
		// address must then appear in the details.
		startUp();
		Map<String, String> invoice = new HashMap<String, String>();
		invoice.put("type", "etcInvoice");
		invoice.put("ticketType", "2");
		invoice.put("invoiceHeader", "某某公司");
		invoice.put("addressee", "王五");
		invoice.put("postAddress", "济南市历下区1号");
		invoice.put("phone", "13900000000");
		invoice.put("amount", "500");
		invoice.put("payableAmount", "500");
		String seqNo = order(CARD, "500", invoice);
		EtcOrderDetailsActivity d = details(new Intent(host, EtcOrderDetailsActivity.class).putExtra("seqNo", seqNo));
		String shown = shownText(d.getWindow().getDecorView());
		// Each value is checked with a trailing newline, so it must end a shown line rather than
		// sit inside a longer one.
		for (String s : new String[] { "待付款", "订单待付款，请在24小时内完成付款", "订单号:" + seqNo, "1", "500.00元",
				"3701 0101 0100 0000 0011", "鲁A12345", "订单金额:500.00", "实付金额:500.00", "某某公司", "王五", "13900000000",
				"济南市历下区1号", "取消订单", "立即支付" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s + "\n"));
		}

		d.findViewById(R.id.pay).performClick();
		Intent pay = nextStarted(d);
		assertEquals(WalletPaySelect.class.getName(), pay.getComponent().getClassName());
		assertEquals(seqNo, pay.getStringExtra("seqNo"));
		// The amount extra reads 500.0, not the submitted 500, while the cashier screen shows it
		// with two decimals.
		assertEquals("500.0", pay.getStringExtra("amount"));
		assertEquals(CARD, pay.getStringExtra("etcNo"));
		assertEquals("鲁A12345", pay.getStringExtra("plateNum"));
		assertEquals("500.00元", text(start(WalletPaySelect.class, pay), R.id.txtAmount));// 收银台的应付金额

		// Cancelling finishes the screen with RESULT_OK; the list test relies on this result to
		// reload.
		d.findViewById(R.id.cancel).performClick();
		confirm();
		waitFor(d::isFinishing);
		assertEquals("取消订单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());
		// A fresh details screen for the same seqNo proves the cancellation reached the server and
		// not only the UI.
		EtcOrderDetailsActivity again = details(new Intent(host, EtcOrderDetailsActivity.class).putExtra("seqNo", seqNo));
		assertEquals("已取消", text(again, R.id.state));
		assertEquals("订单已取消", text(again, R.id.state_content));
		assertTrue(!again.findViewById(R.id.layout_button).isShown());
	}

	/** J6 付款后 (收银台打开详情的方式): 再次充值带卡去充值首页, 返回首页去写卡; style 33 时先提示写卡 */
	@Test
	public void paidOrderOffersTopUpAgainAndCardWriting() throws Exception {
		startUp();
		String seqNo = order(CARD, "200", null);
		// Extras orderState payed and payType 1 open the details the way the cashier does after
		// payment.
		server.setOrderPaid(seqNo);
		Intent intent = new Intent(host, EtcOrderDetailsActivity.class).putExtra("seqNo", seqNo).putExtra("orderState", "payed")
				.putExtra("payType", 1);
		EtcOrderDetailsActivity d = details(intent);
		assertEquals("充值成功", text(d, R.id.state));
		assertEquals("订单已完成\n未写卡", text(d, R.id.state_content));
		assertTrue(d.findViewById(R.id.layout_button).isShown());
		assertEquals("再次充值", text(d, R.id.cancel));
		assertEquals("返回首页", text(d, R.id.pay));
		// Without style 33, no write-card prompt dialog is opened.
		assertEquals(null, ShadowDialog.getLatestDialog());
		d.findViewById(R.id.cancel).performClick();
		Intent topUp = nextStarted(d);
		assertEquals(EtcTranferHomeActivity.class.getName(), topUp.getComponent().getClassName());
		EtcTranferHomeActivity home = start(EtcTranferHomeActivity.class, topUp);
		// The home screen shows the card split over two lines plus its plate, so the card reached
		// it through the static fields cleared in @After.
		waitFor(() -> shownText(home.getWindow().getDecorView()).contains("3701\n 0101 0100 0000 0011\n鲁A12345\n"));
		d.findViewById(R.id.pay).performClick();
		assertEquals(EtcTranferShip.class.getName(), nextStarted(d).getComponent().getClassName());

		// Same intent plus style 33: the screen now opens a prompt, whose button1 opens the reader
		// chooser and closes the prompt.
		EtcOrderDetailsActivity prompted = details(new Intent(intent).putExtra("style", 33));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(shownText(prompt.getWindow().getDecorView()).contains("您的充值订单已经完成,是否进行写卡？\n"));
		prompt.findViewById(R.id.button1).performClick();
		assertEquals(EtcTranferShip.class.getName(), nextStarted(prompted).getComponent().getClassName());
		assertTrue(!prompt.isShowing());
	}

	/** 再次充值经静态字段带卡, 不留给其他测试 */
	@After
	public void clearTopUpCard() {
		EtcTranferHomeActivity.tempEtcNo = "";
		EtcTranferHomeActivity.tempCardNo = "";
	}

	/**
	 * Reads states from the list's data rather than its views, so rows scrolled off screen count
	 * too; each entry is cast to ObjOrder.
	 */
	private static List<String> states(MyListView list) {
		List<String> states = new ArrayList<String>();
		for (Object o : list.dataList) {
			states.add(((ObjOrder) o).getState());
		}
		return states;
	}

	private static int rows(MyListView list) {
		return list.listView.getAdapter().getCount() - 1;// 减去刷新头
	}

	/** 打开订单详情, 等它延时发出的请求回来 */
	private static EtcOrderDetailsActivity details(Intent intent) {
		EtcOrderDetailsActivity d = start(EtcOrderDetailsActivity.class, intent);
		// Advances the main looper one simulated second so the delayed request is sent, then waits
		// for a filled state text and a hidden progress overlay.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> !text(d, R.id.state).isEmpty() && !d.findViewById(R.id.progress_layout).isShown());
		return d;
	}

	/** 取消订单的确认框: 点 "继续" */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shownText(dialog.getWindow().getDecorView()).contains("您正在申请取消订单，是否继续？"));
		// The confirm button has the cancel id; its label is asserted so a swapped layout fails
		// here instead of cancelling nothing.
		Button go = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		assertEquals("继续", go.getText().toString());
		go.performClick();
	}

	/** 手指在列表上从 fromY 拖到 toY */
	private static void drag(ListView v, float fromY, float toY) {
		// All events share down time t, so the ListView sees one gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten MOVE steps 10 ms apart interpolate the path, e.g. drag(v, 300, 20) moves y
			// through 272, 244, … down to 20, and UP follows at t+110.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** 宿主经 SDK 的请求路径下单, 返回订单号 */
	private String order(String cardNo, String amount, Map<String, String> invoice) throws Exception {
		// One etc item carries card and amount; the invoice item, when given, is added second, and
		// the invoice flag and item count go into the request.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> etc = new HashMap<String, String>();
		etc.put("ETCCode", cardNo);
		etc.put("plateNum", "");
		etc.put("payableAmount", amount);
		items.add(etc);
		if (invoice != null) {
			items.add(invoice);
		}
		String json = BusinessUtis.requestSubmitOrder(invoice != null, BaseApplication.userId, cardNo, amount, amount, "0",
				10, items.size(), "", items);
		// One-element array lets the anonymous callback hand back the seqNo; waitFor blocks until
		// it is set.
		final String[] seqNo = new String[1];
		HttpsUtils.sendHttpData(host, json, URLUtils.HOST + "/app/order/subscribe", new CallBackParent(host, null) {
			public void Get_Result(String result) {
				try {
					seqNo[0] = new JSONObject(result).getJSONObject("body").getString("seqNo");
				} catch (JSONException e) {
					// Wraps a reply without body.seqNo so the callback fails instead of being
					// silently ignored.
					throw new IllegalStateException(e);
				}
			}
		});
		waitFor(() -> seqNo[0] != null);
		return seqNo[0];
	}
}
