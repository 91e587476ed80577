/*
 * Accumulates usage statistics in one process-wide object and turns them into a single JSON report
 * string. Callers record events through the add and set methods between reports. Device and app
 * parameters are read once in the constructor, while user, login and city data are fetched fresh
 * by collectData at report time. getStringData gathers and serializes everything, then resets all
 * accumulated fields through init, so each report covers only what was recorded since the previous
 * one.
 */
package cn.com.dallanor.beans;

import android.content.Context;

import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DeviceUtil;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.MetaDataUtil;
import cn.com.dallanor.util.StatisticUtil;
import cn.com.dallanor.util.UserIdUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	
	private static final String VERSION = "2.2";
	
	private static UserData instance;
	
	private Context context;
	
	// 广告统计
	private HashMap<String, Integer> adClickedInfo; // ad_id:clicked_num
	
	// 电话统计
	private JSONArray calledPhone;
	
	// 定位相关信息
	private JSONObject location;
	
	private JSONArray pageViewInfo;
	
	// 应用数据
	private JSONObject settings;
	
	// 分享
	private JSONArray sharedInfo;
	
	// 用户信息统计
	private JSONArray userInfo;
	
	// 查询其他地方天气
	private HashSet<String> viewedCityId;
	
	// 关注城市
	private HashSet<String> bookedCityId;
	
	
	private String provinceVersion;
	private boolean isOtherPlaceSearch; // 查询其他地方天气
	private boolean isTransCountrySearch; // 查询其他国家天气
	private JSONArray otherPlaceSearchId;
	
	private JSONObject appTraffic;
	private JSONObject event;
	
	private String userId;
	private String deviceType; // 设备类型
	private String deviceId; // 设备唯一标识
	private int carrierId; // 运营商
	private String softwareSrc; // 软件渠道
	private String softVersion; // 软件版本
	private String osVersion; // 操作系统版本
	private String phoneNumber; // 手机号
	private String libVersion; // API组件版本
	private String userdataVersion; // 用户数据版本
	private String pushAdd;
	private String appKey; // APP本地配置key
	private String certKey;
	
	private String uId;
	private JSONArray groupId;
	private long vip;
	private String accessToken; // 用户访问令牌
	
	/**
	 * Checks without a lock first, then again inside syncInit, so concurrent first calls create
	 * one instance. Any Context passed after that is not used.
	 */
	public static UserData getInstance(Context context) {
		if (instance == null) {
			syncInit(context);
		}
		return instance;
	}
	
	private static synchronized void syncInit(Context context) {
		if (instance == null) {
			instance = new UserData(context);
		}
	}
	
	private UserData(Context context) {
		this.context = context;
		
		init();
		setParams();
	}
	
	/**
	 * Resets each per-report field; it runs from the constructor and again after each report via
	 * clearData. Device fields are not touched here and persist, while the user and login fields
	 * are overwritten by collectData instead.
	 */
	private void init() {
		adClickedInfo = new HashMap<String, Integer>();
		calledPhone = new JSONArray();
		location = null;
		pageViewInfo = new JSONArray();
		settings = null;
		sharedInfo = new JSONArray();
		userInfo = new JSONArray();
		viewedCityId = new HashSet<String>();
		bookedCityId = new HashSet<String>();
		provinceVersion = null;
		isOtherPlaceSearch = false;
		isTransCountrySearch = false;
		otherPlaceSearchId = null;
		appTraffic = null;
		event = null;
	}
	
	/**
	 * Runs only from the constructor, so these values stay fixed for the life of the singleton.
	 */
	private void setParams() {
		deviceType = DeviceUtil.getDeviceType();
		deviceId = DeviceUtil.getDeviceId(context);
		carrierId = DeviceUtil.getOperatorId(context);
		softwareSrc = StatisticUtil.getSoftwareSrc(context);
		softVersion = DeviceUtil.getSoftVersion(context, true);
		osVersion = StatisticUtil.getOsVersion();
		phoneNumber = DeviceUtil.getPhoneNumber(context, true);
		libVersion = WeatherAPI.VERSION;
		userdataVersion = VERSION;
		pushAdd = DeviceUtil.getUniqueDeviceId(context);
		appKey = AuthorizeUtil.getAppKey(context);
		certKey = CommonUtil.getPackageName(context);
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void addPageViewInfo(JSONObject pageViewInfo) {
		this.pageViewInfo.put(pageViewInfo); 
	}
	
	public void setSettings(JSONObject settings) {
		this.settings = settings;
	}
	
	public void addViewedCityId(String viewedCityId) {
		this.viewedCityId.add(viewedCityId);
	}
	
	/**
	 * Counts clicks per ad id: the first click on an id stores 1, and the next raises it to 2.
	 */
	public void addAdClickedInfo(String adId) {
		Integer count = adClickedInfo.containsKey(adId) ? adClickedInfo.get(adId) : 0;
		adClickedInfo.put(adId, count + 1);
	}
	
	public void addSharedInfo(JSONObject sharedInfo) {
		this.sharedInfo.put(sharedInfo);
	}
	
	public void setLocation(JSONObject location) {
		this.location = location;
	}
	
	public void addCalledPhone(String phoneNum) {
		calledPhone.put(phoneNum);
	}
	
	public void addUserInfo(JSONObject userInfo) {
		this.userInfo.put(userInfo);
	}
	
	public void setAppTraffic(JSONObject appTraffic) {
		this.appTraffic = appTraffic;
	}
	
	public void setEvent(JSONObject event) {
		this.event = event;
	}
	
	/**
	 * Must run after this period's location and viewed cities are recorded, because both search
	 * flags are derived from them. The user-info entry fetched at the end is appended after any
	 * entries added through addUserInfo.
	 */
	private void collectData() {
		userId = UserIdUtil.getUserId(context);
		provinceVersion = MetaDataUtil.getProvinceVersion(context);
		
		uId = LoginUtil.getUID(context);
		groupId = LoginUtil.getGroupId(context);
		vip = LoginUtil.getVip(context);
		accessToken = LoginUtil.getAccessToken(context);
		
		// 获取关注城市
		bookedCityId = StatisticUtil.getBookedCityId(context);
		
		// 是否查询其他地方天气
		setOtherPlaceSearch(viewedCityId, location);
		
		// 是否查询其他国家天气
		setTransCountrySearch(location);
		
		JSONObject userInfo = StatisticUtil.getUserInfo(context);
		if (userInfo != null) {
			addUserInfo(userInfo);
		}
	}
	
	private void clearData() {
		init();
	}
	
	/**
	 * Collects every viewed city id that differs from the located city's id. With viewed {A, B}
	 * and location cityId A, the flag becomes true and the list is [B]. With no viewed city, no
	 * location, or no cityId, the list stays null and is left out of the report.
	 */
	private void setOtherPlaceSearch(HashSet<String> viewedCityId, JSONObject location) {
		if (CommonUtil.isEmpty(viewedCityId) || location == null) {
			return;
		}
		
		String gpsId = location.optString("cityId");
		if (CommonUtil.isEmpty(gpsId)) {
			return;
		}
		otherPlaceSearchId = new JSONArray();
		for (String id : viewedCityId) {
			if (!id.equals(gpsId)) {
				isOtherPlaceSearch = true;
				otherPlaceSearchId.put(id);
			}
		}
	}
	
	/**
	 * A location whose countryId is not "101" sets the flag, including one with no countryId,
	 * since optString then returns an empty string. No location leaves the flag false.
	 */
	private void setTransCountrySearch(JSONObject location) {
		if (location != null && !"101".equals(location.optString("countryId"))) {
			isTransCountrySearch = true;
		}
	}
	
	/**
	 * JSONObject.put with a null value removes the key, so unset fields such as location, event or
	 * settings are absent from the string. The finally block clears the accumulated data even when
	 * null is returned, so a failed report drops that period's records.
	 */
	public String getStringData() {
		String returnStr = null;
		collectData();
		
		try {
			JSONObject obj = new JSONObject();
			
			obj.put("adClickedInfo", StatisticUtil.getAdClickedInfo(adClickedInfo));
			obj.put("calledPhone", calledPhone);
			obj.put("location", location);
			obj.put("pageViewInfo", pageViewInfo);
			obj.put("settings", settings);
			obj.put("sharedInfo", sharedInfo);
			obj.put("userInfo", userInfo);
			// The HashSets are copied into JSONArrays, so element order follows set iteration and
			// is not fixed.
			obj.put("viewedCityId", new JSONArray(viewedCityId));
			obj.put("bookedCityId", new JSONArray(bookedCityId));
			obj.put("provinceVersion", provinceVersion);
			obj.put("isOtherPlaceSearch", isOtherPlaceSearch);
			obj.put("isTransCountrySearch", isTransCountrySearch);
			obj.put("otherPlaceSearchId", otherPlaceSearchId);
			obj.put("appTraffic", appTraffic);
			obj.put("event", event);
			
			obj.put("userId", userId);
			obj.put("deviceType", deviceType);
			obj.put("deviceId", deviceId);
			obj.put("carrierId", carrierId);
			obj.put("softwareSrc", softwareSrc);
			obj.put("softVersion", softVersion);
			obj.put("osVersion", osVersion);
			obj.put("phoneNumber", phoneNumber);
			obj.put("libVersion", libVersion);
			obj.put("userdataVersion", userdataVersion);
			obj.put("pushAdd", pushAdd);
			obj.put("certKey", certKey);
			
			obj.put("uId", uId);
			obj.put("groupId", groupId);
			obj.put("vip", vip);
			obj.put("appKey", appKey);
			obj.put("accessToken", accessToken);
			
			returnStr = obj.toString();
		} catch (JSONException e) {
			return null;
		} finally {
			clearData();
		}
		
		return returnStr;
	}
	
}
