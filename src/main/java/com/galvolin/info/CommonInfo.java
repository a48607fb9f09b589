/*
 * Gathers device, network and app attributes into public String fields and exposes them as a
 * name-to-value map for server requests. normalInfoInit fills the fields that need no runtime
 * permission and sets a temporary udid from SharedPreferences. permissionRequiredInfoInit replaces
 * that udid with a value kept in shared storage and reads phone identifiers when READ_PHONE_STATE
 * is granted. sensitiveInfoInit reads android_id, the TalkingData id and carrier data, and
 * registers for an OAID that arrives asynchronously. getTotalSystemInfo finds fields by
 * reflection, so every public String field, including any added later, becomes a map key named
 * after the field.
 */
package com.galvolin.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AIDEvent;
import com.galvolin.utils.APMHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.OaidUtil;
import com.galvolin.utils.PackConfig;

import init.IpAddressChecker;
import init.Md5Hasher;
import init.TalkingDataDeviceId;
import init.UuidStore;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 系统Info(服务器通用)
 */
public class CommonInfo implements NotProguard {
  /**
   * Holds the temporary id at first, then the persisted id when the two differ.
   */
  public String udid;
  /**
   * These start as empty strings, while android_id and device_serial start as null; StringBuilder
   * appends a null String as the text "null".
   */
  public String imei = "";
  public String imsi = "";
  public String mobile_operator;
  public String carrier;
  public String country;
  public String android_id;
  public String os_name;
  public String os_version;
  public String os_lang;
  public String brand;
  public String manufacturer;
  public String model;
  public String tdid = "";
  public String oaid = "";
  public String screen_resolution;
  public String connection_type;
  public String package_name;
  public String app_version;
  public String app_versioncode;
  public String sdk_version;
  public String device_serial;
  public String mac;
  public String ip;


  //是否进行的udid持久化
  public boolean isUdidPersistence = false;
  
  /**
   * getFields also returns this public static field, which is why the map builder excludes it by
   * name.
   */
  public static String TAG = "CommonInfo";


  public CommonInfo(Context context) {
    Debug.i("DeviceInfo", "DeviceInfo Construct");
  }

  /**
   * Only write permission is checked. The log shows the raw result: 0 means granted and -1 means
   * denied.
   */
  public static boolean checkExternalStoragePermission(Context context) {
    final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    int hasWriteExternalStoragePermission = context.checkSelfPermission(WRITE_EXTERNAL_STORAGE);
    boolean permissionGranted = hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    Debug.i("SystemInfo" , "是否拥有外部存储卡写入权限: " + hasWriteExternalStoragePermission + ", 权限清单: " + WRITE_EXTERNAL_STORAGE);
    return permissionGranted;
  }

