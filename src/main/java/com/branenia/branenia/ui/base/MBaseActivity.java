/*
 * Base activity that subclasses extend for shared behavior: view binding and S3 client setup on
 * setContentView, Bugtags forwarding, analytics events and failure reports, in-app APK updates
 * with a signature check, location lookup, and device-icon photo capture with upload. Location
 * requests keep their callbacks in fields, so a trip to system settings can resume through
 * onActivityResult and checkLocationPermission. Photo work runs through a lazily built TakePhoto;
 * when it must wait for a permission, the request is kept in invokeParam and resumed by
 * onRequestPermissionsResult. The update path runs showUpdateDialog, startDownload, progress
 * polling, then the completion receiver, which verifies the APK and installs it.
 */
package com.branenia.branenia.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.bugtags.library.Bugtags;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.logging.util.AppLogger;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.http.ApiManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.GAWifiInfo;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.addDevice.AddStep3Activity;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.utils.LocationHelper;
import com.branenia.branenia.utils.S3UploadManager;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.branenia.widget.CommonDialog;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.branenia.model.AppVersion;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.version.VersionChecker;
import com.mivira.framework.base.BaseActivity;
import com.mivira.framework.base.BasePresenter;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.permission.XiaomiPermissionFunc;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements TakePhoto's result listener and InvokeListener so the photo library reports results
 * and permission checks back to this activity; subclasses see upload outcomes through
 * onUploadSuccess and onUploadFailure.
 */
