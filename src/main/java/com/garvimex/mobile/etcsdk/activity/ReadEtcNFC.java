/*
 * Shows the NFC card-reading screen on top of BaseReadEtc. It records the terminal type as an NFC
 * phone and links to a web page that lists supported phones.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvimex.mobile.activity.MyWebView;
import com.garvimex.mobile.sdk.etc.R;

/**
 * ETC读卡界面
 */
public class ReadEtcNFC extends BaseReadEtc {
	private TextView supportEtcList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.read_etc_nfc);
		super.onCreate(savedInstanceState);
	
		setInitHeadStatus(true, false, true, "读卡", R.color.my_color_1, 0, 0, 1); // 显示标题栏
		// Set on the shared GSETC field when the screen is created, so later card reads see this
		// terminal type.
		GSETC.terminalType = "1";		//	NFC手机
		supportEtcList = (TextView) findViewById(R.id.supportEtcList);
		
		supportEtcList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the supported-phone list in MyWebView, passing the page address and title
				// as extras.
				Intent intentContent = new Intent(ReadEtcNFC.this,
						MyWebView.class);
				intentContent.putExtra("url","http://www.nfc-support.example/nfc/nfc.html");
				intentContent.putExtra("title", "支持NFC手机列表");
				startActivity(intentContent);
				
			}
		});
		
	}
	
}
