/*
 * Records how long each Activity stays resumed, counts named events and times begin/end event
 * pairs, and sends everything collected to a statistics server once the app leaves the foreground.
 * onResume stores the start of a page view in static fields and onPause turns it into a JSON
 * record stored in UserData, so the two must be called in that order for each page. Event counts
 * and durations live in static maps until onStop drains them through getEvent into UserData.
 * uploadData then posts that data, and the traffic service started on the first onResume is
 * stopped.
 */
package cn.com.dallanor.api;

import android.app.Activity;
import android.content.Context;

import cn.com.dallanor.beans.UserData;
import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.AsyncHttpResponseHandler;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DeviceUtil;
import cn.com.dallanor.util.Log;
import cn.com.dallanor.util.MetaDataUtil;
import cn.com.dallanor.util.StatisticUtil;
import cn.com.dallanor.util.TrafficStatsService;
import cn.com.dallanor.util.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上传调用类
 */
public class StatAgent {

	/**
	 * start_millis and start mark the same resume moment: the text from StatisticUtil goes into
	 * the record, the millisecond value is used for the arithmetic; the end fields work the same
	 * way.
	 */
	private static String start_millis = null;
	private static long start = 0;
	private static String end_millis = null;
	private static long end = 0;
	private static String duration = null;
	private static String activities = null;
	/**
	 * Ensures the traffic service is started only once per foreground period; onStop sets it back
	 * to true after an upload.
	 */
	private static boolean isFirst = true;

	/**
	 * Per event id: numEvent holds call counts, timeEvent collects every measured duration, and
	 * startTime holds begin timestamps not yet ended.
	 */
	private static HashMap<String, Integer> numEvent = new HashMap<String, Integer>();
	private static HashMap<String, ArrayList<Long>> timeEvent = new HashMap<String, ArrayList<Long>>();
	private static HashMap<String, Long> startTime = new HashMap<String, Long>();
	
	
	/**
	 * onResume()时调用
	 * 
	 */
	public static void onResume(Activity context) {
		if (isFirst) {
			TrafficStatsUtil.startService(context);
			isFirst = false;
		}
		activities = context.getClass().getSimpleName();
		start_millis = StatisticUtil.getCurrentTime();
		start = System.currentTimeMillis();
	}

	/**
	 * onPause()时调用
	 * 
	 */
	public static void onPause(Context context, String serviceId) {
		end_millis = StatisticUtil.getCurrentTime();
		end = System.currentTimeMillis();
		// Seconds between resume and pause, e.g. 2500 ms gives 2.5 before StatisticUtil.rounding
		// is applied.
		duration = String.valueOf(StatisticUtil.rounding((end - start) / 1000.0));

		String provinceVersion = MetaDataUtil.getProvinceVersion(context);
		JSONObject info = new JSONObject();
		try {
			info.put("activities", activities);
			info.put("provinceVersion", provinceVersion);
			info.put("start_millis", start_millis);
			info.put("end_millis", end_millis);
			info.put("duration", duration);
			// serviceId is optional and the key is left out entirely when it is null.
			if (serviceId != null) {
				info.put("serviceId", serviceId);
			}
			Log.createAOILog(info.toString());
			UserData.getInstance(context).addPageViewInfo(info);
		} catch (JSONException e) {
		}
	}

	/**
	 * 这里是监听到程序进入到后台时调用，
	 * 按Home键返回桌面、启动另一个Activity时都会调用这个方法。
	 *
	 */
	public static void onStop(Context context) {
		// Upload happens only when the app is no longer in the foreground and a network is
		// available; otherwise the collected data stays in UserData and the static maps.
		boolean appOnForeground = StatisticUtil.isOnForeground(context);
		Log.createAPPSTATUSLog("appOnForeground:" + appOnForeground);
		if (!appOnForeground && DeviceUtil.isNetworkAvailable(context)) {
			UserData userData = UserData.getInstance(context);
			userData.setAppTraffic(TrafficStatsService.getTraffic());
			userData.setEvent(getEvent());
			uploadData(context, userData);
			TrafficStatsUtil.stopService(context);
			isFirst = true;
		}
	}
	