abstract public class MBaseActivity<T extends BasePresenter> extends BaseActivity<T> implements TakePhoto.TakeResultListener,
    InvokeListener {
  /**
   * Set on each setContentView(View) call and released in onDestroy.
   */
  private Unbinder unbinder;
  private AlertDialog downloadDialog;
  private ProgressBar progressBar;
  private TextView progressText;
  private DownloadManager downloadManager;
  private BroadcastReceiver downloadReceiver;
  /**
   * Id of the latest enqueued download; the completion receiver ignores events for any other id.
   */
  private long downloadId;
  /**
   * This class never assigns it; while it is null, initAwsClient returns at once and uploadFile
   * has nothing to upload through.
   */
  public S3UploadManager awsHelper;
  /**
   * Created once by showNoInternetDialog and reused on later calls.
   */
  AlertDialog noInternetDialog;
  /**
   * Polling subscription from showDownloadProgress; the receiver unsubscribes it when the download
   * succeeds or fails.
   */
  private Subscription progressSubscription;
  /**
   * These three callbacks are saved by requestLocation so checkLocationPermission can use them
   * again after the location settings screen returns.
   */
  private OnSuccessListener<Location> locationTask;
  private com.google.android.gms.tasks.OnFailureListener failureListener;
  private com.amap.api.location.AMapLocationListener amapLocationListener;
  /**
   * Saved by invoke when a permission must be waited for, then handed back in
   * onRequestPermissionsResult.
   */
  private InvokeParam invokeParam;
  private TakePhoto takePhoto;
  private AlertDialog pickDialog;
  /**
   * Device chosen in showPhotoPickerDialog; takeSuccess reads its uuid to build the upload key.
   */
  private OriginDevice device;

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    // Inflates with a null parent and routes through the View overload, so binding and AWS setup
    // happen in one place for both overloads.
    setContentView(getLayoutInflater().inflate(layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    // Binding runs after super.setContentView so the views exist; the returned Unbinder is
    // released in onDestroy.
    unbinder = ButterKnife.bind(this, view);
    initAwsClient();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Exceptions here are swallowed so teardown never fails, for example when the receiver was
    // never registered.
    try {
      if (downloadReceiver != null) {
        unregisterReceiver(downloadReceiver);
      }
      if (unbinder != null) {
        unbinder.unbind();
      }
    } catch (Exception e) {
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Each touch goes to Bugtags before normal dispatch, and onPause and onResume forward to it as
    // well, so it can follow the activity lifecycle.
    Bugtags.onDispatchTouchEvent(this, ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Bugtags.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Bugtags.onResume(this);
  }

  /**
   * Builds the S3 object key for a device icon.
   *
   * @param fileName File name on S3
   * @return the object key.
   */
  protected String buildDeviceIconPath(String fileName) {
    // With user id "u1" and fileName "dev1/123.jpg", the key is
    // "public/device-icon/u1/dev1/123.jpg".
    return String.format("public/device-icon/%s/%s",
        AccountManager.getInstance().getUserId(),
        fileName);
  }

  /**
   * Initializes the AWS client.
   */
  protected void initAwsClient() {
    // Goes on only when awsHelper exists and has no transfer utility yet, so a client that already
    // has one is not set up again.
    if (awsHelper == null || awsHelper.getTransferUtility() != null) return;
    // The single item only moves the work onto the executor scheduler; onSuccess loads the config
    // and starts AWSMobileClient, and awsHelper.init runs once the client reports its startup
    // result.
    Observable.just(1)
        .compose(RxSchedulers.executorToMain())
        .subscribeOn(RxSchedulers.executorScheduler())
        .observeOn(RxSchedulers.executorScheduler())
        .subscribe(new ResponseCallback<Integer>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
          }

          @Override
          public void onSuccess(Integer integer) {
            awsHelper.loadConfig(MBaseActivity.this);
            AWSMobileClient.getInstance().initialize(MBaseActivity.this,
                awsStartupResult -> awsHelper.init(MBaseActivity.this)).execute();
          }
        });
  }

  /**
   * Uploads a file to S3.
   *
   * @param file file to upload
   * @param key  object key on S3
   */
  protected Observable<? extends String> uploadFile(File file, String key) {
    // Uploads through awsHelper under the given key; takeSuccess ignores the emitted String and
    // passes its own key to onUploadSuccess.
    return awsHelper.upload(key, file);
  }

  protected boolean matchesDeviceSsid(DeviceType deviceType, String ssid) {
    // When AutoConnectActivity has recorded a connected SSID, only an exact match counts;
    // otherwise any ssid containing this type's prefix string matches, and ssid must then be
    // non-null.
    return StringUtils.isEmpty(AutoConnectActivity.connectedSsid) ?
        ssid.contains(getString(deviceType.getSsidPrefix())) : AutoConnectActivity.connectedSsid.equals(ssid);
  }

  protected boolean isDeviceHotspotSsid(String ssid) {
    // True only for a non-empty ssid that starts with the plug or bulb prefix string; unlike
    // matchesDeviceSsid, the prefix must sit at the start.
    return !StringUtils.isEmpty(ssid)
        && (ssid.startsWith(getString(R.string.smartPlugPrefix)) || ssid.startsWith(getString(R.string.ssidPrefixBulb)));
  }

  protected void setTextSilently(EditText editText, CharSequence text, TextChangeOnSubscribe watcher, int cursor) {
    // The watcher ignores changes while the text is replaced, so listeners do not treat it as user
    // input; cursor must lie within the new text or setSelection throws.
    watcher.setIgnoreChanges(true);
    editText.setText(text);
    editText.setSelection(cursor);
    watcher.setIgnoreChanges(false);
  }

  /** Asks before a web page gets the location; Cancel or Back refuses it. */
  protected void askLocationAccess(String origin, GeolocationPermissions.Callback callback) {
    // Every path answers the WebView callback with retain false, so the choice is not remembered
    // and the page asks again next time.
    new AlertDialog.Builder(this)
        .setTitle(R.string.locationTitle)
        .setMessage(origin)
        .setPositiveButton(R.string.approve4WifiPermission, (d, w) -> callback.invoke(origin, true, false))
        .setNegativeButton(R.string.Cancel, (d, w) -> callback.invoke(origin, false, false))
        .setOnCancelListener(d -> callback.invoke(origin, false, false))
        .show();
  }

  /** Trailing characters are removed until the name fits in 32 bytes. */
  protected static String trimToLimit(String text) {
    // Bytes use the platform default charset, UTF-8 on Android. A 12-character string of 3-byte
    // characters is 36 bytes, so two characters are dropped, leaving 30 bytes; 40 ASCII characters
    // become 32. A null text throws.
    while (text.getBytes().length > 32) {
      text = text.substring(0, text.length() - 1);
    }
    return text;
  }

  /**
   * Empty hooks; onGaEvent receives every event built by trackGaEvent and trackGaEventWithExtra,
   * while nothing in this class calls onGaEventSent.
   */
  protected void onGaCategory(GACategory gaCategory) {
  }

  public void onGaEvent(GAEvent event) {
  }

  public void onGaEventSent(GAEvent event) {
  }

  @SuppressWarnings("unchecked")
  protected void trackGaEvent(String label, OriginDevice device, int code, String msg,
                              GAEventTime gaEventTime, GACategory gaCategory, GAAction gaAction) {
    // The event time is taken when this method runs; a null gaEventTime is replaced with a new
    // one, while a caller's object is filled in place.
    TimeZone timeZone = TimeZone.getDefault();
    Date date = new Date();
    date = timeZone != null ? Calendar.getInstance(timeZone).getTime() : date;
    gaEventTime = gaEventTime == null ? new GAEventTime() : gaEventTime;
    final Map<String, Object> map = new HashMap<>();
    map.put("code", code);
    map.put("info", msg);
    map.put("userId", AccountManager.getInstance().getUserId());
    map.put("username", AccountManager.getInstance().getEmail());
    map.put("appVersion", getAppVersion());
    // Device fields are read without null checks on device.system, so a device passed here must
    // have its system, firmware and hardware parts set.
    if (device != null) {
      map.put("firmwareVersion", device.system.firmware.version);
      map.put("deviceMac", device.system.hardware.macAddress);
      map.put("uuid", device.system.hardware.uuid);
      map.put("type", device.system.hardware.type);
      map.put("subType", device.system.hardware.subType);
    }
    map.put("phone",
        String.format("%s,%s,%s",
            android.os.Build.BRAND,
            android.os.Build.MODEL,
            android.os.Build.VERSION.RELEASE));
    // Prefers the Wi-Fi info saved by AddStep3Activity and falls back to the network the phone is
    // on now.
    map.put("wifi",
        GAWifiInfo.convert(AddStep3Activity.wifiInfo == null ?
            WifiObservables.getConnectedWifiInfo(this) :
            AddStep3Activity.wifiInfo));
    gaEventTime.setAtTime(date);
    gaEventTime.setExtra(map);
    onGaEvent(new GAEvent(gaCategory, gaAction, gaEventTime, label));
  }

  private String getAppVersion() {
    // Returns an empty string when the package lookup fails, so report fields never get null from
    // this method.
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * Posts the device report at once and cuts the request off when the lifecycle ends; on failure
   * the same map is queued on TaskQueueManager with type 1.
   */
  protected void submitDeviceInfo(OriginDevice device) {
    Map<String, Object> data = buildDeviceReport(device);
    ApiManager.getInstance()
        .reportBindFailed(data)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.executorToMain())
        .subscribe(new ResponseCallback<Void>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
            AppLogger.log("提交失败" + errorMessage);
            TaskQueueManager.getInstance().enqueueTask(1, data);
          }

          @Override
          public void onSuccess(Void response) {
            AppLogger.log("提交成功");
          }
        });
  }

  protected void queueFailedReport(OriginDevice device, int errorCode, String errorInfo,
                                  Map<String, Object> map) {
    Map<String, Object> data = buildDeviceReport(device);
    Map<String, Object> otherInfo = new HashMap<>();
    // code and info are written into the caller's map, which then becomes failedInfo; otherInfo
    // stays an empty map. The report is queued with type 2 rather than sent.
    map.put("code", errorCode);
    map.put("info", errorInfo);
    data.put("failedInfo", map);
    data.put("otherInfo", otherInfo);
    TaskQueueManager.getInstance().enqueueTask(2, data);
  }

  @NonNull
  private Map<String, Object> buildDeviceReport(OriginDevice device) {
    // Builds five sub-maps under fixed keys, so device and its system, hardware and firmware parts
    // must be non-null. time is in Unix seconds, and timeOffSet is the raw zone offset in
    // milliseconds without daylight saving, for example 28800000 for UTC+8.
    Map<String, Object> data = new HashMap<>();
    Map<String, Object> deviceInfo = new HashMap<>();
    Map<String, Object> appInfo = new HashMap<>();
    Map<String, Object> userInfo = new HashMap<>();
    Map<String, Object> mobileInfo = new HashMap<>();
    Map<String, Object> timeInfo = new HashMap<>();
    deviceInfo.put("deviceUUID", device.system.hardware.uuid);
    deviceInfo.put("deviceType", device.system.hardware.type);
    deviceInfo.put("deviceMAC", device.system.hardware.macAddress);
    deviceInfo.put("deviceSubType", device.system.hardware.subType);
    deviceInfo.put("firmwareVer", device.system.firmware.version);
    deviceInfo.put("hardwareVer", device.system.hardware.version);
    appInfo.put("appName", getString(R.string.merossan));
    appInfo.put("appVer", getAppVersion());
    appInfo.put("appType", 2);
    mobileInfo.put("mobileModel", String.format("%s,%s", Build.BRAND, Build.MODEL));
    mobileInfo.put("systemVer", Build.VERSION.RELEASE);
    userInfo.put("userID", AccountManager.getInstance().getUserId());
    userInfo.put("userEmail", AccountManager.getInstance().getEmail());
    timeInfo.put("time", System.currentTimeMillis() / 1000);
    timeInfo.put("timeOffSet", TimeZone.getDefault().getRawOffset());
    data.put("deviceInfo", deviceInfo);
    data.put("appInfo", appInfo);
    data.put("userInfo", userInfo);
    data.put("mobileInfo", mobileInfo);
    data.put("timeInfo", timeInfo);
    return data;
  }

  /**
   * 采集信息
   *
   * @param label        标题
   * @param errorCode    错误代码
   * @param errorMessage 错误信息
   * @param gaEventTime  时间
   * @param gaCategory   page分类
   * @param gaAction     Action
   * @param extra        额外信息
   */
  protected void trackGaEventWithExtra(String label, OriginDevice device, int errorCode,
                                       String errorMessage, GAEventTime gaEventTime,
                                       GACategory gaCategory, GAAction gaAction,
                                       Map<String, Object> extra) {
    // Fills the same fields as trackGaEvent, but into extra instead of a fresh map; the GA event
    // is handed on before the failed report is queued.
    TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
    Date date = new Date();
    date = timeZone != null ? Calendar.getInstance(timeZone).getTime() : date;
    gaEventTime = gaEventTime == null ? new GAEventTime() : gaEventTime;
    // A null extra is replaced by a new map; a non-null one is changed in place. The same map
    // becomes the GA event's extra and is then passed to queueFailedReport, which nests it under
    // "failedInfo", so both reports share one object.
    extra = extra == null ? new HashMap<>() : extra;
    extra.put("code", errorCode);
    extra.put("info", errorMessage);
    extra.put("userId", AccountManager.getInstance().getUserId());
    extra.put("username", AccountManager.getInstance().getEmail());
    extra.put("appVersion", getAppVersion());
    if (device != null) {
      extra.put("firmwareVersion", device.system.firmware.version);
      extra.put("deviceMac", device.system.hardware.macAddress);
      extra.put("uuid", device.system.hardware.uuid);
      extra.put("type", device.system.hardware.type);
      extra.put("subType", device.system.hardware.subType);
    }
    extra.put("phone",
        String.format("%s,%s,%s",
            android.os.Build.BRAND,
            android.os.Build.MODEL,
            android.os.Build.VERSION.RELEASE));
    extra.put("wifi",
        GAWifiInfo.convert(AddStep3Activity.wifiInfo == null ?
            WifiObservables.getConnectedWifiInfo(this) : AddStep3Activity.wifiInfo));
    gaEventTime.setAtTime(date);
    gaEventTime.setExtra(extra);
    onGaEvent(new GAEvent(gaCategory, gaAction, gaEventTime, label));
    // buildDeviceReport reads device.system fields with no null check, so the failed report is
    // queued only when a device is present.
    if (device != null) {
      queueFailedReport(device, errorCode, errorMessage, extra);
    }
  }

  protected AlertDialog showDeviceDisabledDialog() {
    // The OK button has a null listener, so it only closes the dialog.
    return new AlertDialog.Builder(this)
        .setMessage(R.string.deviceDisableContent)
        .setTitle(R.string.deviceDisable)
        .setPositiveButton(R.string.ok, null)
        .show();
  }

  public AlertDialog showConnectionErrorDialog() {
    // The OK listener does nothing, so the button only closes the dialog.
    return showSingleButtonDialog(
        getString(R.string.connectionError),
        getString(R.string.connectionErrorMsg),
        getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only touches that no child view consumed reach here, so a touch down on empty space hides
    // the keyboard.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      hideKeyboard();
    }
    return super.onTouchEvent(event);
  }

  protected void checkWifiDeviceAndPrompt() {
    String ssid = WifiObservables.getCurrentSsid(this);
    if (!StringUtils.isEmpty(ssid)) {
      boolean isWifiDevice = false;
      // A device type whose prefix appears anywhere in the current SSID triggers the prompt; an
      // empty SSID skips it.
      for (DeviceType deviceType : DeviceType.DEVICE_TYPE_LIST) {
        if (ssid.contains(getString(deviceType.getSsidPrefix()))) {
          isWifiDevice = true;
          break;
        }
      }
      if (isWifiDevice) {
        showNoInternetDialog();
      }
    }
  }

  protected AlertDialog showFirmwareUpdatingDialog() {
    return new AlertDialog.Builder(this)
        .setMessage(R.string.updatingFirmwareDesc)
        .setTitle(R.string.firmwareUpdate)
        .setPositiveButton(R.string.ok, null)
        .show();
  }

  private void showNoInternetDialog() {
    // Built once and reused; show is skipped when the dialog is already visible, so dialogs do not
    // stack. OK opens Wi-Fi settings.
    if (noInternetDialog == null) {
      noInternetDialog = showTwoButtonDialog(getString(R.string.noInternetConnection),
          getString(R.string.noInternetConnectionDesc),
          getString(R.string.ok),
          (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)),
          getString(R.string.cancelUp),
          (dialog, which) -> noInternetDialog.dismiss());
    }
    if (!noInternetDialog.isShowing()) noInternetDialog.show();
  }

  private void registerDownloadReceiver(String filePath) {
    // The receiver object is created once and reused for later downloads; onDestroy unregisters
    // it.
    if (downloadReceiver == null) {
      downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // Notification clicks are also in the filter but stop here, so only completion events go
          // on.
          if (!action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) return;
          long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
          // Completions of other downloads are ignored; the queried row holds this download's
          // status.
          if (completeDownloadId == downloadId) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
              int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
              // Statuses other than success and failure leave the dialog and the polling running.
              switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                  if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                    progressSubscription.unsubscribe();
                  }
                  downloadDialog.dismiss();
                  String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                  AppLogger.log(filename);
                  // The APK is installed only when its local URI has a path and
                  // hasMatchingSignature accepts it; otherwise the user sees the download-failed
                  // toast.
                  if (filename != null
                      && hasMatchingSignature(MBaseActivity.this, Uri.parse(filename).getPath())) {
                    installApk(MBaseActivity.this, filename);
                  } else {
                    showToast(getString(R.string.downloadFailed));
                  }
                  break;
                case DownloadManager.STATUS_FAILED:
                  if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                    progressSubscription.unsubscribe();
                  }
                  downloadDialog.dismiss();
                  showToast(getString(R.string.downloadFailed));
                  break;
              }
            }
          }
        }

      };
    }

    IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    registerReceiver(downloadReceiver, intentFilter);
  }

  public void showUpdateDialog(VersionChecker versionChecker, AppVersion appVersion) {
    new CommonDialog.Builder(this)
        .setIcon((Integer) null)
        .setMessage(appVersion.getContent())
        .setGravity(Gravity.START)
        .setTextColor(R.color.color_six_six)
        .setTitle(getString(R.string.newVersionAvailable, appVersion.getVersion()))
        .setPositiveButton(R.string.update, (dialog, which) -> {
          // Asks the VersionChecker whether a direct download is allowed for this package, the
          // locale country and the Play services state, where 0 means the services are available.
          boolean isLocaleAllowed = versionChecker.isAllowed("com.branenia.branenia",
              LocaleSettings.getInstance().getLocaleCountry(),
              com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0);
          if (isLocaleAllowed) {
            // From Android 6, storage write access is a runtime permission; it is requested when
            // missing, and a refusal shows the download-failed toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              int check = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
              if (check == PackageManager.PERMISSION_GRANTED) {
                downloadAndInstall(appVersion);
              } else {
                new RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new ResponseCallback<Boolean>() {
                      @Override
                      public void onFailure(int errorCode, String errorMessage) {

                      }

                      @Override
                      public void onSuccess(Boolean granted) {
                        if (granted) {
                          downloadAndInstall(appVersion);
                        } else {
                          showToast(getString(R.string.downloadFailed));
                        }
                      }
                    });
              }
            } else {
              downloadAndInstall(appVersion);
            }
          } else {
            // When a direct download is not allowed, the store's details page for this package
            // opens instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.branenia.branenia"));
            startActivity(intent);
          }
        })
        .setNegativeButton(R.string.locationLater, null)
        .show();
  }

  private void downloadAndInstall(AppVersion appVersion) {
    String downloadPath = startDownload(appVersion);
    registerDownloadReceiver(downloadPath);
  }

  private String startDownload(AppVersion appVersion) {
    initDownloadManager();
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appVersion.getFile()));
    // A file URL ending in "/files/app.apk" gives the name "app.apk", used as the notification
    // title and as the file name in the public Downloads directory; the returned path is built
    // from the same name.
    String name = appVersion.getFile().substring(appVersion.getFile().lastIndexOf("/") + 1);
    request.setTitle(name);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
    // Kept in a field so the completion receiver and the progress poll can match this download.
    downloadId = downloadManager.enqueue(request);
    showDownloadProgress(downloadId);
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
        "/" +
        name;
  }

  private void initDownloadManager() {
    if (downloadManager == null) {
      downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }
  }

  /**
   * Reads the byte counts of one download and returns the percent done, or 0 when the query finds
   * no row. For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
   */
  public int getDownloadProgress(long downloadId) {
    int progress = 0;
    initDownloadManager();
    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
    Cursor cursor = null;
    try {
      cursor = downloadManager.query(query);
      if ((cursor != null) && cursor.moveToFirst()) {
        final int downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        final int total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // The float multiply keeps the fraction before the cast; integer division would give 0
        // until the download ends.
        progress = (int) (((downloaded * 1.f) / total) * 100);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return progress;
  }

  /**
   * Accepts the archive only when it reads as a package, has this app's package name and carries
   * exactly the same set of signatures as the installed app.
   */
  private static boolean hasMatchingSignature(Context context, String apkPath) {
    if (apkPath == null) return false;
    PackageManager pm = context.getPackageManager();
    PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || archive.signatures.length == 0
        || !context.getPackageName().equals(archive.packageName)) {
      return false;
    }
    try {
      Signature[] own = pm.getPackageInfo(context.getPackageName(),
          PackageManager.GET_SIGNATURES).signatures;
      return own != null
          && new HashSet<>(Arrays.asList(own)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static void installApk(Context context, String filePath) {
    String path = filePath;
    if (path.startsWith("file://")) {
      path = path.replaceAll("file://", "");
    }

    AppLogger.log(filePath);
    Intent install = new Intent(Intent.ACTION_VIEW);
    // From Android 7, a file URI passed to another app throws, so a FileProvider content URI with
    // a read grant is used; the authority must match a declared provider, or getUriForFile throws.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      File file = new File(path);
      install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri downloadedApk = FileProvider.getUriForFile(context,
          "com.branenia.branenia.Branenia.FileProvider", file);
      install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      install.setDataAndType(downloadedApk, "application/vnd.android.package-archive");
    } else {
      install.setDataAndType(Uri.fromFile(new File(path)),
          "application/vnd.android.package-archive");
    }
    context.startActivity(install);
  }

  private void showDownloadProgress(long downloadId) {
    // The dialog cannot be cancelled, so it stays open until the receiver dismisses it on success
    // or failure.
    @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.view_progress, null);
    progressBar = view.findViewById(R.id.progressBar);
    progressText = view.findViewById(R.id.progress);
    downloadDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.downloading)
        .setView(view)
        .setCancelable(false)
        .create();
    downloadDialog.show();
    // Polls every 300 ms while the dialog is showing. Polling stops on the success or failed
    // status, or when the activity is destroyed.
    progressSubscription = Observable.interval(300, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(tick -> runOnUiThread(() -> {
          // The check stops updates once the dialog is gone; observeOn already delivers ticks on
          // the main thread, so runOnUiThread runs the block at once.
          if (downloadDialog != null
              && downloadDialog.isShowing()
              && progressBar != null) {
            int progress = getDownloadProgress(downloadId);
            AppLogger.log(String.format("Download progress: %d%%", progress));
            progressBar.setProgress(progress);
            progressText.setText(String.format("%d%%", progress));
          }
        }))
        .subscribe(new ResponseCallback<Long>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
          }

          @Override
          public void onSuccess(Long response) {

          }
        });
  }

  /**
   * Passes a null text and listener for the negative button; AlertDialog leaves out a button whose
   * text is empty, so only one button shows.
   */
  protected AlertDialog showSingleButtonDialog(
      final String title,
      final String message,
      final String btnText,
      final DialogInterface.OnClickListener clickListener) {
    return showTwoButtonDialog(
        title,
        message,
        btnText,
        clickListener,
        null,
        null);
  }

  protected AlertDialog showTwoButtonDialog(
      final String title,
      final String message,
      final String positiveText,
      final DialogInterface.OnClickListener positiveListener,
      final String negativeText,
      final DialogInterface.OnClickListener negativeListener) {
    // The dialog is already showing when returned; callers keep it so they can dismiss it later.
    return new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .show();
  }

  /**
   * The url must not already have a query string, because "?" is appended. Values are not
   * URL-encoded. "/faq" becomes "/faq?appName=...&appLanguage=en&regionCode=US&source=app". Stored
   * preferences win over the device locale when non-empty.
   */
  protected String appendLocaleParams(String url) {
    PrefsManager pm = PrefsManager.getInstance();
    String appLanguage = pm.getString("appLanguage", "");
    String regionCode = pm.getString("regionCode", "");
    if (StringUtils.isEmpty(appLanguage)) {
      appLanguage = LocaleSettings.getInstance().getLanguage();
    }
    if (StringUtils.isEmpty(regionCode)) {
      regionCode = LocaleSettings.getInstance().getLocaleCountry();
    }
    String params = String.format(
        "?appName=%s&appLanguage=%s&regionCode=%s&source=app",
        getString(R.string.merossan),
        appLanguage,
        regionCode
    );
    url = url + params;
    return url;
  }

  protected void vibrateIfEnabled() {
    PrefsManager pm = PrefsManager.getInstance();
    // Vibration is off unless the stored preference is true; when it is, the phone vibrates for
    // 200 ms.
    boolean shouldVibrate = pm.getBoolean("appToggleVibrate", false);
    if (shouldVibrate) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      if (vibrator != null) {
        vibrator.vibrate(200);
      }
    }
  }

  /**
   * 是否允许定位
   *
   * @return true表示允许定位
   */
  protected boolean isLocationEnabled() {
    boolean result = false;
    // True when either the GPS or the network provider is enabled; a null LocationManager gives
    // false.
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      result = isGps || isNetwork;
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to TakePhoto first so camera and gallery flows can finish; then request
    // code 999, used by requestLocation's settings dialog, is checked.
    getTakePhoto().onActivityResult(requestCode, resultCode, data);
    if (requestCode == 999) {
      // On return from location settings the providers are checked again: still off shows a toast,
      // and on continues with the callbacks saved by requestLocation.
      boolean enabled = isLocationEnabled();
      if (enabled) {
        checkLocationPermission();
      } else {
        showToast(getString(R.string.locationServiceNotAvailable));
      }
    }
  }

  /**
   * 请求定位信息，参数用于回调
   *
   * @param locationTask     GMS定位成功回调
   * @param failureListener  GMS定位失败回调
   * @param amapLocationTask 高德定位成功回调
   */
  protected void requestLocation(OnSuccessListener<Location> locationTask,
                                 com.google.android.gms.tasks.OnFailureListener failureListener,
                                 com.amap.api.location.AMapLocationListener amapLocationTask) {
    // The callbacks are stored in fields so onActivityResult can pick the flow back up after the
    // settings screen returns.
    this.locationTask = locationTask;
    this.failureListener = failureListener;
    this.amapLocationListener = amapLocationTask;
    // To ensure the location service is on.
    if (!isLocationEnabled()) {
      // Confirm opens location settings with request code 999; Cancel does nothing, which ends the
      // request without calling any callback.
      showTwoButtonDialog(
          getString(R.string.turnOnLocationServiceTitle),
          getString(R.string.turnOnLocationService),
          getString(R.string.sureUp),
          (dialog, which) -> startActivityForResult(
              new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
              999),
          getString(R.string.cancelUp),
          (dialog, which) -> {
          }).show();
    } else {
      checkLocationPermission();
    }
  }

  private void checkLocationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Both fine and coarse location must be granted, and if either is missing only coarse is
      // requested. Before Android 6, permissions come with installation, so locating starts
      // directly.
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED
          && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
          == PackageManager.PERMISSION_GRANTED) {
        // For this one manufacturer the coarse grant is checked again through
        // XiaomiPermissionFunc, and a negative answer leads to a new request.
        if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
          // XiaoMi only
          if (!XiaomiPermissionFunc.isPermissionGranted(this,
              Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestCoarsePermission(locationTask, failureListener, amapLocationListener);
          } else {
            locateByAvailableService(locationTask, failureListener, amapLocationListener);
          }
        } else {
          locateByAvailableService(locationTask, failureListener, amapLocationListener);
        }
      } else {
        requestCoarsePermission(locationTask, failureListener, amapLocationListener);
      }
    } else {
      locateByAvailableService(locationTask, failureListener, amapLocationListener);
    }
  }

  private void requestCoarsePermission(OnSuccessListener<Location> locationTask,
                                       com.google.android.gms.tasks.OnFailureListener failureListener,
                                       com.amap.api.location.AMapLocationListener amapLocationTask) {
    // Each result passes through XiaomiPermissionFunc before it is read, and the stream ends on
    // destroy; a refusal only dismisses the loading dialog.
    new RxPermissions(this)
        .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
        .map(new XiaomiPermissionFunc())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(permission -> {
          if (permission.granted) {
            locateByAvailableService(locationTask, failureListener, amapLocationTask);
          } else {
            dismissDialog();
          }
        });
  }

  private void locateByAvailableService(OnSuccessListener<Location> locationTask,
                                        com.google.android.gms.tasks.OnFailureListener failureListener,
                                        com.amap.api.location.AMapLocationListener amapLocationTask) {
    // The loading dialog opens before either service runs; the Amap path closes it in its result
    // branches.
    showLoadingDialog(false);
    // A result of 0 means Play services are available; without them, Amap is used directly.
    boolean googleServiceAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0;
    if (!googleServiceAvailable) {
      locateWithAmap(amapLocationTask);
    } else {
      locateWithGooglePlay(locationTask, failureListener, amapLocationTask);
    }
  }

  private void locateWithAmap(com.amap.api.location.AMapLocationListener amapLocationTask) {
    LocationHelper.getInstance(this).startLocating(location -> {
      AppLogger.log("Amap locate succeed:" + String.valueOf(location));
      // Error code 0 forwards the location; 12 shows a dialog whose buttons close the loading
      // dialog, one of them also opening app settings; 19 and any other code show a toast.
      if (location.getErrorCode() == 0) {
        dismissDialog();
        amapLocationTask.onLocationChanged(location);
      } else if (location.getErrorCode() == 12) {
        new AlertDialog.Builder(this)
            .setTitle(R.string.hint)
            .setMessage(R.string.needLocationPermDesc)
            .setNegativeButton(R.string.cancelUp, (dialog, which) -> dismissDialog())
            .setPositiveButton(R.string.sureUp, (dialog, which) -> {
              dismissDialog();
              AppSettingsUtil.openAppSettings(this);
            })
            .create()
            .show();
      } else if (location.getErrorCode() == 19) {
        showToast(getString(R.string.e10005));
        dismissDialog();
      } else {
        showToast(getString(R.string.failureAndCode, location.getErrorCode()));
        dismissDialog();
      }
    });
  }

  private void locateWithGooglePlay(OnSuccessListener<Location> locationTask,
                                    com.google.android.gms.tasks.OnFailureListener failureListener,
                                    com.amap.api.location.AMapLocationListener amapLocationTask) {
    // Asks for the last known location; a null result falls back to Amap, and failures go to
    // failureListener.
    LocationHelper.getInstance(this).requestLastLocation(location -> {
      AppLogger.log("Google Play locate succeed:" + location);
      if (location == null) {
        locateWithAmap(amapLocationTask);
      } else {
        locationTask.onSuccess(location);
      }
    }, failureListener);
  }

  /**
   * 获取通用配置
   */
  public Observable<CommonConfig> fetchCommonConfig() {
    // The result is bound to the activity lifecycle and delivered on the main thread.
    return DeviceManager.getInstance()
        .getCommonConfig()
        .compose(bindToLifecycle())
        .compose(RxSchedulers.executorToMain())
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Lets TakePhoto's PermissionManager finish a request kept by invoke, using the saved
    // invokeParam.
    PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode,
        permissions, grantResults);
    PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
  }

  /**
   * Hooks called after a device-icon upload; onUploadSuccess gets the S3 key built in takeSuccess.
   */
  protected void onUploadSuccess(final String objectKey) {

  }

  protected void onUploadFailure() {

  }

  @Override
  public void takeSuccess(TResult result) {
    final TImage image = result.getImage();
    File tempPhoto = new File(image.getCompressPath());
    // The new name is the current millis plus everything from the first dot of the compressed
    // file's name: "photo.jpg" at 123456789 ms gives "123456789.jpg". A name with no dot makes
    // substring throw.
    final String fileName = System.currentTimeMillis() + tempPhoto.getName().substring(
        tempPhoto.getName().indexOf("."),
        tempPhoto.getName().length()
    );
    // Needs the device set by showPhotoPickerDialog; the key becomes
    // public/device-icon/<userId>/<uuid>/<fileName>.
    final String key = buildDeviceIconPath(
        String.format("%s/%s", device.uuid, fileName)
    );
    runOnUiThread(() -> showLoadingDialog(false));
    uploadFile(tempPhoto, key)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.executorToMain())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResponseCallback<String>() {
          @Override
          public void onFailure(int errorCode, String errorMessage) {
            onUploadFailure();
          }

          @Override
          public void onSuccess(String response) {
            onUploadSuccess(key);
          }
        });
  }

  @Override
  public void takeFail(TResult result, String msg) {
    AppLogger.log(msg);
  }

  @Override
  public void takeCancel() {
  }

  @Override
  public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
    // Only a WAIT answer is stored, meaning a permission request is in flight and
    // onRequestPermissionsResult will resume the call.
    PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
    if (PermissionManager.TPermissionType.WAIT.equals(type)) {
      this.invokeParam = invokeParam;
    }
    return type;
  }

  public TakePhoto getTakePhoto() {
    // The TakePhoto instance is wrapped by TakePhotoInvocationHandler so its calls pass through
    // invoke for permission checks; it is built once, with image orientation correction turned on.
    if (takePhoto == null) {
      takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
      TakePhotoOptions options = new TakePhotoOptions.Builder()
          .setCorrectImage(true)
          .create();
      takePhoto.setTakePhotoOptions(options);
    }
    // Compression is set again on every call: Luban with a 500 KB cap (512000 bytes) and at most
    // 400 by 400 pixels.
    CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
        .setMaxSize(500 * 1024)
        .setMaxWidth(400)
        .setMaxHeight(400)
        .create());
    takePhoto.onEnableCompress(config, true);
    return takePhoto;
  }

  protected void showPhotoPickerDialog(OriginDevice device) {
    // Stored before the dialog shows so takeSuccess knows which device the photo belongs to.
    this.device = device;
    // The view and listener are built once; later calls reuse the dialog and only refresh the
    // device.
    if (pickDialog == null) {
      //noinspection ConstantConditions
      View view = getLayoutInflater().inflate(R.layout.view_pick_item, null);
      View btCapture = view.findViewById(R.id.bt_capture);
      View btPick = view.findViewById(R.id.bt_pick);
      View tvCancel = view.findViewById(R.id.tv_cancel);
      View.OnClickListener listener = v -> {
        switch (v.getId()) {
          case R.id.bt_capture:
            // Each tap makes a fresh temp file URI for the cropped result.
            Uri cameraUri = createTempImageUri();
            cropFromCamera(cameraUri);
            break;
          case R.id.bt_pick:
            Uri pickUri = createTempImageUri();
            cropFromGallery(pickUri);
            break;
          case R.id.tv_cancel:
            if (pickDialog != null) pickDialog.dismiss();
            break;
          default:
            break;
        }
      };
      btCapture.setOnClickListener(listener);
      btPick.setOnClickListener(listener);
      tvCancel.setOnClickListener(listener);
      pickDialog = new AlertDialog.Builder(this)
          .setTitle("")
          .setView(view)
          .create();
    }
    if (!pickDialog.isShowing()) pickDialog.show();
  }

  protected void dismissPhotoPickerDialog() {
    if (pickDialog != null) pickDialog.dismiss();
  }

  private void cropFromGallery(Uri uri) {
    // An aspect of 100 by 100 asks for a square crop.
    getTakePhoto().onPickFromGalleryWithCrop(uri, new CropOptions.Builder()
        .setAspectX(100)
        .setAspectY(100)
        .create());
  }

  private void cropFromCamera(Uri uri) {
    getTakePhoto().onPickFromCaptureWithCrop(uri, new CropOptions.Builder()
        .setAspectX(100)
        .setAspectY(100)
        .create());
  }

  private Uri createTempImageUri() {
    // Files go in a temp folder under external storage, named by the current millis; the folder is
    // created when it is missing.
    File tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
        "/temp/" + System.currentTimeMillis() + ".jpg");
    if (!tempPhotoFile.getParentFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      tempPhotoFile.getParentFile().mkdirs();
    }
    return Uri.fromFile(tempPhotoFile);
  }

  protected Observable<Void> updateDeviceIcon(String uuid, String iconUrl) {
    // The request is cut off on destroy, and results arrive on the main thread.
    return DeviceManager.getInstance()
        .setUserDeviceIcon(uuid, iconUrl)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .compose(RxSchedulers.executorToMain())
        .observeOn(AndroidSchedulers.mainThread());
  }

  protected void sendFeedbackEmail(String email) {
    Intent data = new Intent(Intent.ACTION_SENDTO);
    String uriStr = "mailto:";
    // The address is appended without encoding. Nothing opens when no app handles mailto.
    uriStr = uriStr.concat(email);
    data.setData(Uri.parse(uriStr));
    try {
      startActivity(data);
    } catch (ActivityNotFoundException e) {
      AppLogger.log("No activity for: " + uriStr);
    }
  }
}
