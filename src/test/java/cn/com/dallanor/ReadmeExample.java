/*
 * Runs the README's example calls against the stubs and prints every answer: the licence check,
 * weather for one city and for several, register, login, feedback, and then push with one
 * notification. pending counts the answers still awaited. print adds one when it makes a handler
 * and done takes one away when that handler answers. Host.await(() -> pending.get() == 0) waits
 * between steps that depend on each other and at the end.
 */
package cn.com.dallanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.com.dallanor.api.CommonAPI;
import cn.com.dallanor.api.PushAgent;
import cn.com.dallanor.api.UserAPI;
import cn.com.dallanor.api.WeatherAPI;
import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.DeviceUtil;

import com.telvirix.pn.client.NotificationService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The README's example: the library used as an app uses it, against the stubs, under Robolectric.
 * Run it with: mvn -B test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	/**
	 * Atomic so that a callback can change it from whatever thread it runs on.
	 */
	private final AtomicInteger pending = new AtomicInteger();

	/** Prints whatever the call answers. */
	private AsyncResponseHandler print(String call) {
		// Counted when the handler is made, so an answer that comes before the next wait is still
		// waited for.
		pending.incrementAndGet();
		return new AsyncResponseHandler() {
			@Override
			public void onComplete(JSONObject content) {
				done(call + " -> " + content);
			}

			@Override
			public void onComplete(Weather content) {
				// Prints c3 of the city info, the l5 code turned into Chinese text by
				// parseWeather, and l1 followed by °C.
				done(call + " -> " + content.getCityInfo().optString("c3") + ", "
						+ WeatherAPI.parseWeather(app(), content.getWeatherFactInfo().optString("l5"), "zh_cn") + ", "
						+ content.getWeatherFactInfo().optString("l1") + "°C");
			}

			@Override
			public void onComplete(List<Weather> content) {
				StringBuilder text = new StringBuilder(call + " ->");
				for (Weather weather : content) {
					// One c2 for each city, in the order of the answered list.
					text.append(' ').append(weather.getCityInfo().optString("c2"));
				}
				done(text.toString());
			}

			@Override
			public void onError(Throwable error, String content) {
				// An error also counts as an answer, so the waits end instead of timing out.
				done(call + " failed: " + content);
			}
		};
	}

	private void done(String line) {
		System.out.println(line);
		pending.decrementAndGet();
	}

	private static Context app() {
		return Host.app();
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		Host.metaData("WEATHER_APPKEY", "an-app-key");

		AuthorizeUtil.oauthWeather(app(), print("AuthorizeUtil.oauthWeather"));
		// The licence check is answered before any weather call is made.
		Host.await(() -> pending.get() == 0);
		WeatherAPI.getWeather(app(), "101010100", "zh_cn", print("WeatherAPI.getWeather"));
		WeatherAPI.getWeathers(app(), Arrays.asList("101020100", "101280101"), "en", print("WeatherAPI.getWeathers"));
		UserAPI.register(app(), "example.user", "secret", "13800000000", "user@mail.example", print("UserAPI.register"));
		// register must be answered before login uses the same user.
		Host.await(() -> pending.get() == 0);
		UserAPI.login(app(), "example.user", "secret", print("UserAPI.login"));
		CommonAPI.uploadFeedBack(app(), "一切正常", "user@mail.example", "13800000000", print("CommonAPI.uploadFeedBack"));
		Host.await(() -> pending.get() == 0);

		// push: Android binds the notification service and reports the network
		ComponentName component = new ComponentName(app(), NotificationService.class);
		NotificationService service = host.service(component);
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));
		// One pending for the notification the notifier will print; no handler is made for it, so
		// it is counted by hand.
		pending.incrementAndGet();
		PushAgent.getInstance(app()).setNotifier((type, id, title, content, detail) ->
				done("Notifier.notify -> " + type + ", " + id + ", " + title + ", " + content + ", " + detail));
		PushAgent.getInstance(app()).enable();
		host.runStartedServices();
		// Runs the main looper once so that enable's work is done before the network broadcast.
		Host.await(() -> true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await(() -> true);
		host.runStartedServices();
		String deviceId = DeviceUtil.getUniqueDeviceId(app());
		// Waits until the device has sent 4 to the stub push server, then pushes a notification to
		// it.
		Host.await(() -> StubServer.push().received().contains("4"));
		System.out.println("PushAgent.enable -> connected as " + deviceId);
		StubServer.push().sendNotification(deviceId, "{\"type\":\"warning\",\"id\":1,\"title\":\"大风\","
				+ "\"content\":\"大风蓝色预警\",\"detail\":\"0501\",\"cert\":\"cn.com.dallanor\"}");
		// Ends once the notifier has printed, and every earlier answer has already been printed.
		Host.await(() -> pending.get() == 0);
	}
}
