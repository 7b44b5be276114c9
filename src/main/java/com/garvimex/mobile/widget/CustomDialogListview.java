/*
 * Dialog that shows a title and a single-choice list built from items, with the row equal to
 * selectedText checked in advance. Callers wire item clicks through the static list field, which
 * points to the ListView of the most recently constructed dialog.
 */
package com.garvimex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.sdk.etc.R;

/**
 * 单选列表对话框：标题加一列选项，当前值所在行被标为选中。
 */
public class CustomDialogListview extends Dialog {

	/**
	 * Static like CustMenudialog's views: callers set the item listener on the list of the most
	 * recently built dialog.
	 */
	public static ListView list;

	public CustomDialogListview(Context context, String title, String[] items, String selectedText) {
		super(context, R.style.edit_AlertDialog_style);
		setContentView(R.layout.custom_dialog_listview);
		setCanceledOnTouchOutside(true);
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.single_text, R.id.txt_1, items));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 标出当前值
		for (int i = 0; i < items.length; i++) {
			// Only an exact string match checks a row, and only the first match. A null or absent
			// selectedText leaves every row unchecked.
			if (items[i].equals(selectedText)) {
				list.setItemChecked(i, true);
				break;
			}
		}
	}
}
