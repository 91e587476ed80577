/*
 * Uploads two crowd weather records for a signed-in user, one with code 07 and one with 01, each
 * with a small image file. It then checks the user's total, the per-code statistics for the area,
 * the records filtered by code, and deletion, including deleting twice.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;

import cn.com.dallanor.api.CrowdWeatherAPI;
import cn.com.dallanor.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrowdWeatherTest {

	@Test
	public void recordsAreUploadedCountedAndDeleted() throws Exception {
		new Host();
		// The crowd weather calls are made as this user, so signing in comes before the uploads.
		Host.signIn("crowd.user");
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++) {
			// A new RequestParams each pass keeps it effectively final for the lambda, and keeps
			// each upload's fields apart.
			RequestParams params = new RequestParams();
			params.put("areaId", "101280101");
			params.put("code", i == 0 ? "07" : "01");
			params.put("content", "下雨了");
			params.put("image", Host.file("sky.jpg", "jpg"));
			ids[i] = Host.<JSONObject>call(a -> CrowdWeatherAPI.uploadMyWeather(Host.app(), params, a))
					.getJSONObject("data").getLong("id");
		}

		assertEquals(2, Host.<JSONObject>call(a -> CrowdWeatherAPI.getMyWeather(Host.app(), 0, 10, a)).getInt("total"));
		// Statistics list each code once with its count, in the order the codes were uploaded.
		assertEquals("[{\"code\":\"07\",\"count\":1},{\"code\":\"01\",\"count\":1}]",
				Host.<JSONObject>call(a -> CrowdWeatherAPI.getStatWeather(Host.app(), "101280101", 0.0, a)).getJSONArray("data").toString());
		JSONObject rain = Host.call(a -> CrowdWeatherAPI.getCrowdWeather(Host.app(), "101280101", "07", 0.0, 0, 10, a));
		// Filtering by code 07 returns the first upload's record.
		assertEquals(ids[0], rain.getJSONArray("data").getJSONObject(0).getLong("id"));

		assertEquals("SUCCESS", Host.<JSONObject>call(a -> CrowdWeatherAPI.deleteMyWeather(Host.app(), ids[0], a)).getString("status"));
		// A second delete of the same id fails, and the user's total drops from 2 to 1.
		assertEquals("FAILURE", Host.<JSONObject>call(a -> CrowdWeatherAPI.deleteMyWeather(Host.app(), ids[0], a)).getString("status"));
		assertEquals(1, Host.<JSONObject>call(a -> CrowdWeatherAPI.getMyWeather(Host.app(), 0, 10, a)).getInt("total"));
	}
}
