/*
 * Robolectric tests for the open-card application form and for the in-app web page. Form tests
 * fill the custom text rows, choose options from list dialogs and attach photos, through a gallery
 * provider or a camera file. Each then submits and reads the stored application back from the test
 * server. Prefilled tests pass a parameter object in the intent and check which rows become
 * locked, and one test submits a host-built form through the SDK entry point with a callback. The
 * web tests check the WebView settings, link handling, dialing and back navigation through the
 * shadow WebView.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.activity.MyWebView;
import com.garvimex.mobile.activity.OpenCardEtcActivity;
import com.garvimex.mobile.entiy.EtcCardParam;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.interfaces.MYRequestCallBack;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.widget.CustEditTextLRTB;
import com.garvimex.mobile.widget.CustMenudialog;
import com.garvimex.mobile.widget.CustomDialogListview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J17 开卡申请, J18 网页 */
public class OpenCardWebTest extends SdkTestBase {

	/** 图库的替身: 按选中的图片 uri 答出它的文件路径 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the form queries; every query, whatever its uri,
		 * returns one row holding this path in the DATA column.
		 */
		static String path;

		public boolean onCreate() {
			// Returning true reports a successful start; the test registers the provider under
			// authority media.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void openCardApplicationWithGalleryAndCameraPhotosIsSubmitted() throws Exception {
		startUp();
		OpenCardEtcActivity a = start(OpenCardEtcActivity.class, new Intent(host, OpenCardEtcActivity.class));
		assertEquals("开卡申请", text(a, R.id.title));
		// With no prefilled parameters these rows start enabled.
		for (int id : new int[] { R.id.editName, R.id.phone, R.id.plateColor, R.id.identificationCardPic }) {
			assertTrue(enabled(a, id));
		}
		type(a, R.id.editName, "王五");
		type(a, R.id.identificationCardId, "370102199001011234");
		type(a, R.id.phone, "13900000000");
		type(a, R.id.plateNum, "鲁A88888");
		// Plate colour position 1 shows the text asserted below and is submitted as code 1.
		pick(a, R.id.relativeplateColor, 1);
		assertEquals("黄色", text(a, R.id.plateColor));

		// 身份证正面从图库选, 车头照用相机拍
		Gallery.path = jpeg(new File(a.getCacheDir(), "gallery.jpg"));
		Robolectric.setupContentProvider(Gallery.class, "media");
		photo(a, R.id.identificationCardPic, false, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The camera path gets a null result, so the photo comes from temppic.jpg, written
		// beforehand at the external storage root with storage marked mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		jpeg(new File(Environment.getExternalStorageDirectory(), "temppic.jpg"));
		photo(a, R.id.vehicleHeadPIc, true, null);
		assertTrue(showsPicture((ImageView) a.findViewById(R.id.vehicleHeadPIc)));

		assertEquals("开卡资料提交成功", submit(a));
		JSONObject app = onlyApplication();
		assertEquals("王五", app.getString("name"));
		assertEquals("鲁A88888", app.getString("plateNum"));
		assertEquals("1", app.getString("plateColor"));
		// Both photos are stored under the server's /upload/ path, each under its own URL.
		assertTrue(app.getString("identificationCardPic").startsWith(server.url() + "/upload/"));
		assertTrue(app.getString("vehicleHeadPIc").startsWith(server.url() + "/upload/"));
		assertFalse(app.getString("identificationCardPic").equals(app.getString("vehicleHeadPIc")));
		// The certificate slot was never filled, so it is sent empty.
		assertEquals("", app.getString("certificate"));
		// 上传的是压缩后存在本地的那张
		byte[] uploaded;
		// The uploaded bytes are fetched back from the server, and the check passes if any file in
		// the app's external files directory matches them byte for byte.
		try (InputStream in = new URL(app.getString("identificationCardPic")).openStream()) {
			uploaded = in.readAllBytes();
		}
		boolean saved = false;
		for (File f : a.getExternalFilesDir(null).listFiles()) {
			saved |= Arrays.equals(Files.readAllBytes(f.toPath()), uploaded);
		}
		assertTrue(saved);
	}

	/** 每个选择框的文字与代码; 服务器的拒绝和上传失败都告诉用户 */
	@Test
	public void pickersSetTextAndCodeAndRefusalsReachTheUser() throws Exception {
		startUp();
		OpenCardEtcActivity a = start(OpenCardEtcActivity.class, new Intent(host, OpenCardEtcActivity.class));
		// Each picker keeps a code apart from its text; as the submitted application shows, plate
		// position 0 gives 0, car colour 10 gives 255, model 1 gives 02, business type 0 gives 1
		// and customer type 1 gives 2.
		pick(a, R.id.relativeplateColor, 0);
		pick(a, R.id.relativecarColor, 10);
		pick(a, R.id.relativecarModel, 1);
		pick(a, R.id.relativeBusiType, 0);
		pick(a, R.id.relativecustomerType, 1);
		assertEquals("蓝色\n未知\n客二\n个人\n企业", text(a, R.id.plateColor) + "\n" + text(a, R.id.carColor) + "\n"
				+ text(a, R.id.carModel) + "\n" + text(a, R.id.carBusiType) + "\n" + text(a, R.id.customerType));

		// With no name the server's refusal reaches the user as a toast, and nothing is stored.
		assertEquals("缺少参数: name", submit(a));
		assertTrue(server.openCardApplications().isEmpty());

		type(a, R.id.editName, "王五");
		type(a, R.id.identificationCardId, "370102199001011234");
		type(a, R.id.phone, "13900000000");
		type(a, R.id.plateNum, "鲁A88888");
		assertEquals("开卡资料提交成功", submit(a));
		JSONObject app = onlyApplication();
		assertEquals("0/255/02/1/2", app.getString("plateColor") + "/" + app.getString("carColor") + "/"
				+ app.getString("carModel") + "/" + app.getString("carBusiType") + "/" + app.getString("customerType"));

		// 货车的代码是 11, 12
		pick(a, R.id.relativecarModel, 5);
		// Model position 5 shows its truck text and submits 12, and car colour position 9 submits
		// 9; they land in the second stored application.
		pick(a, R.id.relativecarColor, 9);
		assertEquals("货二", text(a, R.id.carModel));
		assertEquals("开卡资料提交成功", submit(a));
		List<JSONObject> apps = server.openCardApplications();
		assertEquals("12", apps.get(1).getString("carModel"));
		assertEquals("9", apps.get(1).getString("carColor"));

		// 没有网络时上传失败
		URLUtils.HOST = "http://127.0.0.1:1/baseWeb";
		// With no server on port 1, taking a camera photo for the certificate makes the upload
		// fail; toasts are reset first so only a later toast can match.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.certificate).performClick();
		CustMenudialog.button2.performClick();
		ShadowToast.reset();
		Shadows.shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, null);
		waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 宿主给出的资料: 代码显示为名称, 图片经图片加载器显示并作为该项的路径, 都不能再改; 没给的车身颜色仍可选 */
	@Test
	public void prefilledFieldsShowTheirNamesAndAreLocked() throws Exception {
		startUp();
		// The prefilled picture is a file URL to a real JPEG, so the image loader can show it.
		String pic = "file://" + jpeg(new File(host.getCacheDir(), "id.jpg"));
		EtcCardParam p = new EtcCardParam("赵六", 2, "370101199001011234", pic, "", null, null, "91370100MA3C", "13900000001",
				"鲁B66666", "5", "", "大众朗逸", "12", 3, "3");
		OpenCardEtcActivity a = start(OpenCardEtcActivity.class,
				new Intent(host, OpenCardEtcActivity.class).putExtra("etcCardParam", p));
		tap(a.findViewById(R.id.relativeplateColor));
		tap(a.findViewById(R.id.relativecustomerType));
		// Touching locked rows opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());// 锁定的行不打开选择框
		pick(a, R.id.relativecarColor, 10);
		assertEquals("绿色\n未知\n货二\n运营车辆\n企业", text(a, R.id.plateColor) + "\n" + text(a, R.id.carColor) + "\n"
				+ text(a, R.id.carModel) + "\n" + text(a, R.id.carBusiType) + "\n" + text(a, R.id.customerType));
		assertEquals("赵六", ((CustEditTextLRTB) a.findViewById(R.id.editName)).getText().toString());
		assertEquals("3", ((CustEditTextLRTB) a.findViewById(R.id.modelAttr)).getText().toString());
		for (int id : new int[] { R.id.editName, R.id.identificationCardId, R.id.businessLicence, R.id.phone, R.id.plateNum,
				R.id.brand, R.id.modelAttr, R.id.plateColor, R.id.carModel, R.id.carBusiType,
				R.id.customerType, R.id.identificationCardPic }) {
			// The resource entry name is the failure message, so a failing check names the row.
			assertFalse(a.getResources().getResourceEntryName(id), enabled(a, id));
		}
		// The back of the ID card was not given, so it stays enabled and shows no picture.
		assertTrue(enabled(a, R.id.identificationCardPicBack));
		ImageView idPic = (ImageView) a.findViewById(R.id.identificationCardPic);
		// The image loader works asynchronously, hence the wait.
		waitFor(() -> showsPicture(idPic));
		assertFalse(showsPicture((ImageView) a.findViewById(R.id.identificationCardPicBack)));

		assertEquals("开卡资料提交成功", submit(a));
		JSONObject app = onlyApplication();
		// A prefilled picture is sent as given, without an upload.
		assertEquals(pic, app.getString("identificationCardPic"));
		assertEquals("5/255/12/3/2/3", app.getString("plateColor") + "/" + app.getString("carColor") + "/"
				+ app.getString("carModel") + "/" + app.getString("carBusiType") + "/" + app.getString("customerType")
				+ "/" + app.getString("modelAttr"));

		// 客车代码 01-04, 没给的项仍可选
		p = new EtcCardParam();
		// With only the model code set, 01 shows its text and locks just that row.
		p.setCarModel("01");
		a = start(OpenCardEtcActivity.class, new Intent(host, OpenCardEtcActivity.class).putExtra("etcCardParam", p));
		assertEquals("客一", text(a, R.id.carModel));
		assertFalse(enabled(a, R.id.carModel));
		assertTrue(enabled(a, R.id.plateColor) && enabled(a, R.id.customerType) && enabled(a, R.id.editName)
				&& enabled(a, R.id.modelAttr));
	}

	/** 宿主自己的表单经 GSETC.submitOpenEtcCard 提交; 拒绝时回调 onFailed */
	@Test
	public void hostSubmitsItsOwnFormThroughGsetc() throws Exception {
		startUp();
		// This parameter type is the SDK package's own, and its JSON is the form string that
		// submitOpenEtcCard receives.
		com.garvimex.mobile.etcsdk.entity.EtcCardParam p = new com.garvimex.mobile.etcsdk.entity.EtcCardParam("孙七", 1,
				"370101199001015678", "", "", "", "", "", "13900000002", "鲁C12345", "0", "1", "丰田", "01", 1, "1");
		assertEquals("ok", gsetcSubmit(p.toJsonObject().toString()));
		assertEquals("孙七", onlyApplication().getString("name"));
		p.setPhone("");
		// An empty phone makes the server refuse; the reason reaches onFailed, and no second
		// application is stored.
		assertEquals("failed:缺少参数: phone", gsetcSubmit(p.toJsonObject().toString()));
		assertEquals(1, server.openCardApplications().size());
	}

	@Test
	public void webPageLoadsShowsTitleDialsAndWalksBack() {
		startUp();
		String url = "http://www.nfc-support.example/nfc/nfc.html";
		MyWebView a = start(MyWebView.class,
				new Intent(host, MyWebView.class).putExtra("url", url).putExtra("title", "支持NFC手机列表"));
		WebView web = (WebView) a.findViewById(R.id.mywebview);
		ShadowWebView sw = Shadows.shadowOf(web);
		assertEquals(url, sw.getLastLoadedUrl());
		WebSettings s = web.getSettings();
		// JavaScript, wide viewport, overview mode and DOM storage are all switched on.
		assertTrue(s.getJavaScriptEnabled() && s.getUseWideViewPort() && s.getLoadWithOverviewMode() && s.getDomStorageEnabled());
		assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, s.getLayoutAlgorithm());

		// 页面里点的链接在本页打开, 加载完成后标题是页面的标题
		sw.performSuccessfulPageLoadClientCallbacks();
		String next = "http://www.nfc-support.example/nfc/list.html";
		// True means the app handles a same-site link itself, and after the looper idles the
		// shadow records it as the last loaded URL.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, next));
		// Pushed history entries give goBack somewhere to go.
		sw.pushEntryToHistory(url);
		sw.pushEntryToHistory(next);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(next, sw.getLastLoadedUrl());
		assertEquals(web.getTitle(), text(a, R.id.title));
		// Once the page has loaded, the progress layout is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());

		// 电话链接交给拨号
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "tel:96659"));
		// The tel: link also returns true and starts a dial intent with the same URI.
		Intent dial = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:96659", dial.getDataString());

		// 返回先退网页历史, 没有历史时关闭
		back(a);
		// One back press calls goBack once and returns to the first URL while the activity stays
		// open; the title bar's left button then finishes it.
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(url, web.getUrl());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.left_btn).performClick();
		assertTrue(a.isFinishing());
	}

	/** HTTPS 页面不加载其中的 HTTP 脚本和资源 */
	@Test
	public void secureWebPageBlocksInsecureContent() {
		startUp();
		MyWebView a = start(MyWebView.class,
				new Intent(host, MyWebView.class).putExtra("url", "https://www.nfc-support.example/nfc/nfc.html"));
		WebView web = (WebView) a.findViewById(R.id.mywebview);
		// An HTTPS page never allows mixed content.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
	}

	// ---- 用户的操作 ----

	private static void back(Activity a) {
		// Both down and up are sent, since an activity handles back on the up of a tracked down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void type(Activity a, int id, String s) {
		((CustEditTextLRTB) a.findViewById(id)).setChildText(s);
	}

	/** 图片框显示载入的图片, 不是占位图 */
	private static boolean showsPicture(ImageView v) {
		// A drawable made from a resource reports its id; -1 means it was not made from a
		// resource, so it is a loaded image rather than the placeholder.
		return v.getDrawable() != null && Shadows.shadowOf(v.getDrawable()).getCreatedFromResId() == -1;
	}

	private static boolean enabled(Activity a, int id) {
		View v = a.findViewById(id);
		// CustEditTextLRTB rows hold the real input as child 0, so that child's enabled state is
		// read; other views report their own.
		return v instanceof CustEditTextLRTB ? ((CustEditTextLRTB) v).getChildAt(0).isEnabled() : v.isEnabled();
	}

	/** 手指点一下 */
	private static void tap(View v) {
		// Real down and up events go through the view's own touch handling, which is how locked
		// rows can ignore them; idling runs the click the view posts.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点开选择框, 选第 position 项 */
	private static void pick(Activity a, int row, int position) {
		tap(a.findViewById(row));
		ListView list = CustomDialogListview.list;
		assertTrue(list.isShown());
		// The adapter builds the view for that position, and the position is passed as both
		// position and id; the dialog must be closed after the pick.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(list.isShown());
	}

	/** 点图片框, 选图库或相机, 相册/相机返回 result; 等上传成功 */
	private void photo(Activity a, int slot, boolean camera, Intent result) {
		// Button1 picks from the gallery and button2 takes a photo, and the action of the started
		// request confirms which one ran; toasts are reset so the wait sees only the upload toast.
		a.findViewById(slot).performClick();
		(camera ? CustMenudialog.button2 : CustMenudialog.button1).performClick();
		Intent request = nextStarted(a);
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
		ShadowToast.reset();
		Shadows.shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** 点提交 (一秒后发出), 返回给用户的提示 */
	private static String submit(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.submmit).performClick();
		// Idling one second of main-looper time lets the delayed send go out; the progress layout
		// must be hidden once the reply toast shows.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
		return ShadowToast.getTextOfLatestToast();
	}

	private JSONObject onlyApplication() {
		List<JSONObject> l = server.openCardApplications();
		// Exactly one application must be stored.
		assertEquals(1, l.size());
		return l.get(0);
	}

	private String gsetcSubmit(String form) {
		// A one-element array lets the anonymous callback hand back its outcome, either ok or
		// failed: followed by the response, and the wait ends as soon as either callback has run.
		final String[] result = new String[1];
		GSETC.getInstance(host).submitOpenEtcCard(host, null, form, new MYRequestCallBack() {
			public void onSuccess(String resp) {
				result[0] = "ok";
			}

			public void onFailed(String resp) {
				result[0] = "failed:" + resp;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** 一张 800x1200 的照片 */
	private static String jpeg(File f) throws IOException {
		// Parent directories are made first so the stream can open; a plain blue bitmap compressed
		// at quality 90 gives a valid JPEG, and its absolute path is returned.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}
}
