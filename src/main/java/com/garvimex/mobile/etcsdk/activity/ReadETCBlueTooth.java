/*
 * Finds a Bluetooth card reader, connects to it, reads the ETC card inserted in it, queries that
 * card online and opens the next screen based on the reply. The main path runs from initBlooth to
 * connectBluetooth, then getAuth, mposReadCard and getEtcInfoOnline, and ends in analyData. When
 * no reader is saved, scanLeDevice fills deviceList and the user picks a reader from
 * CustomDialogReadCard. The user can also type a reader number in the CustomDialogToolth dialog.
 * Both choices are saved to shared preferences, and connectBluetooth reads them back. Worker
 * threads post their results to the UI thread with runOnUiThread, and those posted results update
 * the views.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.recharge.ObuInterface;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustomDialogToolth;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.CardSDKAsyncResponseHandler;
import com.xinlian.cardsdk.DeviceEtc;
import com.xinlian.cardsdk.JLReaderManager;
import com.zfmpos.command.ZFmPosCmd;
import com.zfmpos.command.ZFmPosCmdCallback;

import etc.obu.data.ConnectStatus;
import etc.obu.service.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseReadEtc, which supplies this_context, progress_layout, progress_content, map,
 * isRead and setInitHeadStatus used below.
 */
@SuppressLint("NewApi") public class ReadETCBlueTooth extends BaseReadEtc {

