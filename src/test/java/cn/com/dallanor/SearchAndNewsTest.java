/*
 * Checks WeatherAPI's area search and news calls against the data that Services serves, each call
 * reporting through a Host.Answer that the test then reads.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;

import cn.com.dallanor.api.WeatherAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAndNewsTest {

	@Before
	public void startStubs() throws Exception {
		new Host();
	}

	@Test
	public void searchCityAndSearchArea() throws Exception {
		Host.Answer city = new Host.Answer();
		WeatherAPI.searchCity(Host.app(), "", "", "", "", "", "SHANG", 0, 10, city);
		JSONObject found = city.get();
		// Conditions are compared in lower case, so the upper-case word still matches; total
		// counts every match, while data holds only the asked page.
		assertEquals(1, found.getInt("total"));
		assertEquals("101020100", found.getJSONArray("data").getJSONObject(0).getString("id"));

		Host.Answer towns = new Host.Answer();
		WeatherAPI.searchArea(Host.app(), "", "", "", "", "010", "", 0, 10, towns);
		JSONObject inBeijing = towns.get();
		assertEquals(2, inBeijing.getInt("total"));
		assertEquals("海淀", inBeijing.getJSONArray("data").getJSONObject(0).getString("nameZh"));

		Host.Answer noTown = new Host.Answer();
		WeatherAPI.searchArea(Host.app(), "北京", "", "", "", "", "", 0, 10, noTown);
		assertEquals(0, noTown.<JSONObject>get().getInt("total"));
	}

	@Test
	public void newsListAndContent() throws Exception {
		Host.Answer page2 = new Host.Answer();
		WeatherAPI.getNewsList(Host.app(), "101", "2", page2);
		JSONObject list = page2.get();
		// Total is the category's article count, and a page starts at (page - 1) × page size, so
		// with a page size of 2, page 2 begins at index 2, the third article.
		assertEquals(3, list.getInt("total"));
		assertEquals("n1003", list.getJSONArray("data").getJSONObject(0).getString("id"));

		Host.Answer article = new Host.Answer();
		WeatherAPI.getNewsContent(Host.app(), "101", "n1002", article);
		assertEquals("雾霾消散", article.<JSONObject>get().getString("title"));

		Host.Answer none = new Host.Answer();
		// Category 103 has no news, so the handler answers not found and the call ends in onError.
		WeatherAPI.getNewsContent(Host.app(), "103", "n1002", none);
		none.error();
	}
}
