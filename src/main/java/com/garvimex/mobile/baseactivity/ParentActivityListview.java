/*
 * Abstract base for activities that show a paged list. onCreate finds the MyListView and registers
 * the activity as its scroll listener. onScroll records the last visible position, and
 * onScrollStateChanged turns reaching the end of a full page into a request for the next page
 * through the subclass's dealWithData. The inner Adapter serves rows from dataList and leaves view
 * building to handleView. Subclasses own listSize, isTasking and lb_working and must keep them
 * current for paging to work.
 */
package com.garvimex.mobile.baseactivity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @项目描述：父Activity
 */
public abstract class ParentActivityListview extends ParentActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    public List<Object> dataList = new ArrayList<Object>();
    public MyListView listView;
    public int page = 1;
    private int lastItem;
    protected int listSize;
    public boolean isTasking = false;
    protected boolean lb_working = true;
    public Context this_suffer;
    public int itemCount = 10;
    public boolean isToTop = true;

    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the parent's onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // The layout in place after super.onCreate must contain R.id.mylistview; otherwise
        // listView is null and the next line throws.
        listView = (MyListView) findViewById(R.id.mylistview);
        listView.setOnScrollListener(this);
    }


    @Override
    public void onClick(View v) {
    }

    public abstract void dealWithData();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Hands the first visible index to the list widget on every scroll.
        listView.firstItemIndex = firstVisibleItem;
        lastItem = view.getLastVisiblePosition();
        Common.printLog("visibleItemCount:" + visibleItemCount + "totalItemCount:" + totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastItem is a zero-based position, so it equals listSize only when one row shows beyond
        // the data rows, e.g. 20 data rows plus one extra row give last position 20; with
        // itemCount 10, 20 % 10 == 0 and the next page loads, while 15 rows stop further loads.
        if (lastItem == listSize
                && listSize % itemCount == 0// 数据不足一页表示发送完毕～
                && isTasking == false && lb_working) {
            // page is raised before dealWithData so the subclass fetches the next page; isToTop
            // false marks the load as an append.
            page++;
            isToTop = false;
            dealWithData();
        }
    }

    /**
     * Row count and items come straight from dataList, so subclasses change dataList and notify
     * the adapter rather than keeping their own copy.
     */
    public abstract class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when dataList is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return handleView(position, convertView);
        }

        public abstract View handleView(int position, View convertView);
    }

}
