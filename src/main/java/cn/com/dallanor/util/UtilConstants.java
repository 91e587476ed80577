/*
 * Holds shared constants for this package: service endpoints, key values, preference file names
 * and two validation patterns. Only classes in the same package can read them.
 */
package cn.com.dallanor.util;

class UtilConstants {
	
    /**
     * 获取授权接口地址
     */
    public static final String AUTHORIZE_URL = "http://app.push-portal.example/appManage";

	public static final String KEY = "YOUR_KEY_HERE";
	
	/**
	 * 私钥
	 * */
	public static final String PRIVATEKEY = "YOUR_PRIVATE_KEY_HERE";
	
	/**
	 * 获取推送消息接口地址
	 */
	public static final String HOST_PUSH = "http://msg.push-portal.example/gpns/msg/get";
    
    /**
     * This is the name of the private SharedPreferences file where UserIdUtil keeps the user ID.
     */
    public static final String USER_CACHE = "cache.local";
    public static final String PREFERENCE_CACHE = "chinaweather.preference.cache";
    public static final String METADATA_CACHE = "chinaweather.metaData.cache";
    public static final String AUTHORIZE_CACHE = "chinaweather.authorize.cache";
    
    /**
     * Used with Pattern.matches, this accepts exactly 15 digits and nothing else.
     */
    public static final String REG_UUID = "[0-9]{15}";
    public static final String REG_PHONE = "[\\+]?[0-9-]{11,15}";

}
