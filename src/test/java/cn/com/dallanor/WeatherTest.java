/*
 * Checks WeatherAPI's weather, media, almanac, history and hot-city calls against the per-area
 * sections that Services serves, each answered through a Host.Answer. A single area is fetched by
 * its path. Several areas go in one combined request, which Services answers in the order asked
 * and refuses as a whole, with not found, when any area is unknown.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.beans.WeatherMedia;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Before
	public void startStubs() throws Exception {
		new Host();
	}

	@Test
	public void getWeatherGivesTheAreasForecast() throws Exception {
		Host.Answer answer = new Host.Answer();
		WeatherAPI.getWeather(Host.app(), "101010100", "zh_cn", answer);
		Weather weather = answer.get();
		assertEquals("北京", weather.getCityInfo().getString("c3"));
		assertEquals("14:00", weather.getFactTime());
		assertEquals("202612130800", weather.getForecastTime());
		assertEquals("01", weather.getWeatherForecastInfo(2).getJSONObject(0).getString("fa"));

		Host.Answer answer2 = new Host.Answer();
		WeatherAPI.getWeather2(Host.app(), "101010200", "en", answer2);
		assertEquals("haidian", answer2.<Weather>get().getCityInfo().getString("c2"));
	}

	@Test
	public void anUnknownAreaEndsInOnError() throws Exception {
		// one area: asked once more, then one onError; the request of another area goes on
		AtomicInteger errors = new AtomicInteger();
		// The override counts onError calls, so the test can show that the unknown area ends in
		// exactly one, even after waiting for late callbacks.
		Host.Answer unknown = new Host.Answer() {
			@Override
			public void onError(Throwable error, String content) {
				errors.incrementAndGet();
				super.onError(error, content);
			}
		};
		WeatherAPI.getWeather(Host.app(), "999999999", "zh_cn", unknown);
		Thread.sleep(500);
		Host.Answer known = new Host.Answer();
		WeatherAPI.getWeather(Host.app(), "101010100", "zh_cn", known);
		// Services throws NotFound for an area it lacks, and the client sees that as an HTTP 404.
		assertEquals(404, ((HttpResponseException) unknown.error().error).getStatusCode());
		assertEquals("北京", known.<Weather>get().getCityInfo().getString("c3"));
		Thread.sleep(500);
		Host.await(() -> true);
		assertEquals(1, errors.get());
		// The known area's answer is still a Weather after the waits, so the failing request did
		// not replace it.
		assertTrue(known.now() instanceof Weather);

		Host.Answer media = new Host.Answer();
		WeatherAPI.getWeatherMedia(Host.app(), "999999999", "zh_cn", media);
		assertEquals(404, ((HttpResponseException) media.error().error).getStatusCode());

		Host.Answer several = new Host.Answer();
		WeatherAPI.getWeathers(Host.app(), Arrays.asList("101010100", "999999999"), "zh_cn", several);
		// One unknown area fails the combined request, even though the other area exists.
		assertEquals(404, ((HttpResponseException) several.error().error).getStatusCode());
	}

	@Test
	public void getWeathersGivesOneWeatherPerAreaInOrder() throws Exception {
		Host.Answer answer = new Host.Answer();
		WeatherAPI.getWeathers(Host.app(), Arrays.asList("101020200", "101010300", "101280101"), "zh_cn", answer);
		// The answers come back one per area, in the order of the list passed.
		List<Weather> weathers = answer.get();
		assertEquals(3, weathers.size());
		assertEquals("闵行", weathers.get(0).getCityInfo().getString("c3"));
		assertEquals("朝阳", weathers.get(1).getCityInfo().getString("c3"));
		assertEquals("130", weathers.get(2).getAirQualityInfo().getString("k1"));

		Host.Answer answer2 = new Host.Answer();
		WeatherAPI.getWeathers2(Host.app(), Arrays.asList("101280101", "101020200"), "en", answer2);
		List<Weather> weathers2 = answer2.get();
		assertEquals("guangzhou", weathers2.get(0).getCityInfo().getString("c2"));
		assertEquals("minhang", weathers2.get(1).getCityInfo().getString("c2"));
	}

	@Test
	public void mediaAlmanacHistoryAndHotCities() throws Exception {
		Host.Answer media = new Host.Answer();
		WeatherAPI.getWeatherMedia(Host.app(), "101020100", "zh_cn", media);
		assertEquals("video/101020100.mp4", media.<WeatherMedia>get().getVideoInfo().getString("vi"));

		Host.Answer almanac = new Host.Answer();
		WeatherAPI.getAlmanac(Host.app(), "2024", "2", "29", almanac);
		JSONObject day = almanac.get();
		assertEquals("Thursday", day.getString("weekEn"));
		// 29 February 2024 is a Thursday, and it is day 31 + 29 = 60 of the leap year.
		assertEquals(60, day.getInt("dayOfYear"));
		Host.Answer noDay = new Host.Answer();
		// 2025 has no 29 February, so LocalDate.of throws, the handler answers not found and the
		// call ends in onError.
		WeatherAPI.getAlmanac(Host.app(), "2025", "2", "29", noDay);
		noDay.error();

		Host.Answer history = new Host.Answer();
		WeatherAPI.getHistoryWeather(Host.app(), "101280101", "zh_cn", history);
		assertEquals("101280101", history.<JSONObject>get().getString("id"));

		Host.Answer hot = new Host.Answer();
		WeatherAPI.getHotCity(Host.app(), hot);
		JSONArray cities = hot.get();
		// Only areas flagged hot are listed, two in this data.
		assertEquals(2, cities.length());
		assertTrue(cities.toString().contains("101020100"));
	}
}
