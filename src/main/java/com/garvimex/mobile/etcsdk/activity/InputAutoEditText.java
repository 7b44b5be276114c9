/*
 * Edits one text value picked by the integer "type" extra (ETC card number, invoice title or
 * mobile number) and returns it to the caller through setResult. onCreate sets up the field, title
 * and history list for that type. afterTextChanged then filters history held in the local database
 * into the shared dataList, which the two adapters render. A card number that reaches 24
 * characters is looked up over the network and, on success, saved to history and returned. Invoice
 * titles and mobile numbers are returned by save, and the footer button clears this user's history
 * for the current type.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.db.DbUtils;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.etcsdk.entity.EtcNoObj;
import com.garvimex.mobile.etcsdk.entity.InvoiceHead;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class InputAutoEditText extends ParentActivity implements
		TextWatcher, OnClickListener {
	private AutoCompleteTextView editContent;
	private int type; // 101 ETC卡号 103 发票抬头 104 手机号
	private InvoiceAdapter invoiceAdapter = new InvoiceAdapter();
	private EtcNoAdapter etcNoAdapter = new EtcNoAdapter();
	private ListView myListView;
	/**
	 * Both adapters and both item-click handlers read this list. afterTextChanged replaces it with
	 * a new filtered list, so the adapters must read the field on every call rather than keep a
	 * captured copy.
	 */
	private List<Object> dataList = new ArrayList<Object>();
	/**
	 * afterTextChanged forces every card number typed here to start with this prefix.
	 */
	private static final String SDGS_ETCNO_HEAD = "37";

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.input_auto_edittext);
		super.onCreate(savedInstanceState);
		editContent = (AutoCompleteTextView) findViewById(R.id.editContent);
		myListView = (ListView) findViewById(R.id.myListView);
		Button btnClear = new Button(this_context);
		btnClear.setText("清空历史记录");
		btnClear.setTextColor(getResources().getColor(R.color.my_color_5));
		btnClear.setTextSize(
				android.util.TypedValue.COMPLEX_UNIT_SP, 16);
		btnClear.setBackgroundResource(R.color.transparent);
		btnClear.setOnClickListener(this);
		// The footer is added before setAdapter below, which older platform versions require, and
		// it appears after all history rows.
		myListView.addFooterView(btnClear);
		Intent intent = getIntent();
		// Unknown type values, including the default 0, leave the field unconfigured.
		// afterTextChanged and onClick then do nothing, and save returns the text without checks.
		type = intent.getIntExtra("type", 0);
		String content = intent.getStringExtra("content");
		if (type == 101) {
			TextView txtRight = (TextView) findViewById(R.id.right_btn);
			txtRight.setVisibility(View.GONE);
			editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					24) });
			editContent.setMaxLines(24);
			head_title.setText("ETC卡号");
			myListView.setAdapter(etcNoAdapter);
			myListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This reads dataList directly because the adapters' getItem returns null. A
					// picked history entry is returned without a network lookup.
					EtcNoObj object = (EtcNoObj) dataList.get(position);
					Intent intent = new Intent();
					intent.putExtra("etcno", object.getEtcNo());
					intent.putExtra("carno", object.getEtcCardNo());
					intent.putExtra("name", object.getName());
					setResult(RESULT_OK, intent);
					hideKeyboard();
					finish();
				}
			});
		} else if (type == 103) {
			head_title.setText("发票抬头");
			editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			TextView txtRight = (TextView) findViewById(R.id.right_btn);
			txtRight.setText("确认");
			txtRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtRight.setVisibility(View.VISIBLE);
			myListView.setAdapter(invoiceAdapter);
			editContent.setHint("请输入发票抬头");
			myListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					InvoiceHead object = (InvoiceHead) dataList.get(position);
					editContent.setText(object.getName());
					editContent.setSelection(editContent.length());
					myListView.setVisibility(View.GONE);
				}
			});
		} else if (type == 104) {
			head_title.setText("手机号");
			editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
			TextView txtRight = (TextView) findViewById(R.id.right_btn);
			txtRight.setText("确认");
			txtRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtRight.setVisibility(View.VISIBLE);
			// No click handler is set here, and afterTextChanged never fills dataList for this
			// type, so the attached list stays empty.
			myListView.setAdapter(invoiceAdapter);
			editContent.setHint("请输入手机号");
		}
		// The order matters. With initial content, the text is set before the watcher is added, so
		// no filtering or prefixing runs for it. With empty content, the watcher is attached first
		// so setText("") runs afterTextChanged. For type 101 that puts "37" in the field, and for
		// type 103 it lists every saved title, since every name contains the empty string.
		if (!"".equals(content)) {
			editContent.setText(content);
			editContent.addTextChangedListener(this);
		} else {
			editContent.addTextChangedListener(this);
			editContent.setText("");
		}
		editContent.setSelection(editContent.length());
	}

	/**
	 * This validates the text for types 103 and 104 and stores it in preferences under a key
	 * suffixed with BaseApplication.userId. It then returns the text as the "content" extra.
	 */
	public void save(View view) {
		// 保存内容 返回
		String content = editContent.getText().toString();
		if (type == 103) {
			if ("".equals(content)) {
				Common.showToast(this_context, "请输入发票抬头");
				return;
			}
			SharePreferenceUtils.getInstance(this_context).writeConfig(
					"defautInvoice" + BaseApplication.userId, content);
			saveInvoiceHead(content);
		} else if (type == 104) {
			// The length filter caps input at 11, so only exactly 11 characters pass. For example,
			// a 10-digit entry is rejected.
			if ("".equals(content) || content.length() < 11) {
				Common.showToast(this_context, "请输入有效手机号");
				return;
			}
			SharePreferenceUtils.getInstance(this_context).writeConfig(
					"invoiceMobile" + BaseApplication.userId, content);
		}
		setResult(RESULT_OK, new Intent().putExtra("content", content));
		hideKeyboard();
		finish();
	}

	/**
	 * checkEtcNo and custTrim handle validation and trimming. Only the trimmed value is sent to
	 * the server, while the history entry keeps the text as typed.
	 */
	private void dealWithEtcNo(String lsContent) {
		if (!checkEtcNo(lsContent)) {
			Common.showToast(this_context, "请输入正确的卡号");
			return;
		}
		String lsEtcNo = custTrim(lsContent);

		ParentFunction.myfunction.getEtcInfo(this_context,
				progress_layout, new HttpData() {
					@Override
					public void onSuccess(Object obj) {
						// The extras come from the server's record, not the typed text, and use
						// the same keys as the history click handler.
						Intent intent = new Intent();
						intent.putExtra("etcno", ((ObjETC) obj).getetcCode());
						intent.putExtra("carno", ((ObjETC) obj).getPlateNum());
						intent.putExtra("name", ((ObjETC) obj).getName());

						saveETCNo(lsContent, ((ObjETC) obj).getPlateNum(), ((ObjETC) obj).getName());
						setResult(RESULT_OK, intent);
						hideKeyboard();
						finish();
					}

					@Override
					public void onFailed(String resp) {
						Common.showToast(this_context, resp);
					}
				}, lsEtcNo);
	}

	/**
	 * Renders dataList as ETC card rows and reuses recycled row views through a holder stored in
	 * the view tag. getItem and getItemId carry no data.
	 */
	private class EtcNoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(this_context).inflate(
						R.layout.etcno_item, null);
				holdView.txtEtcNo = (TextView) convertView
						.findViewById(R.id.txtEtcNo);
				holdView.txtEtcCardNo = (TextView) convertView
						.findViewById(R.id.txtEtcCardNo);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			EtcNoObj object = (EtcNoObj) dataList.get(position);
			holdView.txtEtcNo.setText(object.getEtcNo());
			holdView.txtEtcCardNo.setText(object.getEtcCardNo());
			return convertView;
		}

		private class HoldView {
			TextView txtEtcNo;
			TextView txtEtcCardNo;
		}
	}

	/**
	 * Uses the same recycling scheme, with a single TextView as the tag, and shows each invoice
	 * title.
	 */
	private class InvoiceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtContent;
			if (convertView == null) {
				convertView = LayoutInflater.from(this_context).inflate(
						R.layout.single_text, null);
				txtContent = (TextView) convertView.findViewById(R.id.txt_1);
				convertView.setTag(txtContent);
			} else {
				txtContent = (TextView) convertView.getTag();
			}
			InvoiceHead object = (InvoiceHead) dataList.get(position);
			txtContent.setText(object.getName());
			return convertView;
		}
	}

	@Override
	public void afterTextChanged(Editable key) {
		if (type == 103) {
			// This is a substring match, so typing "AB" shows every saved title that contains
			// "AB". The list is hidden when nothing matches.
			dataList = getInvoiceHeadList(key.toString());
			if (dataList.size() > 0) {
				myListView.setVisibility(View.VISIBLE);
				invoiceAdapter.notifyDataSetChanged();
			} else {
				myListView.setVisibility(View.GONE);
			}
		} else if (type == 101) {
			Common.printLog(key.toString());
			// Any text shorter than 3 characters other than "37" is replaced by "37", so the field
			// always starts with that prefix. For example, "3" or "" becomes "37". setText calls
			// afterTextChanged again for the new value, which does the rest, so this pass stops.
			if (key.toString().length() < 3) {
				if (!SDGS_ETCNO_HEAD.equals(key.toString())) {
					editContent.setText(SDGS_ETCNO_HEAD);
					editContent.setSelection(editContent.length());
					return;
				}
			}
			formatTextNumer(editContent, key.toString());
			// The length filter keeps input at 24 or fewer characters, so any edit that lands on
			// exactly 24 starts a lookup.
			if (key.length() == 24) {
				dealWithEtcNo(key.toString());
			}
			// History is refreshed even after a lookup starts. The list shows saved numbers that
			// contain the current text as a substring.
			dataList = getETCNoList(key.toString());
			if (dataList.size() > 0) {
				myListView.setVisibility(View.VISIBLE);
				etcNoAdapter.notifyDataSetChanged();
			} else {
				myListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The title is added to this user's history only when queryInvoiceHead finds no row with the
	 * same name, so repeated saves keep one entry.
	 */
	private void saveInvoiceHead(String content) {
		InvoiceHead testDataEntity = new InvoiceHead();
		testDataEntity.setName(content);
		testDataEntity.setUid(BaseApplication.userId);
		if (!queryInvoiceHead(content)) {
			DbUtils.getInstance(this).add(InvoiceHead.class, testDataEntity);
		} else {
			Common.printLog("has saved");
		}
	}

	private List<Object> getInvoiceHeadList(String keyWords) {
		// Takes this user's rows in descending order of the auto column, and the filter below
		// keeps that order.
		List<Object> rawDataList = DbUtils.getInstance(this).query(
				InvoiceHead.class,
				"uid=" + BaseApplication.userId + " order by auto desc");
		List<Object> tempDataList = new ArrayList<Object>();
		if (rawDataList != null) {
			for (Object object : rawDataList) {
				try {
					if (((InvoiceHead) object).getName().contains(keyWords))
						tempDataList.add(object);
				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			}
			return tempDataList;
		}
		return tempDataList;
	}

	private boolean queryInvoiceHead(String content) {
		// Digit-only text goes into the condition unquoted. Other text is quoted, so A'B becomes
		// name='A''B'.
		boolean result = content.matches("[0-9]+");
		@SuppressWarnings("unchecked")
		List<Object> datalist;
		if (result) {
			datalist = DbUtils.getInstance(this).query(InvoiceHead.class,
					"uid=" + BaseApplication.userId + " and name=" + content);
		} else {
			// escape quotes so the text stays a single SQL literal
			datalist = DbUtils.getInstance(this).query(
					InvoiceHead.class,
					"uid=" + BaseApplication.userId + " and name='" + content.replace("'", "''")
							+ "'");
		}
		if (datalist != null && datalist.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes every row of the given entity for the current user. On success it empties the shared
	 * data of both adapters and hides the list.
	 */
	private void deleteAll(Class<?> classObj) {
		boolean state = DbUtils.getInstance(this).delete(classObj,
				" uid=" + BaseApplication.userId);
		if (state) {
			dataList.clear();
			etcNoAdapter.notifyDataSetChanged();
			invoiceAdapter.notifyDataSetChanged();
			myListView.setVisibility(View.GONE);
			Common.showToast(this_context, "历史记录已清空");
		} else {
			Common.showToast(this_context, "历史记录清空失败");
		}
	}

	// 保存ETCNO
	private void saveETCNo(String etcNo, String etcCardNo, String name) {
		// Uses the same duplicate rule as saveInvoiceHead, keyed on the card number as typed.
		EtcNoObj object = new EtcNoObj(etcNo, etcCardNo, name,
				BaseApplication.userId);
		if (!queryETCNo(etcNo)) {
			DbUtils.getInstance(this).add(EtcNoObj.class, object);
		} else {
			Common.printLog("has saved");
		}
	}

	// 获取ETC卡列表
	private List<Object> getETCNoList(String keyWords) {
		List<Object> rawDataList = DbUtils.getInstance(this).query(
				EtcNoObj.class,
				"uid=" + BaseApplication.userId + " order by auto desc");
		List<Object> tempDataList = new ArrayList<Object>();
		if (rawDataList != null) {
			for (Object object : rawDataList) {
				try {
					if (((EtcNoObj) object).getEtcNo().contains(keyWords))
						tempDataList.add(object);
				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			}
			return tempDataList;
		}
		return tempDataList;
	}

	/**
	 * Works like queryInvoiceHead but checks the etcno column.
	 */
	private boolean queryETCNo(String etcno) {
		boolean result = etcno.matches("[0-9]+");
		@SuppressWarnings("unchecked")
		List<Object> datalist;
		if (result) {
			datalist = DbUtils.getInstance(this).query(EtcNoObj.class,
					"uid=" + BaseApplication.userId + " and etcno=" + etcno);
		} else {
			// escape quotes so the text stays a single SQL literal
			datalist = DbUtils.getInstance(this).query(
					EtcNoObj.class,
					"uid=" + BaseApplication.userId + " and etcno='" + etcno.replace("'", "''")
							+ "'");
		}
		if (datalist != null && datalist.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the footer button registers this listener. Type 104 and unknown types have no
		// history to clear.
		if (type == 103) {
			deleteAll(InvoiceHead.class);
		} else if (type == 101) {
			deleteAll(EtcNoObj.class);
		}
	}
}
