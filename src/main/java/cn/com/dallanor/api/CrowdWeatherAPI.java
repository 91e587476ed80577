/*
 * Client calls for the crowd weather feature. Each static method builds a request, posts it
 * through AsyncClient to a fixed endpoint, and passes the outcome to the caller's
 * AsyncResponseHandler. The upload sends multipart form data from a RequestParams the caller
 * fills, with the login UID and user id added. The four queries each serialise a JSONObject and
 * post it as a string body. In every method a JSON success goes to onComplete unchanged, while
 * network failures and input errors caught before sending go to onError.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.http.RequestParams;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONObject;

/**
 * 天气预报专题
 */
public class CrowdWeatherAPI {
	/**
	 * 上传预报体验
	 * 
	 * @param context
	 * @param params
	 * @param handler
	 */
	public static void uploadMyWeather(final Context context,
			RequestParams params, final AsyncResponseHandler handler) {
		// A null params is rejected before anything is sent: the caller gets onError with an
		// IllegalArgumentException, and no network request is made.
		if (params == null) {
			handler.onError(new IllegalArgumentException("params error"),
					"params is null");
			return;
		}
		// The caller's RequestParams object is changed in place: uId and userId are added here,
		// and multipart mode is switched on just below.
		params.put("uId", LoginUtil.getUID(context));
		params.put("userId", UserIdUtil.getUserId(context));
		// 设置内容编码为multipart/form-data类型
		params.setUseMultipartEntity(true);
		// The anonymous handler only relays. The parsed JSON object goes to onComplete untouched,
		// and any failure goes to onError with its message. Every method below repeats this same
		// adapter shape.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				handler.onError(error, errorMsg);
			}
		};
		AsyncClient.post(context,
				"http://app.forecast-host.example/second/crowd-weather/upload2.do",
				params, responseHandler);
	}

	/**
	 * 我的天气预报
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getMyWeather(Context context, long start, long limit,
			final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		// Any exception while building the JSON is reported as params error and ends the call.
		// This guarantees queryJson is non-null when it is posted below.
		try {
			queryJson = new JSONObject();
			queryJson.put("uId", LoginUtil.getUID(context));
			queryJson.put("start", start);
			queryJson.put("limit", limit);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				handler.onError(error, errorMsg);
			}
		};
		// The body is the JSON text with keys uId, start and limit. For example, start 0 and limit
		// 20 asks for the first 20 of the current user's entries.
		AsyncClient
				.post(context,
						"http://app.forecast-host.example/second/crowd-weather/getmyweather.do",
						queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 删除我的预报体验
	 * 
	 * @param context
	 * @param id
	 * @param handler
	 */
	public static void deleteMyWeather(Context context, long id,
			final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			// Unlike getMyWeather, no uId is attached here; the body carries only the entry id.
			queryJson = new JSONObject();
			queryJson.put("id", id);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				handler.onError(error, errorMsg);
			}
		};
		AsyncClient
				.post(context,
						"http://app.forecast-host.example/second/crowd-weather/delete.do",
						queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 预报统计
	 * 
	 * @param context
	 * @param areaId
	 * @param offset
	 * @param handler
	 */
	public static void getStatWeather(Context context, String areaId,
			Double offset, final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			// If offset is null, org.json's put removes the key instead of storing null, so the
			// body then carries only areaId.
			queryJson.put("areaId", areaId);
			queryJson.put("offset", offset);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				handler.onError(error, errorMsg);
			}
		};
		AsyncClient
				.post(context,
						"http://app.forecast-host.example/second/crowd-weather/stats.do",
						queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 天气预报专题详情
	 * 
	 * @param context
	 * @param areaId
	 * @param code
	 * @param offset
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getCrowdWeather(Context context, String areaId,
			String code, Double offset, long start, long limit,
			final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			// The detail query combines the stats filter (areaId, offset) with a code and
			// start/limit paging. A null areaId, code or offset is dropped from the body by put
			// rather than sent as null.
			queryJson = new JSONObject();
			queryJson.put("areaId", areaId);
			queryJson.put("code", code);
			queryJson.put("offset", offset);
			queryJson.put("start", start);
			queryJson.put("limit", limit);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				handler.onError(error, errorMsg);
			}
		};
		AsyncClient
				.post(context,
						"http://app.forecast-host.example/second/crowd-weather/stats/detail.do",
						queryJson.toString(), false, true, responseHandler);
	}
}