	/**
	 * 统计事件次数（包含全局复数事件）
	 * 
	 */
	public static void onEvent(Context context,String eventId) {

		Integer num = numEvent.get(eventId);
		// The first call for an id stores 1, and each later call adds one.
		num = (num == null) ? 1 : num + 1;
		numEvent.put(eventId, num);
	}
	
	/**
	 * 开始统计事件耗时（只能统计单事件）
	 * 
	 */
	public static void onEventBegin(Context context,String eventId) {
		startTime.put(eventId, System.currentTimeMillis());
	}
	
	/**
	 * 结束统计事件耗时（只能统计单事件）
	 * 
	 */
	public static void onEventEnd(Context context,String eventId) {
		Long timeCost = null;
		// Ending an id with no recorded begin is ignored.
		Long start = startTime.get(eventId);
		if (start != null) {
			Long end = System.currentTimeMillis();
			timeCost = end - start;
			ArrayList<Long> timelist = timeEvent.get(eventId);
			if (timelist == null) {
				timelist = new ArrayList<Long>();
			}
			timelist.add(timeCost);
			timeEvent.put(eventId, timelist);
			// Clears every pending begin, not only this id, so a second event begun earlier loses
			// its start time.
			startTime.clear();
		}
	}
	/**
	 * @param settings 有关设置的json数据，具体内容由调用者定义
	 * 
	 */
	public static void setSettings(Context context, JSONObject settings) {
		UserData.getInstance(context).setSettings(settings);
	}

	/**
	 * @param adId 广告id
	 * 
	 */
	public static void addAdClickedInfo(Context context, String adId) {
		UserData.getInstance(context).addAdClickedInfo(adId);
	}
	
	/**
	 * @param sharedInfo 有关分享的json数据，具体内容由调用者定义
	 * 
	 */
	public static void addSharedInfo(Context context, JSONObject sharedInfo) {
		UserData.getInstance(context).addSharedInfo(sharedInfo);
	}
	
	/**
	 * @param phoneNum 电话号码
	 * 
	 */
	public static void addCalledPhone(Context context, String phoneNum) {
		UserData.getInstance(context).addCalledPhone(phoneNum);
	}
		
	private static void clearEvent() {
		numEvent.clear();
		timeEvent.clear();
		startTime.clear();
	}
	
	/**
	 * 返回事件统计信息
	 * 
	 */
	private static JSONObject getEvent() {
		JSONObject event = new JSONObject();
		try {
			// Output shape example: {"login":{"num":2,"times":[120,340]}} when "login" was both
			// counted twice and timed twice.
			for (String key : numEvent.keySet()) {
				JSONObject json = new JSONObject();
				Integer num = numEvent.get(key);
				json.put("num", num);
				event.put(key, json);
			}

			// An event id used both as a counter and as a timed event keeps "num" and "times".
			for (String key : timeEvent.keySet()) {
				JSONObject json = event.has(key) ? event.getJSONObject(key) : new JSONObject();
				ArrayList<Long> times = timeEvent.get(key);
				JSONArray times_json = new JSONArray(times);
				json.put("times", times_json);
				event.put(key, json);
			}
		} catch (JSONException e) {
		} finally {
			// Runs even when building the JSON fails, so the maps are emptied on every call.
			clearEvent();
		}

		return event;
	}
	
	/**
	 * 向服务器插入数据，通过POST方式向服务器发送数据
	 * 
	 */
	private static void uploadData(Context context, UserData userData) {
		String objStr = userData.getStringData();
		String userId = userData.getUserId();
		Log.createAOILog(objStr);
		// Nothing is sent without serialized data and a non-empty user id.
		if (objStr == null || CommonUtil.isEmpty(userId)) {
			return;
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(true, false) {
			@Override
			public void onSuccess(String response) {
				Log.createAOILog(response);
			}
		};
		// Posts the serialized UserData asynchronously; the handler only logs the server response.
		AsyncClient.post(context, "https://stats.example/statInterface", objStr, false, true, responseHandler);
	}
}
