/*
 * Wraps a set of weather, city-search, news, almanac and location web endpoints behind static
 * methods that build a URL or JSON body, send it through AsyncClient, and report to the caller's
 * AsyncResponseHandler through onComplete or onError. The weather and media calls go through
 * getDateByAuthorize and then runMethod, which picks one of three private fetchers by a
 * method-name string. Successful weather and location responses also write to the UserData
 * singleton (viewed city ids, last location). getGeo may start a separate user-id request first
 * and does not wait for it. The parse* helpers are synchronous lookups handed to AssetsUtil.
 */
package cn.com.dallanor.api;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.dallanor.beans.UserData;
import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.beans.WeatherMedia;
import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.AsyncHttpResponseHandler;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.http.ZipFilesHttpResponseHandler;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.AssetsUtil;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.Base64Encoder;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.StatisticUtil;
import cn.com.dallanor.util.UserIdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK接口类
 */
public class WeatherAPI {

	public static final String VERSION = "ChinaWeatherAPI_Android_2.6.8";

	/**
	 * 获取黄历
	 * 
	 * @param context
	 *            上下文
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param handler
	 *            回调
	 */
	public static void getAlmanac(Context context, String year,
			String month, String day, final AsyncResponseHandler handler) {

		// The parts are joined as given with no checks, so any zero-padding of month and day is
		// the caller's job; the result has the form base + year/month/day + ".htm".
		StringBuffer url = new StringBuffer();
		url.append("http://data.dallanor.com.cn/calendar/");
		url.append(year);
		url.append("/");
		url.append(month);
		url.append("/");
		url.append(day);
		url.append(".htm");

		// The parsed JSON object goes to the caller unchanged; this method does no parsing of its
		// own.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * get方式请求单个城市天气
	 * 
	 * @param context
	 *            上下文
	 * @param host
	 *            服务地址
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	private static void getWeatherFromService(final Context context,
			String host, final String cityId, String language,
			final AsyncResponseHandler handler) {

		// The URL is final because onFailure below reuses it for the retry. With language L and
		// city id C it becomes host + "L/C.html".
		final StringBuffer url = new StringBuffer();
		url.append(host);
		url.append(language);
		url.append("/");
		url.append(cityId);
		url.append(".html");

		// 数据请求失败时自动重新请求一次
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, true) {
			// This is per handler instance. onFailure passes this same instance back to
			// AsyncClient, so the flag persists across the retry. The result is at most two
			// requests: the first failure retries, and the second goes to onError.
			private boolean retried;

			@Override
			public void onSuccess(JSONObject root) {
				try {
					// A parse exception goes to onError with "parse failed" and is not retried.
					// The city is recorded as viewed only after parsing succeeds.
					Weather weather = Weather.parseWeather(root);

					// 用户数据保存
					UserData userdata = UserData.getInstance(context);
					userdata.addViewedCityId(cityId);

					handler.onComplete(weather);
				} catch (Exception e) {
					handler.onError(e, "parse failed");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (retried) {
					handler.onError(error, content);
					return;
				}
				// The flag is set before the request is reissued, so a failure of the retry takes
				// the error branch rather than retrying again.
				retried = true;
				AsyncClient.get(context, url.toString(), this);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * get方式请求多个城市天气
	 * 
	 * @param context
	 *            上下文
	 * @param host
	 *            服务地址
	 * @param cityIds
	 *            城市ID列表
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	private static void getWeathersFromService(final Context context,
			String host, final List<String> cityIds, String language,
			final AsyncResponseHandler handler) {

		// This builds one combined request: host + "??" + comma-separated paths. For ids [A, B]
		// and language L the result is host??L/A.html,L/B.html. An empty list leaves just host +
		// "??".
		final StringBuffer url = new StringBuffer();
		url.append(host);
		url.append("??");
		int length = cityIds.size();
		for (int i = 0; i < length; i++) {
			url.append(language);
			url.append("/");
			url.append(cityIds.get(i));
			url.append(".html");
			if (i < length - 1) {
				url.append(",");
			}
		}

		// The handler returns the combined response as a list of strings. Each string is parsed in
		// the order it is received.
		ZipFilesHttpResponseHandler responseHandler = new ZipFilesHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(List<String> content) {
				try {

					if (content != null) {
						List<Weather> weathers = new ArrayList<Weather>();
						// One entry that fails to parse aborts the whole batch. The caller gets no
						// partial list, and no ids are recorded as viewed.
						for (String root : content) {
							weathers.add(Weather.parseWeather(root));
						}
						// 用户数据保存
						UserData userdata = UserData.getInstance(context);
						// Every requested id is recorded, whether or not the number of returned
						// entries matches the number of ids.
						for (String cityId : cityIds) {
							userdata.addViewedCityId(cityId);
						}
						handler.onComplete(weathers);
					} else {
						// The cast decides which onComplete overload receives the null.
						handler.onComplete((List<Weather>) null);
					}
				} catch (Exception e) {
					handler.onError(e, "parse failed");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * get方式请求城市天气多媒体数据
	 * 
	 * @param context
	 *            上下文
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	private static void getWeatherMediaFromService(Context context,
			String cityId, String language,
			final AsyncResponseHandler handler) {

		// Unlike the weather fetchers, the host here is fixed and not passed in from runMethod.
		StringBuffer url = new StringBuffer();
		url.append("http://data.tianqi.cn/adisubdata/");
		url.append(language);
		url.append("/");
		url.append(cityId);
		url.append(".html");

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONObject root) {
				try {

					WeatherMedia weatherMedia = WeatherMedia
							.parseWeatherMedia(root);

					handler.onComplete(weatherMedia);
				} catch (Exception e) {
					handler.onError(e, "parse failed");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * 获取userId
	 * 
	 * @param context
	 *            上下文
	 */
	private static void getUserId(final Context context) {

		// The body is {"method":"uuid","appKey":...}. Any exception while building it drops the
		// request silently, because this method has no callback to report to.
		JSONObject queryJson = null;

		try {
			queryJson = new JSONObject();
			queryJson.put("method", "uuid");
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));

		} catch (Exception e) {
			return;
		}

		// Only success is overridden, so failures are left to the base handler and nothing here
		// reports them.
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(String content) {
				// A body equal to "error", ignoring case, means no id was issued. Any other body,
				// including an empty one, is saved as the user id.
				if (!"error".equalsIgnoreCase(content)) {
					UserIdUtil.saveUserIdAll(context, content);
				}
			}
		};

		AsyncClient.post(context,
				"http://app.dallanor.com.cn/smartWeather",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 按方法名获取天气数据
	 * 
	 * @param context
	 *            上下文
	 * @param methodName
	 *            请求方法名
	 * @param cityIds
	 *            城市ID列表
	 * @param language
	 *            语种
	 * @param handler
	 *            回调
	 */
	private static void getDateByAuthorize(Context context,
			String methodName, List<String> cityIds, String language,
			AsyncResponseHandler handler) {

		// This passes straight through to runMethod with nothing added.
		runMethod(context, methodName, cityIds, language, handler);
	}

	/**
	 * 运行调用方法
	 * 
	 * @param context
	 *            上下文
	 * @param methodName
	 *            调用方法名
	 * @param cityIds
	 *            城市ID列表
	 * @param language
	 *            语种
	 * @param handler
	 *            回调
	 */
	private static void runMethod(final Context context, String methodName,
			final List<String> cityIds, String language,
			final AsyncResponseHandler handler) {

		// Dispatch is by exact, case-sensitive name. Weather and Weather2 differ only in host, as
		// do Weathers and Weathers2. The single-city names read only cityIds.get(0), so an empty
		// list throws IndexOutOfBoundsException. A name that matches no branch sends no request
		// and fires no callback.
		if (methodName.equals("Weather")) {
			getWeatherFromService(context, "http://data.tianqi.cn/cwapidata/",
					cityIds.get(0), language, handler);
		} else if (methodName.equals("Weathers")) {
			getWeathersFromService(context,
					"http://data.tianqi.cn/cwapidata/", cityIds, language,
					handler);
		} else if (methodName.equals("WeatherMedia")) {
			getWeatherMediaFromService(context, cityIds.get(0), language,
					handler);
		} else if (methodName.equals("Weather2")) {
			getWeatherFromService(context,
					"http://data.tianqi.cn/cwapidatanew/", cityIds.get(0),
					language, handler);
		} else if (methodName.equals("Weathers2")) {
			getWeathersFromService(context,
					"http://data.tianqi.cn/cwapidatanew/", cityIds, language,
					handler);
		}

	}

	/**
	 * 查询预警信息
	 * 
	 * @param id
	 *            预警代码
	 * @return {@link String}
	 */
	public static String parseWarning(Context context, String id) {
		// This and the parse* methods below return immediately, with the value taken from
		// AssetsUtil, rather than using a callback.
		return AssetsUtil.getWarningInfo(context, id);
	}

	/**
	 * 查询空气质量等级信息
	 * 
	 * @param num
	 *            AQI数字
	 * @return {@link JSONArray}
	 */
	public static JSONArray parseAQI(Context context, String num) {
		return AssetsUtil.getAQILevelInf(context, num);
	}

	/**
	 * 转换天气描述
	 * 
	 * @param context
	 *            {@link Context}
	 * @param numStr
	 *            {@link String}
	 * @param language
	 *            语言
	 * @return {@link String}
	 */
	public static String parseWeather(Context context, String numStr,
			String language) {
		return AssetsUtil.parseWeather(context, numStr, language);
	}

	/**
	 * 转换风力描述
	 * 
	 * @param context
	 *            {@link Context}
	 * @param numStr
	 *            {@link String}
	 * @param language
	 *            语言
	 * @return {@link String}
	 */
	public static String parseWindForce(Context context, String numStr,
			String language) {
		return AssetsUtil.parseWindForce(context, numStr, language);
	}

	/**
	 * 转换风向描述
	 * 
	 * @param context
	 *            {@link Context}
	 * @param numStr
	 *            {@link String}
	 * @param language
	 *            语言
	 * @return {@link String}
	 */
	public static String parseWindDirection(Context context, String numStr,
			String language) {
		return AssetsUtil.parseWindDirection(context, numStr, language);
	}

	/**
	 * 搜索城市
	 * 
	 * @param context
	 *            上下文
	 * @param nameZh
	 *            城市中文名
	 * @param nameEn
	 *            城市英文名
	 * @param areaId
	 *            行政区划代码
	 * @param postCode
	 *            邮编
	 * @param telCode
	 *            区号
	 * @param keyWord
	 *            模糊值
	 * @param start
	 *            起始位置
	 * @param limit
	 *            每页大小
	 * @param handler
	 *            回调
	 */
	public static void searchCity(final Context context, String nameZh,
			String nameEn, String areaId, String postCode, String telCode,
			String keyWord, int start, int limit,
			final AsyncResponseHandler handler) {

		// Android's org.json removes the key when put is given a null value, so null search fields
		// are left out of the condition object rather than sent as null.
		JSONObject queryJson = null;

		try {
			queryJson = new JSONObject();
			JSONObject condition = new JSONObject();
			condition.put("nameZh", nameZh);
			condition.put("nameEn", nameEn);
			condition.put("areaId", areaId);
			condition.put("postCode", postCode);
			condition.put("telCode", telCode);
			condition.put("keyWord", keyWord);

			JSONObject pagination = new JSONObject();
			pagination.put("start", start);
			pagination.put("limit", limit);

			queryJson.put("condition", condition);
			queryJson.put("pagination", pagination);
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));

		} catch (Exception e) {
			// A failure while building the body is reported once and no request is sent.
			handler.onError(e, "params error");
			return;
		}

		// The server's JSON is passed through without checking its contents.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.post(context, "http://app.dallanor.com.cn/area/search",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 搜索城镇
	 * 
	 * @param context
	 *            上下文
	 * @param nameZh
	 *            城镇中文名称
	 * @param nameEn
	 *            城镇英文名称
	 * @param areaId
	 *            城镇编码
	 * @param postCode
	 *            邮政编码
	 * @param telCode
	 *            区号
	 * @param keyWord
	 *            关键字
	 * @param start
	 *            起始位置
	 * @param limit
	 *            每页大小
	 * @param handler
	 *            回调
	 */
	public static void searchArea(final Context context, String nameZh,
			String nameEn, String areaId, String postCode, String telCode,
			String keyWord, int start, int limit,
			final AsyncResponseHandler handler) {

		// This builds the same condition and pagination structure as searchCity, but adds no
		// appKey and posts to a different endpoint.
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			JSONObject condition = new JSONObject();
			condition.put("nameZh", nameZh);
			condition.put("nameEn", nameEn);
			condition.put("areaId", areaId);
			condition.put("postCode", postCode);
			condition.put("telCode", telCode);
			condition.put("keyWord", keyWord);

			JSONObject pagination = new JSONObject();
			pagination.put("start", start);
			pagination.put("limit", limit);

			queryJson.put("condition", condition);
			queryJson.put("pagination", pagination);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.post(context,
				"http://app.dallanor.com.cn/second/area/town/search.do",
				queryJson.toString(), false, true, responseHandler);
	}

	/**
	 * 获取历史天气
	 * 
	 * @param context
	 *            上下文
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            回调
	 */
	public static void getHistoryWeather(Context context, String cityId,
			String language, final AsyncResponseHandler handler) {

		// The form is fixed host + language/cityId.html, the same shape as the weather URLs.
		StringBuffer url = new StringBuffer();
		url.append("http://data.tianqi.cn/cityclimate/");
		url.append(language);
		url.append("/");
		url.append(cityId);
		url.append(".html");

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * 查询热门城镇
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            回调
	 */
	public static void getHotCity(Context context,
			final AsyncResponseHandler handler) {

		// Only the JSONArray form of onSuccess is overridden, so the hot-city response is expected
		// to be a top-level array.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONArray jsonarray) {
				handler.onComplete(jsonarray);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, "http://data.tianqi.cn/adidata/hotcity.html",
				responseHandler);
	}

	/**
	 * 获取资讯列表
	 * 
	 * @param context
	 *            上下文
	 * @param category
	 *            分类ID
	 * @param pageNum
	 *            页码
	 * @param handler
	 *            回调
	 */
	public static void getNewsList(Context context, String category,
			String pageNum, final AsyncResponseHandler handler) {

		// The list and content calls share the same path pattern, so getNewsList(c, "X", "2") and
		// getNewsContent(c, "X", "2") request the same URL.
		StringBuffer url = new StringBuffer();
		url.append("http://data.dallanor.com.cn/adinews/");
		url.append(category);
		url.append("/");
		url.append(pageNum);
		url.append(".html");

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * 获取资讯内容
	 * 
	 * @param context
	 *            上下文
	 * @param category
	 *            分类ID
	 * @param id
	 *            文章ID
	 * @param handler
	 *            回调
	 */
	public static void getNewsContent(Context context, String category,
			String id, final AsyncResponseHandler handler) {

		// Here the second path segment is the article id rather than a page number. Otherwise the
		// URL is built the same way as in getNewsList.
		StringBuffer url = new StringBuffer();
		url.append("http://data.dallanor.com.cn/adinews/");
		url.append(category);
		url.append("/");
		url.append(id);
		url.append(".html");

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, true) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				handler.onComplete(jsonobject);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url.toString(), responseHandler);
	}

	/**
	 * 根据经纬度获取定位城市信息
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param handler
	 */
	@SuppressLint("SimpleDateFormat")
	public static void getGeo(final Context context, final String longitude,
			final String latitude, final AsyncResponseHandler handler) {

		// The user-id request runs asynchronously and is not awaited. The geo request below
		// proceeds in parallel, and the id is stored only when that other request succeeds.
		if (CommonUtil.isEmpty(UserIdUtil.getUserId(context))) {
			getUserId(context);
		}

		String url = null;
		try {
			// This is a local-time timestamp to the second. The same string is used in both the
			// signed URL and the sent URL, so the key matches the parameters actually sent.
			String date = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// The URL with the full APP_ID is the input to DecStr.getSignature, and the Base64
			// form of that result becomes the key parameter.
			String public_key = String
					.format("http://geoload.tianqi.cn/ag9/?lon=%s&lat=%s&date=%s&appid=%s",
							longitude, latitude, date, APIConstants.APP_ID);
			String key = Base64Encoder
					.encode(DecStr.getSignature(public_key));
			// 请求地址中只带appid的前6位，完整appid参与签名
			String result = String
					.format("http://geoload.tianqi.cn/ag9/?lon=%s&lat=%s&date=%s&appid=%s",
							longitude, latitude, date,
							APIConstants.APP_ID.substring(0, 6));
			// The key is appended last, after the shortened appid, as given by
			// Base64Encoder.encode.
			url = result + "&key=" + key;
		} catch (Exception e) {
			// This catches errors in formatting, signing, or the substring call when APP_ID is
			// shorter than six characters. The caller gets onError with null content and no
			// request is sent.
			handler.onError(e, null);
			return;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				false, false) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				try {
					// A location is stored only when status is "0". If the geo object is missing,
					// optJSONObject returns null and the resulting NullPointerException is
					// swallowed by the catch below.
					String status = jsonobject.optString("status");
					if ("0".equalsIgnoreCase(status)) {
						String cityId = jsonobject.optJSONObject("geo")
								.optString("id");
						JSONObject location = StatisticUtil.getLocation(
								longitude, latitude, cityId);
						// 用户数据保存
						UserData userdata = UserData.getInstance(context);
						userdata.setLocation(location);
					}
				} catch (Exception e) {
				} finally {
					// The finally block means the caller always receives the raw response on HTTP
					// success, whether the status was non-zero or storing the location failed.
					handler.onComplete(jsonobject);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context, url, responseHandler);
	}

	/**
	 * 根据用户的IP获取定位城市信息
	 * 
	 * @param handler
	 */
	public static void getGeoByIp(final Context context,
			final AsyncResponseHandler handler) {

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
				true, false) {

			@Override
			public void onSuccess(JSONObject jsonobject) {
				try {
					// optString returns "" when cityId is absent. The stored location is then
					// built with empty longitude, latitude and city id.
					String cityId = jsonobject.optString("cityId");
					JSONObject location = StatisticUtil.getLocation("", "",
							cityId);
					// 用户数据保存
					UserData userdata = UserData.getInstance(context);
					userdata.setLocation(location);
				} catch (Exception e) {
				} finally {
					// As in getGeo, the raw JSON reaches the caller even if building or saving the
					// location threw.
					handler.onComplete(jsonobject);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};

		AsyncClient.get(context,
				"http://geoip.dallanor.com.cn/g/ChinaWeather.php",
				responseHandler);
	}

	/**
	 * 获取单个城市天气
	 * 
	 * @param context
	 *            上下文
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	public static void getWeather(Context context, String cityId,
			String language, AsyncResponseHandler handler) {
		// The id is wrapped in a one-element list because the dispatch path takes a list;
		// runMethod reads only its first element.
		List<String> cityIds = new ArrayList<String>();
		cityIds.add(cityId);
		WeatherAPI.getDateByAuthorize(context, "Weather", cityIds, language,
				handler);
	}

	/**
	 * 获取单个城市天气（新接口）
	 * 
	 * @param context
	 *            上下文
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	public static void getWeather2(Context context, String cityId,
			String language, AsyncResponseHandler handler) {
		List<String> cityIds = new ArrayList<String>();
		cityIds.add(cityId);
		WeatherAPI.getDateByAuthorize(context, "Weather2", cityIds, language,
				handler);
	}

	/**
	 * 获取多个城市天气
	 * 
	 * @param context
	 *            上下文
	 * @param cityIds
	 *            城市ID列表
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	public static void getWeathers(Context context, List<String> cityIds,
			String language, AsyncResponseHandler handler) {
		// The caller's list is passed through as the same reference. The success callback iterates
		// it later to record viewed ids, so changes made to it before the response arrives affect
		// what is recorded.
		WeatherAPI.getDateByAuthorize(context, "Weathers", cityIds, language,
				handler);
	}

	/**
	 * 获取多个城市天气（新接口）
	 * 
	 * @param context
	 *            上下文
	 * @param cityIds
	 *            城市ID列表
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	public static void getWeathers2(Context context, List<String> cityIds,
			String language, AsyncResponseHandler handler) {
		// Same as getWeathers, but runMethod routes Weathers2 to the cwapidatanew host instead of
		// cwapidata.
		WeatherAPI.getDateByAuthorize(context, "Weathers2", cityIds, language,
				handler);
	}

	/**
	 * 获取城市天气多媒体数据
	 * 
	 * @param context
	 *            上下文
	 * @param cityId
	 *            城市ID
	 * @param language
	 *            语种
	 * @param handler
	 *            请求回调监听
	 */
	public static void getWeatherMedia(Context context, String cityId,
			String language, AsyncResponseHandler handler) {
		List<String> cityIds = new ArrayList<String>();
		cityIds.add(cityId);
		// WeatherMedia ignores the host choice in runMethod and always uses the fixed adisubdata
		// endpoint, with only the first list element as the city.
		WeatherAPI.getDateByAuthorize(context, "WeatherMedia", cityIds,
				language, handler);
	}
}
