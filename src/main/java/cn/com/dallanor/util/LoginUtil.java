/*
 * Persists the user profile returned by a successful login in the private preferences file
 * "cache.local" and reads each field back. saveVerification writes every field through one editor
 * and commits synchronously, so the getters see all values together once it returns. Each getter
 * reopens the same file and falls back to "" or 0 when nothing was saved. The file name is
 * repeated in every method, so a rename must touch all of them.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * 客户端与中央的会话安全验证
 * 
 */
public class LoginUtil {

    // 登录成功后服务器返回用户信息
    private static final String ACCESSTOKEN = "accessToken";
    /**
     * These are preference keys; saveVerification and the matching getter must use the same key.
     */
    private static final String USERNAME = "userName";
    private static final String NICKNAME = "nickName";
    private static final String UID = "uId";
    private static final String GROUPID = "groupId";
    private static final String PROVINCE = "province";
    private static final String VIP = "vip";
    private static final String USERTYPE = "userType";
    private static final String EXPIRETIME = "expireTime";


    /**
     * 保存登录成功后返回的用户信息
     * 
     * @param context
     */
    public static void saveVerification(Context context, String accessToken, String userName,
            String nickName, String uId, JSONArray groupId, String province,
            long vip, String expireTime, String userType) {
        // Mode 0 is Context.MODE_PRIVATE. commit() blocks until the write finishes, and its
        // boolean result is not checked.
        SharedPreferences.Editor editor = context.getSharedPreferences("cache.local", 0).edit();
        editor.putString(ACCESSTOKEN, accessToken);
        editor.putString(USERNAME, userName);
        editor.putString(NICKNAME, nickName);
        editor.putString(UID, uId);
        // The array is stored as text through CommonUtil.JSONArray2Str; getGroupId reverses it
        // with Str2JSONArray.
        editor.putString(GROUPID, CommonUtil.JSONArray2Str(groupId));
        editor.putString(PROVINCE, province);
        // vip is stored as a long, and getVip returns 0 when it was never saved.
        editor.putLong(VIP, vip);
        editor.putString(USERTYPE, userType);
        editor.putString(EXPIRETIME, expireTime);

        editor.commit();
    }

    /**
     * 获取持久化的用户信息
     * @param context
     * @return
     */
    public static String getAccessToken(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(ACCESSTOKEN, "");
    }

    public static String getUserName(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(USERNAME, "");
    }

    public static String getNickName(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(NICKNAME, "");
    }

    public static String getUID(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(UID, "");
    }

    public static JSONArray getGroupId(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        // With nothing saved, the "" default is handed to Str2JSONArray, so that helper decides
        // the result for a fresh install.
        String groupId = share.getString(GROUPID, "");
        return CommonUtil.Str2JSONArray(groupId);
    }

    public static String getProvince(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(PROVINCE, "");
    }

    public static long getVip(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getLong(VIP, 0);
    }

    public static String getExpireTime(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(EXPIRETIME, "");
    }

    public static String getUserType(Context context) {
        SharedPreferences share = context.getSharedPreferences("cache.local", 0);
        return share.getString(USERTYPE, "");
    }
}
