/*
 * Shows a dialog whose list rows come from the adapter the caller passes in, with the list exposed
 * so the caller can react to a chosen Bluetooth device.
 */
package com.garvimex.mobile.widget;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garvimex.mobile.sdk.etc.R;

import java.util.List;

public class CustomDialogReadCard extends Dialog {
	
	private BaseAdapter myAdapter;
	

	private List<BluetoothDevice> deviceList;
	
	/**
	 * Public, so callers can reach the list after construction, for example to handle item clicks.
	 */
	public ListView list;
	Context context;
	public CustomDialogReadCard (Context context,  BaseAdapter mAdapter, List<BluetoothDevice> deviceList) {
		super(context, R.style.edit_AlertDialog_style);
		this.myAdapter=mAdapter;
		setContentView(R.layout.select_custom_readcard);
		list = (ListView)this.findViewById(R.id.mylist);
		list.setAdapter(mAdapter);
	}
	
	private class My_adapter extends BaseAdapter {
		public int getCount() {
			// The row count follows the size of deviceList.
			return deviceList.size();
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
			return convertView;
		}

	}
}
