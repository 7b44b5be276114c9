/*
 * Shows the page from the "url" extra in a WebView that keeps link navigation inside itself, sends
 * tel links to the dialer and cancels loads on certificate errors. lsUrl tracks the last URL
 * loaded through shouldOverrideUrlLoading. onActivityResult reloads that URL, adding the phone
 * from BaseApplication.sharePhone for one page, then clears history. The header back button and
 * the back key step through WebView history before leaving, and leaving by the back key empties
 * sharePhone.
 */
package com.garvimex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;

public class MyWebView extends ParentActivity {
	protected WebView myWebView;

	protected String lsUrl;
	protected String lsTitle;
	protected ImageView leftBtn;
	protected String goodId;
	private final static int REQUEST_SHARE = 1;
	private Handler mHandler = new Handler();

	@Override
	protected void iniView() {
		super.iniView();
		myWebView = (WebView) findViewById(R.id.mywebview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == ParentActivity.RESULT_OK) {
			String separator = "";
			// The phone is appended only for that page address, only when the URL has no "phone"
			// yet and sharePhone is not empty. "index.php?a=1" becomes "index.php?a=1&phone=" plus
			// the phone, and a URL without "?" gets "?phone=" instead.
			if (lsUrl.contains("http://weixin.app.example/index.php")
					&& !lsUrl.contains("phone")
					&& !"".equals(BaseApplication.sharePhone)) {
				if (lsUrl.contains("?")) {
					separator += "&";
				} else {
					separator += "?";
				}
				lsUrl += separator + "phone=" + BaseApplication.sharePhone;
			}
			Common.printLog(lsUrl);
			myWebView.loadUrl(lsUrl);

			// delay 1 sec, so as to make sure clear history work.
			myWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					myWebView.clearHistory();
				}
			}, 1000);
		}
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_regacontent);
		super.onCreate(savedInstanceState);

		leftBtn = (ImageView) findViewById(R.id.left_btn);

		Intent intent = getIntent();
		lsUrl = intent.getStringExtra("url");
		goodId = intent.getStringExtra("goodId");
		Log.i("garvimex", lsUrl);

		myWebView.getSettings().setJavaScriptEnabled(true);
		// 扩大比例的缩放
		myWebView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		myWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置WebView是否使用预览模式加载界面。
		myWebView.getSettings().setLoadWithOverviewMode(true);
		// 支持DOM存储
		myWebView.getSettings().setDomStorageEnabled(true);
		// 设置缓存
		myWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// The app cache lives in the app's cache directory, capped above at 8 * 1024 * 1024 =
		// 8,388,608 bytes.
		String appCachePath = this_context.getCacheDir().getAbsolutePath();
		myWebView.getSettings().setAppCachePath(appCachePath);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setAppCacheEnabled(true);
		myWebView.getSettings().setBlockNetworkImage(false);
		myWebView.getSettings().setBlockNetworkLoads(false);
		// 不允许HTTPS页面中加载HTTP元素.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			myWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		try {
			myWebView.loadUrl(lsUrl);
			// loadUrl returns before the page loads, so this title may be empty or stale;
			// onPageFinished replaces the header text with the loaded page's title.
			lsTitle = myWebView.getTitle();
		} catch (Exception e) {
			Common.printLog(e.toString());
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					finish();
				}
			}

		});

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {// 证书无效时不加载页面
				handler.cancel();
			}

			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				Common.printLog(lsUrl);
				if (url.contains("tel") && !url.contains("http")) {
					Intent myPhone = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(myPhone);
				} else {
					view.loadUrl(url);
					lsUrl = url;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_layout.setVisibility(View.GONE);
				head_title.setText(view.getTitle());
			}
		});
		setInitHeadStatus(true, false, true, lsTitle, R.color.my_color_1, 0, 0,
				1);
	}

	// 设置回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving through the back key clears sharePhone, so a later reload in
			// onActivityResult does not append it.
			BaseApplication.sharePhone = "";
		}
		return super.onKeyDown(keyCode, event);
	}
}
