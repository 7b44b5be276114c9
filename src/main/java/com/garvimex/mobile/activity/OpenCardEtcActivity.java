/*
 * Collects an ETC card-opening application (owner identity, contact, vehicle details and four
 * photos) and submits it to the server. initView fills the form from an EtcCardParam intent extra
 * and locks every prefilled value, while picker dialogs turn a chosen list position into a code
 * string held in a field. A photo tap records the target view and slot number, and the later
 * camera or gallery result is shrunk, saved, shown and uploaded, with the returned server path
 * stored for that slot. Submit reads the text fields, stored codes and paths into name/value
 * pairs, posts them as JSON and reports the reply through toasts.
 */
package com.garvimex.mobile.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.entiy.EtcCardParam;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.imageloader.cache.memory.impl.SoftMemoryCache;
import com.garvimex.mobile.imageloader.core.DisplayImageOptions;
import com.garvimex.mobile.imageloader.core.ImageLoader;
import com.garvimex.mobile.imageloader.core.ImageLoaderConfiguration;
import com.garvimex.mobile.imageloader.core.assist.ImageScaleType;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.ImageTools;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustEditTextLRTB;
import com.garvimex.mobile.widget.CustMenudialog;
import com.garvimex.mobile.widget.CustomDialogListview;
import com.rabit.util.http.AsyncHttpResponseHandler;
import com.rabit.util.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method handles the photo views, the picker rows and the back button by checking view
 * ids.
 */
public class OpenCardEtcActivity extends Activity implements View.OnClickListener {

	private CustEditTextLRTB editName, identificationCardId, businessLicence,
			phone, plateNum, brand, modelAttr;
	private ImageView identificationCardPic, identificationCardPicBack,
			certificate, vehicleHeadPIc, btnLeftImage;
	private TextView plateColor, carColor, carModel, carBusiType, customerType,
			titleTextView;
	private Button submmit;
	/**
	 * Set together with currentInt in onClick before the picker dialog opens; onActivityResult
	 * reads both later to decide which view shows the image and which path field the upload fills.
	 */
	private ImageView CurrentImageView;
	/**
	 * Path of the most recent compressed copy saved by ImageTools; each camera or gallery result
	 * overwrites it.
	 */
	private String picturePath = "";

	/**
	 * Size bounds handed to ImageTools.readBitmapAutoSize for both camera and gallery images.
	 */
	private static final int MAX_WEIGHT = 500;
	private static final int MAX_HEIGHT = 600;
	/**
	 * Both factors multiply the stored screen width in showSelectPic, e.g. a width of 1060 gives
	 * an 848 x 530 dialog.
	 */
	private static final double ZOOM_WEIGHT = 0.8;
	private static final double ZOOM_HEIGHT = 0.5;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int CAMERACODE = 1;
	private static final int FILECODE = 2;
	/** 存入ImageView的Bitmap */
	private Bitmap bitmap;
	/**
	 * Server paths for the four photo slots, set either by setImageView prefill or by a successful
	 * upload and sent unchanged on submit; they stay empty when neither happened.
	 */
	private String identificationCardPicPath = "";
	private String identificationCardPicBackPath = "";
	private String certificatePath = "";
	private String vehicleHeadPIcPath = "";
	/**
	 * Replaced by the intent extra when one is present; otherwise its getters supply the values
	 * used during prefill.
	 */
	private EtcCardParam etcCardParam = new EtcCardParam();
	/**
	 * Photo slot number 1 to 4: ID front, ID back, certificate, vehicle head.
	 */
	private int currentInt = 0;
	/**
	 * Codes sent on submit, as opposed to the display text; each stays null until a picker choice
	 * or a prefill sets it.
	 */
	private String plateColorString, carColorString, carModelString,
			carBusiTypeString, customerTypeString;
	/**
	 * List positions 0 to 3 are coded "01" to "04" and positions 4 and 5 are coded "11" and "12".
	 */
	final String[] modelArray = new String[] { "客一", "客二", "客三 ", "客四", "货一",
			"货二" };
	/**
	 * Both lists use one-based codes, position + 1.
	 */
	final String[] busiTypeArray = new String[] { "个人", "管理车辆", "运营车辆" };
	final String[] customerTypeArray = new String[] { "个人", "企业" };

