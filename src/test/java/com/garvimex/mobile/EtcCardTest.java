/*
 * Robolectric tests that drive the card list screen and the add or edit card screen against the
 * base class's test server. Each test calls startUp, binds cards to USER on the server, then opens
 * a screen and waits until its list holds the expected count. The helpers below turn taps and
 * drags into item clicks and touch events. Several tests take an intent a screen started, run that
 * activity themselves and feed its result back with receiveResult, as the system would. Static
 * fields on the top-up screen and the application's default card carry over between tests, so the
 * @After method resets them.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvimex.mobile.activity.CardNoEtcNo;
import com.garvimex.mobile.activity.ReadNFCCard;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.etcsdk.activity.ETCList;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.widget.CustomDialogListview;
import com.xinlian.cardsdk.CardSDK;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** J7 我的ETC卡, J8 添加/编辑ETC卡 */
public class EtcCardTest extends SdkTestBase {
	/**
	 * Two 20-digit card numbers that the screens show grouped in fours, e.g. A as 3701 0101 0100
	 * 0000 0011; the holder and plate asserted for each come from the server's data.
	 */
	private static final String A = "37010101010000000011", B = "37010101010000000029";

	/** 列表显示卡和默认标记; 设为默认后标记移动; 去充值带上该卡; 添加按钮打开 CardNoEtcNo */
	@Test
	public void myCardsListSetDefaultTopUpAndAdd() {
		startUp();
		// Both cards are bound with the flag false, yet the assertions below expect row 0 to carry
		// the default mark and row 1 not.
		server.bindCard(USER, A, false);
		server.bindCard(USER, B, false);
		ETCList list = openList(new Intent(), 2);
		String shown = shownText(list.listView);
		assertTrue(shown, shown.contains("卡号:3701 0101 0100 0000 0011\n户名:张三\n车牌号:鲁A12345\n备注:可以添加卡片备注\n"));
		assertTrue(shown, shown.contains("卡号:3701 0101 0100 0000 0029\n户名:李四\n车牌号:鲁B67890\n"));
		assertTrue(mark(list, 0));
		assertFalse(mark(list, 1));

		// Choosing the menu item on row 1 (card B) reloads the list with B first, so the wait
		// polls dataList rather than the rows.
		tap(list, 1, "设置为默认充值卡");
		waitFor(() -> B.equals(((ObjETC) list.dataList.get(0)).getetcCode()));
		assertTrue(mark(list, 0));
		assertFalse(mark(list, 1));
		assertEquals(B, BaseApplication.defaultEtc.getetcCode());

		// After the reorder, row 1 is card A, and the top-up screen receives A through its static
		// fields rather than through intent extras.
		tap(list, 1, "去充值");
		Intent topUp = nextStarted(list);
		assertEquals(EtcTranferHomeActivity.class.getName(), topUp.getComponent().getClassName());
		assertEquals(A, EtcTranferHomeActivity.tempEtcNo);
		assertEquals("鲁A12345", EtcTranferHomeActivity.tempCardNo);

		list.findViewById(R.id.btnAdd).performClick();
		// The add button passes whereViewCome 2; the note editor opened from a row passes 1, as
		// editNoteFromList checks.
		Intent add = nextStarted(list);
		assertEquals(CardNoEtcNo.class.getName(), add.getComponent().getClassName());
		assertEquals(2, add.getIntExtra("whereViewCome", 0));
	}

