/*
 * Collects values for statistics reports: OS version, app source and current time; foreground
 * checks based on running tasks and processes; and JSON fragments for user, share, ad-click and
 * location data. It also keeps small preference entries for booked city ids and a notice id. The
 * booked-city and notice-id methods share the PREFERENCE_CACHE file, so each save is seen by its
 * matching getter. isAppOnForeground relies on isOnForeground for the process-importance check.
 */
package cn.com.dallanor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从手机及其所装载的App中直接获取的数据
 * 
 * 
 */
public class StatisticUtil {

    /**
     * This pattern formats local time as a 19-character string.
     */
    private static final String FULL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * These are keys inside the PREFERENCE_CACHE preferences file.
     */
    private static final String BOOKEDCITYID = "bookedCityId";
    private static final String NOTICEID = "noticeId";

    /**
     * device's OsVersion
     * 
     * @return
     */
    public static String getOsVersion() {
        String osVersion = "android_" + Build.VERSION.RELEASE;

        // Same text as DeviceUtil.getMobileVersion, but capped at 50 characters instead of 25.
        return CommonUtil.checkStringLength(osVersion, 50);
    }

    /**
     * Get software source
     * 
     * @param context
     * @return
     */
    public static String getSoftwareSrc(Context context) {
        String softwareSrc = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The result is not length-checked. Missing manifest meta-data returns "" through the
            // catch, while a missing SOFTWARESRC key yields null from Bundle.getString.
            softwareSrc = ai.metaData.getString("SOFTWARESRC");
        } catch (Exception e) {
        }
        return softwareSrc;
    }

    public static String getCurrentTime() {
        // A new formatter per call, using the default locale and time zone, so no formatter
        // instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(FULL_DATE_TIME_FORMAT);
        return format.format(new Date());
    }


    /**
     * 判断应用是否在当前的状态，或者是从后台启动的状态
     * 
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // 获取最近使用的app
        List<ActivityManager.RecentTaskInfo> recentTask = activityManager.getRecentTasks(1, 0);

        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);

        // These three packages also count as foreground when they are on top, in the check below.
        String mms = "com.android.mms";
        String fetion = "com.hy.minifetion";
        String phone = "com.android.phone";

        // No task of this app, as from a background service: it is not on the foreground.
        if (runningTask.isEmpty() || recentTask.isEmpty()) {
            return false;
        }
        // getComponent may return null.
        String runningPackageName = runningTask.get(0).baseActivity.getPackageName();
        String recentPackageName = recentTask.get(0).baseIntent.getComponent().getPackageName();
        // topActivity is used only for the three package comparisons below.
        String topPackageName = runningTask.get(0).topActivity.getPackageName();

        Log.createAPPSTATUSLog("runningPackageName:" + runningPackageName + "--recentPackageName:"
                + recentPackageName + "--topPackageName:" + topPackageName);



        // True when this app is at the base of the running or most recent task and its process is on
        // the foreground (newer platforms list the caller's own tasks alone), or when the phone,
        // messaging or fetion package is on top.
        if ((packageName.equals(runningPackageName)
                || packageName.equals(recentPackageName)) && isOnForeground(context)) {
            return true;// 当前应用程序处于前台  无论什么状态进入 白天预警 提醒通知APP
        } else if (phone.equals(topPackageName) // 当前手机处于 打电话呼入状态
                || mms.equals(topPackageName) // 处于短信模块内
                || fetion.equals(topPackageName)) {
            return true;// 飞信模块 处于正在聊天交谈的状态
        } else {
            return false;
        }
    }

    /**
     * 判断应用程序是否在前台
     * 
     * @param context
     * @return
     */
    public static boolean isOnForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前正在运行的应用进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        // Returns the importance of the first process whose name equals the package exactly, so
        // "package:suffix" processes are not matched; no match returns false.
        Iterator<ActivityManager.RunningAppProcessInfo> iter = appProcesses.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInf = iter.next();
            // 应用的进程名一般为 ：包名，此判定为判定某一应用的进程名
            if (processInf.processName.equals(context.getPackageName())) {
                // 如果该进程属于当前应用的进程
                return processInf.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 用户信息
     * 
     * @param context
     * @return
     */
    public static JSONObject getUserInfo(Context context) {
        JSONObject userInfo = null;
        try {
            // Values come from LoginUtil, so an unsaved login gives empty strings.
            userInfo = new JSONObject();
            userInfo.put("userName", LoginUtil.getUserName(context));
            userInfo.put("userType", LoginUtil.getUserType(context));
        } catch (JSONException e) {
        }
        return userInfo;
    }

    /**
     * 分享结构数据
     * 
     * @param channel
     * @param shareType
     * @return
     */
    public static JSONObject getSharedInfo(final String channel, final String shareType) {

        JSONObject sharedInfo = null;
        try {
            sharedInfo = new JSONObject();
            // channel must be non-null: toString on null throws a NullPointerException, which the
            // JSONException catch does not handle.
            sharedInfo.put("channel", channel.toString());
            sharedInfo.put("content", shareType);

        } catch (JSONException e) {

        }
        return sharedInfo;
    }

    /**
     * advertise data
     * 
     * @param adClickedInfo
     * @return
     */
    public static JSONArray getAdClickedInfo(HashMap<String, Integer> adClickedInfo) {
        JSONArray jsonArray = null;
        // Returns null, not an empty array, for a null or empty map. Otherwise it builds one
        // {adId, count} object per entry, in HashMap iteration order.
        if (adClickedInfo != null && adClickedInfo.size() > 0) {
            Set<Map.Entry<String, Integer>> entrySet = adClickedInfo.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator;
            Map.Entry<String, Integer> entry;
            JSONObject jsonObject;
            try {
                jsonArray = new JSONArray();
                iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    jsonObject = new JSONObject();
                    entry = iterator.next();

                    jsonObject.put("adId", entry.getKey());
                    jsonObject.put("count", entry.getValue());
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }


    /**
     * 客户端的经纬度
     * 
     * @param longitude
     * @param latitude
     * @param cityId
     * @return
     */
    public static JSONObject getLocation(String longitude, String latitude, String cityId) {

        JSONObject locationJson = null;
        try {
            locationJson = new JSONObject();
            JSONObject location = new JSONObject();
            // Both coordinates pass through CommonUtil.formatCoord before being nested under
            // "location".
            location.put("long", CommonUtil.formatCoord(longitude));
            location.put("lati", CommonUtil.formatCoord(latitude));
            locationJson.put("location", location);

            // cityId must have at least five characters. For "ABCDEFGH", the country id is "ABC"
            // and the province id is "ABCDE". A shorter or null id throws, and only JSONException
            // is caught.
            locationJson.put("countryId", cityId.substring(0, 3));
            locationJson.put("provinceId", cityId.substring(0, 5));
            locationJson.put("cityId", cityId);
        } catch (JSONException e) {
        }

        return locationJson;
    }

    /**
     * 向上取整
     * 
     * @param val
     * @return
     */
    public static int rounding(double val) {
        // Rounds toward positive infinity: 2.1 gives 3 and -2.1 gives -2. The int cast clamps
        // values beyond int range.
        return (int) Math.ceil(val);
    }

    /**
     * 保存已订阅的城市Id
     * 
     * @param context
     * @param bookedCityId
     */
    public static void saveBookedCityId(Context context, HashSet<String> bookedCityId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UtilConstants.PREFERENCE_CACHE, Context.MODE_PRIVATE).edit();
        // The set is stored as text through CommonUtil.HashSet2Str, and getBookedCityId reverses
        // it with Str2HashSet.
        String cityId = CommonUtil.HashSet2Str(bookedCityId);
        editor.putString(BOOKEDCITYID, cityId);
        editor.commit();
    }

    /**
     * 读取已订阅的城市Id
     * 
     * @param context
     * @return
     */
    public static HashSet<String> getBookedCityId(Context context) {
        SharedPreferences share = context.getSharedPreferences(UtilConstants.PREFERENCE_CACHE, Context.MODE_PRIVATE);
        // The null default when nothing was saved lets Str2HashSet decide what an absent set
        // becomes.
        String bookedCityId = share.getString(BOOKEDCITYID, null);
        return CommonUtil.Str2HashSet(bookedCityId);
    }

    /**
     * 保存通知Id
     * 
     * @param context
     * @param id
     */
    public static void saveNoticeId(Context context, long id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UtilConstants.PREFERENCE_CACHE, Context.MODE_PRIVATE).edit();
        editor.putLong(NOTICEID, id);
        editor.commit();
    }

    /**
     * 读取通知Id，未保存时为0
     * 
     * @param context
     * @return
     */
    public static long getNoticeId(Context context) {
        SharedPreferences share = context.getSharedPreferences(UtilConstants.PREFERENCE_CACHE, Context.MODE_PRIVATE);
        return share.getLong(NOTICEID, 0);
    }

}
