package cn.com.dallanor;

import static org.junit.Assert.assertEquals;

import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.listener.AsyncResponseHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void getWeatherGivesTheAreasForecast() throws Exception {
		new Host();
		AtomicReference<Weather> result = new AtomicReference<Weather>();
		WeatherAPI.getWeather(Host.app(), "101010100", "zh_cn", new AsyncResponseHandler() {
			@Override
			public void onComplete(Weather content) {
				result.set(content);
			}
		});
		Weather weather = Host.await(result::get);
		assertEquals("北京", weather.getCityInfo().getString("c3"));
	}
}
