package cn.com.dallanor.listener;

import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.beans.WeatherMedia;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base response hander. It callback different data type in success..<br>
 */
public class AsyncResponseHandler {

	/**
	 * this method will be run when request is complete.<br>
	 */
	public void onComplete() {
	}

	/**
	 * this method will be run when request will return a string type data in
	 * success.<br>
	 * 
	 * @param content
	 *            string.
	 */
	public void onComplete(String content) {
	}

	/**
	 * this method will be run when request will return a JSONObject type data
	 * in success.<br>
	 * 
	 * @param content
	 *            JSONObject.
	 */
	public void onComplete(JSONObject content) {
	}

	/**
	 * this method will be run when request will return a JSONArray type data in
	 * success.<br>
	 * 
	 * @param content
	 *            JSONArray.
	 */
	public void onComplete(JSONArray content) {
	}

	/**
	 * this method will be run when request will return a Weather type data
	 * in success.<br>
	 * 
	 * @param content
	 *            Weather.
	 */
	public void onComplete(Weather content) {
	}

	/**
	 * this method will be run when request will return a List<Weather> type
	 * data in success.<br>
	 * 
	 * @param content
	 *            List<Weather>.
	 */
	public void onComplete(List<Weather> content) {
	}

	/**
	 * this method will be run when request will return a WeatherMedia type
	 * data in success.<br>
	 * 
	 * @param content
	 *            WeatherMedia.
	 */
	public void onComplete(WeatherMedia content) {
	}
	
	/**
	 * this method will be run when request will return failure.<br>
	 * 
	 * @param error
	 * @param content
	 */
	public void onError(Throwable error, String content) {
	}
}