	/**
	 * Plate color codes are the zero-based position.
	 */
	final String[] plateColorArray = new String[] { "蓝色", "黄色", "黑色", "白色",
			"灰色", "绿色" };

	/**
	 * Car color codes are the position, except the last entry, which is coded "255".
	 */
	final String[] carColorArray = new String[] { "蓝色", "黄色", "黑色", "白色",
			"灰色", "绿色", "青色", "红色", "棕色", "紫色", "未知" };
	/**
	 * Overlay shown while the card-opening request is in flight.
	 */
	private LinearLayout progress_layout;
	private RelativeLayout relativeBusiType;
	private RelativeLayout relativecarColor;
	private RelativeLayout relativeplateColor;
	private RelativeLayout relativecustomerType;
	private RelativeLayout relativecarModel;

	/**
	 * The screen metrics stored here are read later by showSelectPic to size the photo source
	 * dialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.opencardetc);
		super.onCreate(savedInstanceState);
		initView();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The stored width is 20 pixels narrower than the display.
		BaseApplication.ScreenWidth = dm.widthPixels - 20;
		BaseApplication.ScreenHeight = dm.heightPixels;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Without extras the default EtcCardParam is used, and only its non-empty values lock
		// fields.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			etcCardParam = (EtcCardParam) extras.get("etcCardParam");
		}
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		relativecarModel = (RelativeLayout) findViewById(R.id.relativecarModel);
		relativeBusiType = (RelativeLayout) findViewById(R.id.relativeBusiType);
		relativecarColor = (RelativeLayout) findViewById(R.id.relativecarColor);
		relativeplateColor = (RelativeLayout) findViewById(R.id.relativeplateColor);
		relativecustomerType = (RelativeLayout) findViewById(R.id.relativecustomerType);
		editName = (CustEditTextLRTB) findViewById(R.id.editName);
		customerType = (TextView) findViewById(R.id.customerType);
		identificationCardId = (CustEditTextLRTB) findViewById(R.id.identificationCardId);
		identificationCardPic = (ImageView) findViewById(R.id.identificationCardPic);
		identificationCardPicBack = (ImageView) findViewById(R.id.identificationCardPicBack);
		certificate = (ImageView) findViewById(R.id.certificate);
		vehicleHeadPIc = (ImageView) findViewById(R.id.vehicleHeadPIc);
		businessLicence = (CustEditTextLRTB) findViewById(R.id.businessLicence);
		phone = (CustEditTextLRTB) findViewById(R.id.phone);
		plateNum = (CustEditTextLRTB) findViewById(R.id.plateNum);
		plateColor = (TextView) findViewById(R.id.plateColor);
		carColor = (TextView) findViewById(R.id.carColor);
		brand = (CustEditTextLRTB) findViewById(R.id.brand);
		carModel = (TextView) findViewById(R.id.carModel);
		modelAttr = (CustEditTextLRTB) findViewById(R.id.modelAttr);
		carBusiType = (TextView) findViewById(R.id.carBusiType);
		submmit = (Button) findViewById(R.id.submmit);

		btnLeftImage = (ImageView) findViewById(R.id.left_btn);
		titleTextView = (TextView) findViewById(R.id.title);
		// 获取焦点
		titleTextView.setFocusable(true);
		titleTextView.setFocusableInTouchMode(true);
		titleTextView.setText("开卡申请");

		identificationCardPic.setOnClickListener(this);
		identificationCardPicBack.setOnClickListener(this);
		certificate.setOnClickListener(this);
		vehicleHeadPIc.setOnClickListener(this);
		relativeplateColor.setOnClickListener(this);
		btnLeftImage.setOnClickListener(this);
		relativeBusiType.setOnClickListener(this);
		relativecarColor.setOnClickListener(this);
		relativecarModel.setOnClickListener(this);
		relativecustomerType.setOnClickListener(this);
		// 根据实体信息填充
		setEditEnable(editName, etcCardParam.getName());
		setEditEnable(identificationCardId,
				etcCardParam.getIdentificationCardId());
		setEditEnable(businessLicence, etcCardParam.getBusinessLicence());
		setEditEnable(phone, etcCardParam.getPhone());
		setEditEnable(plateNum, etcCardParam.getPlateNum());
		setEditEnable(brand, etcCardParam.getBrand());
		setTextEnable(plateColor, etcCardParam.getPlateColor());
		setTextEnable(carColor, etcCardParam.getCarColor());
		setTextEnable(carModel, etcCardParam.getCarModel());
		setTextEnable(carBusiType, etcCardParam.getCarBusiType());
		// The customer type is turned into a string so setTextEnable can parse it as a code like
		// the other picker values.
		setTextEnable(customerType,
				etcCardParam.getCustomerType() + "");
		// A modelAttr of -1 means no value, and the field stays editable.
		setIntEditEnable(modelAttr, etcCardParam.getModelAttr());
		// The slot numbers 1 to 4 passed here match those set in onClick and used by upload.
		setImageView(etcCardParam.getIdentificationCardPic(),
				identificationCardPic, 1);
		setImageView(etcCardParam.getIdentificationCardPicBack(),
				identificationCardPicBack, 2);
		setImageView(etcCardParam.getCertificate(), certificate, 3);
		setImageView(etcCardParam.getVehicleHeadPIc(), vehicleHeadPIc, 4);
		submmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission starts one second after the tap; the progress layer shown at once takes
				// further taps until the reply hides it.
				progress_layout.setVisibility(View.VISIBLE);
				// The Handler is created on the main thread, so OpenEtcCard runs there 1000 ms
				// after the tap.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							OpenEtcCard(new State() {
								@Override
								public void onSuccess(String content) {
									JSONObject jsStr;
									try {
										jsStr = new JSONObject(
												content);
										String flag = jsStr
												.getString("state");
										// Any state other than "success" shows no message;
										// OpenEtcCard's callback hides the progress layer in
										// either case.
										if ("success".equals(flag)) {
											ToastManager
													.getInstance()
													.showToast(
															OpenCardEtcActivity.this,
															"开卡资料提交成功");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(
										String errMegString) {
									ToastManager.getInstance()
											.showToast(
													OpenCardEtcActivity.this,
													errMegString);
								}
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
		});
	}

	/**
	 * Builds the request from current field values and codes, converts it to JSON with
	 * BusinessUtis.requestParams and posts it through HttpsUtils to the openCard endpoint.
	 * Get_Result forwards the raw reply to callBack.onSuccess, and Get_Result_faile forwards the
	 * errMsg value to callBack.onFailed. The progress layer is hidden on every callback path.
	 */
	public void OpenEtcCard(final State callBack)
			throws ClientProtocolException, IOException {
		progress_layout.setVisibility(View.VISIBLE);
		// Each row is a key and a value; code and path entries are null or empty when nothing was
		// chosen, prefilled or uploaded.
		String[][] array = new String[][] {
				{ "name", editName.getText().toString() },
				{ "customerType", customerTypeString },
				{
						"identificationCardId",
						identificationCardId.getText()
								.toString() },
				{ "identificationCardPic", identificationCardPicPath },
				{ "identificationCardPicBack", identificationCardPicBackPath },
				{ "certificate", certificatePath },
				{ "vehicleHeadPIc", vehicleHeadPIcPath },

				{
						"businessLicence",
						businessLicence.getText().toString() },
				{ "phone", phone.getText().toString() },
				{ "plateNum", plateNum.getText().toString() },
				{ "plateColor", plateColorString },
				{ "carColor", carColorString },
				{ "brand", brand.getText().toString() },
				{ "carModel", carModelString },
				{ "modelAttr", modelAttr.getText().toString() },

				{ "carBusiType", carBusiTypeString } };
		String logdata = BusinessUtis.requestParams(array).toString();// 构建JSON

		HttpsUtils.sendHttpData(
				OpenCardEtcActivity.this,
				logdata,
				new StringBuilder().append(URLUtils.HOST).append(
						"/etc3rd/openCard")
						.toString(),
				new CallBackParent(OpenCardEtcActivity.this, null) {
					@Override
					public void Get_Result(String result) {
						callBack.onSuccess(result);
						progress_layout.setVisibility(View.GONE);
					}

					@Override
					public void Get_Result_faile(JSONObject jo) {
						// If the failure object has no errMsg key, JSONException is caught, no
						// onFailed call is made, and the progress layer is still hidden.
						super.Get_Result_faile(jo);
						try {
							callBack.onFailed(jo
									.getString("errMsg"));
							progress_layout.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							progress_layout.setVisibility(View.GONE);
						}
					}
				});

	}

