package cn.com.dallanor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * What Android does for the library under Robolectric: its main looper, the services that the
 * library starts, and the app's meta data; and the stub services it talks to.
 */
public class Host {

	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId = 0;

	public Host() throws Exception {
		StubServer.start();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the app's meta data, as an app's manifest would. */
	public static void metaData(String key, String value) {
		Bundle metaData = shadowOf(app().getPackageManager())
				.getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
		if (metaData == null) {
			metaData = new Bundle();
			shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
					.applicationInfo.metaData = metaData;
		}
		metaData.putString(key, value);
	}

	/** Runs the main looper until the value is there, for 15 seconds at most. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(10);
		}
		fail("nothing came in time");
		return null;
	}

	/**
	 * Creates the services that the library started, once each, and gives them their intents.
	 * Robolectric lists binds too: those name no class, and its bind answers them.
	 */
	public void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() != null) {
				service(intent.getComponent()).onStartCommand(intent, 0, ++startId);
			}
		}
	}

	/** The running service of that class, created the first time. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(ComponentName component) throws Exception {
		Service service = services.get(component.getClassName());
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()))
					.create().get();
			services.put(component.getClassName(), service);
		}
		return (T) service;
	}
}
