package cn.com.dallanor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.com.dallanor.api.UserAPI;
import cn.com.dallanor.beans.Weather;
import cn.com.dallanor.beans.WeatherMedia;
import cn.com.dallanor.listener.AsyncResponseHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * What Android does for the library under Robolectric: its main looper, the services that the
 * library starts, and the app's meta data; and the stub services it talks to.
 */
public class Host {

	/**
	 * One service per class name, created once and kept until a stop is seen.
	 */
	private final Map<String, Service> services = new HashMap<String, Service>();
	/**
	 * Counts up on every start, as Android does for startId.
	 */
	private int startId = 0;

	/** Starts the stubs; the user has granted the permission to read the phone's state. */
	public Host() throws Exception {
		StubServer.start();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the app's meta data, as an app's manifest would. */
	public static void metaData(String key, String value) {
		// The bundle is null until the first key is set, so it is made and stored back.
		Bundle metaData = shadowOf(app().getPackageManager())
				.getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
		if (metaData == null) {
			metaData = new Bundle();
			shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
					.applicationInfo.metaData = metaData;
		}
		metaData.putString(key, value);
	}

	/** What a call answered: its onComplete's value, or an Error of its onError. */
	public static class Answer extends AsyncResponseHandler {
		/**
		 * Set from whichever thread answers and read by the test thread.
		 */
		private final AtomicReference<Object> value = new AtomicReference<Object>();

		public static class Error {
			public final Throwable error;
			public final String content;

			Error(Throwable error, String content) {
				this.error = error;
				this.content = content;
			}
		}

		@Override
		public void onComplete(String content) {
			value.set(content);
		}

		@Override
		public void onComplete(JSONObject content) {
			value.set(content);
		}

		@Override
		public void onComplete(JSONArray content) {
			value.set(content);
		}

		@Override
		public void onComplete(Weather content) {
			value.set(content);
		}

		@Override
		public void onComplete(List<Weather> content) {
			value.set(content);
		}

		@Override
		public void onComplete(WeatherMedia content) {
			value.set(content);
		}

		@Override
		public void onError(Throwable error, String content) {
			// An error is wrapped, so any answer is non-null and null keeps meaning "not yet".
			value.set(new Error(error, content));
		}

		/** The value, once it came; an error fails the test. */
		@SuppressWarnings("unchecked")
		public <T> T get() throws InterruptedException {
			// await treats null as not yet, so an onComplete with null never counts as an answer
			// and the wait fails after 15 seconds.
			Object result = await(value::get);
			if (result instanceof Error) {
				throw new AssertionError("onError: " + ((Error) result).content, ((Error) result).error);
			}
			return (T) result;
		}

		/** The error, once it came; a value fails the test. */
		public Error error() throws InterruptedException {
			Object result = await(value::get);
			if (!(result instanceof Error)) {
				throw new AssertionError("onComplete: " + result);
			}
			return (Error) result;
		}

		/** The error or value that came already, without running the looper. */
		public Object now() {
			// For calls that refuse their arguments before any request, where the error is already
			// set.
			return value.get();
		}
	}

	/** A call of the library that answers through the handler it is given. */
	public interface Call {
		void run(Answer answer) throws Exception;
	}

	/** Makes the call and returns its value; an error fails the test. */
	public static <T> T call(Call call) throws Exception {
		Answer answer = new Answer();
		call.run(answer);
		return answer.get();
	}

	/** A small file to upload. */
	public static File file(String name, String text) throws Exception {
		File file = new File(app().getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Signs in a new user through UserAPI, as an app does before the calls that need one. */
	public static JSONObject signIn(String userName) throws Exception {
		Answer registered = new Answer();
		// Every signed-in user gets the same password and phone, and an e-mail address built from
		// the user name.
		UserAPI.register(app(), userName, "secret", "13800000000", userName + "@mail.example", registered);
		registered.get();
		Answer login = new Answer();
		UserAPI.login(app(), userName, "secret", login);
		return login.get();
	}

	/** Runs the main looper until the value is there, for 15 seconds at most. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		// 15000 ms = 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			// Boolean.FALSE counts as not yet, so a boolean condition can be awaited. () -> true
			// returns after one idle of the looper.
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			// The short sleep lets request threads move on between idles.
			Thread.sleep(10);
		}
		fail("nothing came in time");
		// Never reached, because fail throws. It is there only to satisfy the compiler.
		return null;
	}

	/**
	 * Creates the services that the library started, once each, and gives them their intents.
	 * Robolectric lists binds too: those name no class, and its bind answers them.
	 */
	public void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// Binds carry no component and are skipped here.
			if (intent.getComponent() != null) {
				// The same instance gets every start, with a new startId each time.
				service(intent.getComponent()).onStartCommand(intent, 0, ++startId);
			}
		}
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			Service service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.onDestroy();
			}
		}
	}

	/** The running service of that class, created the first time. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(ComponentName component) throws Exception {
		Service service = services.get(component.getClassName());
		if (service == null) {
			// create() runs onCreate, once per class.
			service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()))
					.create().get();
			services.put(component.getClassName(), service);
		}
		return (T) service;
	}
}
