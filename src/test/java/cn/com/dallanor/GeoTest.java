/*
 * Resolves a location from coordinates and then from the IP address. It checks both answers and
 * the location that UserData saved after each.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.beans.UserData;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTest {

	@Test
	public void locationsAreAnsweredAndSaved() throws Exception {
		new Host();
		Host.Answer geo = new Host.Answer();
		// The second argument is the latitude: it is saved below as lati, written with seven
		// decimals as 31.1500000.
		WeatherAPI.getGeo(Host.app(), "121.40", "31.15", geo);
		JSONObject located = geo.get();
		assertEquals("0", located.getString("status"));
		assertEquals("101020200", located.getJSONObject("geo").getString("id"));
		// getGeo asked for a user id first
		assertTrue(Host.await(() -> UserIdUtil.getUserId(Host.app()).matches("[0-9]{15}")));
		JSONObject saved = new JSONObject(UserData.getInstance(Host.app()).getStringData());
		assertEquals("101020200", saved.getJSONObject("location").getString("cityId"));
		assertEquals("31.1500000", saved.getJSONObject("location").getJSONObject("location").getString("lati"));

		Host.Answer byIp = new Host.Answer();
		WeatherAPI.getGeoByIp(Host.app(), byIp);
		// The IP lookup gives another city. The saved location then has provinceId 10101, the
		// first five digits of 101010100.
		assertEquals("101010100", byIp.<JSONObject>get().getString("cityId"));
		saved = new JSONObject(UserData.getInstance(Host.app()).getStringData());
		assertEquals("10101", saved.getJSONObject("location").getString("provinceId"));
	}
}