  private TextView readCard;
  private TextView connectDevice;
  private BluetoothAdapter       readBluetoothAdapter;
  /**
   * Created during activity construction, so the two timed scan steps posted to it run on the main
   * thread.
   */
  private Handler                mHandler            = new Handler();
  /**
   * Reads deviceList directly, so each change to the list must be followed by
   * notifyDataSetChanged.
   */
  private DeviceAdapter          myAdapter           = new DeviceAdapter();
  /**
   * Reader devices found by the LE scan and by classic discovery. addDevice keeps each address
   * once, because BluetoothDevice equality compares addresses.
   */
  private List<BluetoothDevice>  deviceList          = new ArrayList<BluetoothDevice>();
  /**
   * Each scan phase lasts 4000 ms. The LE phase runs first, then classic discovery, so the picker
   * opens about 8 seconds after the scan starts.
   */
  private static final long      SCAN_PERIOD         = 4000;
  /**
   * MAC of the chosen reader. An empty string means none is chosen yet, and initBlooth only starts
   * a connection when it is non-empty.
   */
  private String                 blueToothDeviceMac;
  CustomDialogReadCard           dialog;
  /**
   * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
   */
  private static final int       BLUETOOTHPAGE       = 1001;
  /**
   * Filled from DeviceEtc.mDevId just before online verification in getAuth.
   */
  private String                 mDevId              = "";
  /**
   * Set to true when a read starts. After that the read button reads again instead of scanning.
   */
  private boolean                isConnect           = false;
  /**
   * Taken from the launching intent; analyData uses it to choose type 0 over type 2.
   */
  private boolean                autoWriteCard       = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.read_etc_bluetooth);
    super.onCreate(savedInstanceState);
    autoWriteCard = getIntent().getBooleanExtra("autoWriteCard", false);
    setInitHeadStatus(true, false, true, "读卡", R.color.my_color_1, 0, 0, 1);
    readCard = (TextView) findViewById(R.id.readCardXinlb);
    connectDevice = (TextView) findViewById(R.id.connectDevice);
    // This adapter is replaced right away by BluetoothAdapter.getDefaultAdapter() inside
    // initBlooth.
    BluetoothManager bluetoothManager =
        (BluetoothManager) ReadETCBlueTooth.this.getSystemService(Context.BLUETOOTH_SERVICE);
    readBluetoothAdapter = bluetoothManager.getAdapter();
    blueToothDeviceMac =
        SharePreferenceUtils
            .getInstance(this_context)
            .readConfig("blueToothDeviceMac", "");
    // Depending on the adapter state, this either finishes the screen, asks to enable Bluetooth or
    // connects to the saved reader.
    initBlooth();
    connectDevice.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showDialog();
      }
    });
    readCard.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A reader that has been used once is read again directly. Otherwise a scan starts so a
        // reader can be picked.
        if (isConnect) {
          mposReadCard();
        } else {
          scanLeDevice(true);
        }
      }
    });
  }

  /**
   * btn_ok and bluetoothNumber are static fields of CustomDialogToolth, so the listener is
   * attached after the new dialog instance has set them up.
   */
  private void showDialog() {
    final CustomDialogToolth dialog = new CustomDialogToolth(this_context);
    CustomDialogToolth.btn_ok.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // The typed number is uppercased and mapped to a MAC. An empty MAC from getBlueThoothMac
        // marks the input as invalid.
        String deviceName = CustomDialogToolth.bluetoothNumber.getText().toString().toUpperCase();
        String deviceMac = ParentFunction.myfunction.getBlueThoothMac(deviceName);
        if ("".equals(deviceName)) {
          ToastManager.getInstance().showToast(this_context, "设备蓝牙号不能为空");
        } else if (deviceMac.equals("")) {
          ToastManager.getInstance().showToast(this_context, "请输入合法的设备蓝牙号");
        } else {
          // Name and MAC are saved together. connectBluetooth needs both and falls back to a scan
          // if either is empty.
          SharePreferenceUtils.getInstance(this_context).writeConfig(
              "blueToothDeviceName", deviceName);
          SharePreferenceUtils.getInstance(this_context).writeConfig(
              "blueToothDeviceMac", deviceMac);
          blueToothDeviceMac = deviceMac;
          dialog.dismiss();
          // Runs the connect path again with the new MAC, now that blueToothDeviceMac is
          // non-empty.
          initBlooth();
        }
      }
    });
    dialog.show();
  }

  /**
   * With true, this clears the list and starts an LE scan at once. After SCAN_PERIOD it stops the
   * LE scan and starts classic discovery. After another SCAN_PERIOD it cancels discovery and shows
   * either a toast or the picker. With false, it stops both kinds of scan.
   */
  private void scanLeDevice(final boolean enable) {
    if (enable) {
      if (!deviceList.isEmpty()) {
        deviceList.clear();
      }
      // The outer runnable ends the LE phase and starts discovery. The inner one, posted from it,
      // ends discovery and shows the result.
      mHandler.postDelayed(new Runnable() {
        @Override public void run() {
          stopBluetooth(1);
          doDiscovery();
          mHandler.postDelayed(new Runnable() {
            @Override public void run() {
              stopBluetooth(2);
              progress_layout.setVisibility(View.GONE);
              if (deviceList.size() == 0) {
                ToastManager.getInstance().showToast(this_context, "未搜索到设备请确定设备打开");
              } else {
                // A new picker is built for each scan and stored in the field, so the item click
                // can dismiss it.
                dialog = new CustomDialogReadCard(this_context);
                progress_layout.setVisibility(View.GONE);
                dialog.show();
              }
            }
          }, SCAN_PERIOD);
        }
      }, SCAN_PERIOD);
      progress_layout.setVisibility(View.VISIBLE);
      progress_content.setText("正在搜索设备");
      // The timers are posted before the scan starts. Results arrive through mLeScanCallback.
      readBluetoothAdapter.startLeScan(mLeScanCallback);
    } else {
      stopBluetooth(3);
    }
  }

  /**
   * The scan callback can arrive off the main thread. Posting to the UI thread keeps deviceList
   * and myAdapter changes on the main thread, where the broadcast path also adds devices.
   */
  private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          runOnUiThread(new Runnable() {
            @Override public void run() {
              addDevice(device);
            }
          });
        }
      });
    }
  };

  /**
   * Shared by the LE callback and the ACTION_FOUND broadcast. A device is added only if
   * isBlueTooth accepts it and its address is not listed yet.
   */
  private void addDevice(BluetoothDevice device) {
    Log.i("garvimex", "检测到蓝牙mac " + device.getName() + device.getAddress());
    if (device != null && isBlueTooth(device) && !deviceList.contains(device)) {

      Log.i("garvimex", "符合蓝牙mac " + device.getName() + device.getAddress());
      deviceList.add(device);
      myAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A named device matches by a JL, GV or JY name prefix or by a ZF-pattern MAC. An unnamed device
   * can only match by MAC, as JL or ZF, because GV and JY are recognised by name alone.
   */
  private boolean isBlueTooth(BluetoothDevice device) {
    if (device.getName() != null) {
      if (isJL(device.getName()) || isZF(device.getAddress()) || isJY(device.getName())) {
        return true;
      }
    } else {
      if (isJLForMac(device.getAddress()) || isZF(device.getAddress())) {
        return true;
      }
    }
    return false;
  }

  private boolean isJL(String deviceName) {
    if (deviceName.startsWith("JL")) {
      return true;
    }
    return false;
  }

  /**
   * Expects six colon-separated octets starting with 37, 01, 00. For example, 37:01:00:AA:BB:CC
   * matches and 37:01:01:AA:BB:CC does not.
   */
  private boolean isJLForMac(String mac) {
    String[] macArray = mac.split(":");
    if (macArray.length == 6 && macArray[0].equals("37") && macArray[1].equals("01")
        && macArray[2].equals("00")) {
      return true;
    }
    return false;
  }

  /**
   * Both prefixes lead to the ObuInterface branch of connectBluetooth.
   */
  private boolean isJY(String deviceName) {
    if (deviceName.startsWith("GV") || deviceName.startsWith("JY")) {
      return true;
    }
    return false;
  }

  /**
   * The comparison is case-sensitive on the first two octets. 5A:46:01:02:03:04 matches, but
   * 5a:46:01:02:03:04 does not.
   */
  private boolean isZF(String mac) {
    String[] macArray = mac.split(":");
    if (macArray.length == 6 && macArray[0].equals("5A") && macArray[1].equals("46")) {
      return true;
    }
    return false;
  }

  /**
   * If Bluetooth is off, the connection continues in onActivityResult after the user accepts the
   * prompt. The receiver registrations below run on each call, whichever branch was taken.
   */
  private void initBlooth() {
    readBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (readBluetoothAdapter == null) {
      Common.showToast(this_context, "不支持蓝牙");
      finish();
    } else if (!readBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, BLUETOOTHPAGE);
    } else if (readBluetoothAdapter.isEnabled()) {
      if (!"".equals(blueToothDeviceMac)) {
        progress_layout.setVisibility(View.VISIBLE);
        progress_content.setText("移动信联宝链接中,请确保信联宝已打开");
        connectBluetooth();
      }
    }
    //广播蓝牙的开关
    IntentFilter filtermpos = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    registerReceiver(mReceiver, filtermpos);
    //广播扫描蓝牙
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    // ACTION_FOUND carries the devices found by doDiscovery into addDevice through mReceiver.
    registerReceiver(mReceiver, filter);
    //广播扫描蓝牙完毕
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    registerReceiver(mReceiver, filter);
  }

  /**
   * Reads name and MAC from preferences rather than from the field. It tries JY by name, then ZF
   * by MAC, then JL by name, in that order, so a JY name wins over a ZF MAC. Each branch records a
   * terminal type and ends in getAuth or mposReadCard once connected.
   */
  private void connectBluetooth() {
    final String blueToothDeviceName =
        SharePreferenceUtils.getInstance(this_context).readConfig("blueToothDeviceName", "");
    final String blueToothDeviceMac =
        SharePreferenceUtils.getInstance(this_context).readConfig("blueToothDeviceMac", "");
    if ("".equals(blueToothDeviceName) || "".equals(blueToothDeviceMac)) {
      // A missing name or MAC means no usable saved reader, so the user is sent to pick one.
      scanLeDevice(true);
      return;
    }
    Common.printLog("盒子：" + blueToothDeviceName + " " + blueToothDeviceMac);
    if (isJY(blueToothDeviceName)) {
      GSETC.terminalType = "2";
      // The ObuInterface is created and registered with CardSDK once and kept in BaseApplication,
      // so later visits reuse it and its connection.
      if (BaseApplication.mObuInterface == null) {
        BaseApplication.mObuInterface = new ObuInterface(this_context);
        BaseApplication.mObuInterface.initialize();
        CardSDK.instance().initBluetoothDev(BaseApplication.mObuInterface);
        Common.printLog("JY已经初始化tag ");
      }
      // A link that already reached SERVICES_DISCOVERED is treated as connected, and reading
      // starts at once.
      if (BaseApplication.mObuInterface.getConnectStatus() == ConnectStatus.SERVICES_DISCOVERED) {
        Common.printLog("连接成功" + BaseApplication.mObuInterface.getConnectStatus().toString());
        mposReadCard();
      } else {
        // Opens the reader by name on a worker thread after a one-second pause. A result of 0
        // leads to reading; any other value hides the progress view through goSelectDevice.
        new Thread(new Runnable() {

          @Override public void run() {
            try {
              Thread.sleep(1000);
              final int result = BaseApplication.mObuInterface.OpenReader(blueToothDeviceName);
              ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                  if (result == 0) {
                    Common
                        .printLog("连接成功" + BaseApplication.mObuInterface.getConnectStatus().toString());
                    Log.i("garvimex", "跳到写卡");
                    mposReadCard();
                  } else {
                    goSelectDevice();
                  }
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    } else if (isZF(blueToothDeviceMac)) {
      GSETC.terminalType = "4";
      final String address = blueToothDeviceMac;
      // getRemoteDevice builds the device from the saved MAC without scanning.
      final BluetoothDevice device = readBluetoothAdapter.getRemoteDevice(address);
      BaseApplication.mPosCmd = ZFmPosCmd.getInstance(address);
      // If the ZF link is already up, it goes straight to authentication. Otherwise it connects
      // first and authenticates in the success callback.
      if (ZFmPosCmd.GetZFBluetoothConnectState()) {
        getAuth(device);
      } else {
        BaseApplication.mPosCmd.ZFmPosConnectBluetooth(new ZFmPosCmdCallback() {
          @Override public void onZFmPosConnectBluetoothSuc() {
            getAuth(device);
          }

          @Override public void onZFmPosGetErr(int errcode) {
            Common.printLog("garvimex " + errcode);
            Common.showToast(this_context, "连接蓝牙设备失败");
            progress_layout.setVisibility(View.GONE);
          }
        });
      }
    } else if (isJL(blueToothDeviceName)) {
      GSETC.terminalType = "5";
      BluetoothDevice device = readBluetoothAdapter.getRemoteDevice(blueToothDeviceMac);
      if (BaseApplication.obuMan == null) {
        BaseApplication.obuMan = JLReaderManager.getManager();
      }
      // A status of "00" counts as connected. Otherwise ConnecAddressthread connects with a 5000
      // timeout and then calls getAuth.
      if ("00".equals(BaseApplication.obuMan.checkConnectSataus())) {
        getAuth(device);
      } else {
        new ConnecAddressthread(device, 5000).start();
      }
    }
  }

  /**
   * initBluetoothDev runs on a worker thread. If the device needs verification, verifyDevOnline
   * runs on a second worker thread, and only a result of 0 leads to mposReadCard. A device that
   * needs no verification is read right away.
   */
  private void getAuth(final BluetoothDevice device) {
    new Thread(new Runnable() {

      @Override public void run() {
        final DeviceEtc dev = CardSDK.instance().initBluetoothDev(device);
        Common.printLog("已经初始化tag " + device.getName() + " " + device.getAddress());
        ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
          @Override public void run() {
            if (dev.isNeedVerify) {
              progress_layout.setVisibility(View.VISIBLE);
              progress_content.setText("设备正在认证,请稍后");
              new Thread(new Runnable() {

                @Override public void run() {
                  mDevId = dev.mDevId;
                  final int verifyResult = CardSDK.instance().verifyDevOnline(mDevId);
                  ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                      if (verifyResult == 0) {
                        mposReadCard();
                      } else {
                        Common.showToast(this_context, "设备认证失败,请重试");
                        progress_layout.setVisibility(View.GONE);
                      }
                    }
                  });
                }
              }).start();
            } else {
              mposReadCard();
            }
          }
        });
      }
    }).start();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Declining the prompt closes the screen. Accepting it with no saved MAC does nothing more,
    // and the read button then starts a scan.
    if (requestCode == BLUETOOTHPAGE && resultCode == RESULT_CANCELED) {
      finish();
    } else if (requestCode == BLUETOOTHPAGE && resultCode == RESULT_OK
        && !"".equals(blueToothDeviceMac)) {
      // Bluetooth is on now, so the saved reader is connected as initBlooth would have done.
      progress_layout.setVisibility(View.VISIBLE);
      progress_content.setText("移动信联宝链接中,请确保信联宝已打开");
      connectBluetooth();
    }
  }

  /**
   * Marks the reader as connected and starts a CardSDK IC read. The handler's callbacks update the
   * progress text, and a success passes the response string to getEtcInfoOnline.
   */
  private void mposReadCard() {
    isConnect = true;
    Common.printLog("开始读卡");
    progress_layout.setVisibility(View.VISIBLE);
    progress_content.setText("正在读卡，请把卡片插入设备卡槽内");
    CardSDK.instance().startICReadTask(0, 0, new CardSDKAsyncResponseHandler() {
      @Override public void onStart() {
        progress_layout.setVisibility(View.VISIBLE);
        progress_content.setText("正在读卡，操作完成前请勿拔卡");
      }

      @Override
          public void onSuccess(Object response) {
            Log.i("TEST", "读卡成功:" + response.toString());
            getEtcInfoOnline(response.toString());
            // getEtcInfoOnline only starts the online query thread and returns, so the read task
            // stops right after the card data is handed over.
            CardSDK.instance().stopICReadTask();
          }

      @Override public void onProgress(int code, String detail) {
        // Code 176 brings back the insert-card prompt. Other progress codes leave the text as it
        // is.
        if (code == 176) {
          progress_content.setText("正在读卡，请把卡片插入设备卡槽内");
        }
      }

      // A failure whose response parses as a JSON object keeps the insert-card prompt on screen. A
      // non-JSON response, such as plain text, hides it and shows the read-failed toast.
      @Override public void onFailure(Object response) {
        progress_layout.setVisibility(View.GONE);
        try {
          new JSONObject(response.toString());
          progress_layout.setVisibility(View.VISIBLE);
          progress_content.setText("正在读卡，请把卡片插入设备卡槽内");
        } catch (JSONException e) {
          Common.showToast(this_context, "读卡失败");
        }
      }
    });
  }

  /**
   * Registered from the main thread without a handler, so onReceive runs there. Only ACTION_FOUND
   * is acted on.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // 添加搜索到的蓝牙设备
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        BluetoothDevice device =
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        addDevice(device);
      }
      else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
      }
    }
  };

  /**
   * Only hides the progress view and logs; the user starts again with the read button.
   */
  private void goSelectDevice() {
    progress_layout.setVisibility(View.GONE);
    Common.printLog("请确认设备打开并且已接入卡片");
  }

  /**
   * Expects JSON with result "0" and a data object. It copies vlp, balance, cardno and cardfullno
   * into map, then looks up cardno online. Any other result shows the desc field as a toast.
   */
  @Override protected void getEtcInfoOnline(String resp) {
    JSONObject respObj = null;
    try {
      progress_content.setText("读卡成功,正在联机查询,请稍后");
      respObj = new JSONObject(resp);
      if ("0".equals(respObj.optString("result"))) {

        respObj = respObj.optJSONObject("data");
        map.put("vlp", respObj.optString("vlp"));
        map.put("balance", respObj.optString("balance"));
        final String strCardNo = respObj.optString("cardno");
        map.put("cardno", strCardNo);
        map.put("cardfullno", respObj.optString("cardfullno"));
        // The online query runs off the UI thread. A failure in getBlDeviceId is ignored, so the
        // query reply still reaches analyData.
        new Thread() {

          @Override public void run() {
            super.run();
            final String resp = CardSDK.instance().onLineQuery(strCardNo);
            try {
              GSETC.blueThoothDeviceId = CardSDK.instance().getBlDeviceId();
              Common.printLog(GSETC.blueThoothDeviceId + "");
            } catch (Exception e) {

            }
            ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
              public void run() {
                progress_layout.setVisibility(View.GONE);
                analyData(resp);
              }
            });
          }
        }.start();
      } else {
        Common.showToast(this, ParentFunction.myfunction.getString(respObj, "desc"));
      }
    } catch (JSONException e) {
    }
  }

  /**
   * With result 0, it adds storemoney, adjustmoney and username to map and routes. isRead opens
   * the info screen with type 3. Otherwise a storemoney above 0 opens it with type 0 or 2, and
   * zero or less goes home. For example, storemoney "1500" without autoWriteCard gives type 2, and
   * "0" goes home.
   */
  private void analyData(String dataSource) {
    try {
      JSONObject json = new JSONObject(dataSource);
      // Integer.valueOf throws NumberFormatException when result is missing or not a number. The
      // catch below handles it like a JSONException.
      int result = Integer.valueOf(ParentFunction.myfunction.getString(json, "result"));
      if (result != 0) {
        Common.showToast(this, ParentFunction.myfunction.getString(json, "desc"));
      } else {
        json = json.optJSONObject("data");
        String storemoney = ParentFunction.myfunction.getString(json, "storemoney");
        map.put("storemoney", storemoney);
        map.put("adjustmoney", ParentFunction.myfunction.getString(json, "adjustmoney"));
        map.put("username", ParentFunction.myfunction.getString(json, "username"));
        if (isRead) {
          Intent intent = new Intent(this, EtcTranferInfoActivity.class);
          intent.putExtra("data", map);
          intent.putExtra("type", 3);
          startActivity(intent);
          finish();
        } else {
          // storemoney has to be a whole number here. A decimal or empty value throws
          // NumberFormatException, caught below.
          if (Integer.valueOf(storemoney) > 0) {
            Intent intent = new Intent(this, EtcTranferInfoActivity.class);
            intent.putExtra("data", map);
            intent.putExtra("type", autoWriteCard ? 0 : 2);
            startActivity(intent);
            finish();
          } else {
            // CLEAR_TOP brings an existing home screen forward and closes the activities above it
            // in the task.
            Intent intent =
                new Intent(this_context, EtcTranferHomeActivity.class).putExtra("position", 0)
                    .putExtra("packageName",
                        "com.garvimex.mobile.etc").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // These static fields carry the plate, full card number and name to the home screen,
            // so they are set before startActivity.
            EtcTranferHomeActivity.tempCardNo = map.get("vlp");
            EtcTranferHomeActivity.tempEtcNo = map.get("cardfullno");
            EtcTranferHomeActivity.tempName = map.get("username");
            startActivity(intent);
            finish();
          }
        }
      }
    } catch (JSONException | NumberFormatException e1) {
      Common.showToast(this_context, "联机查询失败");
    }
  }

  /**
   * One row per entry in deviceList. Row views are reused through the view tag.
   */
  private class DeviceAdapter extends BaseAdapter {
    /**
     * Holds the views of the row being bound and is refreshed on each getView call.
     */
    private HolderView myholder = null;

    @Override public int getCount() {
      return deviceList.size();
    }

    @Override public Object getItem(int position) {

      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        myholder = new HolderView();
        convertView = LayoutInflater.from(this_context).inflate(R.layout.device_item, null);
        myholder.txtDevicesPosition = (TextView) convertView.findViewById(R.id.txt_devices_position);
        myholder.checkText = (TextView) convertView.findViewById(R.id.check_text);
        myholder.bluetoothMac = (TextView) convertView.findViewById(R.id.bluetoothMac);
        convertView.setTag(myholder);
      } else {
        myholder = (HolderView) convertView.getTag();
      }
      BluetoothDevice device = deviceList.get(position);
      // Rows are numbered from 1, so position 0 is labelled as device 1.
      myholder.txtDevicesPosition.setText("蓝牙设备" + (position + 1) + ":");
      myholder.bluetoothMac.setText(device.getAddress());
      String deviceName = device.getName();
      // Unnamed ZF and JL devices show a name made from their MAC. Other unnamed devices show an
      // empty label.
      if (deviceName == null) {
        deviceName = getZFName(device.getAddress());
      }
      myholder.checkText.setText(deviceName);
      return convertView;
    }
  }

  /**
   * Caches the three row views so getView skips findViewById for recycled rows.
   */
  class HolderView {
    TextView txtDevicesPosition;
    TextView checkText;
    TextView bluetoothMac;
  }

  /**
   * Shows a modal alert with the given text and a single button that closes it.
   */
  private void reportError(String infoStr) {
    new AlertDialog.Builder(this_context).setTitle("提示").setMessage(infoStr).setPositiveButton("确定",
        null).show();
  }

  /**
   * Flag 1 stops the LE scan, 2 cancels classic discovery and 3 does both. scanLeDevice passes 1
   * and then 2 as each phase ends.
   */
  private void stopBluetooth(int flag) {
    if (flag == 1 || flag == 3) {
      readBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
    if (flag == 2 || flag == 3) {
      readBluetoothAdapter.cancelDiscovery();
    }
  }

  /**
   * Stops both scans before the default back handling runs.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      stopBluetooth(3);
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Stops both scans whenever the screen leaves view.
   */
  @Override public void onStop() {
    super.onStop();
    stopBluetooth(3);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops the scan's pending steps, so no list dialog or toast comes after the screen is gone.
    mHandler.removeCallbacksAndMessages(null);
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // the exception is caught.
    try {
      unregisterReceiver(mReceiver);
    } catch (Exception e) {

    }
  }

  /**
   * Lists deviceList through the shared myAdapter. Tapping a row saves that reader and connects to
   * it.
   */
  @SuppressLint("NewApi") class CustomDialogReadCard extends Dialog {
    public ListView list;
    Context         context;

    public CustomDialogReadCard(Context context) {
      super(context, R.style.edit_AlertDialog_style);
      setContentView(R.layout.select_custom_readcard);
      list = (ListView) findViewById(R.id.mylist);
      list.setAdapter(myAdapter);
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The selection is saved the same way as a typed entry. A nameless device gets its
          // MAC-derived ZF or JL name so that connectBluetooth's empty-name check passes.
          String deviceName = deviceList.get(position).getName();
          String deviceMac = deviceList.get(position).getAddress();
          if (deviceName == null) {
            deviceName = getZFName(deviceMac);
          }
          SharePreferenceUtils.getInstance(this_context).writeConfig(
              "blueToothDeviceName", deviceName);
          SharePreferenceUtils.getInstance(this_context).writeConfig(
              "blueToothDeviceMac", deviceMac);
          blueToothDeviceMac = deviceMac;
          // Scans are stopped before connecting so discovery does not run alongside the
          // connection.
          stopBluetooth(3);
          // Uses the activity's dialog field, which scanLeDevice set to this picker.
          dialog.dismiss();
          initBlooth();
        }
      });
    }
  }

  /**
   * Classic discovery; the devices it finds arrive as ACTION_FOUND broadcasts.
   */
  private void doDiscovery() {
    readBluetoothAdapter.startDiscovery();
  }

  /**
   * Connects a JL reader through BaseApplication.obuMan on its own thread, then on the UI thread
   * calls getAuth for code 0 or hides the progress view for anything else.
   */
  private class ConnecAddressthread extends Thread {

    private BluetoothDevice mDevice = null;
    private int             time    = 0;
    /**
     * Stays -1 when connectDevice throws or returns null, so those cases take the failure branch.
     */
    private int             state   = -1;

    public ConnecAddressthread(BluetoothDevice device, int time) {
      mDevice = device;
      this.time = time;
    }

    @Override public void run() {
      super.run();
      ServiceStatus status = null;
      try {
        // time is the timeout passed in, 5000 from connectBluetooth.
        status = BaseApplication.obuMan.connectDevice(mDevice, time);
      } catch (Exception e) {
        Common.printLog(e.toString());
      }
      if (status != null) {
        state = status.getServiceCode();
      }
      ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
        @Override public void run() {
          //通知界面
          //调用蓝牙盒子身份认证
          if (state == 0) {
            ReadETCBlueTooth.this.runOnUiThread(new Runnable() {
              @Override public void run() {
                getAuth(mDevice);
              }
            });
          } else {
            progress_layout.setVisibility(View.GONE);
          }
          Common.printLog("state:" + BaseApplication.obuMan.checkConnectSataus());
        }
      });
    }
  }

  /**
   * Gives a label for devices whose getName returns null. It is used both for list rows and for
   * the name saved from the picker.
   */
  private String getZFName(String mac) {
    Common.printLog("计算蓝牙名字" + mac);
    String[] macArray = mac.split(":");
    if (macArray.length == 6 && macArray[0].equals("5A") && macArray[1].equals("46")) {
      // Builds a name for a device that reports none: "ZF" plus the last three MAC octets. For
      // example, 5A:46:11:22:33:44 gives "ZF223344". Returns "" for any other MAC that is not a
      // JL one (below).
      return "ZF" + macArray[3] + macArray[4] + macArray[5];
    }
    // A nameless JL device (MAC 37:01:00) is named "JL" plus its last three MAC octets the same way.
    if (isJLForMac(mac)) {
      return "JL" + macArray[3] + macArray[4] + macArray[5];
    }
    return "";
  }
}
