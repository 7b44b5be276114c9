/*
 * ListView with pull-to-refresh: negative top padding keeps a header hidden above the list, and
 * touch moves while the list sits at its first item pull it into view. State runs DONE, PULL,
 * RELEASE, then REFRESHING on release. The listener's onRefresh is called once, and touches are
 * not tracked again until the owner calls onRefreshComplete. The owner must keep firstItemIndex
 * current from its scroll listener.
 */
package com.garvimex.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvimex.mobile.sdk.etc.R;

/**
 * 下拉刷新列表：唯一的头部是刷新头（点击位置因此要减一）。列表在顶部时下拉超过头部高度再松手即刷新。
 */
public class MyListView extends ListView {

	private static final int DONE = 0;// 头部收起
	private static final int PULL = 1;// 下拉中，未到高度
	private static final int RELEASE = 2;// 已到高度，松开即刷新
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	/** 第一个可见项，由外部 onScroll 写入 */
	public int firstItemIndex;

	private View headView;
	private ProgressBar progressBar;
	private TextView txtContent;
	private int headHeight;
	private int state = DONE;
	private boolean recording = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_head, this, false);
		progressBar = (ProgressBar) headView.findViewById(R.id.progressbar);
		txtContent = (TextView) headView.findViewById(R.id.txt_content);
		// The header is not laid out yet, so it is measured with unbounded specs to learn its
		// natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// 头部不可点击，点击回调里的位置从 1 开始才是数据
		addHeaderView(headView, null, false);
		changeState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is tracked only if it starts at the top, and startY is taken from the
				// down event.
				recording = firstItemIndex == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts tracking once the list reaches the top. It
				// measures from that point so the header does not jump.
				if (!recording && firstItemIndex == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// Header exposure is half the finger travel. With headHeight 60, a 150px drag
					// gives shown 75, top padding 15 and RELEASE; an 80px drag gives 40, padding
					// -20 and PULL.
					int shown = (int) ((ev.getY() - startY) / RATIO);
					if (shown > 0) {
						headView.setPadding(0, shown - headHeight, 0, 0);
						changeState(shown >= headHeight ? RELEASE : PULL);
					} else if (state != DONE) {
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// CANCEL never refreshes, and releasing before full height only collapses the
				// header.
				if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					changeState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != DONE) {
					changeState(DONE);
				}
				break;
			}
		}
		// The superclass still sees every event, so the list scrolls normally during and after a
		// pull.
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL:
			progressBar.setVisibility(View.GONE);
			txtContent.setText("下拉刷新");
			break;
		case RELEASE:
			progressBar.setVisibility(View.GONE);
			txtContent.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			txtContent.setText("正在刷新...");
			break;
		default:
			// DONE hides the header completely by shifting it up by its own height.
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			txtContent.setText("下拉刷新");
			break;
		}
	}
}
