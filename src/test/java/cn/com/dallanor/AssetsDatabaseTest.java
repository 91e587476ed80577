/*
 * Checks that WeatherAPI and Weather turn coded values into names for weather, wind force, wind
 * direction, warnings, air quality levels and life indexes, in Chinese and in English.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.beans.Weather;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsDatabaseTest {

	@Test
	public void codesAreReadFromTheAssetsDatabase() throws Exception {
		// Codes joined by '|' come back as names joined the same way, one name for each code in
		// order.
		assertEquals("晴|小雨", WeatherAPI.parseWeather(Host.app(), "00|07", "zh_cn"));
		// The unknown code 99 gives the word null in its place instead of failing the whole
		// string.
		assertEquals("Haze|null", WeatherAPI.parseWeather(Host.app(), "53|99", "en"));
		assertEquals("3-4", WeatherAPI.parseWindForce(Host.app(), "1", "en"));
		assertEquals("北风|东风", WeatherAPI.parseWindDirection(Host.app(), "8|2", "zh_cn"));
		assertEquals("大风蓝色预警", WeatherAPI.parseWarning(Host.app(), "0501").substring(0, 6));
		// A warning code with no match gives null rather than an empty string.
		assertNull(WeatherAPI.parseWarning(Host.app(), "9999"));

		// Three AQI values give three objects in the same order; level holds the Chinese name and
		// level_in the English one.
		JSONArray aqi = WeatherAPI.parseAQI(Host.app(), "75|130|500");
		assertEquals("良", aqi.getJSONObject(0).getString("level"));
		assertEquals("Lightly polluted", aqi.getJSONObject(1).getString("level_in"));
		assertEquals("严重污染", aqi.getJSONObject(2).getString("level"));

		Weather weather = Weather.parseWeather("{\"i\":{\"ct\":\"4|9\",\"uv\":\"2\"}}");
		// Three keys are asked for but only two entries are expected, so the key xx is left out.
		JSONArray index = weather.getIndexInfo(Host.app(), new String[] { "ct", "uv", "xx" }, "zh_cn");
		assertEquals(2, index.length());
		JSONObject dressing = index.getJSONObject(0);
		assertEquals("穿衣指数", dressing.getString("i2"));
		assertEquals("较冷", dressing.getJSONArray("i4").getJSONObject(0).getString("ib"));
		// a level with no row keeps only its code
		assertEquals("{\"ia\":\"900000000000\"}", dressing.getJSONArray("i4").getJSONObject(1).toString());
		// The same uv index read with en gives the English text.
		assertEquals("Weak", weather.getIndexInfo(Host.app(), new String[] { "uv" }, "en")
				.getJSONObject(0).getJSONArray("i4").getJSONObject(0).getString("ib"));
	}
}
