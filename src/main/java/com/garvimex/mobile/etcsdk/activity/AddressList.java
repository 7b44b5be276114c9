/*
 * Lists the user's saved addresses from the server and lets the user pick, edit, delete or set a
 * default address. getData posts the userId to the query endpoint, rebuilds datalist from the
 * response body and refreshes Myadapter, which draws each ObjectAddress as a row. onResume calls
 * getData again, so changes made in AddressDetail show on return. The type extra read in onCreate
 * selects the mode: when it equals QUANCUN, tapping a row or adding an address hands name, phone
 * and address back to the caller; otherwise a tap opens AddressDetail for editing. A long press
 * offers delete or set-default, each sent to the server and followed by a fresh getData.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.adapter.ParentAdapter;
import com.garvimex.mobile.etcsdk.entity.ObjectAddress;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.widget.CustomDialogListview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends ParentActivity {
	private ListView mylist;
	/**
	 * Shared by the adapter and every click listener, and holds ObjectAddress items, so a list
	 * position indexes straight into it; it is cleared and refilled on each successful getData.
	 */
	private final List<Object> datalist = new ArrayList<Object>();
	Myadapter myadapter;
	/**
	 * Value of the "request" extra; when it equals QUANCUN the screen returns a chosen address
	 * instead of managing addresses.
	 */
	private String type;
	Button btnAdd;
	RelativeLayout relativeLayout;
	TextView address;
	/**
	 * The launching intent, kept so the pick branch can add the chosen address to it and return it
	 * through setResult.
	 */
	Intent data;
	private static final String REQUEST = "request";
	private static final String QUANCUN = "quancun";
	private static final String NAME = "name";
	private static final String PHONE = "phone";
	private static final String ADDRESS = "address";
	private static final String ISDEFAULT = "isDefault";
	private static final String USERID = "userId";

	/**
	 * Index of the set-default menu item, and also the request code used when AddressDetail is
	 * started in pick mode.
	 */
	private static final int POSITION_VALUEOF_ONE = 1;

	@Override
	protected void iniView() {
		super.iniView();
		btnAdd = (Button) findViewById(R.id.btn_add);
		address = (TextView) findViewById(R.id.addaddress);
		relativeLayout=(RelativeLayout) findViewById(R.id.layout_2);
		mylist = (ListView) findViewById(R.id.mylist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getData runs only once the views exist, and it runs on every resume, so the list
		// refreshes after returning from AddressDetail.
		if (mylist != null)
			getData();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; mylist, which the lines below use, is only
		// assigned in iniView.
		setContentView(R.layout.addresslist);
		super.onCreate(savedInstanceState);
		data = getIntent();
		type = data.getStringExtra(REQUEST);
		setInitHeadStatus(true, false, true, "地址管理", R.color.my_color_1, 0, 0, 1);
		myadapter = new Myadapter(datalist);
		mylist.setAdapter(myadapter);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ObjectAddress object = (ObjectAddress) datalist.get(position);
				try{
				// Pick mode returns the tapped address to the caller and stops here; any other
				// type falls through to the edit screen.
				if (QUANCUN.equals(type)) {
					data.putExtra(NAME, object.getName());
					data.putExtra(PHONE, object.getMobile());
					StringBuilder isAddress=new StringBuilder();
					try {
						// keep every other "@"-separated segment (the region names)
						String []array=object.getAddress().split("@");
						for (int i = 0; i < array.length; i++) {
							
							if(i%2==0)
								isAddress.append(array[i]) ;
						}
					} catch (Exception e) {
						Common.printLog(e.toString());
					}
					// The kept segments come first and the full address follows, e.g. address
					// "A@x@B@y" with full address "F" gives "ABF"; if the split threw, isAddress
					// is empty and only the full address is sent.
					data.putExtra(ADDRESS,  isAddress+object.getFullAddress());
					setResult(RESULT_OK, data);
					finish();
					return;
				}
				}catch(Exception e){
					Common.printLog(e.toString());
				}
				Intent myintent = new Intent(AddressList.this,
						AddressDetail.class);
				myintent.putExtra("id", object.getId());
				// Style 2 opens AddressDetail with this row's fields filled in; the add paths pass
				// style "1" as a string.
				myintent.putExtra("style", 2);
				myintent.putExtra("name", object.getName());
				myintent.putExtra("tele", object.getMobile());
				myintent.putExtra("city", object.getAddress());
				myintent.putExtra("full_address", object.getFullAddress());
				myintent.putExtra("postcode", object.getPostCode());
				myintent.putExtra("isDefault", object.getIsDefault());
				myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myintent);
			}
		});
		mylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Two-item menu: index 0 maps to the delete endpoint and index 1
				// (POSITION_VALUEOF_ONE) maps to the set-default endpoint.
				CustomDialogListview custList = new CustomDialogListview(AddressList.this,
						"选择", new String[] { "删除", "设置为默认收货地址" }, "");
				// The item listener is attached through CustomDialogListview's static list field,
				// after the dialog above is built.
				CustomDialogListview.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					String[][] array;
					String url = "";

					@Override
					public void onItemClick(AdapterView<?> parent, View v, final int menuIndex, long id) {
						// position comes from the long-pressed row, and menuIndex from the menu
						// item chosen.
						final ObjectAddress obAddress = (ObjectAddress) datalist.get(position);
						switch (menuIndex) {
						case 0:
							url = "/app/usercenter/address/delete";
							array = new String[][] { { "id", obAddress.getId() } };
							break;
						case POSITION_VALUEOF_ONE:
							url = "/app/usercenter/address/default/set";
							array = new String[][] { { USERID, BaseApplication.userId }, { "id", obAddress.getId() },
									{ ISDEFAULT, "Y" } };
							break;
						}
						// Parameters set by the chosen branch become the JSON body sent below.
						String jsonStr = BusinessUtis.requestParams(array).toString();
						try {
							HttpsUtils.sendHttpData(this_context, jsonStr, URLUtils.HOST + url, new CallBackParent(
									AddressList.this, progress_layout) {
								@Override
								public void Get_Result(String result) {
									// After a successful set-default, the app-wide profile in
									// BaseApplication.myinfoobj takes this address, phone and
									// name, with the address formatted the same way as in the list
									// rows.
									if (menuIndex == POSITION_VALUEOF_ONE) {
										StringBuilder isAddress = new StringBuilder();
										try {
											String []array=obAddress.getAddress().split("@");
											for (int i = 0; i < array.length; i++) {
												
												if(i%2==0)
													isAddress.append(array[i]) ;
											}
											BaseApplication.myinfoobj.setAddress( isAddress +obAddress.getFullAddress());
											BaseApplication.myinfoobj.setTele(obAddress.getMobile());
											BaseApplication.myinfoobj.setContactPerson(obAddress.getName());
										}catch(Exception e){
											Common.printLog(e.toString());
										}
									}
									// Both actions end with a reload, so a deleted row disappears
									// or the default marker moves to the new row.
									getData();
								}

								@Override
								public void Get_Result_faile(JSONObject jo) {
								}
							});
						} catch (ClientProtocolException e1) {
							Common.printLog(e1.toString());
						} catch (IOException e1) {
							Common.printLog(e1.toString());
						}

						// The menu closes as soon as the request is sent, not when the response
						// arrives.
						custList.dismiss();
					}
				});
				custList.show();
				return true;
			}

		});
	}

	@Override
	protected void getData() {
		try {
			// Only the userId is sent; the response's body array holds one JSON object per
			// address.
			String jsonStr = BusinessUtis.requestParams(
					new String[][] { 
							{ "userId", BaseApplication.userId }
					}).toString();
			HttpsUtils.sendHttpData(this_context, jsonStr, URLUtils.HOST + "/app/usercenter/address/query",
					new CallBackParent(AddressList.this, progress_layout) {
						@Override
						public void Get_Result(String result) {
							JSONArray joarray;
							try {
								joarray = new JSONObject(result).getJSONArray("body");
								// Cleared just before refilling so repeated loads (on each resume,
								// delete or default change) do not duplicate rows; a JSONException
								// thrown before this line leaves the old rows in place.
								datalist.clear();
								for (int i = 0; i < joarray.length(); i++) {
									JSONObject jObj = joarray.getJSONObject(i);
									ObjectAddress objAddr = new ObjectAddress(
											ParentFunction.myfunction.getString(jObj, "id"),
											ParentFunction.myfunction.getString(jObj, "userId"),
											ParentFunction.myfunction.getString(jObj, "name"),
											ParentFunction.myfunction.getString(jObj, "mobile"),
											ParentFunction.myfunction.getString(jObj, "postCode"),
											ParentFunction.myfunction.getString(jObj, "address"),
											ParentFunction.myfunction.getString(jObj, "fullAddress"),
											ParentFunction.myfunction.getString(jObj, "isDefault"));
									datalist.add(objAddr);
								}

								// With no addresses, the empty-state layout is shown and its link
								// opens AddressDetail in add mode; otherwise that layout is hidden
								// and the add button is shown.
								if (datalist.isEmpty()) {
									relativeLayout.setVisibility(View.VISIBLE);
									address.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent myintent = new Intent(
													AddressList.this,
													AddressDetail.class);
											myintent.putExtra("style", "1");
											myintent.putExtra(REQUEST, type);
											myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											if(QUANCUN.equals(type)){
												// Pick mode waits for a result, so a newly added
												// address can be passed straight back through
												// onActivityResult.
												startActivityForResult(myintent,POSITION_VALUEOF_ONE);
											}else{
												startActivity(myintent);
											}
										}
									});
								} else {
									relativeLayout.setVisibility(View.GONE);
									btnAdd.setVisibility(View.VISIBLE);
								}
								// Called in both cases so the ListView redraws from the refilled
								// datalist.
								myadapter.notifyDataSetChanged();
							} catch (JSONException e) {
								Common.printLog(e.toString());
							}
						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
						}
					});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}

	/**
	 * Launches AddressDetail in add mode, the same way as the empty-state link set up in getData.
	 */
	public void btnAddClick(View view) {
		Intent myintent = new Intent(AddressList.this, AddressDetail.class);
		myintent.putExtra("style", "1");
		myintent.putExtra(REQUEST, type);
		myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(QUANCUN.equals(type)){
			startActivityForResult(myintent,POSITION_VALUEOF_ONE);
		}else{
			startActivity(myintent);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result data, whatever requestCode or resultCode, is copied into a fresh
		// intent with name, phone and address and returned to this screen's caller, and this
		// screen then finishes.
		if(data!=null){
			Intent intent = new Intent();
			intent.putExtra(NAME,data.getStringExtra(NAME));
			intent.putExtra(PHONE,data.getStringExtra(PHONE));
			intent.putExtra(ADDRESS,data.getStringExtra(ADDRESS));
	        setResult(RESULT_OK, intent);
	        finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class Myadapter extends ParentAdapter {

		public Myadapter(List<Object> datalist) {
			super(datalist);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myview = null;
			if (convertView == null) {
				myview = new ViewHolder();
				convertView = LayoutInflater.from(AddressList.this).inflate(
						R.layout.address_item, null);
				myview.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				myview.txtTele = (TextView) convertView
						.findViewById(R.id.txt_tele);
				myview.txtAddress = (TextView) convertView
						.findViewById(R.id.txt_address);
				myview.txtPostcode = (TextView) convertView
						.findViewById(R.id.txt_postcode);
				myview.moren = (TextView) convertView.findViewById(R.id.moren);
				myview.image = (ImageView) convertView.findViewById(R.id.image_1);
				convertView.setTag(myview);
			} else {
				myview = (ViewHolder) convertView.getTag();
			}
			ObjectAddress addressObject = (ObjectAddress) datalist.get(position);
			// The marker is set in both branches because a recycled row view keeps the visibility
			// left by its previous item.
			if ("Y".equals(addressObject.getIsDefault())) {
				myview.moren.setVisibility(View.VISIBLE);
			}else{
				myview.moren.setVisibility(View.GONE);
			}
			myview.txtName.setText(addressObject.getName());
			myview.txtTele.setText(addressObject.getMobile());
			String isAddress="";
			try {
				// Same even-index segment join as in the click handlers; a null address is caught
				// and leaves isAddress empty.
				String []array=addressObject.getAddress().split("@");
				for (int i = 0; i < array.length; i++) {
					
					if(i%2==0)
						isAddress+=array[i];
				}
			}catch(Exception e){
				Common.printLog(e.toString());
			}
			myview.txtAddress.setText( isAddress+addressObject.getFullAddress());
			myview.txtPostcode.setText(addressObject.getPostCode());
			return convertView;
		}

		/**
		 * Holds a row's views, looked up once when the row is inflated and stored as its tag.
		 */
		class ViewHolder {
			TextView txtName;
			TextView txtTele;
			TextView txtAddress;
			TextView txtPostcode;
			TextView moren;
			ImageView image;
		}
	}
}
