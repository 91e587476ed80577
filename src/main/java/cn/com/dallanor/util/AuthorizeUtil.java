package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.listener.AsyncResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * <b>this class is used for authorizing interface.</b><br>
 * more introduce please see {@link #oauthWeather, #getAppKey, #isExpires}.<br>
 *
 */
public class AuthorizeUtil {

	private static final String EXPIRATION = "expiration";
	private static final String UPLOAD = "upload";

	/**
	 * Determine whether the key authorization expired.<br>
	 * 
	 * @param appContext
	 * @return true : expirated;false:not expirated.<br>
	 */
	public static boolean isExpires(Context appContext) {
		// Starts true, so a missing, blank, unparsable or past expiration all count as expired.
		// Only a stored time later than now counts as valid.
		boolean isExpires = true;
		try {
			String expiration = getExpiration(appContext);
			if (!CommonUtil.isEmpty(expiration)) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date expirationDate = formatter.parse(expiration);
				if (expirationDate.after(new Date())) {
					isExpires = false;
				}
			}
		} catch (Exception e) {
			return true;
		}
		return isExpires;
	}
	
	/**
	 * Get appKey in meta data.<br>
	 * 
	 * @param appContext
	 * @return appKey string.
	 */
	public static String getAppKey(Context appContext){
		String appKey = "";
		try{
			ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString gives null when the key is missing, and an exception keeps "".
			// Callers check both cases with isEmpty.
			appKey = ai.metaData.getString("WEATHER_APPKEY");
		}catch(Exception e){
		}
		return appKey;
	}

	/**
	 * This is a asyncTask, used for authorizing key.<br>
	 * If success, call <b>onComplete(JSONObject)</b>.<br>
	 * Else call <b>onError(Throwable, String)</b>.<br>
	 * <b>Note : </b>this method is based on appKey authorization.<br>
	 * Please attach refuse to the fix position on the app.<br>
	 * On Manifest.xmlLook like this :<br>
	 * <pre><code>   &lt;application&gt;
	 *   <b>    &lt;meta-data android:name="WEATHER_APPKEY" android:value="YOUR_APP_KEY"&gt;&lt;/meta-data&gt;</b>
	 *      &lt;activity
	 *          android:name=".ParseDataDemo"
	 *          android:label="@string/app_name" &gt;
	 *          &lt;intent-filter&gt;
	 *              &lt;action android:name="android.intent.action.MAIN" /&gt;
	 *              &lt;category android:name="android.intent.category.LAUNCHER" /&gt;
	 *          &lt;/intent-filter&gt;
	 *      &lt;/activity&gt;
	 *  &lt;/application&gt;
	 * </code></pre>
	 * @param appContext
	 * @param handler
	 */
	public static void oauthWeather(final Context appContext, final AsyncResponseHandler handler) {
		String appKey = getAppKey(appContext);
		// An empty key fails at once through onError, and no request is sent.
		if (CommonUtil.isEmpty(appKey)){
			handler.onError(new IllegalArgumentException("appKey can't be empty"), "appKey can't be empty");
			return;
		}
		// The body sent is {"method":"authorize","param":{"appKey":...}}.
		JSONObject queryJson = null;
		try{
			queryJson = new JSONObject();
			queryJson.put("method", "authorize");
			JSONObject param = new JSONObject();
			param.put("appKey", appKey);
			queryJson.put("param", param);
		}catch(Exception e){
			handler.onError(e, "params error");
			return ;
		}

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false) {
			@Override
			public void onSuccess(JSONObject response) {
				String status = response.optString("status");
				// Only a status of exactly "SUCCESS" stores data. Any other status leaves the
				// cached values as they were.
				if ("SUCCESS".equals(status)) {
					String expiration = response.optJSONObject("data").optString(EXPIRATION);
					String upload = response.optJSONObject("data").optString(UPLOAD);
					// Saved before onComplete runs, so isExpires already sees the new expiration
					// inside the callback.
					saveOauthData(appContext, expiration, upload);
					handler.onComplete(response);
				}else {
					handler.onError(new IllegalArgumentException("Authorize Failure"), "Authorize Failure");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onError(error, content);
			}
		};
		
		AsyncClient.post(appContext, "http://app.weather.example/appManage",
						 queryJson.toString(),
						 false, true, responseHandler);
	}

	private static void saveOauthData(Context context, String expiration, String upload) {
		// getExpiration reads this same preference file name. The two names must stay equal.
		SharedPreferences share = context.getSharedPreferences("chinaweather.authorize.cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(EXPIRATION, expiration);
		editor.putString(UPLOAD, upload);
		// commit writes before returning, so a read right after sees the values.
		editor.commit();
	}

	private static String getExpiration(Context context) {
		SharedPreferences share = context.getSharedPreferences(
				"chinaweather.authorize.cache", Context.MODE_PRIVATE);
		return share.getString(EXPIRATION, "");
	}

}