	/** 下拉刷新重载第一页; 滚到底加载下一页 */
	@Test
	public void listRefreshesAndPages() {
		startUp();
		for (int i = 0; i < 10; i++) {
			// The 18-digit prefix plus 10..19 gives ten 20-digit numbers ending 0110 to 0119; the
			// issuer record gets each number without its first four digits.
			String no = "370101010100000001" + (10 + i);
			server.addIssuerCard(no, no.substring(4), "鲁C000" + (10 + i), "王" + i, 0, 0);
			server.bindCard(USER, no, false);
		}
		ETCList list = openList(new Intent(), 10);
		// A is bound as default only after the list has loaded, so only a refresh can bring it in.
		server.bindCard(USER, A, true);
		ListView lv = list.listView;
		// From y 10 to 610 in 20 px steps gives 30 move events before the release.
		drag(lv, 10, 610);// 在顶部下拉后松手
		// 刷新后新的默认卡在第一页最前, 滚到底才有第11张
		waitFor(() -> A.equals(((ObjETC) list.dataList.get(0)).getetcCode()));
		// Eleven cards are bound now, yet the refreshed first page still holds ten.
		assertEquals(10, list.dataList.size());
		// At most 20 upward drags, stopping once the last visible position reaches 10; position 0
		// is the refresh header, so position 10 is the tenth card, and reaching it should trigger
		// the next page.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < 10; i++) {
			drag(lv, 330, 30);// 向上滑
		}
		waitFor(() -> list.dataList.size() == 11);
		// One more drag brings the eleventh card (index 10) into view so row can find its child.
		drag(lv, 330, 30);
		// A moved to the front, so the last card added in the loop (i = 9) is the one on the
		// second page.
		assertTrue(shownText(row(list, 10)).contains("户名:王9\n"));
	}

	/** 列表请求失败 (网络不通) 也结束刷新, 之后下拉照常刷新 */
	@Test
	public void refreshWorksAgainAfterFailedListRequest() {
		startUp();
		ETCList list = openList(new Intent(), 0);
		server.bindCard(USER, A, false);
		// Nothing listens on port 1 of loopback, so the request fails with a connection error; the
		// toast is matched by its net_err prefix.
		URLUtils.HOST = "http://127.0.0.1:1/baseWeb";// 没有服务的端口
		drag(list.listView, 10, 610);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(list.getString(R.string.net_err)));
		// With the host restored, the second pull must succeed, which shows the failed request
		// also ended the refresh.
		URLUtils.HOST = server.url();
		drag(list.listView, 10, 610);
		waitFor(() -> list.dataList.size() == 1);
	}

	/** 删除预设充值卡只清空预设, 删除默认卡只清空默认卡; 删完显示无卡 */
	@Test
	public void deleteClearsPresetOrDefaultCard() {
		startUp();
		server.bindCard(USER, A, true);
		server.bindCard(USER, B, false);
		ETCList list = openList(new Intent(), 2);
		// This confirms the application-wide default is A before anything is deleted.
		tap(list, 0, "设置为默认充值卡");
		waitFor(() -> A.equals(BaseApplication.defaultEtc.getetcCode()));
		// Top-up on B makes B the preset top-up card held in tempEtcNo.
		tap(list, 1, "去充值");
		assertEquals(B, EtcTranferHomeActivity.tempEtcNo);

		tap(list, 1, "删除");// 预设卡 B
		waitFor(() -> list.dataList.size() == 1);
		assertEquals("", EtcTranferHomeActivity.tempEtcNo);
		// Deleting the preset card leaves the default card as it was.
		assertEquals(A, BaseApplication.defaultEtc.getetcCode());

		// Top-up on A makes it both default and preset, so one delete must clear both: the
		// default's code becomes null and tempEtcNo empty.
		tap(list, 0, "去充值");
		tap(list, 0, "删除");// 默认卡 A, 也是预设卡
		waitFor(() -> list.dataList.isEmpty());
		assertNull(BaseApplication.defaultEtc.getetcCode());
		assertEquals("", EtcTranferHomeActivity.tempEtcNo);
		assertTrue(list.findViewById(R.id.txtShip).isShown());
		assertEquals("暂无ETC卡片记录", text(list, R.id.txtShip));
	}

	/** type 2 点卡即返回该卡; type 1 勾选后"选择"返回所选, "取消"什么也不返回 */
	@Test
	public void pickOneOrSeveralCards() {
		startUp();
		server.bindCard(USER, A, false);
		server.bindCard(USER, B, false);
		// Type 2 is a single pick: position 2 is card index 1 (B) because position 0 is the
		// header, and the result carries B's number, holder and plate.
		ETCList one = openList(new Intent().putExtra("type", 2), 2);
		one.listView.performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		Intent r = shadowOf(one).getResultIntent();
		assertEquals(B, r.getStringExtra("etcno"));
		assertEquals("李四", r.getStringExtra("name"));
		assertEquals("鲁B67890", r.getStringExtra("carno"));

		// Type 1 is multi-select, given an empty etcList; clicking row 1 ticks B, and btnSelect
		// returns the ticked cards in the same extra.
		ETCList several = openList(new Intent().putExtra("type", 1).putExtra("etcList", new ArrayList<ObjETC>()), 2);
		row(several, 1).performClick();
		several.findViewById(R.id.btnSelect).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(several).getResultCode());
		@SuppressWarnings("unchecked")
		List<ObjETC> picked = (List<ObjETC>) shadowOf(several).getResultIntent().getSerializableExtra("etcList");
		assertEquals(1, picked.size());
		assertEquals(B, picked.get(0).getetcCode());

		ETCList cancelled = openList(new Intent().putExtra("type", 1).putExtra("etcList", new ArrayList<ObjETC>()), 2);
		// Even with a row ticked, cancelling gives RESULT_CANCELED and no result intent.
		row(cancelled, 0).performClick();
		cancelled.findViewById(R.id.btnCancle).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	/** 输入卡号: 分组, 查出户名车牌, 保存为默认卡, 列表显示它 */
	@Test
	public void addCardByNumberAndListShowsIt() {
		startUp();
		// B starts as the only card and the default, so the mark checks at the end show the newly
		// saved card took over.
		server.bindCard(USER, B, true);
		ETCList list = openList(new Intent(), 1);
		list.findViewById(R.id.btnAdd).performClick();
		Intent add = nextStarted(list);
		CardNoEtcNo card = start(CardNoEtcNo.class, add);
		// Typing the raw digits triggers an issuer lookup; the field is reformatted into groups of
		// four and the holder and plate fill in.
		type(card, A);
		waitFor(() -> "张三".equals(text(card, R.id.txtName)));
		assertEquals("3701 0101 0100 0000 0011", text(card, R.id.edit_etcno));
		assertEquals("鲁A12345", text(card, R.id.txtPlatNo));
		assertTrue(card.findViewById(R.id.txtPlatNo).isShown());
		card.findViewById(R.id.isDefault).performClick();
		((EditText) card.findViewById(R.id.edit_etcnote)).setText("我的车");
		card.findViewById(R.id.btnSave).performClick();
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

		// The result is delivered by hand with null data, and that alone makes the list reload to
		// two cards.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> list.dataList.size() == 2);
		assertTrue(shownText(list.listView).contains("卡号:3701 0101 0100 0000 0011\n户名:张三\n车牌号:鲁A12345\n备注:我的车\n"));
		assertTrue(mark(list, 0));
		assertFalse(mark(list, 1));
	}

	/** 卡号校验: 发卡方查不到时显示其原因; 空卡号和不足16位不提交 */
	@Test
	public void numberChecks() {
		startUp();
		// whereViewCome 2 is the value the list's add button sends.
		CardNoEtcNo card = start(CardNoEtcNo.class, new Intent().putExtra("whereViewCome", 2));
		type(card, A);
		waitFor(() -> "张三".equals(text(card, R.id.txtName)));
		assertTrue(card.findViewById(R.id.txtName).isShown());
		// For an unknown number the issuer's reason is shown as a toast, and the holder and plate
		// rows are hidden again.
		type(card, "37019999999999999999");
		waitFor(() -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.findViewById(R.id.txtName).isShown());
		assertFalse(card.findViewById(R.id.txtPlatNo).isShown());
		// Fifteen digits is under the 16-digit minimum, so save shows an error toast at once
		// without a request; empty text gives a different prompt.
		type(card, "370101010100000");
		card.findViewById(R.id.btnSave).performClick();
		assertEquals("鲁通卡号错误", ShadowToast.getTextOfLatestToast());
		type(card, "");
		card.findViewById(R.id.btnSave).performClick();
		assertEquals("请继续填写鲁通卡卡号", ShadowToast.getTextOfLatestToast());
		// Idling 300 ms confirms that neither rejected save finishes the page later.
		idleFor(300);
		assertFalse(card.isFinishing());
	}

	/** 发卡方的答复没有 result 时提示数据异常, 页面不崩 */
	@Test
	public void queryReplyWithoutResultShowsDataError() {
		// ETCURL points at the backend root, so the issuer query gets a backend-shaped reply with
		// no result field; it is set before startUp.
		URLUtils.ETCURL = server.url() + "/";// 答复是后台的格式, 没有 result
		startUp();
		CardNoEtcNo card = start(CardNoEtcNo.class, new Intent().putExtra("whereViewCome", 2));
		type(card, A);
		waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.findViewById(R.id.txtName).isShown());
		assertFalse(card.isFinishing());
	}

	/** 从列表的备注进入 (whereViewCome 1): 保存只改备注 */
	@Test
	public void editNoteFromList() {
		startUp();
		server.bindCard(USER, A, false);
		ETCList list = openList(new Intent(), 1);
		// The note view opens the editor with whereViewCome 1, where the number field is disabled
		// and only the note is saved.
		row(list, 0).findViewById(R.id.myetcnote).performClick();
		Intent edit = nextStarted(list);
		assertEquals(1, edit.getIntExtra("whereViewCome", 0));
		CardNoEtcNo card = start(CardNoEtcNo.class, edit);
		assertEquals("3701 0101 0100 0000 0011", text(card, R.id.edit_etcno));
		assertFalse(card.findViewById(R.id.edit_etcno).isEnabled());
		((EditText) card.findViewById(R.id.edit_etcnote)).setText("公司车");
		card.findViewById(R.id.btnSave).performClick();
		waitFor(card::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> shownText(list.listView).contains("备注:公司车\n"));
		assertEquals(1, list.dataList.size());
	}

	/** 点备注文字打开的编辑页同点卡片进入: 存着的占位文字不进备注框, 已有备注带进去 */
	@Test
	public void noteTextOpensEditorWithCurrentNote() {
		startUp();
		server.bindCard(USER, A, false);
		ETCList list = openList(new Intent(), 1);
		// Tapping the card area opens the same editor; saving it with an empty note stores the
		// placeholder text as the card's note.
		row(list, 0).findViewById(R.id.RelativeLayout_Image).performClick();
		Intent empty = nextStarted(list);
		CardNoEtcNo blank = start(CardNoEtcNo.class, empty);
		blank.findViewById(R.id.btnSave).performClick();// 空备注存为占位文字
		waitFor(blank::isFinishing);
		shadowOf(list).receiveResult(empty, Activity.RESULT_OK, null);
		waitFor(() -> list.dataList.size() == 1
				&& "可以添加卡片备注".equals(((ObjETC) list.dataList.get(0)).getNote()));
		row(list, 0).findViewById(R.id.myetcnote).performClick();
		Intent edit = nextStarted(list);
		CardNoEtcNo card = start(CardNoEtcNo.class, edit);
		// Although the stored note is the placeholder, the editor opened from the note shows an
		// empty box.
		assertEquals("", text(card, R.id.edit_etcnote));
		((EditText) card.findViewById(R.id.edit_etcnote)).setText("公司车");
		card.findViewById(R.id.btnSave).performClick();
		waitFor(card::isFinishing);
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> shownText(list.listView).contains("备注:公司车\n"));
		row(list, 0).findViewById(R.id.myetcnote).performClick();
		// A real note does round-trip into the box.
		assertEquals("公司车", text(start(CardNoEtcNo.class, nextStarted(list)), R.id.edit_etcnote));
	}

	/** NFC 开: 读卡行打开读卡页, 贴卡后填入卡号车牌户名; NFC 关: 提示去设置 */
	@Test
	public void nfcReadFillsCardOrOffersSettings() {
		startUp();
		// The feature flag and the hardware flag together make getDefaultAdapter return an adapter
		// whose enabled state the test controls.
		shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(host);
		shadowOf(nfc).setEnabled(true);
		// Built with a controller instead of start, so the screen can be paused while the reader
		// runs and resumed after the result, like an activity under another.
		ActivityController<CardNoEtcNo> screen = Robolectric.buildActivity(CardNoEtcNo.class,
				new Intent().putExtra("whereViewCome", 2)).setup();
		CardNoEtcNo card = screen.get();
		View readRow = card.findViewById(R.id.btnSubmit);
		assertTrue(readRow.isShown());
		readRow.performClick();
		Intent read = nextStarted(card);
		assertEquals(ReadNFCCard.class.getName(), read.getComponent().getClassName());
		screen.pause();
		ActivityController<ReadNFCCard> reader = Robolectric.buildActivity(ReadNFCCard.class, read).setup();
		// The discovered-tag intent carries B's ASCII digits as the tag ID; the reader must finish
		// with RESULT_OK, and its result intent goes back to the add screen.
		reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID,
				B.getBytes(StandardCharsets.US_ASCII)));
		waitFor(reader.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
		shadowOf(card).receiveResult(read, Activity.RESULT_OK, shadowOf(reader.get()).getResultIntent());
		screen.resume();
		assertEquals("3701 0101 0100 0000 0029", text(card, R.id.edit_etcno));
		assertEquals("鲁B67890", text(card, R.id.txtPlatNo));
		assertEquals("李四", text(card, R.id.txtName));
		card.findViewById(R.id.btnSave).performClick();
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// A fresh list shows the card saved from the NFC read as its only card.
		ETCList list = openList(new Intent(), 1);
		assertEquals(B, ((ObjETC) list.dataList.get(0)).getetcCode());

		shadowOf(nfc).setEnabled(false);
		CardNoEtcNo off = start(CardNoEtcNo.class, new Intent().putExtra("whereViewCome", 2));
		off.findViewById(R.id.btnSubmit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// With NFC off the read row opens a dialog instead of the reader, and its cancel-id button
		// opens the NFC settings screen.
		assertTrue(shownText(d.getWindow().getDecorView()).contains("NFC未打开，请先打开NFC功能"));
		d.findViewById(R.id.custom_dialog_cancel).performClick();
		assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted(off).getAction());
	}

	@After
	public void clearCards() {
		// Resetting the top-up fields to empty and the default to a new card keeps one test's
		// choices out of the next, since these fields are static.
		EtcTranferHomeActivity.tempEtcNo = EtcTranferHomeActivity.tempCardNo = EtcTranferHomeActivity.tempName = "";
		BaseApplication.defaultEtc = new ObjETC();
		CardSDK.insertCard(null);// 拿走贴过的卡
	}

	private ETCList openList(Intent intent, int cards) {
		ETCList list = start(ETCList.class, intent);
		// Starts the list and waits for the given count; with 0 it also waits for the empty-state
		// text, since size 0 already holds before the first load ends.
		waitFor(() -> list.dataList.size() == cards && (cards > 0 || text(list, R.id.txtShip).length() > 0));
		return list;
	}

	/** 列表第 i 张卡的行 (第0行是刷新头), 等界面画好后取 */
	private static View row(ETCList list, int i) {
		// Idling 100 ms of main-looper time lets the list lay out its rows; the child index
		// subtracts the first visible position because the ListView only has children for visible
		// rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = list.listView;
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private static boolean mark(ETCList list, int i) {
		// True when the row's default mark is visible.
		return row(list, i).findViewById(R.id.defaultImage).isShown();
	}

	/** 点第 i 张卡, 在弹出的菜单里选 item */
	private static void tap(ETCList list, int i, String item) {
		// Position i + 1 skips the header; the click opens a dialog whose ListView is read from a
		// static field, and each entry equal to item is clicked.
		list.listView.performItemClick(row(list, i), i + 1, 0);
		ListView menu = CustomDialogListview.list;
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		for (int p = 0; p < menu.getAdapter().getCount(); p++) {
			if (item.equals(menu.getAdapter().getItem(p))) {
				menu.performItemClick(null, p, 0);
			}
		}
	}

	/** 手指从 fromY 移到 toY 后松手 */
	private static void drag(ListView lv, int fromY, int toY) {
		// Down, then moves in 20 px steps 100 ms apart, then up 1000 ms after the last move, all
		// sharing one down time; fromY and toY must differ by a nonzero multiple of 20, or y never
		// equals toY and the loop does not end.
		long t = SystemClock.uptimeMillis(), down = t;
		lv.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int y = fromY, step = fromY < toY ? 20 : -20; y != toY;) {
			y += step;
			lv.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/**
	 * Sets the number field's text, which the screen reacts to by reformatting and looking the
	 * card up.
	 */
	private static void type(CardNoEtcNo card, String digits) {
		((EditText) card.findViewById(R.id.edit_etcno)).setText(digits);
	}
}
