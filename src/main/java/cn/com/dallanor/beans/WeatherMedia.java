package cn.com.dallanor.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the four parts of a media answer, read from and written to the short keys "c", "r", "s"
 * and "v".
 */
public class WeatherMedia {

	/**
	 * city information.<br>
	 * <b id="filed">filed</b><br>
	 * "i" : city information id.<br>
	 */
	private JSONObject cityInfo;

	/**
	 * radar map.<br>
	 * <b id="filed">filed</b><br>
	 * "pt" : China's latest published time.<br>
	 * "pi" : images released in the past 24 hours, the latest time to return to the interval of 6 minutes.<br>
	 * "pp" : prediction of radar image list.<br>
	 */
	private JSONObject radarInfo;

	/**
	 * Satellite map.<br>
	 * <b id="filed">filed</b><br>
	 * "st" : image update time.<br>
	 * "si" : satellite map images.<br>
	 */
	private JSONObject satelliteImageryInfo;

	/**
	 * Video link.<br>
	 * <b id="filed">filed</b><br>
	 * "ac" : video content.<br>
	 * "f" : video screenshot (a relative path).<br>
	 * "vi" : video link (a relative path).<br>
	 */
	private JSONObject videoInfo;

	/**
	 * @return the cityInfo<br>
	 */
	public JSONObject getCityInfo() {
		return cityInfo;
	}

	/**
	 * @return the radarInfo<br>
	 */
	public JSONObject getRadarInfo() {
		return radarInfo;
	}

	/**
	 * @return the satelliteImageryInfo<br>
	 */
	public JSONObject getSatelliteImageryInfo() {
		return satelliteImageryInfo;
	}

	/**
	 * @return the videoInfo<br>
	 */
	public JSONObject getVideoInfo() {
		return videoInfo;
	}

	/**
	 * @param cityInfo the cityInfo to set<br>
	 */
	public void setCityInfo(JSONObject cityInfo) {
		this.cityInfo = cityInfo;
	}

	/**
	 * @param radarInfo the radarInfo to set<br>
	 */
	public void setRadarInfo(JSONObject radarInfo) {
		this.radarInfo = radarInfo;
	}

	/**
	 * @param satelliteImageryInfo the satelliteImageryInfo to set<br>
	 */
	public void setSatelliteImageryInfo(JSONObject satelliteImageryInfo) {
		this.satelliteImageryInfo = satelliteImageryInfo;
	}

	/**
	 * @param videoInfo the videoInfo to set<br>
	 */
	public void setVideoInfo(JSONObject videoInfo) {
		this.videoInfo = videoInfo;
	}

	/**
	 * parse string to weatherMedia.<br>
	 * 
	 * @param weatherMediaStr
	 * @return
	 */
	public static WeatherMedia parseWeatherMedia(String weatherMediaStr) {
		JSONObject temp = null;
		try {
			temp = new JSONObject(weatherMediaStr);
		} catch (JSONException e) {
		}
		// A string that is not valid JSON leaves temp null, so this returns null instead of
		// throwing.
		return parseWeatherMedia(temp);
	}

	/**
	 * parse json object to weatherMedia.<br>
	 * 
	 * @param weatherMediaJsonObj
	 * @return
	 */
	public static WeatherMedia parseWeatherMedia(JSONObject weatherMediaJsonObj) {
		// Returns null only for a null object. An object without any of the keys still gives an
		// instance, with all four fields null.
		WeatherMedia weatherMedia = null;
		if (weatherMediaJsonObj != null) {
			weatherMedia = new WeatherMedia();
			// optJSONObject gives null when the key is missing or its value is not an object, so
			// any field below may be null.
			weatherMedia.setCityInfo(weatherMediaJsonObj.optJSONObject("c"));
			weatherMedia.setRadarInfo(weatherMediaJsonObj.optJSONObject("r"));
			weatherMedia.setSatelliteImageryInfo(weatherMediaJsonObj.optJSONObject("s"));
			weatherMedia.setVideoInfo(weatherMediaJsonObj.optJSONObject("v"));
		}
		return weatherMedia;
	}

	/**
	 * weatherMedia to string.<br>
	 */
	public String toString(){
		JSONObject wxJson = new JSONObject();
		try {
			// These are the same keys parseWeatherMedia reads, so the output parses back. With
			// org.json, putting a null value removes the key, so null fields are left out.
			wxJson.put("c", this.cityInfo);
			wxJson.put("r", this.radarInfo);
			wxJson.put("s", this.satelliteImageryInfo);
			wxJson.put("v", this.videoInfo);
		} catch (JSONException e) {}
		return wxJson.toString();
	}

}