	/*
	 * uri file之间的转换
	 */
	public Uri geturi(android.content.Intent intent) {
		Uri uri = intent.getData();
		String type = intent.getType();
		if (uri.getScheme().equals("file")
				&& (type.contains("image/"))) {
			String path = uri.getEncodedPath();
			if (path != null) {
				// The encoded path may hold escapes such as %20, while the DATA column stores the
				// plain path, so it is decoded before the query.
				path = Uri.decode(path);
				ContentResolver cr = this.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(").append(MediaStore.Images.ImageColumns.DATA)
						.append("=?")
						.append(")");
				Cursor cur = cr
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								buff.toString(), new String[] { path }, null);
				// Reused first for the column index and then for the _ID value; when several rows
				// match, the last one wins.
				int index = 0;
				for (cur.moveToFirst(); !cur.isAfterLast(); cur
						.moveToNext()) {
					index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					index = cur.getInt(index);
				}
				cur.close();
				// Zero means no row matched, and the original file URI is kept.
				if (index != 0) {
					Uri u_temp = Uri
							.parse("content://media/external/images/media/"
									+ index);
					if (u_temp != null) {
						uri = u_temp;
					}
				}
			}
		}
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all processing but still reach super.onActivityResult.
		if (resultCode == RESULT_OK) { // 判断是否成功返回
			switch (requestCode) {
			// The camera writes to the fixed temppic.jpg path set as EXTRA_OUTPUT in
			// showSelectPic, so that file is read here instead of the intent data.
			case CAMERACODE:// 来自相机拍照请求
				try {
					// 如果超过限定的大小，计算压缩比例，进行适当的压缩
					bitmap = ImageTools.readBitmapAutoSize(Environment
							.getExternalStorageDirectory() + "/temppic.jpg",
							MAX_WEIGHT, MAX_HEIGHT);
					// 在保存之前再进行一定的压缩
					bitmap = ImageTools.compressImage(bitmap);
					// 保存在手机本地
					picturePath = ImageTools.savaPhotoToLocal(bitmap);
					// A failure to display is ignored so the upload still runs.
					try {
						// 更新UI，显示图片
						CurrentImageView.setImageBitmap(bitmap);
					} catch (Exception e) {

					}
					// The slot captured at tap time decides which path field the server reply
					// fills.
					upload(picturePath, currentInt);
				} catch (Exception e) {
					ToastManager.getInstance().showToast(
							OpenCardEtcActivity.this, "图片上传失败");
				}
				break;
			case FILECODE:// 来自图库选取照片请求
				// A gallery result with no data has nothing to load, so the method returns without
				// calling super.
				if (data == null) {
					return;
				}
				// geturi makes sure the query below runs against a content URI that exposes the
				// DATA column.
				Uri selectedImage = geturi(data);
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The DATA column gives the file system path that ImageTools needs.
				Cursor cursor = getContentResolver()
						.query(selectedImage, filePathColumn, null, null, null);
				// A null cursor means nothing is loaded or uploaded, and no message is shown.
				if (null != cursor) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
					try {
						// 根据设定的X轴Y轴上限动态计算图片压缩比例
						bitmap = ImageTools.readBitmapAutoSize(picturePath,
								MAX_WEIGHT, MAX_HEIGHT);
						// 在保存之前再进行一定的压缩
						bitmap = ImageTools.compressImage(bitmap);
						// 保存在手机本地
						picturePath = ImageTools.savaPhotoToLocal(bitmap);
						try {
							// 更新UI，显示图片
							CurrentImageView.setImageBitmap(bitmap);
						} catch (Exception e) {

						}
						upload(picturePath, currentInt);
					} catch (Exception e) {
						ToastManager.getInstance().showToast(
								OpenCardEtcActivity.this, "图片上传失败");
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the image as a multipart "file" parameter to the upload endpoint. On a "success"
	 * state, the "body" string is stored in the path field for the given slot. The parameter is
	 * final and shadows the field, so a later tap on another photo cannot change which slot this
	 * reply fills.
	 */
	private void upload(String pathname, final int currentInt) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(pathname));
		} catch (FileNotFoundException e1) {
		}
		BaseApplication.asyncHttpClient.post(URLUtils.HOST
				+ "/app/common/file/upload/absolute", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastManager.getInstance().showToast(
								OpenCardEtcActivity.this, "图片上传失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onProgress(long totalSize, long currentSize,
							long speed) {
						super.onProgress(totalSize, currentSize, speed);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							String flag = json.getString("state");
							if ("success".equals(flag)) {
								// A slot outside 1 to 4 stores nothing, but the success toast is
								// still shown.
								switch (currentInt) {
								case 1:
									identificationCardPicPath = json
											.getString("body");
									break;
								case 2:
									identificationCardPicBackPath = json
											.getString("body");
									break;
								case 3:
									certificatePath = json.getString("body");
									break;
								case 4:
									vehicleHeadPIcPath = json.getString("body");
									break;
								default:
									break;
								}
								ToastManager.getInstance().showToast(
										OpenCardEtcActivity.this, "图片上传成功");
							} else {
								ToastManager.getInstance().showToast(
										OpenCardEtcActivity.this, "图片上传失败");
							}
						} catch (JSONException e) {
							ToastManager.getInstance().showToast(
									OpenCardEtcActivity.this, "图片上传失败");
						}
					}

				});
	}

	/**
	 * Offers gallery or camera as the image source for the slot chosen in onClick. Both dialog
	 * dimensions come from the stored screen width, so onCreate must have run first.
	 */
	private void showSelectPic() {
		final int wi = (int) (BaseApplication.ScreenWidth * ZOOM_WEIGHT);
		final int hei = (int) (BaseApplication.ScreenWidth * ZOOM_HEIGHT);
		final CustMenudialog dialog = new CustMenudialog(
				OpenCardEtcActivity.this, new String[] { "请选择方式", "去图库",
						"去拍照" }, wi, hei);

		dialog.button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从图库选择一张图片
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The FILECODE result is handled in onActivityResult, which reads the chosen image
				// through geturi.
				startActivityForResult(intent, FILECODE);
				dialog.dismiss();
			}
		});
		dialog.button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用来判断是否有sdcard
				String state = Environment.getExternalStorageState();
				// The camera output file lives on external storage, so capture is offered only
				// when that storage is mounted.
				if (state.equals(Environment.MEDIA_MOUNTED)) { // 有sdcard
					// 拍照
					Intent intentcamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// This path must match the one read in the CAMERACODE branch of
					// onActivityResult.
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "/temppic.jpg"));
					// 获取拍照后未压缩的原图片，并保存在uri路径中
					intentcamera
							.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intentcamera, CAMERACODE);
				} else {
					ToastManager.getInstance().showToast(
							OpenCardEtcActivity.this, "无内存卡");
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.identificationCardPic) {
			CurrentImageView = identificationCardPic;
			currentInt = 1;
			showSelectPic();
		} else if (v.getId() == R.id.identificationCardPicBack) {
			CurrentImageView = identificationCardPicBack;
			currentInt = 2;
			showSelectPic();
		} else if (v.getId() == R.id.certificate) {
			CurrentImageView = certificate;
			currentInt = 3;
			showSelectPic();
		} else if (v.getId() == R.id.vehicleHeadPIc) {
			CurrentImageView = vehicleHeadPIc;
			currentInt = 4;
			showSelectPic();
		} else if (v.getId() == R.id.relativeplateColor) {
			selectPlateColor();
		} else if (v.getId() == R.id.relativecarColor) {
			selectCarColor();
		} else if (v.getId() == R.id.relativeBusiType) {
			selectcarBusiType();
		} else if (v.getId() == R.id.relativecustomerType) {
			selectcustomerType();
		} else if (v.getId() == R.id.relativecarModel) {
			selectcarModel();
		}
	}

	/**
	 * The dialog marks the current text as selected. For example, position 2 is coded "03" and
	 * position 5 is coded "1" + 2 = "12".
	 */
	private void selectcarModel() {
		final CustomDialogListview dialogcarModel = new CustomDialogListview(
				this, "车辆运营类型", modelArray, carModel.getText()
						.toString());
		dialogcarModel.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						carModel.setText(modelArray[position]);
						// Positions 0 to 3 get two-digit codes; the remaining positions get 1
						// followed by their offset after position 3.
						if (-1 < position && position < 4) {
							carModelString = String.format("%02d",
									position + 1);
						} else {
							carModelString = "1"
									+ (position - 3);
						}
						dialogcarModel.dismiss();
					}
				});
		dialogcarModel.show();
	}

	/**
	 * Stores position + 1, so the three types are coded "1" to "3".
	 */
	private void selectcarBusiType() {
		final CustomDialogListview dialogcarBusiType = new CustomDialogListview(
				this, "车辆运营类型", busiTypeArray, carBusiType.getText()
						.toString());
		dialogcarBusiType.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						carBusiType.setText(busiTypeArray[position]);
						carBusiTypeString = (position + 1) + "";
						dialogcarBusiType.dismiss();
					}
				});
		dialogcarBusiType.show();
	}

	/**
	 * Stores position + 1, so customer types are coded "1" and "2".
	 */
	private void selectcustomerType() {
		final CustomDialogListview dialogcustomerType = new CustomDialogListview(
				this, "客户类型", customerTypeArray, customerType.getText()
						.toString());
		dialogcustomerType.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						customerType.setText(customerTypeArray[position]);
						customerTypeString = (position + 1) + "";
						dialogcustomerType.dismiss();
					}
				});
		dialogcustomerType.show();
	}

	/**
	 * Stores the zero-based position, "0" to "5".
	 */
	private void selectPlateColor() {
		final CustomDialogListview dialogPlateColor = new CustomDialogListview(
				this, "车牌颜色", plateColorArray, plateColor.getText()
						.toString());
		dialogPlateColor.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						plateColor.setText(plateColorArray[position]);
						plateColorString = position + "";
						dialogPlateColor.dismiss();
					}
				});
		dialogPlateColor.show();
	}

	/**
	 * The last entry at position 10 is coded "255"; every other entry is coded by its position.
	 */
	private void selectCarColor() {
		final CustomDialogListview dialogCarColor = new CustomDialogListview(
				this, "车辆颜色", carColorArray, carColor.getText()
						.toString());
		dialogCarColor.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						carColor.setText(carColorArray[position]);
						if (position == (carColorArray.length - 1)) {
							carColorString = "255";
						} else {
							carColorString = position + "";
						}
						dialogCarColor.dismiss();
					}
				});
		dialogCarColor.show();
	}

	/**
	 * 设置图片框加载图片并且不可修改
	 * 
	 * @param url
	 * @param imageView
	 * @param currentInt
	 */
	private void setImageView(String url, ImageView imageView, int currentInt) {
		if (!"".equals(url) && url != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.dl_picgroud_icon)
					.showImageForEmptyUri(R.drawable.dl_picgroud_icon)
					.showImageOnFail(R.drawable.dl_picgroud_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();// 构建完成
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					OpenCardEtcActivity.this).memoryCache(new SoftMemoryCache())
					.build();
			// The shared loader is configured right before each display call, so it is set up
			// before any image is requested.
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage(url, imageView, options);
			switch (currentInt) {
			case 1:
				identificationCardPicPath = url;
				break;
			case 2:
				identificationCardPicBackPath = url;
				break;
			case 3:
				certificatePath = url;
				break;
			case 4:
				vehicleHeadPIcPath = url;
				break;
			default:
				break;
			}
			imageView.setEnabled(false);
		}
	}

	/**
	 * 设置编辑框的内容不可修改
	 * 
	 * @param edit
	 * @param editValue
	 */
	public void setEditEnable(CustEditTextLRTB edit, String editValue) {
		// An empty or null value leaves the field blank and editable.
		if (!"".equals(editValue) && editValue != null) {

			edit.setChildText(editValue);
			edit.setEnable(false);
		}
	}

	/**
	 * 设置纯文本内容不可修改
	 * 
	 * @param edit
	 * @param editValue
	 */
	public void setTextEnable(TextView edit, String editValue) {
		// Parses the value as a numeric code, then picks the list and code field that match the
		// view's id. Car model codes are read in two ways: "02" gives position 1, "客二", while "12"
		// gives position 11, which falls to the second-digit branch, 2 + 3 = 5, "货二". A
		// non-numeric value or an out-of-range index throws, the exception is caught, and nothing
		// is changed.
		if (!"".equals(editValue) && editValue != null) {
			try {
				int code = Integer.valueOf(editValue);
				// The plate and car color codes are zero-based indexes, while business type and
				// customer type below are one-based, hence the code - 1 lookups there.
				if (edit.getId() == R.id.plateColor
						&& code < plateColorArray.length) {
					plateColor.setText(plateColorArray[code]);
					plateColorString = editValue;
				} else if (edit.getId() == R.id.carColor
						&& code < carColorArray.length) {
					carColor.setText(carColorArray[code]);
					if (code == (carColorArray.length - 1)) {
						carColorString = "255";
					} else {
						carColorString = code + "";
					}
				} else if (edit.getId() == R.id.carModel) {
					int modelPosition = Integer.valueOf(editValue) - 1;
					carModelString = editValue;
					if (-1 < modelPosition && modelPosition < 4 && modelPosition < modelArray.length) {
						carModel.setText(modelArray[modelPosition]);
					} else {
						int carModelPosition = Integer
								.valueOf(editValue.substring(1, 2));
						// The second character gives the offset after the four passenger entries;
						// a one-character value makes substring throw, and that is caught.
						if (carModelPosition + 3 < modelArray.length) {
							carModel.setText(modelArray[carModelPosition + 3]);
						}
					}
				} else if (edit.getId() == R.id.carBusiType
						&& code <= busiTypeArray.length) {
					carBusiType.setText(busiTypeArray[code - 1]);
					carBusiTypeString = code + "";
				} else if (edit.getId() == R.id.customerType
						&& code <= customerTypeArray.length) {
					customerType.setText(customerTypeArray[code - 1]);
					customerTypeString = code + "";
				}
				// Reached only when parsing and lookup succeed; any exception leaves the field
				// and its row editable.
				edit.setEnabled(false);
				((View) edit.getParent()).setEnabled(false);// 所在行不再打开选择框
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 数字编辑框设置
	 * 
	 * @param edit
	 * @param editValue
	 */
	public void setIntEditEnable(CustEditTextLRTB edit, int editValue) {
		// Zero and any other value except -1 are shown and locked.
		if (-1 != editValue) {

			edit.setChildText(editValue + "");
			edit.setEnable(false);
		}
	}

}
