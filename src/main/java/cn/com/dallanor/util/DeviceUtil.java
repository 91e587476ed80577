/*
 * Reads identifiers and settings of the phone and of this app for reporting. These include
 * telephony values such as the subscriber id, device id, operator code and line number, plus the
 * app version, manifest meta-data entries, the Android id, the Wi-Fi MAC and the current
 * connection kind. Many getters cap their result with CommonUtil.checkStringLength using a
 * per-field limit, and several turn a null platform value into an empty string. getUniqueDeviceId
 * builds on four of the other getters, and getNetType combines isNetworkAvailable with
 * isWifiEnabled. The class holds no state beyond its three network-type constants.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 获取设备相关信息
 * 
 */
public class DeviceUtil {

    /**
     * These values are returned by getNetType and used as map keys by TrafficStatsService and
     * ServiceReceiver; TrafficStatsService.getTraffic also uses them as field names in its JSON
     * output, so changing them changes those keys.
     */
    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String UNKNOWN = "unKnown";

    /**
     * 国际移动客户识别码(International Mobile Subscriber Identification Number)
     * 
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = mTelephonyMgr.getSubscriberId();
        // The early return means checkStringLength only ever sees a non-null id; the limit of 15
        // matches the IMSI maximum of 15 digits.
        if (imsi == null) {
            return "";
        }
        return CommonUtil.checkStringLength(imsi, 15);
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = mTelephonyMgr.getDeviceId();
        // Unlike getIMSI, a null device id is passed to checkStringLength unchanged, so the result
        // on null depends on that helper.
        return CommonUtil.checkStringLength(deviceId, 40);
    }

    /**
     * isName picks versionName over versionCode; the code is turned into text by concatenation, so
     * 12 becomes "12". Any failure, including unboxing a null isName inside the try, leaves the
     * empty string.
     */
    public static String getSoftVersion(Context context, Boolean isName) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (isName) {
                version = pi.versionName;
            } else {
                version = "" + pi.versionCode;
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Get OS version
     * 
     * @param context
     * @return
     */
    public static String getOsVersionInMetaData(Context context) {
        String osVersion = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest has no meta-data, ai.metaData is null and the resulting exception
            // returns "" without the length check.
            osVersion = ai.metaData.getString("OSVERSION");

        } catch (Exception e) {
            return osVersion;
        }
        return CommonUtil.checkStringLength(osVersion, 25);
    }

    /**
     * Get Mobile's version
     * 
     * @return
     */
    public static String getMobileVersion() {
        // Example: release "9" gives "android_9", which is then capped at 25 characters.
        String mobileVersion = "android_" + android.os.Build.VERSION.RELEASE;
        return CommonUtil.checkStringLength(mobileVersion, 25);
    }

    public static String getVersionType(Context context) {
        String versionType = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Same lookup pattern as getOsVersionInMetaData, but for the VERSIONTYPE entry.
            versionType = ai.metaData.getString("VERSIONTYPE");
        } catch (Exception e) {
            return versionType;
        }
        return CommonUtil.checkStringLength(versionType, 25);
    }

    /**
     * product category from the meta data
     * 
     * @param context
     * @return
     */
    public static String getCategory(Context context) {
        String category = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Unlike the two methods above, a failure here falls through, so checkStringLength
            // still receives the initial "".
            category = ai.metaData.getString("CATEGORY");
        } catch (Exception e) {
        }
        return CommonUtil.checkStringLength(category, 25);
    }

    /**
     * Get the model of the mobile
     * 
     * @return
     */
    public static String getDeviceType() {
        return CommonUtil.checkStringLength(Build.MODEL, 50);
    }

    /**
     * To get the operator ID
     * 
     * @param context
     * @return Operator ID
     */
    public static int getOperatorId(Context context) {
        // Returns 1, 2 or 3 for the MCC+MNC codes matched below, and 0 when the SIM operator is
        // null or any other code.
        int Operator = 0;
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = mTelephonyMgr.getSimOperator();
        if (simOperator != null) {
            // compare the SIM operator code to determine the provider
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007")) {
                // China Mobile
                return 1;
            } else if (simOperator.equals("46001")) {
                // China Unicom
                return 2;
            } else if (simOperator.equals("46003")) {
                // China Telecom
                return 3;
            }
        }
        return Operator;
    }

    public static String getPhoneNumber(Context context, boolean withIMSI) {
        String phoneNumber = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneNumber = mTelephonyMgr.getLine1Number();
        if (phoneNumber == null) {
            return "";
        }
        // A number that fails UtilConstants.REG_PHONE becomes "", but withIMSI still appends,
        // giving "_" followed by the IMSI.
        phoneNumber = Pattern.matches(UtilConstants.REG_PHONE, phoneNumber) ? phoneNumber : "";
        if (withIMSI) {
            String IMSI = mTelephonyMgr.getSubscriberId();
            phoneNumber += "_" + CommonUtil.checkStringLength(IMSI, 15);
        }
        return phoneNumber;
    }

    /**
     * To get the DeviceUniqueId
     * 
     * @param context
     * @return DeviceUniqueId
     */
    public static String getUniqueDeviceId(Context context) {
        // Joins the device id, Android id, IMSI and Wi-Fi MAC with no separator, so an empty part
        // simply drops out. The 16-byte MD5 digest of the UTF-8 bytes is then rendered as hex by
        // CommonUtil.convertToHexString.
        String uniqueDeviceId = "" + getDeviceId(context) + getAndroidId(context) + getIMSI(context)
                + getWifiMac(context);

        MessageDigest m = null;
        byte[] p_md5Data = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.update(uniqueDeviceId.getBytes("UTF-8"));
            p_md5Data = m.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return CommonUtil.convertToHexString(p_md5Data);
    }

    /**
     * To get the AndroidId
     * 
     * @param context
     * @return AndroidId
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * To get the WifiMac
     * 
     * @param context
     * @return WifiMac
     */
    public static String getWifiMac(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifiMac = wm.getConnectionInfo().getMacAddress();
        if (wifiMac == null) {
            wifiMac = "";
        }
        return wifiMac;
    }

    /**
     * Check connection
     * 
     * @param context
     * @return true if connected, false if Disconnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Only checks that an active network exists and is available, not that it is connected.
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * wifi's status
     * 
     * @param context
     * @return
     */
    private static boolean isWifiEnabled(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Whether the active network is Wi-Fi; the Wi-Fi radio may be on while mobile data is used.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * To get the network type
     * 
     * @param context
     * @return wifi, mobile or unKnown
     */
    public static String getNetType(Context context) {
        // Stays UNKNOWN when no network is available. Otherwise, a Wi-Fi active network gives WIFI
        // and any other active type gives MOBILE.
        String netType = UNKNOWN;

        // 获取当前网络连接标志位
        boolean networkAvailable = DeviceUtil.isNetworkAvailable(context);

        if (networkAvailable) {
            // 网络连接  判断网络组织类型
            boolean wifiEnabled = isWifiEnabled(context);

            if (wifiEnabled) {
                // wifi
                netType = WIFI;
            } else {
                // mobile
                netType = MOBILE;
            }
        }

        return netType;
    }
}
