/*
 * Client calls for the life-show feature: show types, a filtered list, one show's detail, and
 * update messages. Every request body is a JSON object with the app key from AuthorizeUtil at its
 * top level. In every method except getShowTypes, the request-specific fields sit under a data
 * key. Each call posts the JSON text to a fixed endpoint and relays the parsed response or failure
 * to the caller's handler unchanged. A failure while building the body goes to onError, and no
 * request is made.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活秀
 * 
 */
public class ShowAPI {
	/**
	 * 获得类型
	 * 
	 * @param context
	 * @param handler
	 */
	public static void getShowTypes(Context context,
			final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			// Types need no filter, so the body is just the app key, such as {"appKey":"k"}.
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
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
		AsyncClient.post(context,
				"http://app.forecast-host.example/second/real-show/get-types.do",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 获得生活秀列表
	 * 
	 * @param context
	 * @param type
	 * @param gender
	 * @param handler
	 */
	public static void getShowList(Context context, JSONArray type,
			Integer gender, final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			// Filters are nested, so the body looks like {appKey, data:{type:[...], gender:n}}. A
			// null type or gender is left out of data by put.
			JSONObject data = new JSONObject();
			data.put("type", type);
			data.put("gender", gender);
			queryJson.put("data", data);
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
		AsyncClient.post(context,
				"http://app.forecast-host.example/second/real-show/get-list.do",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 获得生活秀详情
	 * 
	 * @param context
	 * @param id
	 * @param handler
	 */
	public static void getShowDetail(Context context, String id,
			final AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			JSONObject data = new JSONObject();
			// The show id is sent as a string inside data.
			data.put("id", id);
			queryJson.put("data", data);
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
		AsyncClient.post(context,
				"http://app.forecast-host.example/second/real-show/get-detail.do",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 更新或获得最新信息
	 * 
	 * @param context
	 * @param params
	 * @param handler
	 */
	public static void updateShow(Context context, JSONArray params,
			final AsyncResponseHandler handler) {
		// An empty params array is refused before sending. Unlike the list query, data here is the
		// caller's array itself rather than a wrapping object.
		if (CommonUtil.isEmpty(params)) {
			handler.onError(new IllegalArgumentException("params error"),
					"params is null or empty");
			return;
		}
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			queryJson.put("data", params);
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
		AsyncClient.post(context,
				"http://app.forecast-host.example/second/real-show/get-updatemsg.do",
				queryJson.toString(), false, true, responseHandler);
	}

}
