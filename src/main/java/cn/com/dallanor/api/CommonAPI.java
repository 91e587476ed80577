package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.DeviceUtil;
import cn.com.dallanor.util.Log;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.MetaDataUtil;
import cn.com.dallanor.util.StatisticUtil;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonAPI {
	/**
	 * 用户反馈信息上传接口
	 * @param content 反馈内容
	 * @param email 邮箱
	 * @param tel 手机号码
	 */
	public static void uploadFeedBack(final Context context, String content, String email, String tel, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			
			JSONObject data = new JSONObject();
			
			data.put("userId", UserIdUtil.getUserId(context));
			data.put("uId", LoginUtil.getUID(context));		
			data.put("osVersion", StatisticUtil.getOsVersion());
			data.put("softVersion", DeviceUtil.getSoftVersion(context, true));
			data.put("deviceInfo", DeviceUtil.getDeviceType());
			
			data.put("content", content);
			data.put("email", email);
			data.put("tel", tel);
			
			queryJson.put("data", data);
			
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}	
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		
		String queryString = singleQuoted(queryJson);
		
		AsyncClient.post(context, APIConstants.HOST_FEEDBACK, queryString, false, true, responseHandler);	
	}
	
	/**
	 * 上传错误报告,app异常退出的时候调用
	 * @param osVersion os版本号
	 * @param softVersion 软件版本号
	 * @param metadataVersion 元数据版本号
	 * @param provinceVersion 省份版本号
	 * @param stageVersion 阶段版本号
	 * @param deviceInfo 安卓设备信息
	 * @param traceInfo 跟踪信息
	 */
	public static void reportError(Context context,
                                   String osVersion, String softVersion,
                                   String metadataVersion, String provinceVersion,
                                   String stageVersion, String deviceInfo,
                                   String traceInfo, final AsyncResponseHandler handler){		
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			queryJson.put("userId", UserIdUtil.getUserId(context));
			queryJson.put("osVersion", osVersion);
			queryJson.put("softVersion", softVersion);
			queryJson.put("metadataVersion", metadataVersion);
			queryJson.put("provinceVersion", provinceVersion);
			queryJson.put("stageVersion", stageVersion);
			queryJson.put("deviceInfo", deviceInfo);
			queryJson.put("traceInfo", traceInfo);
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		
		AsyncClient.post(context, APIConstants.HOST_LOG, queryJson.toString(), false, true, responseHandler);
	}
	
	/**
	 * 应用更新接口，上传手机版本号、用户id、软件版本、设备型号、版本类型和分类
	 */
	public static void updateVersion(Context context, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("method", "upgrade"); //更新的方法描述
			
			JSONObject param = new JSONObject();
			param.put("mobileVersion", DeviceUtil.getMobileVersion()); //手机的android版本	
			param.put("userId", UserIdUtil.getUserId(context));  // 用户的id
			param.put("softwareVersion", DeviceUtil.getSoftVersion(context, true)); //应用软件的版本
			param.put("deviceType", DeviceUtil.getDeviceType()); 
			param.put("versionType", DeviceUtil.getVersionType(context));
			param.put("category", DeviceUtil.getCategory(context));
			
			queryJson.put("param", param);
			
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		
		AsyncClient.post(context, APIConstants.HTTP_HOST, queryJson.toString(), false, true, responseHandler);
	}
	
	/**
	 * plugin检查服务
	 * @param id
	 * @param version
	 */
	public static void  updatePlugin(Context context, String id, String version, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			
			JSONObject data = new JSONObject();
			data.put("id", id);
			data.put("version", version);
			
			queryJson.put("data", data);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		
		String queryString = queryJson.toString();
		AsyncClient.post(context, APIConstants.HOST_PLUGINUPDATE, queryString, false, true, responseHandler);
	}
	
	/**
	 * 获取更新的元数据
	 */
	public static void getMetaData(final Context context, String coid, String provinceId, String phoneNumber, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			String provinceVersion = MetaDataUtil.getProvinceVersion(context);
			String softVersion_app = DeviceUtil.getSoftVersion(context, true);
			String SoftVersion_meta = MetaDataUtil.getSoftwareVersion(context);
			if(provinceId.equals(provinceVersion) && softVersion_app.equals(SoftVersion_meta)){
				queryJson.put("version", MetaDataUtil.getVersion(context));
			}else{
				queryJson.put("version", "0");
			}
			
			queryJson.put("softwareVersion", softVersion_app);
			queryJson.put("osVersion", DeviceUtil.getOsVersionInMetaData(context));
			queryJson.put("coid", CommonUtil.isEmpty(coid)?null:(new JSONObject(coid)));
			queryJson.put("provinceId", provinceId);
			queryJson.put("phoneNumber", phoneNumber);
			queryJson.put("userId", UserIdUtil.getUserId(context));
			queryJson.put("IMSI", DeviceUtil.getIMSI(context));
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, true) {

			@Override
			public void onSuccess(JSONObject response) {
				Log.createMETADATALog(response.toString());
				if(CommonUtil.isEmpty(response.optString("type"))){
					//更新元数据
					MetaDataUtil.saveMetaData(context, response.toString());
				}
				
				handler.onComplete("update completed");
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};
		
		Log.createMETADATALog(queryJson.toString());
		AsyncClient.post(context, APIConstants.HOST_MetaData, queryJson.toString(), false, true, responseHandler);
	}
	
	/**
	 * 获取闪屏数据接口，app类型固定为2
	 * @param excludeId 本地闪屏列表
	 * @param cityId 城市id
	 */
	public static void getSplash(Context context, String excludeId, String cityId, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			queryJson.put("appKey", AuthorizeUtil.getAppKey(context));
			
			JSONObject data = new JSONObject();
			data.put("excludeId", excludeId);
			data.put("mobileType", 2);
			data.put("cityId", cityId);
			
			queryJson.put("data", data);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};
		
		String queryString = queryJson.toString();
		AsyncClient.post(context, APIConstants.HOST_GETSPLASH, queryString, false, true, responseHandler);
	}
	
	/**
	 * 问卷上传
	 */
	public static void uploadQuestionnaire(Context context, String content, String email, String cellPhone, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			JSONObject data = new JSONObject();
			data.put("uId", LoginUtil.getUID(context));
			data.put("userId", UserIdUtil.getUserId(context));
			data.put("cellPhone", cellPhone);
			data.put("email", email);
			data.put("content", content);
			data.put("softVersion", DeviceUtil.getSoftVersion(context, true));
			data.put("mobileType", 2);
			
			queryJson.put("data", data);
			
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};
		
		String queryString = singleQuoted(queryJson);
		AsyncClient.post(context, APIConstants.HOST_QUESTIONNAIRE, queryString, false, true, responseHandler);
	}
	
	/**
	 * 广告获取接口
	 * @param adCodes 广告位代码数组，如[\"toplogo\",\"indexbanner\",\"calendarbanner\"]
	 */
	public static void getAds(Context context, JSONArray adCodes, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			JSONObject data = new JSONObject();
			data.put("adCode", adCodes);
			
			queryJson.put("data", data);
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};

		AsyncClient.post(context, APIConstants.HOST_GETADS, queryJson.toString(), false, true, responseHandler);
	}
	
	/**
	 * 通知获取，成功后保存最大的通知id
	 */
	public static void getNotice(final Context context, long start, long limit, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			queryJson.put("id", StatisticUtil.getNoticeId(context));
			
			JSONObject page = new JSONObject();
			page.put("start", start);
			page.put("limit", limit);
			
			queryJson.put("page", page);
			
			queryJson.put("userId", UserIdUtil.getUserId(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				try{
					String status = response.getString("status"); 
					if("SUCCESS".equals(status)){
						JSONArray data = response.getJSONArray("data"); 
						int le = data.length();
						long max = StatisticUtil.getNoticeId(context);
						for(int i =0;i<le;i++){
							JSONObject notice = data.getJSONObject(i);
							long id = notice.getLong("id");
							if(id > max){
								max = id;
							}
						}
						StatisticUtil.saveNoticeId(context, max);
					}
				}catch(Exception exception){
				}finally{
					handler.onComplete(response);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};
		
		AsyncClient.post(context, APIConstants.HOST_GETNOTICE, queryJson.toString(), false, true, responseHandler);
	}
	
	/**
	 * The JSON text with ' as its quotes, as the feedback and survey services read it: the quotes
	 * that delimit become '; a ' or \" in the text stays escaped.
	 */
	private static String singleQuoted(JSONObject queryJson) {
		return queryJson.toString().replace("'", "\\u0027").replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\"", "$1'");
	}
	
	/**
	 * 定时推送接口
	 * @param t1 周一到周五推送时间
	 * @param t2 周末推送时间
	 * @param pushCityId 推送城市id
	 */
	public static void setDailyPush(Context context, int t1, int t2, String pushCityId, final AsyncResponseHandler handler){
		JSONObject queryJson = null;
		try {
			queryJson = new JSONObject();
			
			JSONObject pushTime = new JSONObject();
			pushTime.put("t1", t1);
			pushTime.put("t2", t2);
			
			queryJson.put("pushTime", pushTime);
			queryJson.put("pushCityId", pushCityId);
			queryJson.put("userId", UserIdUtil.getUserId(context));
		} catch (Exception e) {
			handler.onError(e, "params error");
			return;
		}
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {

			@Override
			public void onSuccess(JSONObject response) {
				handler.onComplete(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);				
			}
		};
		
		AsyncClient.post(context, APIConstants.HOST_SETDAILYPUSH, queryJson.toString(), false, true, responseHandler);
	}
}