  private String getLocalIpAddress() {
    // Walks every interface and address and returns the first non-loopback address that
    // IpAddressChecker accepts. Returns "UNKNOWN_IP" when none qualifies or the enumeration
    // throws.
    try {
      for (Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
        .getNetworkInterfaces(); enumNetworkInterfaces.hasMoreElements(); ) {
        NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
        for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress
          .hasMoreElements(); ) {
          InetAddress inetAddress = enumInetAddress.nextElement();

          if (!inetAddress.isLoopbackAddress()) {
            String  ip = inetAddress.getHostAddress();
            if ( IpAddressChecker.isUsableAddress(ip) ){
              return ip;
            }
          }
        }
      }
    } catch (SocketException ex) {
        Debug.w("SystemInfo" , "LocalIpAddress error");
        Debug.w("SystemInfo" , ex);
    }
    return "UNKNOWN_IP";
  }



  protected String generateUDID() {
    // The three values are concatenated with no separator and hashed to MD5 hex. For example, imei
    // "", android_id "a1" and device_serial null give the input "a1null".
    StringBuilder sb = new StringBuilder();
    sb.append(imei);
    sb.append(android_id);
    sb.append(device_serial);
    Debug.i("SystemInfo" , "generateUDID: ");
    Debug.i("SystemInfo" , "imei: " + imei);
    Debug.i("SystemInfo" , "android_id: " + android_id);
    Debug.i("SystemInfo" , "device_serial: " + device_serial);
    Debug.i("SystemInfo" , "orign: " + sb.toString());
    return Md5Hasher.md5Hex(sb.toString());
  }
  

  /**
   * 得到系统总信息
   */
  public Map<String, String> getSimpleSystemInfo() {
    return getTotalSystemInfo();
  }

  /**
   * 得到系统
   */
  public Map<String, String> getTotalSystemInfo() {
    Map<String, String> totalSystemInfoMap = new HashMap<>();
    try {
      // getClass() means public fields of a subclass are included too. A null value fails
      // instanceof, so fields that were never set are absent from the map. An exception stops the
      // loop and the partly filled map is returned.
      for (Field field : getClass().getFields()) {
        Object value = field.get(this);
        if (value instanceof String && !field.getName().equals("TAG")) {
          totalSystemInfoMap.put(
            field.getName(), 
            value == null ? "" : (String) value);
        }
      }
    } catch (Exception e) {
      Debug.w(TAG, "Make SystemInfoMap Failed.");
      Debug.w(e);
    }
    return totalSystemInfoMap;
  }


  /**
   * udid 的加载与持久化逻辑
   * 1.高于 Android Q，优先从外部存储(Pictures)中去加载，兼容之前的外部存储。
   * 2.低于 Android Q，优先从外部存储去加载。
   * 3.SharePreferences 作为备用(不管是否高于Q)。
   * 4.以上加载逻辑中，当3的值与1,2不同时，应更新3的值。
   * 5.当以上都加载失败时，使用临时生成的 UUID。
   */
  public String loadOrGeneratePersistenceUdid(Context ctx )     {
    // Stays null when storage permission is missing, even though this.udid then holds the
    // temporary id.
    String persistenceUdid = null;      //持久化udid
    try {
      // 临时 UUID 尽早生成，因为其他环节会用到
      String tmpGeneratorUdid = loadOrGenerateTemporaryUdid(ctx);

      // 1.读取或者生成持久化udid，保存的优先级暂定为。(它们中有一个存在值即可)
      // a. AndroidQ以上，文件名为 .UDID 的图片文件
      // b. AndroidQ以上，预设定的文件名
      // c. AndroidQ以下，外部存储文件读取
      String[] permissions   = {"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"};
      // Both permissions are required; if either is denied, the method returns before touching
      // storage.
      boolean isStorageGranted = true;
      for (String s : permissions) {
        if (ctx.checkSelfPermission(s) == PackageManager.PERMISSION_DENIED) {
          isStorageGranted = false;
          break;
        }
      }

      if (!isStorageGranted) {
        Debug.d(TAG, "isStoragePermissionsGranted: False");
        return persistenceUdid;
      }

      // AndroidQ以上
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        //文件名为 .UDID 的图片文件
        persistenceUdid = UuidStore.findUuidFromGallery(ctx);
        if( persistenceUdid != null ){
          isUdidPersistence = true;
          Debug.d(TAG, "udid 从以 UDID 为名称的图片获取： " + this.udid);
        }else{

          //预设定的文件名
          persistenceUdid = UuidStore.readUuidFromMediaStore(ctx);      //从默认文件中读取
          if(persistenceUdid == null){
            persistenceUdid = UuidStore.readUuidFromExternalFile();     //以前的文件中读取
            if(persistenceUdid == null){
              persistenceUdid = tmpGeneratorUdid;                       //首个获取，准备初次写入
            }
          }

          // 持久化
          if( UuidStore.saveUuidToMediaStore(ctx,persistenceUdid) ){
            isUdidPersistence = true;
            Debug.d(TAG, "udid 持久化至 Pictures 目录： " + persistenceUdid);
          }

        }

      } else {  //AndroidQ  以下
            // 自持久化文件以及共享目录文件存在
          persistenceUdid = UuidStore.readUuidFromExternalFile();
          if(persistenceUdid != null){    //文件已存在
            isUdidPersistence = true;
            Debug.d(TAG, "udid 从 Storage 中获取： " + this.udid);
          }else {
            persistenceUdid = tmpGeneratorUdid;
            // 写入文件 读取 SDK 共享文件
            if (UuidStore.writeUuidToExternalFile(tmpGeneratorUdid)) {
              isUdidPersistence = true;
              Debug.d(TAG, "udid 持久化至 Storage： " + this.udid);
            }
          }

      }

      //对持久化udid 进行比较
      if(!persistenceUdid.equals(tmpGeneratorUdid)){

        //实际为不能为空
        if (persistenceUdid.length() > 36) {
          //当 _historyUdid 字段长度大于 UUID 的标准长度
          Debug.e("CommonInfo","_historyUdid 异常");
          this.udid = persistenceUdid.substring(0, 36);
          Debug.d("CommonInfo"," _historyUdid.substring(0,36)： " + udid);

          // 持久化为标准格式的 36位
          UuidStore.writeUuidToPreferences(ctx,udid);
        }else{
          this.udid = persistenceUdid;
          UuidStore.writeUuidToPreferences(ctx, persistenceUdid);
          Debug.d(TAG, "历史(持久化) udid 替换临时 udid");
          Debug.d(TAG, persistenceUdid + " => " + tmpGeneratorUdid);
        }
        GalvolinController.getInstance().sendOpenAction();
      }

      Debug.d(TAG, "udid is: " + this.udid);
      Debug.d(TAG, "udid is persistence: " + isUdidPersistence);
      // Returns the value as read, which can be longer than the shortened this.udid.
      return persistenceUdid;
    }catch (Exception ex){
      Debug.w(TAG, "loadOrGeneratePersistenceUdid 逻辑异常");
      Debug.w(TAG , ex);
    }
    return persistenceUdid;
  }

  /**
   * 临时 UUID 的本地创建与加载
   * 临时写入 SharePreferences
   */
  public String loadOrGenerateTemporaryUdid(Context context){
      //读取或者生成临时udid，仅写入文件
      String tmpUdid = null;
      try {
          tmpUdid = UuidStore.readUuidFromPreferences(context);
          if (tmpUdid == null){
              tmpUdid = UuidStore.generateUuid();
              // 临时 udid 写入
              UuidStore.writeUuidToPreferences(context , tmpUdid);
          }
          this.udid = tmpUdid;
          Debug.d(TAG, "udid generator: " + this.udid);
          Debug.d(TAG, "udid is persistence: " + isUdidPersistence);
      } catch (Exception e) {
          Debug.w(TAG ,e);
      }

      return tmpUdid;
  }


  public void normalInfoInit(Context context)    {
    Debug.i(TAG, "SystemInfo normalInfoInit");

    //程序一开始想获取的UUID,放到这里第一时间获取
    //因为SharedPreference是非常快的而且放在这里获取最可靠
    loadOrGenerateTemporaryUdid(context);


    this.os_name = "Android";
    this.os_version = Build.VERSION.RELEASE;
    this.os_lang = Locale.getDefault().getLanguage();
    this.brand = Build.BRAND;
    this.manufacturer = Build.MANUFACTURER;
    this.model = Build.MODEL;

    this.package_name = context.getPackageName();
    this.sdk_version = "3.7.0.3";

    Debug.d(TAG, "os_name: " + this.os_name);
    Debug.d(TAG, "os_version: " + this.os_version);
    Debug.d(TAG, "os_lang: " + this.os_lang);
    Debug.d(TAG, "brand: " + this.brand);
    Debug.d(TAG, "manufacturer: " + this.manufacturer);
    Debug.d(TAG, "model: " + this.model);
    Debug.d(TAG, "package_name: " + this.package_name);
    Debug.d(TAG, "sdk_version: " + this.sdk_version);


    // connection
    try {
      // Only NullPointerException is caught, for example a null service; connection_type then
      // stays null and is left out of the map.
      ConnectivityManager con = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = con.getActiveNetworkInfo();
      this.connection_type = (info == null) ?
          "NO_NETWORK" :
          info.getTypeName();
      Debug.d(TAG, "connection_type: "
          + this.connection_type);
    } catch (NullPointerException e) {
      Debug.w(TAG, "NetworkInfo NullPointerException ");
    }

    // screen
    try {
      DisplayMetrics dm = new DisplayMetrics();
      WindowManager wm =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(dm);
      // Format is height x width x dpi, for example "2340x1080x440".
      this.screen_resolution =
        dm.heightPixels + "x" + dm.widthPixels + "x" + dm.densityDpi;
      Debug.d(TAG, "screen_resolution: "
          + this.screen_resolution);
      Debug.d(TAG, "density: " + dm.density);
    } catch (NullPointerException e) {
      Debug.w(TAG, "WindowManager NullPointerException");
    }

    // AppInfo
    try {
      PackageInfo packInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      this.app_version = packInfo.versionName;
      // Concatenating with "" turns the integer versionCode into its decimal text.
      this.app_versioncode = packInfo.versionCode + "";
      Debug.d(TAG, "app_version: "
          + this.app_version);
      Debug.d(TAG, "app_versioncode: "
          + this.app_versioncode);
    } catch (PackageManager.NameNotFoundException e) {
      Debug.w(TAG, "packName NameNotFoundException");
    } catch (Exception e) {
      Debug.w(TAG, e);
    }
  }

  public void permissionRequiredInfoInit(Context context)    {
    Debug.i(TAG, "SystemInfo permissionRequiredInfoInit");

    // Resolves the persisted udid before the phone identifiers are read.
    loadOrGeneratePersistenceUdid(context);

    try {
      TelephonyManager tm =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // 首次启动时一些权限并没有赋予到app
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        this.imei = tm.getDeviceId();
        this.imsi = tm.getSubscriberId();
        this.device_serial = Build.getSerial();
      }

      Debug.d(TAG, "imei: " + this.imei);
      Debug.d(TAG, "imsi: " + this.imsi);
      Debug.d(TAG, "device_serial: " + this.device_serial);
    } catch (Exception e) {
      Debug.w(TAG, "get imei and device_serial Exception!");
    }
  }

  public void sensitiveInfoInit(Context context)    {
    Debug.i(TAG, "SystemInfo sensitiveInfoInit");
    // APM is started only when the pack configuration flag equals 1.
    if ( PackConfig.apmConfig == 1){
        APMHelper.getInstance().init(context);
        Debug.d("APMHelper.init");
    }
    // TalkingData is initialised here, before its device id is read below.
    TalkingDataDeviceId.initTalkingData(context);
    
    this.android_id =
        Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);

    Debug.d(TAG, "android_id: " + this.android_id);

    this.tdid = TalkingDataDeviceId.getDeviceId(context);
    Debug.d(TAG, "td_id: " + this.tdid);

    GalvolinController controller = GalvolinController.getInstance();
    // The event is dispatched after both android_id and tdid are read, so it carries their current
    // values.
    controller.getEventManager().dispatchEvent(new AIDEvent(android_id ,tdid));

    // The OAID arrives through the callback, possibly later; until then oaid stays "" and a map
    // built in the meantime reports it empty.
    OaidUtil.getInstance().init(context, new OaidUtil.OaidCallback() {
        @Override
        public void onOaidReceived(String oaid) {
            Debug.i(TAG ,"onOAIDValid OAID : " + oaid);
            CommonInfo.this.oaid = oaid;
        }
    });

    // other sensifive info
    try {
      // Only a NullPointerException is caught; if it occurs, the three carrier fields keep
      // whatever they held before.
      TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      this.mobile_operator = tm.getSimOperatorName();
      this.carrier = tm.getNetworkOperatorName();
      this.country = tm.getSimCountryIso();
      Debug.d(TAG, "mobile_operator: "
          + this.mobile_operator);
      Debug.d(TAG, "carrier: " + this.carrier);
      Debug.d(TAG, "country: " + this.country);
    } catch (NullPointerException e) {
      Debug.w(TAG, "TelephonyManager NullPointerException");
    }
  }


}
