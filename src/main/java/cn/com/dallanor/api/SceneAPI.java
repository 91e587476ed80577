/*
 * Client calls for the life-circle feature: uploading scenes and comments, listing scenes and
 * comments, and fetching opinion counts and likes. Each method first validates its input,
 * reporting problems through handler.onError without sending anything. It then posts either
 * multipart RequestParams (uploads) or a JSON string body (queries) through AsyncClient. Most URLs
 * insert CommonUtil.randomInt() into a numbered host name, so successive calls may go to different
 * hosts. Responses reach the handler unchanged, except in getSecne, which rewrites the stored file
 * names in the scene list into full URLs before calling onComplete.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.http.RequestParams;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.LoginUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活圈
 * 
 */
public class SceneAPI {
	/**
	 * 上传生活圈
	 * 
	 * @param context
	 * @param extra
	 * @param image
	 * @param handler
	 */
	public static void uploadScene(Context context, String extra, File image,
			String imageSuffix, File voice, String voiceSuffix,
			AsyncResponseHandler handler) {
		// An image is mandatory. File.length() returns 0 both for an empty file and for one that
		// does not exist, so both cases end here with onError.
		if (image == null || image.length() == 0) {
			handler.onError(new IllegalArgumentException("params error"),
					"image is null or empty");
			return;
		}
		// A voice file without a suffix is rejected. The reverse, a suffix with no voice, is
		// allowed, and the suffix is still sent.
		if (voice != null && CommonUtil.isEmpty(voiceSuffix)) {
			handler.onError(new IllegalArgumentException("params error"),
					"voice and voiceSuffix must be set at the same time");
			return;
		}
		RequestParams params = new RequestParams();
		String uid = LoginUtil.getUID(context);
		// The uid field is left out when LoginUtil returns an empty UID. The other methods in this
		// class put the UID without this check.
		if (!CommonUtil.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("extra", extra);
		params.put("voiceSuffix", voiceSuffix);
		params.put("imageSuffix", imageSuffix);
		// Attaching a file can throw FileNotFoundException if the file is gone. The call then ends
		// with onError and nothing is posted.
		try {
			params.put("image", image);
			if (voice != null) {
				params.put("voice", voice);
			}
		} catch (FileNotFoundException e) {
			handler.onError(e, "image or voice not found");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		// The upload host is chosen per call by inserting randomInt()'s value after myspace0; for
		// example, 3 gives host myspace03.
		String url = String.format(
				"http://myspace0%s.forecast-host.example/scene/upload",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, params, responseHandler);
	}

	/**
	 * 得到生活圈
	 * 
	 * @param context
	 * @param uid
	 * @param limit
	 * @param offset
	 * @param provinceId
	 * @param cityId
	 * @param handler
	 */
	public static void getSecne(Context context, String uid, int limit,
			String offset, String provinceId, String cityId,
			AsyncResponseHandler handler) {
		// limit and a string offset page through scenes, while provinceId and cityId filter by
		// region. Any of these that is null is left out of the body by put.
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("uid", uid);
			queryJson.put("limit", limit);
			queryJson.put("offset", offset);
			queryJson.put("provinceId", provinceId);
			queryJson.put("cityId", cityId);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String result = response.optString("result");
					// Rewriting happens only when result is "1". Any other result, or a missing or
					// empty scenes array, reaches onComplete unchanged.
					if ("1".equals(result)) { // 成功
						JSONArray scenes = response.optJSONArray("scenes");
						if (scenes != null && scenes.length() != 0) {
							for (int i = 0; i < scenes.length(); i++) {
								JSONObject item = scenes.optJSONObject(i);
								// imageName
								String imageName = item.optString("imageName");
								String imageSuffix = item
										.optString("imageSuffix");
								imageName = String.format(
										"http://myspace0%s.forecast-host.example",
										CommonUtil.randomInt())
										+ "/"
										+ imageName
										+ "."
										+ imageSuffix;
								item.put("imageName", imageName);
								// voiceName
								String voiceName = item.optString("voiceName");
								// Voice URLs sit under the /voice/ path and are built only when a
								// voice name is present. Items without one keep the field as
								// returned.
								if (!CommonUtil.isEmpty(voiceName)) {
									String voiceSuffix = item
											.optString("voiceSuffix");
									voiceName = String
											.format("http://myspace0%s.forecast-host.example/voice/",
													CommonUtil.randomInt())
											+ voiceName + "." + voiceSuffix;
									item.put("voiceName", voiceName);
								}
								// icon
								JSONObject memberInfo = item
										.optJSONObject("memberInfo");
								// The member icon arrives as a JSON string holding its own
								// imageName and imageSuffix. It is parsed, then replaced in
								// memberInfo by a URL of the same form as the scene image.
								if (memberInfo != null) {
									String icon = memberInfo.optString("icon");
									if (!CommonUtil.isEmpty(icon)) {
										JSONObject icon_json = new JSONObject(
												icon);
										String imageName_ = icon_json
												.optString("imageName");
										String imageSuffix_ = icon_json
												.optString("imageSuffix");
										icon = String
												.format("http://myspace0%s.forecast-host.example",
														CommonUtil.randomInt())
												+ "/" + imageName_ + "."
												+ imageSuffix_;
										memberInfo.put("icon", icon);
									}
								}
							}
						}
					}
					handler.onComplete(response);
				} catch (JSONException e) {
					handler.onError(e, "parse failed");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace0%s.forecast-host.example/scene/query",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, queryJson.toString(), false, true,
				responseHandler);
	}

	/**
	 * 上传评论
	 * 
	 * @param context
	 * @param imageName
	 * @param commentType
	 * @param content
	 * @param voice
	 * @param voiceSuffix
	 * @param extra
	 * @param handler
	 */
	public static void uploadComment(Context context, String imageName,
			String commentType, String content, File voice, String voiceSuffix,
			String extra, AsyncResponseHandler handler) {
		// Validation depends on commentType: a text comment needs content, and a voice comment
		// needs both the file and its suffix. Any other type passes unchecked.
		if (Constants.CommentType.TEXT.equals(commentType) && CommonUtil.isEmpty(content)) {
			handler.onError(new IllegalArgumentException("params error"),
					"content is null or empty");
			return;
		}
		if (Constants.CommentType.VOICE.equals(commentType)
				&& (voice == null || CommonUtil.isEmpty(voiceSuffix))) {
			handler.onError(new IllegalArgumentException("params error"),
					"voice or voiceSuffix is null or empty");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", LoginUtil.getUID(context));
		params.put("imageName", imageName);
		params.put("commentType", commentType);
		params.put("content", content);
		params.put("voiceSuffix", voiceSuffix);
		params.put("extra", extra);
		// The voice file is attached whenever it is given, even for a text comment. content and
		// voiceSuffix are also put regardless of type.
		if (voice != null) {
			try {
				params.put("voice", voice);
			} catch (FileNotFoundException e) {
				handler.onError(e, "voice not found");
				return;
			}
		}
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace0%s.forecast-host.example/comment/upload",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, params, responseHandler);
	}

	/**
	 * 得到评论
	 * 
	 * @param imageName
	 * @param limit
	 * @param offset
	 * @param handler
	 */
	public static void getComment(Context context, String imageName, int limit,
			String offset, AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			// Comments for one imageName are paged by limit and a string offset; this query
			// carries no uid.
			queryJson = new JSONObject();
			queryJson.put("imageName", imageName);
			queryJson.put("limit", limit);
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
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace0%s.forecast-host.example/comment/query",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, queryJson.toString(), false, true,
				responseHandler);
	}

	/**
	 * 得到评论数
	 * 
	 * @param imageNames
	 * @param handler
	 */
	public static void getComments(Context context, JSONArray imageNames,
			AsyncResponseHandler handler) {
		// The array is refused before sending when CommonUtil.isEmpty reports it empty, so the
		// opinion-statistics request is never made for it.
		if (CommonUtil.isEmpty(imageNames)) {
			handler.onError(new IllegalArgumentException("params error"),
					"imageNames is null or empty");
			return;
		}
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("imageNames", imageNames);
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
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace0%s.forecast-host.example/scene/opinionStatistics",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, queryJson.toString(), false, true,
				responseHandler);
	}

