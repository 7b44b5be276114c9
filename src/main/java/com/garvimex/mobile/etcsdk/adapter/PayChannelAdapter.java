/*
 * Builds the rows of a pay-channel list from three parallel lists: a title, an icon resource and
 * an optional smaller description at each index. The title list alone sets the row count. The
 * constructor keeps the empty default for any list passed as null. Each row gets a divider line
 * except the last, and rows are recycled through a holder kept in the view's tag.
 */
package com.garvimex.mobile.etcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.mobile.etcsdk.activity.WalletPaySelect;
import com.garvimex.mobile.sdk.etc.R;

import java.util.ArrayList;

public class PayChannelAdapter extends BaseAdapter {
	
	public static final int INTRODUCEMPOS = 10;	//介绍mpos刷卡机样式
	public static final int APPLYMOPS = 20;		//申请mpos刷卡机样式

	private ArrayList<String> datalistTitle = new ArrayList<String>();// 主title内容
	private ArrayList<String> datablistContent = new ArrayList<String>();// 一下较小说明内容
	private ArrayList<Integer> datalistDrawable = new ArrayList<Integer>();// 显示大图
	private Context thisContext;
	private static final int VIEW_TYPE_COUNT = 2;

	/**
	 * A null argument is ignored, so that field stays the empty list it started with; the context
	 * is used only to inflate rows and to read a color resource.
	 */
	public PayChannelAdapter(ArrayList<String> datalistTitle,ArrayList<Integer> datalistDrawable,ArrayList<String> datablistContent,WalletPaySelect context) {
		if (datalistTitle != null) {
			this.datalistTitle = datalistTitle;
		}
		if (datalistDrawable != null) {
			this.datalistDrawable = datalistDrawable;
		}
		if (datablistContent != null) {
			this.datablistContent = datablistContent;
		}
		this.thisContext = context;
	}

	@Override
	public int getCount() {
		return datalistTitle.size();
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
        View viewLine;
        TextView txt2;
        TextView txt3;
        TextView txtShip;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView myholder = null;
		if (convertView == null) {
			myholder = new HolderView();
			convertView = LayoutInflater.from(thisContext).inflate(R.layout.sing_text_leftdrawble, null);
			myholder.imageIco = (ImageView) convertView.findViewById(R.id.image_ico);
			myholder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
			myholder.viewLine = convertView.findViewById(R.id.view_line);
			myholder.txt2 = (TextView) convertView.findViewById(R.id.txt_2);
			myholder.txtShip = (TextView) convertView.findViewById(R.id.txt_ship);
			convertView.setTag(myholder);
		} else {
			myholder = (HolderView) convertView.getTag();
		}

		// The title is set first; a missing image for this position is swallowed here, so only the
		// icon keeps whatever a recycled view last showed.
		try {
			myholder.txt1.setText(datalistTitle.get(position));
			myholder.imageIco.setImageResource(datalistDrawable.get(position));
			// Removes any compound drawable from the title, so the row's icon comes only from the
			// separate ImageView.
			myholder.txt1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		} catch (Exception e) {
		}
		// With 4 titles, position 3 hides the divider and positions 0 to 2 show it. INVISIBLE
		// keeps the line's space, and the else branch restores the line on a recycled row that was
		// last before.
		if (position == (datalistTitle.size() - 1)) {
			myholder.viewLine.setVisibility(View.INVISIBLE);
		} else {
			myholder.viewLine.setVisibility(View.VISIBLE);
		}

		// An empty content list hides every description. Otherwise the list must have an entry at
		// each position, and an empty string at a position hides that row's description with GONE,
		// so it takes no space.
		if (datablistContent.size() > 0&&datablistContent.get(position).length()>0) {
			myholder.txt2.setVisibility(View.VISIBLE);
			myholder.txt2.setTextColor(thisContext.getResources().getColor(R.color.my_color_home_description));
			myholder.txt2.setText(datablistContent.get(position));
		} else {
			myholder.txt2.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
