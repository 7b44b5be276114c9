/*
 * Robolectric tests for the address book and the list pickers, built on SdkTestBase. Address tests
 * drive AddressList and AddressDetail through their screens. Where the picker itself is not under
 * test, they feed picker results back with receiveResult instead of running the picker. Picker
 * tests start CityActivity with a style extra, step through rows by their first visible text, and
 * check the content string it finishes with. Helpers at the end find fields, simulate taps and
 * back presses, and read rows by building row views straight from the adapter.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.activity.CityActivity;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.entiy.MyInfoObj;
import com.garvimex.mobile.etcsdk.activity.AddressDetail;
import com.garvimex.mobile.etcsdk.activity.AddressList;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.widget.CustEditTextLRTB;
import com.garvimex.mobile.widget.CustomDialogListview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J14 收货地址, J15 选择器 (省市区、银行、车辆品牌型号、山东地市) */
public class AddressPickerTest extends SdkTestBase {
	/**
	 * Picker result for a three-level choice: the name and code of province, city and district,
	 * joined by @. The address screens show only the names, concatenated.
	 */
	private static final String JINAN = "山东省@370000@济南市@370100@历下区@370102";

	/**
	 * End-to-end add then edit. Picks a region through the real CityActivity, saves, and checks
	 * the list row. Then proves that an unchanged edit is refused with a toast and a changed one
	 * is saved.
	 */
	@Test
	public void addAddressWithPickerThenEditUnchangedIsRefused() {
		startUp();
		ActivityController<AddressList> c = Robolectric.buildActivity(AddressList.class,
				new Intent(host, AddressList.class)).setup();
		AddressList list = c.get();
		// layout_2 is what the list shows while it has no addresses, as the later check at one
		// saved row confirms.
		waitFor(() -> list.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.addaddress).performClick();
		AddressDetail add = start(AddressDetail.class, nextStarted(list));

		// 点地区输入框打开省市区选择
		tap(field(add, R.id.edit_3));
		// The for-result entry and the plain started entry are read separately. Both must name
		// CityActivity, and a second plain read must be null, which proves one tap opened one
		// picker.
		IntentForResult pick = Shadows.shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), nextStarted(add).getComponent().getClassName());
		assertNull(nextStarted(add));// 点一下只打开一个选择器
		// The picker is opened with CLEAR_TOP and style 21, the three-level province, city and
		// district mode.
		assertTrue((pick.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(21, pick.intent.getIntExtra("style", 0));
		CityActivity city = start(CityActivity.class, pick.intent);
		choose(city, "山东省", "济南市", "历下区");
		assertEquals(JINAN, Shadows.shadowOf(city).getResultIntent().getStringExtra("content"));
		// Hands the picker's real result intent to AddressDetail, whose region field then shows
		// the names without codes.
		Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(city).getResultIntent());
		assertEquals("山东省济南市历下区", field(add, R.id.edit_3).getText().toString());

		fill(add, "王五", "13900000001", "经十路1号", "250001");
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);

		c.pause().resume();// 从新增界面返回
		// The list reloads on resume. The new row shows name, phone, region plus street, and post
		// code, in that order.
		waitFor(() -> rows(list).size() == 1);
		assertEquals(Arrays.asList("王五", "13900000001", "山东省济南市历下区经十路1号", "250001"), texts(row(list, 0)));
		assertFalse(list.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);

		// 点地址进入修改, 不改直接保存被拒绝
		ListView lv = (ListView) list.findViewById(R.id.mylist);
		// Clicking a row in normal mode opens AddressDetail for editing, prefilled with the saved
		// region.
		lv.performItemClick(row(list, 0), 0, 0);
		AddressDetail edit = start(AddressDetail.class, nextStarted(list));
		assertEquals("山东省济南市历下区", field(edit, R.id.edit_3).getText().toString());
		tap(field(edit, R.id.edit_3));
		assertEquals(CityActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
		assertNull(nextStarted(edit));// 修改界面也是点一下只打开一个
		edit.findViewById(R.id.btn_submit).performClick();
		// Submitting with nothing changed shows this toast and keeps the screen open.
		assertEquals("未做修改,无需保存！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// 修改后保存
		field(edit, R.id.edit_4).setChildText("经十路2号");
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		c.pause().resume();
		// Only the street changed, so the reloaded row carries the new combined address.
		waitFor(() -> texts(row(list, 0)).contains("山东省济南市历下区经十路2号"));
	}

	/**
	 * Submits the form repeatedly, each step fixing one more field. Checks that validation reports
	 * the first bad field in this order: name, phone, region, street, then post code.
	 */
	@Test
	public void addressFormChecksEachField() {
		startUp();
		AddressDetail d = start(AddressDetail.class, new Intent().putExtra("style", "1"));
		// Columns are name, phone, region content, street, post code and the expected toast. For
		// example, a one-character name, a ten-digit phone starting with 2 and a four-digit post
		// code are each rejected.
		String[][] steps = { // 姓名, 手机, 地区, 详细地址, 邮编 -> 提示
				{ "", "", "", "", "", "收货人姓名不能为空" }, { "王", "", "", "", "", "请输入正确的收货人姓名" },
				{ "王五", "", "", "", "", "手机号不能为空" }, { "王五", "2390000000", "", "", "", "请输入正确的手机号" },
				{ "王五", "13900000001", "", "", "", "地址信息不能为空" },
				{ "王五", "13900000001", JINAN, "", "", "详细地址信息不能为空" },
				{ "王五", "13900000001", JINAN, "经十路1号", "2500", "请输入正确的邮政编码" } };
		for (String[] s : steps) {
			// The region is set only in steps that supply one; fill rewrites the four text fields
			// in every step.
			if (!s[2].isEmpty()) {
				pickRegion(d, s[2]);
			}
			fill(d, s[0], s[1], s[3], s[4]);
			d.findViewById(R.id.btn_submit).performClick();
			assertEquals(s[5], ShadowToast.getTextOfLatestToast());
		}
		// Gives any pending save time to run before confirming that the screen stayed open and
		// nothing was stored.
		idleFor(300);
		assertFalse(d.isFinishing());
		assertNoAddresses();// 什么也没存
	}

	/**
	 * Long-press menu: setting another address as default must move the default mark and update
	 * BaseApplication.myinfoobj. Deleting all rows must bring back the empty state.
	 */
	@Test
	public void longPressSetsDefaultAndDeletes() {
		startUp();
		// A fresh MyInfoObj ensures the contact values checked below come from these saves.
		BaseApplication.myinfoobj = new MyInfoObj();
		save(null, "王五", "经十路1号", true);
		// Saving with the default box checked copies the contact and the full address into
		// myinfoobj.
		assertEquals("王五", BaseApplication.myinfoobj.getContactPerson());
		assertEquals("山东省济南市历下区经十路1号", BaseApplication.myinfoobj.getAddress());
		save(null, "赵六", "泉城路8号", false);
		ActivityController<AddressList> c = Robolectric.buildActivity(AddressList.class).setup();
		AddressList list = c.get();
		waitFor(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList(true, false), marks(list));

		menu(list, "赵六", "设置为默认收货地址");
		// Row order stays the same; only the default mark moves to the second row.
		waitFor(() -> marks(list).equals(Arrays.asList(false, true)));
		assertEquals("赵六", BaseApplication.myinfoobj.getContactPerson());
		assertEquals("13900000001", BaseApplication.myinfoobj.getTele());
		assertEquals("山东省济南市历下区泉城路8号", BaseApplication.myinfoobj.getAddress());

		// Deleting the non-default address leaves the new default as the only row.
		menu(list, "王五", "删除");
		waitFor(() -> rows(list).size() == 1);
		assertEquals("赵六", texts(row(list, 0)).get(0));
		menu(list, "赵六", "删除");
		waitFor(() -> list.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
	}

	/**
	 * In quancun mode AddressList acts as a chooser: it finishes with name, phone and full-address
	 * extras. The address is either one just added or a tapped row.
	 */
	@Test
	public void quancunModeReturnsPickedOrAddedAddress() {
		startUp();
		Intent quancun = new Intent(host, AddressList.class).putExtra("request", "quancun").putExtra("userid",
				BaseApplication.userId);
		// 没有地址: 添加后直接带回
		AddressList list = start(AddressList.class, quancun);
		waitFor(() -> list.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.addaddress).performClick();
		IntentForResult add = Shadows.shadowOf(list).getNextStartedActivityForResult();
		AddressDetail d = start(AddressDetail.class, add.intent);
		// In this mode the submit button of the detail screen is relabelled as save and use.
		assertEquals("保存并使用", ((TextView) d.findViewById(R.id.btn_submit)).getText().toString());
		pickRegion(d, JINAN);
		fill(d, "王五", "13900000001", "经十路1号", "250001");
		d.findViewById(R.id.btn_submit).performClick();
		waitFor(d::isFinishing);
		// The detail result is forwarded by hand, and the list must then finish and pass the new
		// address back.
		Shadows.shadowOf(list).receiveResult(add.intent, Shadows.shadowOf(d).getResultCode(),
				Shadows.shadowOf(d).getResultIntent());
		assertTrue(list.isFinishing());
		assertReturned(list, "王五", "13900000001", "山东省济南市历下区经十路1号");

		// 有地址: 点一条带回, 地址带上地区
		AddressList again = start(AddressList.class, quancun);
		waitFor(() -> rows(again).size() == 1);
		((ListView) again.findViewById(R.id.mylist)).performItemClick(row(again, 0), 0, 0);
		assertTrue(again.isFinishing());
		assertReturned(again, "王五", "13900000001", "山东省济南市历下区经十路1号");
	}

	/**
	 * Style 21 walks province, city and district. Each back press goes up one level, and back on
	 * the top level closes the picker.
	 */
	@Test
	public void regionPickerStepsBackAndForth() {
		CityActivity city = start(CityActivity.class, new Intent().putExtra("style", 21));
		// These rows are the region data the picker loads, and the test relies on this exact list.
		assertEquals(Arrays.asList("北京市", "上海市", "山东省", "江苏省", "广东省"), rows(city));
		choose(city, "江苏省");
		assertEquals(Arrays.asList("南京市", "苏州市"), rows(city));
		choose(city, "苏州市");
		assertEquals(Arrays.asList("吴中区", "姑苏区"), rows(city));
		back(city);
		assertEquals(Arrays.asList("南京市", "苏州市"), rows(city));
		back(city);
		assertEquals("北京市", rows(city).get(0));
		choose(city, "广东省", "深圳市", "南山区");
		// The finished content joins each chosen name with its code, in the same form as JINAN.
		assertEquals("广东省@440000@深圳市@440300@南山区@440305", result(city));
		// 第一级按返回关闭
		CityActivity top = start(CityActivity.class, new Intent().putExtra("style", 21));
		back(top);
		assertTrue(top.isFinishing());
	}

	/**
	 * Covers the other region styles, a preset content that opens at its own level, and the
	 * shortcut for a province whose only city is the municipal-district entry.
	 */
	@Test
	public void regionPickerStylesAndPresetContent() {
		// 19 省→市, 名字带"市"的省直接返回
		CityActivity c19 = start(CityActivity.class, new Intent().putExtra("style", 19));
		choose(c19, "北京市");
		assertEquals("北京市@110000", result(c19));
		c19 = start(CityActivity.class, new Intent().putExtra("style", 19));
		choose(c19, "山东省", "青岛市");
		// For an ordinary province, style 19 returns only the chosen city and its code.
		assertEquals("青岛市@370200", result(c19));
		// 18 只选省
		CityActivity c18 = start(CityActivity.class, new Intent().putExtra("style", 18));
		choose(c18, "广东省");
		// Style 18 returns the bare province name with no code.
		assertEquals("广东省", result(c18));
		// 预置内容跳到它所指的层级
		CityActivity preset = start(CityActivity.class, new Intent().putExtra("style", 21).putExtra("content", JINAN));
		// The preset lands on the district list of its city, with the city name shown in txt_2.
		assertEquals(Arrays.asList("历下区", "市中区", "槐荫区"), rows(preset));
		assertEquals("济南市", text(preset, R.id.txt_2));
		choose(preset, "槐荫区");
		assertEquals("山东省@370000@济南市@370100@槐荫区@370104", result(preset));
		preset = start(CityActivity.class, new Intent().putExtra("style", 21).putExtra("content", JINAN));
		// Back from a preset district list goes to the preset province's cities, so a different
		// city can be chosen.
		back(preset);
		choose(preset, "青岛市", "市南区");
		assertEquals("山东省@370000@青岛市@370200@市南区@370202", result(preset));
		// 只有"市辖区"一个市时直接到区, 结果不带市
		CityActivity bj = start(CityActivity.class, new Intent().putExtra("style", 21));
		choose(bj, "北京市", "西城区");
		assertEquals("北京市@110000@西城区@110102", result(bj));
		// 29 山东地市
		CityActivity sd = start(CityActivity.class, new Intent().putExtra("style", 29));
		// Style 29 lists 17 entries, and the result joins name and code with @ without further
		// levels.
		assertEquals(17, rows(sd).size());
		choose(sd, "青岛");
		assertEquals("青岛@2", result(sd));
	}

	/**
	 * The bank and car-brand pickers list server data loaded after startUp. Loading brands also
	 * stores the car data version in preferences.
	 */
	@Test
	public void bankAndCarPickersListServerData() {
		startUp();
		CityActivity bank = start(CityActivity.class, new Intent().putExtra("style", 17));
		waitFor(() -> rows(bank).size() == 5);
		choose(bank, "建设银行");
		// Bank results carry name and code, while brand and model results are names only.
		assertEquals("建设银行@CCB", result(bank));

		CityActivity brand = start(CityActivity.class, new Intent().putExtra("style", 23));
		waitFor(() -> rows(brand).size() == 3);
		assertEquals(Arrays.asList("大众", "丰田", "本田"), rows(brand));
		// Loading brands records cityVersion in the shared preferences file.
		assertEquals("1", SharePreferenceUtils.getInstance(host).readConfig("cityVersion", ""));
		choose(brand, "丰田");
		assertEquals("丰田", result(brand));
		// 版本相同: 后台不再发列表, 型号从本地车辆表读
		CityActivity type = start(CityActivity.class, new Intent().putExtra("style", 24).putExtra("brand", "丰田"));
		waitFor(() -> rows(type).size() == 2);
		assertEquals(Arrays.asList("卡罗拉", "凯美瑞"), rows(type));
		choose(type, "凯美瑞");
		assertEquals("凯美瑞", result(type));
	}

	// ---- 工具 ----

	/** 用新增界面存一条济南历下区的地址 */
	private void save(String request, String name, String street, boolean isDefault) {
		// Uses the same style extra as the validation test's new address; a null request keeps
		// normal, non-quancun mode.
		AddressDetail d = start(AddressDetail.class, new Intent().putExtra("style", "1").putExtra("request", request));
		pickRegion(d, JINAN);
		fill(d, name, "13900000001", street, "250001");
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(isDefault);
		d.findViewById(R.id.btn_submit).performClick();
		waitFor(d::isFinishing);
	}

	private static void assertNoAddresses() {
		// Opens a fresh list and waits for the empty-state layout, which would not appear if
		// anything had been saved.
		AddressList l = start(AddressList.class, new Intent());
		waitFor(() -> l.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
	}

	/** 点地区输入框, 选择器带回 content */
	private static void pickRegion(AddressDetail d, String content) {
		tap(field(d, R.id.edit_3));
		// Takes the picker request the tap produced, then drains any further queued requests so
		// later checks see an empty queue.
		IntentForResult pick = Shadows.shadowOf(d).getNextStartedActivityForResult();
		while (Shadows.shadowOf(d).getNextStartedActivityForResult() != null) {
		}
		// The real picker is skipped, and the content string is delivered straight to
		// onActivityResult as if CityActivity had returned it.
		Shadows.shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("content", content));
	}

	private static void fill(AddressDetail d, String name, String tele, String street, String post) {
		// The region field edit_3 is left alone; only pickRegion sets it.
		field(d, R.id.edit_1).setChildText(name);
		field(d, R.id.edit_2).setChildText(tele);
		field(d, R.id.edit_4).setChildText(street);
		field(d, R.id.edit_5).setChildText(post);
	}

	private static CustEditTextLRTB field(Activity a, int id) {
		return (CustEditTextLRTB) a.findViewById(id);
	}

	/** 手指点一下 (按下, 抬起) */
	private static void tap(ViewGroup v) {
		// CustEditTextLRTB puts its touch listener on its child, so the events go to child 0, the
		// EditText: down at 0 ms and up at 50 ms, both at point (1,1).
		View child = v.getChildAt(0);
		child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		child.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ListView listView(Activity a) {
		// CityActivity keeps its rows in listView1, and the address list uses mylist.
		return (ListView) a.findViewById(a instanceof CityActivity ? R.id.listView1 : R.id.mylist);
	}

	private static View row(Activity a, int i) {
		ListView lv = listView(a);
		// Builds a fresh, detached view for row i from the adapter rather than reading an
		// on-screen child, so it works whether or not the row is laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** 每行的第一段文字 */
	private static List<String> rows(Activity a) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < listView(a).getAdapter().getCount(); i++) {
			// Each row is identified by its first visible text, e.g. the contact name in an
			// address row or the entry name in a picker.
			r.add(texts(row(a, i)).get(0));
		}
		return r;
	}

	/** 依次点名字为 names 的行 */
	private static void choose(Activity a, String... names) {
		for (String name : names) {
			// Rows are re-read for every name because each click may move the picker to its next
			// level.
			int i = rows(a).indexOf(name);
			assertTrue(name + " not in " + rows(a), i >= 0);
			listView(a).performItemClick(row(a, i), i, i);
		}
	}

	private static String result(Activity a) {
		// A picker has an answer only once it has finished with RESULT_OK; content holds that
		// answer.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		return Shadows.shadowOf(a).getResultIntent().getStringExtra("content");
	}

	private static void assertReturned(Activity a, String name, String phone, String address) {
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		// Compares all three extras as one list, so a failure shows every value at once.
		assertEquals(Arrays.asList(name, phone, address),
				Arrays.asList(r.getStringExtra("name"), r.getStringExtra("phone"), r.getStringExtra("address")));
	}

	/** 各行是否带"默认"标记 */
	private static List<Boolean> marks(Activity a) {
		List<Boolean> r = new ArrayList<Boolean>();
		for (int i = 0; i < rows(a).size(); i++) {
			// moren is the view inside each address row that marks the default address.
			r.add(row(a, i).findViewById(R.id.moren).getVisibility() == View.VISIBLE);
		}
		return r;
	}

	/** 长按名字为 name 的地址, 在弹出的菜单里点 item */
	private static void menu(Activity a, String name, String item) {
		int i = rows(a).indexOf(name);
		ListView lv = listView(a);
		// Calls the list's long-click listener directly. That builds the menu dialog and so
		// repoints CustomDialogListview.list at the dialog's ListView.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(a, i), i, i);
		ListView m = CustomDialogListview.list;
		// The menu lists delete first and set-as-default second. The label at that position is
		// checked before it is clicked.
		int k = Arrays.asList("删除", "设置为默认收货地址").indexOf(item);
		assertEquals(item, ((TextView) m.getAdapter().getView(k, null, m).findViewById(R.id.txt_1)).getText().toString());
		m.performItemClick(m.getAdapter().getView(k, null, m), k, k);
	}

	/** 可见的文字 (只看自身可见性, 不要求挂在窗口上) */
	private static List<String> texts(View v) {
		List<String> r = new ArrayList<String>();
		// Anything not VISIBLE is skipped together with its whole subtree, so GONE or INVISIBLE
		// parts never contribute text.
		if (v.getVisibility() != View.VISIBLE) {
			return r;
		}
		// TextView subclasses such as Button and CheckBox count too, and children are walked
		// depth-first in layout order.
		if (v instanceof TextView) {
			r.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				r.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return r;
	}
}
