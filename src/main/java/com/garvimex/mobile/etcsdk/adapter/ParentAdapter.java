package com.garvimex.mobile.etcsdk.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数目、取项、id 都按传入的列表，子类只写 getView。
 */
public abstract class ParentAdapter extends BaseAdapter {

	private final List<?> list;

	public ParentAdapter(List<?> list) {
		this.list = list;
	}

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
}
