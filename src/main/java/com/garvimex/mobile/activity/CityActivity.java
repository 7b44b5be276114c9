/*
 * Shows a one-column pick list and returns the chosen entry to the caller through setResult. It
 * picks its data source from the integer "style" extra: a fixed city list, a bank list fetched
 * over HTTP, car brands or models from a local database refreshed from the server, or a province,
 * city and district hierarchy read from a bundled database. The adapter draws the shared field
 * list, and each loader fills list1, list2 or list3, points list at it and refreshes the view. The
 * type field records the current level, and item clicks, the back key and the two label views move
 * it forward or back. A prefilled "content" extra of name@code pairs makes the screen open
 * directly at the deepest level it names.
 */
package com.garvimex.mobile.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.db.DBManager;
import com.garvimex.mobile.entiy.Address;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends ParentActivity {
	/**
	 * Back steps up one level instead of closing. At the first level it falls through to the
	 * default behaviour. At the second and third levels it taps the label of the level above and
	 * consumes the key by returning true. Any other type value also consumes the key, so the
	 * activity stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == TYPE_FIRST_RESULT) {
				return super.onKeyDown(keyCode, event);
			} else if (type == TYPE_SECOND_RESULT) {
				txt1.performClick();
				return true;
			} else if (type == TYPE_THIRD_RESULT) {
				txt2.performClick();
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each loader replaces dbm and db and closes them once its rows are read, so neither stays
	 * open between levels.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	/**
	 * The three name fields hold either a bare name, as parsed from the content extra, or a
	 * name@code pair set by a click. The third-level result builder checks for @ to tell which,
	 * and appends the matching code field only for a bare name.
	 */
	private String lsProvince = null;
	private String lsCity = null;
	private String lsDistrict = null;
	/**
	 * These are codes from the content extra. A non-empty province or city code makes initSpinner1
	 * and initSpinner2 skip ahead to the next level.
	 */
	private String lsProvinceCode = "", lsCityCode = "", lsDistrictCode = "";
	private ListView listView1;

	private TextView txt1, txt2;
	/**
	 * list is the one the adapter reads. list1, list2 and list3 keep the province, city and
	 * district rows, so back navigation can restore a level without querying again.
	 */
	List<Address> list;
	List<Address> list1;
	List<Address> list2;
	List<Address> list3;
	/**
	 * Current depth, one of the TYPE_ constants; the click handler reads it to decide whether a
	 * tap finishes or drills down.
	 */
	private int type = TYPE_FIRST_RESULT;
	MyAdapter myAdapter;
	long mMillis;
	int style;

	@Override
	protected void iniView() {
		super.iniView();
		listView1 = (ListView) findViewById(R.id.listView1);
		txt1 = (TextView) findViewById(R.id.txt_1);
		txt2 = (TextView) findViewById(R.id.txt_2);
	}

	/**
	 * Brand name from the BRAND extra, set only for STYLE_CARTYPE and used as the brandname filter
	 * of the model query.
	 */
	private String carBrand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.city_select);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only the header title depends on the style here; initSpinner1 switches on the same value
		// again to choose how to load.
		style = intent.getIntExtra("style", 0);
		switch (style) {
		case STYLE_BANK:
			setInitHeadStatus(true, false, true, "银行选择", R.color.my_color_1, 0, 0, 1);
			break;
		case STYLE_PROVPINCE:
			setInitHeadStatus(true, false, true, "省份选择", R.color.my_color_1, 0, 0,
					1);
			break;
		case STYLE_PROVPINCE_CITY:
		case STYLE_PROVPINCE_DISTRICT:
			setInitHeadStatus(true, false, true, "省市选择", R.color.my_color_1, 0, 0,
					1);
			break;
		case STYLE_CARBRAND:
			setInitHeadStatus(true, false, true, "品牌选择", R.color.my_color_1, 0, 0,
					1);
			break;
		case STYLE_CARTYPE:
			// Model selection needs the brand chosen earlier, read from the BRAND extra.
			carBrand = intent.getStringExtra(BRAND);
			setInitHeadStatus(true, false, true, "型号选择", R.color.my_color_1, 0, 0,
					1);
			break;
		case STYLE_SD_CITY:
			setInitHeadStatus(true, false, true, "所属地市", R.color.my_color_1, 0, 0,
					1);
			break;
		}
		content = intent.getStringExtra(STR_CONTENT);
		packageName = intent.getStringExtra("packageName");
		if (content != null && !"".equals(content)) {
			// 需要查询原始数据时，需要这样拆分
			String[] array = content.split("@");
			// Six parts are province, city and district pairs; for example "P@11@C@1101@D@110101"
			// gives lsProvince "P", lsProvinceCode "11" and so on. Four parts are province and
			// district with no city. Any other count leaves every field at its default, and the
			// list starts at the top level.
			if (array.length == 6) {
				lsProvince = array[0];
				lsProvinceCode = array[1];
				lsCity = array[2];
				lsCityCode = array[3];
				lsDistrict = array[4];
				lsDistrictCode = array[5];
			} else if (array.length == 4) {
				lsProvince = array[0];
				lsProvinceCode = array[1];
				lsDistrict = array[2];
				lsDistrictCode = array[3];
			}
		}
		// This empty list backs the adapter until a loader replaces it; the bank and SD city
		// loaders add to it in place instead.
		list = new ArrayList<Address>();
		myAdapter = new MyAdapter();
		listView1.setAdapter(myAdapter);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Positions index whatever list is shown now, so the same handler serves every
				// level.
				Address object = list.get(position);
				final String code = object.getPcode();
				switch (type) {

				case TYPE_FIRST_RESULT: {
					switch (style) {
					case STYLE_PROVPINCE_CITY: {
						lsProvince = object.getName();

						// A province-level entry whose name contains 市 has no city level to pick,
						// so it is returned at once as name@code.
						if (lsProvince.contains("市")) {
							Intent intent = new Intent();
							intent.putExtra(
									STR_CONTENT,
									new StringBuilder(String.valueOf(object.getName())).append(
											"@").append(object.getPcode())
											.toString());
							setResult(RESULT_OK, intent);
							finish();
						} else {
							txt1.setText(object.getName());
							txt1.setVisibility(View.VISIBLE);
							type = TYPE_SECOND_RESULT;
							// Clearing the city and district picks keeps values parsed from the
							// content extra from being reused after a new province is chosen.
							lsCity = lsDistrict = lsCityCode = lsDistrictCode = "";

							initSpinner2(code);
						}
						break;
					}

					case STYLE_BANK: {
						Intent intent_bank = new Intent();
						intent_bank.putExtra(STR_CONTENT, new StringBuilder(
								String.valueOf(object.getName())).append("@")
								.append(object.getPcode()).toString());
						setResult(RESULT_OK, intent_bank);
						finish();
						break;
					}

					// These styles return only the name, with no code attached.
					case STYLE_CARBRAND:
					case STYLE_CARTYPE:
					case STYLE_PROVPINCE: {
						Intent intent = new Intent();
						intent.putExtra(STR_CONTENT, object.getName());
						setResult(RESULT_OK, intent);
						finish();
						break;
					}
					case STYLE_SD_CITY:
						Intent intent_fp = new Intent();
						intent_fp.putExtra(STR_CONTENT, new StringBuilder(
								String.valueOf(object.getName())).append("@")
								.append(object.getPcode()).toString());
						setResult(RESULT_OK, intent_fp);
						finish();
						break;
					case STYLE_PROVPINCE_DISTRICT:
						// Stored as name@code, so the third-level result can use it as is without
						// lsProvinceCode.
						lsProvince = new StringBuilder(String.valueOf(object.getName()))
								.append("@").append(object.getPcode())
								.toString();
						txt1.setText(object.getName());
						txt1.setVisibility(View.VISIBLE);
						type = TYPE_SECOND_RESULT;
						lsCity = lsDistrict = lsCityCode = lsDistrictCode = "";
						initSpinner2(code);
						break;
					}
					break;
				}

				case TYPE_SECOND_RESULT: {
					switch (style) {
					case STYLE_PROVPINCE_CITY: {
						Intent intent = new Intent();
						intent.putExtra(
								STR_CONTENT,
								new StringBuilder(String.valueOf(object.getName())).append("@")
										.append(object.getPcode()).toString());
						setResult(RESULT_OK, intent);
						finish();
						break;
					}

					// Every style other than STYLE_PROVPINCE_CITY drills from the city into its
					// districts.
					default:
						lsCity = new StringBuilder(String.valueOf(object.getName()))
								.append("@").append(object.getPcode())
								.toString();
						txt2.setText(object.getName());
						txt2.setVisibility(View.VISIBLE);
						type = TYPE_THIRD_RESULT;
						initSpinner3(code);
						break;
					}
					break;
				}

				// The result joins a name@code pair for each picked level with @. For example,
				// province "P@11", city "C@1101" and district "D@110101" give
				// "P@11@C@1101@D@110101".
				case TYPE_THIRD_RESULT:
					lsDistrict = new StringBuilder(String.valueOf(object.getName())).append("@")
							.append(object.getPcode()).toString();
					Intent intent = new Intent();
					// A null or empty lsCity means no city was picked, as when initSpinner2 skips
					// a single-city list, so the result holds only the province and district
					// pairs.
					if (lsCity != null && !"".equals(lsCity)) {
						String ls_result = new StringBuilder(lsProvince.indexOf(
								"@") > -1 ? lsProvince : new StringBuilder(
								lsProvince).append("@").append(lsProvinceCode)
								.toString()).append("@")
								.append(lsCity.indexOf("@") > -1 ? lsCity
										: new StringBuilder(lsCity)
												.append("@")
												.append(lsCityCode).toString())
								.append("@").append(lsDistrict).toString();

						// Ideographic spaces (U+3000) are removed from the joined text in this
						// branch only.
						intent.putExtra(STR_CONTENT,
								ls_result.replace("\u3000", ""));

					} else {
						if (lsProvince.indexOf("@") > -1) {
							intent.putExtra(STR_CONTENT, new StringBuilder(
									lsProvince).append("@").append(lsDistrict)
									.toString());
						} else {
							intent.putExtra(STR_CONTENT, new StringBuilder(
									lsProvince).append("@")
									.append(lsProvinceCode).append("@")
									.append(lsDistrict).toString());
						}

					}
					setResult(RESULT_OK, intent);
					finish();
					break;
				}

			}
		});
		// Loading starts after the adapter and click listener exist, because the loaders refresh
		// myAdapter and may chain into initSpinner2 and initSpinner3.
		initSpinner1();
	}

	/**
	 * Scrolls to the first row 200 ms later, giving the list time to redraw after
	 * notifyDataSetChanged. The Handler posts to the looper of the calling thread.
	 */
	private void listGoTop() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView1.setSelection(0);
			}
		}, 200);
	}

	/**
	 * Returns to the first level. It shows the cached list1, hides both labels and clears the
	 * three code fields.
	 */
	public void txt1onclick(View v) {
		list = list1;
		myAdapter.notifyDataSetChanged();
		listGoTop();

		type = TYPE_FIRST_RESULT;
		txt1.setVisibility(View.GONE);
		txt2.setVisibility(View.GONE);
		lsProvinceCode = lsCityCode = lsDistrictCode = "";

	}

	/**
	 * Returns to the second level by showing the cached list2 and hiding only the second label;
	 * the first label still names the chosen province.
	 */
	public void txt2onclick(View v) {
		list = list2;
		myAdapter.notifyDataSetChanged();
		listGoTop();

		type = TYPE_SECOND_RESULT;
		txt2.setVisibility(View.GONE);
	}

	public void initSpinner1() {
		dbm = new DBManager(this,this.packageName);
		// Bank, car and SD city styles load elsewhere and return early. Only the province styles
		// go on to the SQL below, and all of them read the province table.
		switch (style) {
		case STYLE_BANK:
			getBrankName();
			return;

		case STYLE_PROVPINCE:
		case STYLE_PROVPINCE_DISTRICT:
		case STYLE_PROVPINCE_CITY:
			// Every province style opens the database selected by STYLE_PROVPINCE_CITY, the same
			// one initSpinner2 and initSpinner3 use.
			dbm.openDatabase(STYLE_PROVPINCE_CITY);
			break;
		case STYLE_CARBRAND:
		case STYLE_CARTYPE:
			dbm.openDatabase(STYLE_CARBRAND);
			getCarInfo();
			return;
		case STYLE_SD_CITY:
			getSDCity();
			return;
		}
		db = dbm.getDatabase();
		list1 = new ArrayList<Address>();
		String[] where = null;
		try {
			String sql = "";
			switch (style) {
			case STYLE_BANK:
				sql = "select * from bank";
				break;
			case STYLE_PROVPINCE:
			case STYLE_PROVPINCE_DISTRICT:
			case STYLE_PROVPINCE_CITY:
				sql = "select * from province";
				break;
			case STYLE_CARBRAND:
				sql = "select * from carbrand ";
				break;
			case STYLE_CARTYPE:
				sql = "select * from cartype where brandname=?";
				where = new String[]{carBrand};
				break;
			}
			// where stays null unless the query has a placeholder to bind.
			Cursor cursor = db.rawQuery(sql, where);
			cursor.moveToFirst();

			switch (style) {
			case STYLE_BANK:
			case STYLE_PROVPINCE:
			case STYLE_PROVPINCE_DISTRICT:
			case STYLE_PROVPINCE_CITY:
				// Rows are read while the cursor is not on the last one, and the last row is read
				// once after the loop, so each row is added once. With three rows, the loop adds
				// rows 0 and 1 and the code after it adds row 2. An empty result makes the first
				// read throw; the catch logs it and list1 stays empty.
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor
							.getColumnIndex("code"));
					// Names are stored as raw bytes in this column. They are decoded as GBK, or as
					// UTF-8 for banks; a decoding failure is caught and logged below.
					byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
					String name = new String(bytes, style == STYLE_BANK ? "utf-8" : "gbk");
					Address address = new Address();
					address.setName(name);
					address.setPcode(code);
					list1.add(address);
					cursor.moveToNext();
				}
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
				String name = new String(bytes, style == STYLE_BANK ? "utf-8" : "gbk");
				Address address = new Address();
				address.setName(name);
				address.setPcode(code);
				list1.add(address);
				break;
			case STYLE_CARBRAND:
				while (!cursor.isLast()) {
					String brandname = cursor.getString(cursor.getColumnIndex("brandname"));
					Address brand = new Address();
					brand.setName(brandname);
					list1.add(brand);
					cursor.moveToNext();
				}
				String brandname = cursor.getString(cursor.getColumnIndex("brandname"));
				Address brand = new Address();
				brand.setName(brandname);
				list1.add(brand);
				break;
			case STYLE_CARTYPE:
				while (!cursor.isLast()) {
					String modename = cursor.getString(cursor.getColumnIndex("typename"));
					Address mode = new Address();
					mode.setName(modename);
					list1.add(mode);
					cursor.moveToNext();
				}
				String modename = cursor.getString(cursor.getColumnIndex("typename"));
				Address mode = new Address();
				mode.setName(modename);
				list1.add(mode);
				break;
			}
			cursor.close();

		} catch (Exception e) {
			Common.printLog(e.toString());
		}
		dbm.closeDatabase();
		db.close();
		list = list1;
		// A province code from the content extra jumps straight to that province's cities, with
		// the label showing the province name. Otherwise the province list is drawn.
		if (!"".equals(lsProvinceCode)) {
			type = TYPE_SECOND_RESULT;
			txt1.setText(lsProvince);
			txt1.setVisibility(View.VISIBLE);
			initSpinner2(lsProvinceCode);
		} else {
			myAdapter.notifyDataSetChanged();
			listGoTop();
		}

	}

	/**
	 * Loads the cities whose pcode column equals the given province code, reading and decoding
	 * rows the same way as initSpinner1.
	 */
	public void initSpinner2(String pcode) {
		dbm = new DBManager(this,this.packageName);
		dbm.openDatabase(STYLE_PROVPINCE_CITY);
		db = dbm.getDatabase();
		list2 = new ArrayList<Address>();
		try {
			String sql = "select * from city where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[]{pcode});
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
				String name = new String(bytes, "gbk");
				Address address = new Address();
				address.setName(name);
				address.setPcode(code);
				list2.add(address);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
			String name = new String(bytes, "gbk");
			Address address = new Address();
			address.setName(name);
			address.setPcode(code);
			list2.add(address);
			cursor.close();
		} catch (Exception e) {
			Common.printLog(e.toString());
		}
		dbm.closeDatabase();
		db.close();
		list = list2;

		// With a city code from the content extra, it moves on to the districts. A single city
		// outside STYLE_PROVPINCE_CITY is skipped: its districts load directly and lsCity is not
		// set here, so the final result leaves the city out.
		if (!"".equals(lsCityCode)) {
			type = TYPE_THIRD_RESULT;
			txt2.setText(lsCity);
			txt2.setVisibility(View.VISIBLE);
			initSpinner3(lsCityCode);
		} else if (list2.size() == 1 && style != STYLE_PROVPINCE_CITY) {
			Address object = list2.get(0);
			type = TYPE_THIRD_RESULT;
			initSpinner3(object.getPcode());
		} else {
			myAdapter.notifyDataSetChanged();
			listGoTop();
		}
	}

	/**
	 * Last level: loads the districts of the given city code and shows them. A click on one builds
	 * the result in the handler's third-level branch.
	 */
	public void initSpinner3(String pcode) {
		dbm = new DBManager(this,this.packageName);
		dbm.openDatabase(STYLE_PROVPINCE_CITY);
		db = dbm.getDatabase();
		list3 = new ArrayList<Address>();
		try {
			String sql = "select * from district where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[]{pcode});
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
				String name = new String(bytes, "gbk");
				Address address = new Address();
				address.setName(name);
				address.setPcode(code);
				list3.add(address);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(BLOB_COLUMN_INDEX);
			String name = new String(bytes, "gbk");
			Address address = new Address();
			address.setName(name);
			address.setPcode(code);
			list3.add(address);
			cursor.close();
		} catch (Exception e) {
			Common.printLog(e.toString());
		}
		dbm.closeDatabase();
		db.close();
		list = list3;
		myAdapter.notifyDataSetChanged();
		listGoTop();
	}

	/**
	 * Draws whatever list points to, so swapping that reference and calling notifyDataSetChanged
	 * switches levels.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text_content = null;
			// The row's TextView is kept in the view tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(CityActivity.this).inflate(
						R.layout.single_text, null);
				text_content = (TextView) convertView.findViewById(R.id.txt_1);
				convertView.setTag(text_content);
			} else {
				text_content = (TextView) convertView.getTag();
			}
			Address address = list.get(position);
			text_content.setText(address.getName());
			return convertView;
		}
	}

	private static final String TAG = "garvimex";

	private static final String BRAND = "brand";
	private static final String STR_CONTENT = "content";
	private String content;
	/**
	 * The three levels of the drill-down, held in type.
	 */
	private static final int TYPE_FIRST_RESULT = 1, TYPE_SECOND_RESULT = 2, TYPE_THIRD_RESULT = 3;
	/**
	 * Zero-based column holding the encoded name in the tables read by the loaders.
	 */
	private static final int BLOB_COLUMN_INDEX = 2;
	// values of the "style" extra
	private static final int STYLE_BANK = 17, STYLE_PROVPINCE = 18, STYLE_PROVPINCE_CITY = 19,
			STYLE_PROVPINCE_DISTRICT = 21, STYLE_CARBRAND = 23, STYLE_CARTYPE = 24, STYLE_SD_CITY = 29;
	private String packageName;

	/**
	 * Fetches the bank list from the server. The callback appends each entry's bankName and
	 * bankCode to list and redraws. The rows arrive after this method returns, and a JSON error is
	 * logged and skips the redraw.
	 */
	private void getBrankName() {

		try {
			HttpsUtils.sendHttpData(this_context, "", new StringBuilder(String.valueOf(URLUtils.HOST))
					.append("/app/pay/account/bank/select").toString(),
					new CallBackParent(this_context, progress_layout) {

						@Override
						public void Get_Result(String str) {
							try {
								JSONObject jsb = new JSONObject(str);
								JSONArray banklist = jsb.getJSONArray("body");

								for (int i = 0; i < banklist.length(); i++) {
									JSONObject jObj = banklist.getJSONObject(i);
									Address object = new Address();
									object.setName(ParentFunction.myfunction.getString(jObj, "bankName"));
									object.setPcode(ParentFunction.myfunction.getString(jObj, "bankCode"));
									list.add(object);
								}
							myAdapter.notifyDataSetChanged();

							listGoTop();
							} catch (JSONException e) {
								Common.printLog(e.toString());
							}


						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
							// A failed request is only logged, so the list stays empty.
							Log.i(TAG, jo.toString());
						}
					});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}

	}

	/**
	 * Fills list with a fixed set of 17 city names and passes 1 to 17, in order, as the second
	 * constructor argument; the first gets "1" and the last "17".
	 */
	private void getSDCity() {
		// Cleared first so that repeated calls do not duplicate entries.
		list.clear();

		String[] arrayCity = { "济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊",
				"济宁", "泰安", "威海", "日照", "滨州", "德州", "聊城", "临沂", "菏泽", "莱芜" };
		int i = 1;
		for (String cityName : arrayCity) {
			Address address = new Address(cityName, i + "");
			i++;
			list.add(address);
		}

		myAdapter.notifyDataSetChanged();

		listGoTop();
	}

	/**
	 * Sends the stored car data version to the server. When the server reports a different
	 * version, the callback rewrites the local brand and model tables, then reads the table for
	 * the current style. initSpinner1 has already opened the database, and the callbacks close it.
	 */
	private void getCarInfo() {
		// On a first run the stored version is the empty default, so any non-empty server version
		// triggers the rewrite.
		final String cityDbVersion = SharePreferenceUtils.getInstance(this_context)
				.readConfig("cityVersion", "");

		try {
			HttpsUtils.sendHttpData(this_context, BusinessUtis
					.requestParams(new String[][] { { "version",
							cityDbVersion } }).toString(), new StringBuilder(
					String.valueOf(URLUtils.HOST)).append("/app/vehicle/get").toString(),
					new CallBackParent(this_context, progress_layout) {

						@Override
						public void Get_Result(String str) {
							try {
								db = dbm.getDatabase();
								JSONObject db_json = new JSONObject(str)
										.getJSONObject("body");
								if (!cityDbVersion.equals(ParentFunction.myfunction
										.getString(db_json, "version"))) {// 当不同才更新数据库
									Log.i(TAG, "write city db");
									JSONArray carList = db_json
											.getJSONArray("list");
									// Both tables are emptied before refilling, so the new list
									// replaces the old one instead of adding to it.
									db.delete("carbrand", null, null);
									db.delete("cartype", null, null);
									for (int i = 0; i < carList.length(); i++) {
										JSONObject jo = carList
												.getJSONObject(i);
										String brandname = ParentFunction.myfunction.getString(jo, "brand");

										Address object = new Address();
										object.setName(brandname);
										object.setPcode("111");
										ContentValues cv = new ContentValues();
										cv.put("brandname", ParentFunction.myfunction.getString(jo, "brand"));
										db.insert("carbrand", "", cv);

										JSONArray cartypeArray = jo
												.getJSONArray("list");
										// Each model row carries its brand name, which is the
										// column the STYLE_CARTYPE query filters on.
										for (int i1 = 0; i1 < cartypeArray
												.length(); i1++) {
											JSONObject joType = cartypeArray
													.getJSONObject(i1);
											cv = new ContentValues();
											cv.put("brandname", brandname);
											cv.put("typename", ParentFunction.myfunction.getString(joType, "name"));
											db.insert("cartype", "", cv);
										}

									}
									// The new version is saved only after the tables are rewritten, so
									// a failure during the rewrite keeps the old version and the next
									// launch asks for the list again.
									SharePreferenceUtils
											.getInstance(this_context)
											.writeConfig(
													"cityVersion",
													ParentFunction.myfunction.getString(db_json, "version"));
								}

								// Rows are read back from the tables, not from the response, so
								// the list matches the database whether or not it was rewritten.
								list1 = new ArrayList<Address>();
								String[] where = null;
								try {
									String sql = "";
									switch (style) {
									case STYLE_CARBRAND:
										sql = "select * from carbrand ";
										break;
									case STYLE_CARTYPE:
										sql = "select * from cartype where brandname=?";
										where = new String[]{carBrand};
										break;
									}
                                    Cursor cursor = db.rawQuery(sql, where);
                                    cursor.moveToFirst();
                                    switch (style) {
                                        case STYLE_CARBRAND:
                                            // Same read pattern as initSpinner1: the loop stops on
                                            // the last row, which is then read after it.
                                            while (!cursor.isLast()) {
                                                String brandname = cursor.getString(cursor.getColumnIndex("brandname"));
                                                Address brand = new Address();
                                                brand.setName(brandname);
                                                list1.add(brand);
                                                cursor.moveToNext();
                                            }
                                            String brandname = cursor.getString(cursor.getColumnIndex("brandname"));
                                            Address brand = new Address();
                                            brand.setName(brandname);
                                            list1.add(brand);
                                            break;
                                        case STYLE_CARTYPE:
                                            while (!cursor.isLast()) {
                                                String modename = cursor.getString(cursor.getColumnIndex("typename"));
                                                Address mode = new Address();
                                                mode.setName(modename);
                                                list1.add(mode);
                                                cursor.moveToNext();
                                            }
                                            String modename = cursor.getString(cursor.getColumnIndex("typename"));
                                            Address mode = new Address();
                                            mode.setName(modename);
                                            list1.add(mode);
                                            break;
                                    }
                                    cursor.close();

								} catch (Exception e) {
									Common.printLog(e.toString());
								}
								dbm.closeDatabase();
								db.close();
								list = list1;
								myAdapter.notifyDataSetChanged();
								listGoTop();

							} catch (JSONException e) {
								// A malformed response is logged and leaves the shown list
								// unchanged.
								Common.printLog(e.toString());
								dbm.closeDatabase();
							}
						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
							// On a failed request the database is still closed, and the list stays
							// as it was.
							Log.i(TAG, jo.toString());
							dbm.closeDatabase();
						}
					});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}

	}

}
