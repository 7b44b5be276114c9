/*
 * Shows the signed-in user's ETC cards in a pull-to-refresh list, loaded page by page through
 * GetData into the parent's dataList and drawn by MyAdapter. The "type" extra picks the mode: 0
 * opens an action dialog per card (delete, make default, recharge), 1 adds checkboxes whose picks
 * are returned by select(), and 2 returns the tapped card at once. Adding or editing a card goes
 * through CardNoEtcNo started for a result, and any RESULT_OK reloads from page 1. Deletes and
 * default changes also update the shared static card fields in BaseApplication and
 * EtcTranferHomeActivity.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.mobile.activity.CardNoEtcNo;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivityListview;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.etcsdk.data.GetData;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.widget.CustomDialogListview;
import com.garvimex.mobile.widget.MyListView;
import com.garvimex.mobile.widget.MyListView.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的ETC卡
 */
@SuppressLint("NewApi")
public class ETCList extends ParentActivityListview {

	private MyAdapter myAdapter = new MyAdapter();

	private static final int REQUEST_ADD = 1;// 绑定ETC
	private static final int REQUEST_UPDATE = 2;// 更新ETC卡
	/**
	 * Any value other than 1 shows the add button like list mode, but item taps only act for 0 and
	 * 2; in mode 1 the row's own click listener toggles its checkbox instead.
	 */
	private int type = 0;// 0 代表列表，1代表复选 2代表单选
	private TextView txtShip;
	private Button btnAdd;
	private Button btnCancle;
	private Button btnSelect;
	// 选中的ETC号
	private List<ObjETC> hasSelectEtc = new ArrayList<ObjETC>();
	private MyListView mylistview;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both add and edit results rebuild the list from page 1 so the change shows; a cancelled
		// child screen leaves the list as it was.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case REQUEST_ADD:
				case REQUEST_UPDATE:
					page = 1;
					dealWithData();
					break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.etc_list);
		super.onCreate(savedInstanceState);
		// Leaves before any view lookup or request, so nothing below runs without a login.
		if (!BaseApplication.is_Login) {
			Common.showToast(this_context, "请先初始化ETC");
			finish();
			return;
		}

		setInitHeadStatus(true, false, true, "我的ETC卡", R.color.my_color_1, 0, 0, 1);

		txtShip = (TextView) findViewById(R.id.txtShip);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnCancle = (Button) findViewById(R.id.btnCancle);
		btnSelect = (Button) findViewById(R.id.btnSelect);
		mylistview = (MyListView) findViewById(R.id.mylistview);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);// 判断是否是选择模式
		if (type == 1) {
			// The caller's list becomes the working selection, so cards it already holds start
			// checked when getView restores checkbox state.
			hasSelectEtc = (List<ObjETC>) intent.getSerializableExtra("etcList");
			btnAdd.setVisibility(View.GONE);
			btnCancle.setVisibility(View.VISIBLE);
			btnSelect.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.VISIBLE);
			btnCancle.setVisibility(View.GONE);
			btnSelect.setVisibility(View.GONE);
		}

		listView.setAdapter(myAdapter);
		listView.setDividerHeight(0);
		// Pull-to-refresh restarts at page 1 and sets lb_working again, which a load clears when a
		// page comes back empty.
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				lb_working = true;
				dealWithData();
			}
		});

		mylistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 列表带有头部，位置需减一
				final ObjETC objETC = (ObjETC) dataList.get(position - 1);
				// The header offset maps position 1 to dataList index 0, and the card is captured
				// before the switch so the async callbacks below keep using it.
				switch (type) {
					case 0:// 正常列表模式
						final CustomDialogListview custList = new CustomDialogListview(this_context, "选择",
								new String[] { "删除", "设置为默认充值卡", "去充值" },"");
						// The listener goes on the class-level list field after custList is built;
						// dialog positions 0 to 2 match the three option strings.
						CustomDialogListview.list.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int positionDialog, long arg3) {
								switch (positionDialog) {
									case 0:
										// 删除卡，需要调用接口
										GetData.getInstance().deleteETCCard(this_context, objETC.getetcCode(),progress_layout,
												new HttpData() {

													@Override
													public void onSuccess(Object data) {
														try {
															JSONObject jo = new JSONObject(data.toString());
															if ("success".equalsIgnoreCase(getJsonString(jo, "state"))) {
																// A deleted card is also dropped from the recharge
																// screen's cached card and, if it was the default,
																// BaseApplication.defaultEtc becomes an empty
																// ObjETC.
																if (EtcTranferHomeActivity.tempEtcNo.equals( objETC.getetcCode()) ){
																	EtcTranferHomeActivity.tempEtcNo = "";
																	EtcTranferHomeActivity.tempCardNo = "";
																	EtcTranferHomeActivity.tempName = "";
																}
																// 删除的是默认卡时清空默认卡
																if( objETC.getetcCode().equals(BaseApplication.defaultEtc.getetcCode()) ) {
																	BaseApplication.defaultEtc = new ObjETC();
																}
																page = 1;
																dealWithData();
															} else {
																Common.showToast(
																		this_context, "删除失败，请重试");
															}
															Common.printLog( EtcTranferHomeActivity.tempEtcNo+"\n"+objETC.getetcCode()+"\n"+BaseApplication.defaultEtc.getetcCode());
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
													}

													// A failed request shows nothing and leaves the list
													// unchanged.
													@Override
													public void onFailed(
															String resp) {
													}
												});
										break;
									case 1:
										GetData.getInstance().updateETCCard(
												this_context, objETC.getetcCode(),progress_layout,
												new HttpData() {

													@Override
													public void onSuccess(
															Object data) {
														try {
															JSONObject jo = new JSONObject(data.toString());
															if ("success".equalsIgnoreCase(getJsonString(jo, "state"))) {
																page = 1;
																dealWithData();
																Common.showToast(
																		this_context, "设置成功");
																// The tapped object becomes the app-wide default;
																// the reload started above runs asynchronously and
																// redraws the star from the server's isDefault.
																BaseApplication.defaultEtc = objETC;
															} else {
																Common.showToast(
																		this_context, "设置失败，请重试");
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailed(
															String resp) {
													}
												});
										break;
									case 2:
										// The static temp fields are filled before startActivity,
										// so they already hold this card when the recharge screen
										// starts.
										Intent intent = new Intent(
												this_context,
												EtcTranferHomeActivity.class)
												.putExtra("position", 0)
												.putExtra("noCardCharge", 1)
												.putExtra("packageName",
														"com.garvimex.mobile.etc")
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										EtcTranferHomeActivity.tempCardNo = objETC.getPlateNum();
										EtcTranferHomeActivity.tempEtcNo = objETC.getetcCode();
										EtcTranferHomeActivity.tempName = objETC.getName();
										startActivity(intent);

										break;
									case 3:
										//充值记录
										startActivity(new Intent(this_context, EtcTranferShip.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										break;
								}

								// The dialog closes right after any choice; pending request
								// callbacks still work on the captured objETC.
								custList.dismiss();
							}
						});
						custList.show();
						break;

					case 2:
						// 单选
						Intent intent = new Intent();
						intent.putExtra("name", objETC.getName());
						intent.putExtra("etcno", objETC.getetcCode());
						intent.putExtra("carno",objETC.getPlateNum());
						setResult(RESULT_OK, intent);
						finish();
						break;

					default:
						break;
				}

			}
		});

		dealWithData();

	}

	@Override
	public void dealWithData() {
		// A new list for each call, so cards from an earlier request never leak into this page.
		final List<ObjETC> data = new ArrayList<ObjETC>();

		GetData.getInstance().getETCCardList(this_context, page,progress_layout, new State() {

			@Override
			public void onSuccess(String data2) {
				try {
					JSONObject jsonObject = new JSONObject(data2);
					JSONArray array = jsonObject.getJSONArray("body");
					// isDefault is true only for "1" in any case; "0", "" or a missing field give
					// false.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						data.add(new ObjETC(getJsonString(jsonObj, "etcCode"),
								getJsonString(jsonObj, "plateNum"),
								getJsonString(jsonObj, "name"),
								getJsonString(jsonObj, "note"),
								"1".equalsIgnoreCase(getJsonString(jsonObj,
										"isDefault"))));
					}

				} catch (JSONException e) {
					// A parse error keeps the cards read before it, and they are still shown
					// below.
					Common.printLog(e.toString());
				}

				// Page 1 replaces the list and later pages append. For example, a refresh that
				// returns zero cards sets the "no records" text and empty view, then clears
				// dataList.
				if (page == 1) {
					if( data.isEmpty() ){
						//ETC为空的情况，提示
						txtShip.setText("暂无ETC卡片记录");
						listView.setEmptyView(findViewById(R.id.layoutNoresult));
					}
					dataList.clear();
				}
				// An empty page, on any page number, clears lb_working instead of adding anything.
				if (!data.isEmpty())
					dataList.addAll(data);
				else
					lb_working = false;
				// listSize and isTasking are parent state; isTasking is cleared here and on
				// failure so the next refresh or load can start.
				listSize = dataList.size();
				isTasking = false;
				listView.onRefreshComplete();
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String resp) {
				// 请求失败也结束刷新，之后的刷新和加载照常进行
				isTasking = false;
				listView.onRefreshComplete();
			}
		});

	}

	// 列表适配器
	class MyAdapter extends BaseAdapter {
		// 使用inflater将xml文件的视图首先给实例化成为一个view视图，
		// 再通过findbyviewid将值传进inflate值中的相关文件中并利用这些变量给其赋值
		private class MyHolder {
			TextView txtName;
			TextView txtPlateNum;
			TextView txtEtCode;
			ImageView defaultImage;
			RelativeLayout RelativeLayout_Image;
			TextView myetcNote;
			CheckBox isCheck;
		}

		@Override
		public int getCount() {
			// Counts only cards; the header row is not part of this count.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are looked up once per inflated row and kept in a holder on its tag, so reused
			// rows skip findViewById.
			MyHolder holder = null;
			final ObjETC myItem = (ObjETC) dataList.get(position);
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(this_context).inflate(
						R.layout.etc_item, null);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.RelativeLayout_Image = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_Image);
				holder.txtPlateNum = (TextView) convertView.findViewById(R.id.txtPlateNum);
				holder.txtEtCode = (TextView) convertView.findViewById(R.id.txtEtCode);
				holder.defaultImage = (ImageView) convertView.findViewById(R.id.defaultImage);
				holder.isCheck = (CheckBox) convertView.findViewById(R.id.isCheck);
				holder.myetcNote = (TextView) convertView.findViewById(R.id.myetcnote);

				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			holder.txtName.setText("户名:" + myItem.getName());
			holder.txtEtCode.setText("卡号:" + ETCList.fomatEtcNo(myItem.getetcCode()));
			holder.txtPlateNum.setText("车牌号:" + myItem.getPlateNum());
			// An empty stored note shows a prompt instead; the click handlers below send an empty
			// note text to the editor when the stored note equals that prompt text.
			if ("".equals(myItem.getNote())) {
				holder.myetcNote.setText("备注:可以添加卡片备注");
			} else {
				holder.myetcNote.setText("备注:" + myItem.getNote());
			}
			if (myItem.isDefault()) {
				holder.defaultImage.setVisibility(View.VISIBLE);
			} else {
				holder.defaultImage.setVisibility(View.GONE);
			}

			// Tapping the card block or the note opens the same editor with whereViewCome 1; its
			// result comes back as REQUEST_UPDATE and triggers a reload.
			holder.RelativeLayout_Image
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The card is read from dataList at click time using the position this
							// row was bound to.
							final ObjETC objETC = (ObjETC) dataList.get(position);
							String noteText = objETC.getNote();
							if ("可以添加卡片备注".equals(noteText)) {
								noteText = "";
							}
							startActivityForResult(
									new Intent(this_context,
											CardNoEtcNo.class)
											.putExtra("etcno",
													objETC.getetcCode())
											.putExtra("name",
													objETC.getName())
											.putExtra("notetext", noteText)
											.putExtra("cardno",
													objETC.getPlateNum())
											.putExtra("whereViewCome", 1)
											.putExtra("isDefault",
													objETC.isDefault())
											.addFlags(
													Intent.FLAG_ACTIVITY_CLEAR_TOP),
									REQUEST_UPDATE);
						}
					});

			holder.myetcNote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final ObjETC objETC = (ObjETC) dataList.get(position);
					String noteText = objETC.getNote();
					// The placeholder is cleared here too, as in the card block's listener.
					if ("可以添加卡片备注".equals(noteText)) {
						noteText = "";
					}
					startActivityForResult(
							new Intent(this_context, CardNoEtcNo.class)
									.putExtra("etcno", objETC.getetcCode())
									.putExtra("name", objETC.getName())
									.putExtra("notetext", noteText)
									.putExtra("cardno", objETC.getPlateNum())
									.putExtra("whereViewCome", 1)
									.putExtra("isDefault", objETC.isDefault())
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
							REQUEST_UPDATE);
				}
			});

			if (type == 1) {
				final CheckBox tempCheckBox = holder.isCheck;
				// The listener is attached before the checked state is restored, so restoring also
				// runs it for this row. For example, a card already in hasSelectEtc is set to
				// checked, finds its match and only logs instead of adding a duplicate; an
				// unselected card set to unchecked finds none and only logs.
				holder.isCheck
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									// 选中
									if (getContainsPosition(myItem) == null) {
										hasSelectEtc.add(myItem);
									} else {
										Common.printLog("添加失败"
												+ myItem.getetcCode());

									}
								} else {
									ObjETC containsPosition = getContainsPosition(myItem);
									if (containsPosition != null) {
										hasSelectEtc.remove(containsPosition);
									} else {
										Common.printLog("移除失败"
												+ myItem.getetcCode());
									}
								}
							}
						});
				// 设置为可见
				holder.isCheck.setVisibility(View.VISIBLE);
				// 单击监听
				convertView.setOnClickListener(new View.OnClickListener() {

					// Tapping anywhere on the row flips the checkbox, which reaches the same
					// listener as tapping the box itself.
					@Override
					public void onClick(View v) {
						// 单击时改变checkbox中的状态
						tempCheckBox.setChecked(!tempCheckBox.isChecked());
					}
				});

				// 根据已选列表恢复checkbox的选中状态
				if (getContainsPosition(myItem) != null) {
					holder.isCheck.setChecked(true);
				} else {
					holder.isCheck.setChecked(false);
				}
			} else {
				// In other modes the checkbox stays hidden; a listener left from an earlier bind
				// is never triggered while hidden.
				holder.isCheck.setVisibility(View.GONE);
			}

			return convertView;

		}
	}

	/**
	 * whereViewCome 2 opens the editor for a new card, whereas rows use 1 for editing; success
	 * comes back as REQUEST_ADD.
	 */
	public void addETC(View v) {
		startActivityForResult(new Intent(this_context, CardNoEtcNo.class)
				.putExtra("whereViewCome", 2).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_ADD);
	}

	/**
	 * The selection goes back under the same "etcList" key it arrived on, so a caller can pass it
	 * in again next time.
	 */
	public void select(View v) {
		setResult(RESULT_OK,
				new Intent().putExtra("etcList", (Serializable) hasSelectEtc));
		finish();
	}

	/**
	 * Returns without data, so the caller keeps its previous selection.
	 */
	public void cancle(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 判断当前已选列表是否包含指定的ETC卡，如果有返回该Item，没有返回null
	 */
	private ObjETC getContainsPosition(ObjETC objectEtc) {
		// Linear scan that skips null entries and returns the first card whose trimmed etcCode
		// equals the argument's.
		for (ObjETC objEtc : hasSelectEtc) {
			Common.printLog(hasSelectEtc.size()+"");
			if (objEtc != null
					&& custTrim(objEtc.getetcCode()).equals(
							custTrim(objectEtc.getetcCode()))) {

				return objEtc;
			}
		}

		return null;
	}

}
