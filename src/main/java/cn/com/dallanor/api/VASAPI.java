/*
 * Wraps four value-added-service endpoints: fetching the service list, subscribing, unsubscribing
 * and listing current subscriptions. Each static method reads login, device and app-key values
 * from the util classes into a JSONObject. It then sends that object's text as a POST body,
 * passing AsyncClient a JsonHttpResponseHandler that routes success to handler.onComplete and
 * failure to handler.onError. Errors while building the body go to the same onError and end the
 * call before any request is made, so callers deal with both kinds of failure in one place.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DeviceUtil;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增值服务相关API
 */
public class VASAPI {

	/**
	 * 获取增值服务列表
	 * 
	 * @param context
	 * @param provinceId
	 * @param longitude
	 * @param latitude
	 * @param cityId
	 *            切换到的城市id，请求时使用
	 * @param bookedCityId
	 * @param handler
	 */
	public static void getVAS(Context context, String provinceId,
			String longitude, String latitude, String cityId,
			JSONArray bookedCityId, AsyncResponseHandler handler) {
		// Declared outside the try so the body is reachable below; because the catch returns,
		// query is never null when it is posted.
		JSONObject query = null;
		try {
			query = new JSONObject();
			query.put("userId", UserIdUtil.getUserId(context));
			query.put("uId", LoginUtil.getUID(context));
			// Longitude comes first, so 116.4 and 39.9 give "116.4,39.9"; a null coordinate is
			// concatenated as the text null rather than rejected.
			query.put("location", longitude + "," + latitude);
			query.put("cityId", cityId);
			// Stored as a nested JSON array, not a string; with Android's org.json a null value
			// removes the key instead of storing null, and the same holds for cityId.
			query.put("bookedCityId", bookedCityId);
			query.put("groupIds", LoginUtil.getGroupId(context));
			query.put("vip", LoginUtil.getVip(context));
			query.put("provinceId", provinceId);
			query.put("appKey", AuthorizeUtil.getAppKey(context));
			query.put("os", DeviceUtil.getMobileVersion());
			query.put("accessToken", LoginUtil.getAccessToken(context));
		} catch (Exception e) {
			// Catches any Exception, wider than the JSONException caught by the other methods
			// here, so a runtime failure inside a util getter is also reported through onError
			// instead of reaching the caller.
			handler.onError(e, "params error");
			return;
		}

		// The constructor flags (true, false) differ from the (false, false) used in VideoAPI;
		// every method in this class uses this same pair.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		// The trailing flags false, true are shared by all four methods in this class, while
		// VideoAPI's JSON posts pass false, false.
		AsyncClient.post(context,
				"http://msg.vas-host.example/value-add/get-service",
				query.toString(), false, true, responseHandler);
	}

	/**
	 * 批量订阅服务
	 * 
	 * @param context
	 * @param serviceIds
	 *            JSON格式： "[201,202 ...]"
	 */
	public static void subscribeVAS(Context context, JSONArray serviceIds,
			AsyncResponseHandler handler) {
		// Rejected before any login data is read or any request made; onError is called directly
		// on the calling thread.
		if (CommonUtil.isEmpty(serviceIds)) {
			handler.onError(new IllegalArgumentException("params error"),
					"serviceIds is null or empty");
			return;
		}

		JSONObject query = null;
		try {
			query = new JSONObject();
			query.put("uId", LoginUtil.getUID(context));
			query.put("groupId", LoginUtil.getGroupId(context));
			query.put("vip", LoginUtil.getVip(context));
			// Sent as a JSON array such as [201,202], matching the format in the Javadoc.
			query.put("serviceIds", serviceIds);
			query.put("accessToken", LoginUtil.getAccessToken(context));
		} catch (JSONException e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.post(context,
				"https://u1.user-host.example/mobile/addSubscribe",
				query.toString(), false, true, responseHandler);
	}

	/**
	 * 取消已订阅的服务
	 * 
	 * @param context
	 * @param serviceIds
	 *            JSON格式： "[201,202 ...]"
	 */
	public static void unsubscribeVAS(Context context, JSONArray serviceIds,
			AsyncResponseHandler handler) {
		// Same guard and body as subscribeVAS; only the endpoint differs, so a payload change
		// should be made in both methods.
		if (CommonUtil.isEmpty(serviceIds)) {
			handler.onError(new IllegalArgumentException("params error"),
					"serviceIds is null or empty");
			return;
		}

		JSONObject query = null;
		try {
			query = new JSONObject();
			query.put("uId", LoginUtil.getUID(context));
			query.put("groupId", LoginUtil.getGroupId(context));
			query.put("vip", LoginUtil.getVip(context));
			query.put("serviceIds", serviceIds);
			query.put("accessToken", LoginUtil.getAccessToken(context));
		} catch (JSONException e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.post(context,
				"https://u1.user-host.example/mobile/deleteSubscribe",
				query.toString(), false, true, responseHandler);
	}

	/**
	 * 获取已订阅的服务
	 * 
	 * @param context
	 * @param handler
	 */
	public static void subscribedVAS(Context context,
			AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			query.put("uId", LoginUtil.getUID(context));
			query.put("groupId", LoginUtil.getGroupId(context));
			query.put("vip", LoginUtil.getVip(context));
			// os is the literal 2 here, whereas getVAS sends DeviceUtil.getMobileVersion() under
			// the same key.
			query.put("os", 2);
			query.put("accessToken", LoginUtil.getAccessToken(context));
		} catch (JSONException e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.post(context,
				"https://u1.user-host.example/mobile/subscribes",
				query.toString(), false, true, responseHandler);
	}

}
