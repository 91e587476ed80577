/*
 * Holds one weather response decoded from compact JSON, whose short keys parseWeather maps onto
 * named fields. The forecast, fine forecast and hourly forecast arrive in nested objects, each
 * with its own time string, while the live and air-quality times are read from inside their info
 * objects. Getters for time and forecast info can slice out a single day, and getAdInfo reorders
 * ads to match a requested id list. toString writes the fields back under the same keys, so its
 * output can be passed to parseWeather again.
 */
package cn.com.dallanor.beans;

import android.content.Context;

import cn.com.dallanor.util.AssetsUtil;
import cn.com.dallanor.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
	
	// 天气时间信息
	private JSONArray timeInfo;
	// 城市信息
	private JSONObject cityInfo;
	// 实时天气信息
	private JSONObject weatherFactInfo;
	// 预报信息
	private JSONArray weatherForecastInfo;
	// 生活信息
	private JSONObject indexInfo;
	// 预警信息
	private JSONArray warningInfo;
	// 广告信息
	private JSONArray adInfo;
	// 描述信息
	private JSONObject weatherText;
	
	// 逐三小时实况
	private JSONArray fineForecast;
	// 逐1小时预报
	private JSONArray hourlyFineForecast;
	
	// 逐1小时预报2
	private JSONArray hourlyFineForecast2;
	// 空气质量信息
	private JSONObject airQualityInfo;
	// 历史最高气温
	private JSONArray pastTemperature;
	// 空气质量预报
	private JSONArray airQualityForecast;
	
	// 各个信息对应的时间
	private String factTime;
	private String forecastTime;
	private String fineForecastTime;
	private String hourlyFineForecastTime;
	private String airQualityInfoTime;
	

	/**
	 * A day of 0 returns the whole array, and a day of n returns a one-item array holding day n.
	 */
	public JSONArray getTimeInfo(int day) {
		return getJsonArrayFromDay(day, timeInfo);
	}

	public JSONObject getCityInfo() {
		return cityInfo;
	}

	public JSONObject getWeatherFactInfo() {
		return weatherFactInfo;
	}

	public JSONArray getWeatherForecastInfo(int day) {
		return getJsonArrayFromDay(day, weatherForecastInfo);
	}

	public JSONArray getIndexInfo(Context context, String[] index, String language) {
		return AssetsUtil.getIndexInfo(context, index, indexInfo, language);
	}

	public JSONArray getWarningInfo() {
		return warningInfo;
	}

	/**
	 * Matches ads by their "a1" value and returns them in the order of adId.
	 */
	public JSONArray getAdInfo(String[] adId) {
		return getJsonArrayFromArray("a1", adId, adInfo);
	}

	public JSONObject getWeatherText() {
		return weatherText;
	}
	
	public JSONArray getFineForecast() {
		return fineForecast;
	}
	
	public JSONArray getHourlyFineForecast() {
		return hourlyFineForecast;
	}
	
	public JSONArray getHourlyFineForecast2() {
		return hourlyFineForecast2;
	}

	public JSONObject getAirQualityInfo() {
		return airQualityInfo;
	}

	public JSONArray getPastTemperature() {
		return pastTemperature;
	}

	public JSONArray getAirQualityForecast() {
		return airQualityForecast;
	}

	public String getFactTime() {
		return factTime;
	}
	
	public String getForecastTime() {
		return forecastTime;
	}
	
	public String getFineForecastTime() {
		return fineForecastTime;
	}
	
	public String getHourlyFineForecastTime() {
		return hourlyFineForecastTime;
	}

	public String getAirQualityInfoTime() {
		return airQualityInfoTime;
	}

	public void setTimeInfo(JSONArray timeInfo) {
		this.timeInfo = timeInfo;
	}
	
	public void setCityInfo(JSONObject cityInfo) {
		this.cityInfo = cityInfo;
	}
	
	public void setWeatherFactInfo(JSONObject weatherFactInfo) {
		this.weatherFactInfo = weatherFactInfo;
	}
	
	public void setWeatherForecastInfo(JSONArray weatherForecastInfo) {
		this.weatherForecastInfo = weatherForecastInfo;
	}
	
	public void setIndexInfo(JSONObject indexInfo) {
		this.indexInfo = indexInfo;
	}
	
	public void setWarningInfo(JSONArray warningInfo) {
		this.warningInfo = warningInfo;
	}
	
	public void setAdInfo(JSONArray adInfo) {
		this.adInfo = adInfo;
	}
	
	public void setWeatherText(JSONObject weatherText) {
		this.weatherText = weatherText;
	}
	
	public void setFineForecast(JSONArray fineForecast) {
		this.fineForecast = fineForecast;
	}
	
	public void setHourlyFineForecast(JSONArray hourlyFineForecast) {
		this.hourlyFineForecast = hourlyFineForecast;
	}
	
	public void setHourlyFineForecast2(JSONArray hourlyFineForecast2) {
		this.hourlyFineForecast2 = hourlyFineForecast2;
	}

	public void setAirQualityInfo(JSONObject airQualityInfo) {
		this.airQualityInfo = airQualityInfo;
	}

	public void setPastTemperature(JSONArray pastTemperature) {
		this.pastTemperature = pastTemperature;
	}

	public void setAirQualityForecast(JSONArray airQualityForecast) {
		this.airQualityForecast = airQualityForecast;
	}
	
	public void setFactTime(String factTime) {
		this.factTime = factTime;
	}
	
	public void setForecastTime(String forecastTime) {
		this.forecastTime = forecastTime;
	}
	
	public void setFineForecastTime(String fineForecastTime) {
		this.fineForecastTime = fineForecastTime;
	}
	
	public void setHourlyFineForecastTime(String hourlyFineForecastTime) {
		this.hourlyFineForecastTime = hourlyFineForecastTime;
	}

	public void setAirQualityInfoTime(String airQualityInfoTime) {
		this.airQualityInfoTime = airQualityInfoTime;
	}
	
	
	/**
	 * Single days are 1-based: day 2 returns [jsonSrc[1]], while day 0 returns the source array
	 * itself, not a copy. A negative day, a source that CommonUtil.isEmpty rejects, a day past the
	 * end, or an entry that is not a JSONObject each give null.
	 */
	private JSONArray getJsonArrayFromDay(int day, JSONArray jsonSrc) {
		if (CommonUtil.isEmpty(jsonSrc) || day < 0) {
			return null;
		}
		if (day == 0) {
			return jsonSrc;
		}
		
		JSONArray resultJson = new JSONArray();
		
		try {
			resultJson.put((JSONObject) jsonSrc.get(day - 1));
		} catch (Exception e) {
			return null;
		}
		
		return resultJson;
	}
	
	/**
	 * Indexes each source object by its traget value, then emits one entry per requested key: the
	 * matching object, or an empty JSONObject placeholder. The result therefore has strSrc.length
	 * entries in request order. With sources [{a1:x},{a1:y}] and keys [y, z], the result is
	 * [{a1:y}, {}]. When two sources share a value, the later index wins, and sources without the
	 * key are indexed under the empty string. Any entry that is not an object makes the whole call
	 * return null.
	 */
	private JSONArray getJsonArrayFromArray(String traget, String[] strSrc, JSONArray jsonSrc) {
		if (CommonUtil.isEmpty(strSrc) || CommonUtil.isEmpty(jsonSrc)) {
			return null;
		}
		
		int json_length = jsonSrc.length();
		int str_length = strSrc.length;
		
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		JSONArray result = new JSONArray();

		try {
			for (int i = 0; i < json_length; i++) {
				hashMap.put(((JSONObject) jsonSrc.get(i)).optString(traget), i);
			}
			
			for (int i = 0; i < str_length; i++) {
				String key = strSrc[i];
				if (hashMap.containsKey(key)) {
					result.put((JSONObject) jsonSrc.get(hashMap.get(key)));
				} else {
					result.put(new JSONObject());
				}
				
			}
		} catch (Exception e) {
			return null;
		}
		
		return result;
	}
	
	/**
	 * Text that is not valid JSON leaves root null, so the call returns null rather than an empty
	 * Weather.
	 */
	public static Weather parseWeather(String response) {
		JSONObject root = null;
		
		try {
			root = new JSONObject(response);
		} catch (JSONException e) {
			
		}
		
		return parseWeather(root);
	}
	
	/**
	 * optJSONObject and optJSONArray return null for missing or wrongly typed keys, so absent
	 * sections become null fields rather than errors.
	 */
	public static Weather parseWeather(JSONObject root) {
		Weather weather = null;
		
		if (root != null) {
			weather = new Weather();

			weather.setTimeInfo(root.optJSONArray("t"));
			weather.setCityInfo(root.optJSONObject("c"));
			weather.setWeatherFactInfo(root.optJSONObject("l"));
			weather.setIndexInfo(root.optJSONObject("i"));
			weather.setWarningInfo(root.optJSONArray("w"));
			weather.setAdInfo(root.optJSONArray("a"));
			weather.setWeatherText(root.optJSONObject("r"));
			weather.setAirQualityInfo(root.optJSONObject("k"));
			weather.setPastTemperature(root.optJSONArray("p"));
			weather.setHourlyFineForecast2(root.optJSONArray("jh"));
			weather.setAirQualityForecast(root.optJSONArray("kf"));
			
			// Forecast entries and their time share one nested object, and without it both fields
			// stay null. The j and jn objects use the same inner keys j1 and j0.
			JSONObject f = root.optJSONObject("f");
			if (f != null) {
				weather.setWeatherForecastInfo(f.optJSONArray("f1"));
				weather.setForecastTime(f.optString("f0"));
			}
			
			JSONObject j = root.optJSONObject("j");
			if (j != null) {
				weather.setFineForecast(j.optJSONArray("j1"));
				weather.setFineForecastTime(j.optString("j0"));
			}
			
			JSONObject jn = root.optJSONObject("jn");
			if (jn != null) {
				weather.setHourlyFineForecast(jn.optJSONArray("j1"));
				weather.setHourlyFineForecastTime(jn.optString("j0"));
			}
			
			// The live time is not a key of its own but the l7 member of the "l" object already
			// stored above; the air-quality time is likewise k4 inside "k".
			JSONObject l = root.optJSONObject("l");
			if(l != null) {
				weather.setFactTime(l.optString("l7"));
			}
			JSONObject k = root.optJSONObject("k");
			if(k != null) {
				weather.setAirQualityInfoTime(k.optString("k4"));
			}
		}
		
		return weather;
	}
	
	/**
	 * Mirrors parseWeather so the output can be parsed back, and put drops null fields. The f, j
	 * and jn wrappers are always written, so after a round trip a missing time reads back as an
	 * empty string instead of null. factTime and airQualityInfoTime come back only if the stored l
	 * and k objects still contain l7 and k4.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("t", timeInfo);
			json.put("c", cityInfo);
			json.put("l", weatherFactInfo);
			json.put("i", indexInfo);
			json.put("w", warningInfo);
			json.put("a", adInfo);
			json.put("r", weatherText);
			json.put("k", airQualityInfo);
			json.put("p", pastTemperature);
			json.put("jh", hourlyFineForecast2);
			json.put("kf", airQualityForecast);
			
			JSONObject f = new JSONObject();
			f.put("f1", weatherForecastInfo);
			f.put("f0", forecastTime);
			json.put("f", f);
			
			JSONObject j = new JSONObject();
			j.put("j1", fineForecast);
			j.put("j0", fineForecastTime);
			json.put("j", j);
			
			JSONObject jn = new JSONObject();
			jn.put("j1", hourlyFineForecast);
			jn.put("j0", hourlyFineForecastTime);
			json.put("jn", jn);
			
		} catch (JSONException e) {

		}
		
		return json.toString();
	}
}