	/**
	 * 赞
	 * 
	 * @param context
	 * @param imageName
	 * @param handler
	 */
	public static void uploadLaud(Context context, String imageName,
			AsyncResponseHandler handler) {
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			// The like is sent for the logged-in UID against one imageName; nothing here stops the
			// same like from being sent twice.
			queryJson.put("uid", LoginUtil.getUID(context));
			queryJson.put("imageName", imageName);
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
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace0%s.forecast-host.example/laud/upload",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, queryJson.toString(), false, true,
				responseHandler);
	}

	/**
	 * 校验数组里面的img当前用户是否赞过
	 * 
	 * @param imageNames
	 * @param handler
	 */
	public static void inspectLauded(Context context, JSONArray imageNames,
			AsyncResponseHandler handler) {
		// Same guard as getComments. The body also carries the current uid, so the check is made
		// for the logged-in user.
		if (CommonUtil.isEmpty(imageNames)) {
			handler.onError(new IllegalArgumentException("params error"),
					"imageNames is null or empty");
			return;
		}
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("imageNames", imageNames);
			queryJson.put("uid", LoginUtil.getUID(context));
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
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		String url = String.format(
				"http://myspace01.forecast-host.example/laud/inspectLauded",
				CommonUtil.randomInt());
		AsyncClient.post(context, url, queryJson.toString(), false, true,
				responseHandler);
	}

}
