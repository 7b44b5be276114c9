/*
 * Fills a list view from three parallel arrays, showing at each position the number text, the
 * description text and the drawable resource found at that same index. Rows are reused through a
 * view holder kept in each row's tag.
 */
package com.garvimex.mobile.etcsdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.mobile.sdk.etc.R;

public class EtcDevicesAdapter extends BaseAdapter {
	/**
	 * The three arrays are read by one shared index, but only devicesNum sets the row count, so
	 * devicesDescript and devicesDrawable must be at least as long as it; a shorter one throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	private String[] devicesNum = {};
	private int[] devicesDrawable = {};
	private String[] devicesDescript = {};
	private Activity activity;
	public EtcDevicesAdapter(String[] devicesNum, int[] devicesDrawable, Activity activity,String[] devicesDescript) {// 传进来的数组不可以为null
		this.devicesNum=devicesNum;
		this.devicesDrawable =devicesDrawable;
		this.devicesDescript=devicesDescript;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return devicesNum.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class HolderView {
        ImageView imageIco;
        TextView txt1;
        TextView txt_2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView myholder = null;
		// Only a new row is inflated and has its children looked up; the holder is stored as the
		// row's tag, so a recycled convertView skips findViewById.
		if (convertView == null) {
			myholder = new HolderView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.etcdevices_item, null);
			myholder.imageIco = (ImageView) convertView.findViewById(R.id.image_ico);
			myholder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
			myholder.txt_2 = (TextView) convertView.findViewById(R.id.txt_2);
			convertView.setTag(myholder);
		} else {
			myholder = (HolderView) convertView.getTag();
		}
		// All three views are set again for every position, so a recycled row never keeps text or
		// an icon from an earlier row.
		myholder.txt1.setText(devicesNum[position]);
		myholder.txt_2.setText(devicesDescript[position]);
		myholder.imageIco.setImageResource(devicesDrawable[position]);
		return convertView;
	}
}
