/*
 * Wraps a Dialog rather than extending it, and inflates a layout with a call-style title, detail
 * text, two buttons and a divider, sized to 80% of the screen width. Callers configure it through
 * setters that write straight into views looked up once in the constructor, then call show and
 * dismiss. Every setter relies on findView having already run.
 */
package com.garvimex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.sdk.etc.R;

public class CustomCallDialog {
	
	/* 
	 * 宽度的占比
	 * */
	private static final double WIDTH = 0.8;
	
	/*
	 * 线的颜色
	 * */
	private static final int COLOR = Color.rgb(14, 168, 95);
	
	/* 
	 * 线的高度
	 * */
	private static final int HEIGHT = 3;
	
	/**
	 * Held by composition, so outside code reaches the dialog only through the show, dismiss and
	 * setDisMiss forwards below.
	 */
	private final Dialog mDialog;
	/*
	 * 分割线
	 * */
	private View line;
	/**
	 * 标题
	 * */
	private TextView title;
	
	/**
	 * 显示的标题
	 * */
	private TextView callTitle;
	
	/**
	 * 内容
	 * */
	private TextView detial;
	
	/**
	 * 取消按钮
	 * */
	private Button cancel;
	
	/**
	 * 确认按钮
	 * */
	private Button ensure;
	

	public CustomCallDialog(Context context){
		mDialog = new Dialog(context,R.style.edit_AlertDialog_style);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.custom_dialog, null);
		Window window = mDialog.getWindow();
		window.setContentView(view);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With a ScreenWidth of 1080 this gives 0.8 * 1080 = 864 pixels, and the int cast drops
        // any fraction.
        layoutParams.width = (int) (WIDTH * BaseApplication.ScreenWidth);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Runs after setContentView so that the ids resolve inside the inflated layout.
        findView(window);
	}
	
	/*
	 * 初始化控件
	 * */
	private void findView(Window window) {
		title = (TextView) window.findViewById(R.id.custom_dialog_title);
		
		// Only the call title is shown, and setTitle writes to callTitle, so the plain title stays
		// hidden.
		title.setVisibility(View.GONE);
		
		callTitle = (TextView) window.findViewById(R.id.custom_dialog_title_call);
		
		callTitle.setVisibility(View.VISIBLE);
		
		detial = (TextView) window.findViewById(R.id.custom_dialog_detial);
		cancel = (Button) window.findViewById(R.id.custom_dialog_cancel);
		ensure = (Button) window.findViewById(R.id.custom_dialog_ensure);
		line = window.findViewById(R.id.line);
	}
	
	/*
	 * 是否可以点击提示框以外的地方来取消提示框
	 * */
	public void setDisMiss(boolean cancel){
		// True lets a touch outside the dialog cancel it.
		mDialog.setCanceledOnTouchOutside(cancel);
	}
	
	/*
	 * 设置线的颜色
	 * */
	public void setlinecolor(){
		line.setBackgroundColor(COLOR);
		
		// The cast expects the divider to sit in a LinearLayout, and any other parent type throws
		// ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) line.getLayoutParams(); 
		// Layout params are in pixels, so the divider is 3 px thick whatever the screen density.
		linearParams.height = HEIGHT;
		 
		line.setLayoutParams(linearParams); 
	}
	
	/**
	 * 设置内容是否可见
	 * @param value 内容是否可见
	 * */
	public void setContentboolean(boolean value){
		if (value) {
			detial.setVisibility(View.VISIBLE);
		}else{
			detial.setVisibility(View.GONE);
		}
	}
	/**
	 * Set up interface text
	 * @param str 左，取消按钮
	 * */
	public void setLeftText(String str){
		cancel.setText(str);
	}
	
	/**
	 * Settings Box Listeners
	 * @param listener 左，取消按钮
	 * **/
	public void setLeftOnClick(View.OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	/**
	 * Set whether button visible or not
	 * 
	 * @param visible
	 * */
	public void setRightbtnboolean(boolean visible){
		if (visible) {
			ensure.setVisibility(View.VISIBLE);
		}else{
			ensure.setVisibility(View.GONE);
		}
	}
	/**
	 * Set up interface text
	 * @param str 右，确定按钮
	 * **/
	public void setRightText(String str){
		ensure.setText(str);
	}
	
	/**
	 * 设置对话框点击事件
	 * @param listener 右，确定按钮
	 * */
	public void setRightOnClick(View.OnClickListener listener){
		ensure.setOnClickListener(listener);
	}
	
	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 * */
	public void setTitle(String title) {
		this.callTitle.setText(title);
	}

	/**
	 * 设置提示内容
	 * 
	 * @param detial
	 *            提示内容
	 * */
	public void setDetial(String detial) {
		this.detial.setText(detial);
	}
	
	/**
	 * 修改取消按钮的背景
	 * @param background
	 * */
	public void setCancelBg(int background){
		
		cancel.setBackgroundResource(background);
		
	}
	
	/**
	 * 修改确定按钮的背景
	 * @param background
	 * */
	public void setEnsureBg(int background){
		
		ensure.setBackgroundResource(background);
		
	}
	
	public void setCancelTextColor(int color){
		cancel.setTextColor(color);
	}
	
	public void setEnsureTextColor(int color){
		ensure.setTextColor(color);
	}
	
	public void setLeftVisible(int color){
		cancel.setVisibility(View.GONE);
	}
	

	/**
	 * show dialog
	 * 
	 * */
	public void show() {
		// Setters still take effect after this, since they update the live views of the same
		// dialog.
		mDialog.show();
	}

	/**
	 * finish dialog
	 * 
	 * */
	public void dismiss() {
		mDialog.dismiss();
	}

}
