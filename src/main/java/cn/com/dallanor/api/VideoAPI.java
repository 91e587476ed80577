/*
 * Client calls for the video and wish service: uploading a recording, paging through latest,
 * categorised and own videos, a lottery draw, listing anchors and submitting a wish. Most methods
 * build a small JSONObject and POST its text, while uploadVideo posts a RequestParams object and
 * getAnchors issues a bare GET. Each method wraps the caller's AsyncResponseHandler in a
 * JsonHttpResponseHandler that maps onSuccess to onComplete and onFailure to onError. Where a JSON
 * body is built, build errors go to that same onError and end the call before any request is made.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.http.RequestParams;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.LoginUtil;

import org.json.JSONObject;

/**
 * Holds no state and has only static members, so calls are independent and can be made in any
 * order.
 */
public class VideoAPI {

	/**
	 * 上传录制的视频
	 * 
	 * @param context
	 * @param params
	 *            上传参数，会附加当前用户id及类型
	 * @param handler
	 */
	public static void uploadVideo(Context context, RequestParams params,
			AsyncResponseHandler handler) {
		// The caller's RequestParams is changed in place, so reusing one object for a second
		// upload carries these keys along. userId is added only when a login id exists, and type
		// is added every time with the value 2.
		String userId = LoginUtil.getUID(context);
		if (!CommonUtil.isEmpty(userId)) {
			params.put("userId", userId);
		}
		params.put("type", "2");
		// This method has no try/catch, so an exception from params.put reaches the caller instead
		// of onError.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		// Uses the RequestParams overload of post rather than a serialized JSON string, so this
		// body is built differently from the other requests in this class.
		AsyncClient.post(context,
				"http://video.media-host.example/cw-video-f/api/video/upload.do", params,
				responseHandler);
	}

	/**
	 * 获取最新视频
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getNewVideos(Context context, long start, long limit,
			AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			// start and limit are forwarded as given with no range check, so zero or negative
			// values reach the server unchanged.
			query.put("start", start);
			query.put("limit", limit);
		} catch (Exception e) {
			// Broad Exception catch, as in every JSON query builder in this class.
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		// Every JSON-body post in this class passes the flags false, false.
		AsyncClient.post(context,
				"http://video.media-host.example/cw-video-f/api/video/news.do",
				query.toString(), false, false, responseHandler);
	}

	/**
	 * 获取精彩天气视频
	 * 
	 * @param context
	 * @param category
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getVideos(Context context, int category, long start,
			long limit, AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			// category is passed straight through; the same anchor.do request serves every
			// category value.
			query.put("category", category);
			query.put("start", start);
			query.put("limit", limit);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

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
				"http://video.media-host.example/cw-video-f/api/video/anchor.do",
				query.toString(), false, false, responseHandler);
	}

	/**
	 * 获取我的视频
	 * 
	 * @param context
	 * @param category
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getMyVideos(Context context, int category, long start,
			long limit, AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			// Unlike uploadVideo, the id is put even when absent; with Android's org.json a null
			// value removes the key, so the request then carries no userId.
			query.put("userId", LoginUtil.getUID(context));
			query.put("category", category);
			query.put("start", start);
			query.put("limit", limit);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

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
				"http://video.media-host.example/cw-video-f/api/video/normal.do",
				query.toString(), false, false, responseHandler);
	}

	/**
	 * 抽奖
	 * 
	 * @param context
	 * @param handler
	 */
	public static void lottery(Context context, AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			// The user id is the only field, and the null-id behaviour described for getMyVideos
			// applies here too.
			query.put("userId", LoginUtil.getUID(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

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
				"http://video.media-host.example/cw-video-f/api/wish/lottery.do",
				query.toString(), false, false, responseHandler);
	}

	/**
	 * 主播列表
	 * 
	 * @param context
	 * @param handler
	 */
	public static void getAnchors(Context context, AsyncResponseHandler handler) {
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

			@Override
			public void onSuccess(JSONObject object) {
				handler.onComplete(object);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		// A GET with no query parameters or body, so it has no build step that could fail before
		// the request.
		AsyncClient.get(context,
				"http://video.media-host.example/cw-video-f/api/wish/anchors.do",
				responseHandler);
	}

	/**
	 * 微愿提交
	 * 
	 * @param context
	 * @param id
	 * @param anchorId
	 * @param from
	 * @param wish
	 * @param toAnchor
	 * @param handler
	 */
	public static void uploadWish(Context context, long id, long anchorId,
			String from, String wish, String toAnchor,
			AsyncResponseHandler handler) {
		JSONObject query = null;
		try {
			query = new JSONObject();
			// id and anchorId are primitive longs and are always present, while the three string
			// fields are left out of the body when null.
			query.put("id", id);
			query.put("anchorId", anchorId);
			query.put("from", from);
			query.put("wish", wish);
			query.put("toAnchor", toAnchor);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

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
				"http://video.media-host.example/cw-video-f/api/wish/order.do",
				query.toString(), false, false, responseHandler);
	}

}
