/*
 * Runs the push client end to end against the stub push server. The notification service is bound,
 * push is enabled, the network is reported, and the test waits until the device id is connected.
 * It then checks the ping alarm's interval, a notification reaching the notifier and a ping
 * answered by a pong. It also checks reconnection after the server drops the connection, after a
 * ping gets no pong, and after the network goes and comes back while a reconnect is pending.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.dallanor.api.PushAgent;
import cn.com.dallanor.util.DeviceUtil;

import com.telvirix.pn.PNConfiguration;
import com.telvirix.pn.client.NotificationService;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushConnectsAnswersTheServerAndReconnects() throws Exception {
		Host host = new Host();
		PushServer server = StubServer.push();
		String deviceId = DeviceUtil.getUniqueDeviceId(Host.app());
		// an MD5 in hex, two digits a byte
		assertTrue(deviceId.matches("[0-9a-f]{32}"));
		// what Android hands IntentService when it binds the notification service
		ComponentName component = new ComponentName(Host.app(), NotificationService.class);
		NotificationService service = host.service(component);
		// From here on, Robolectric answers binds to the notification service with this service's
		// binder.
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));

		AtomicReference<String> shown = new AtomicReference<String>();
		PushAgent.getInstance(Host.app()).setNotifier((type, id, title, content, detail) ->
				shown.set(type + "/" + id + "/" + title + "/" + content + "/" + detail));
		PushAgent.getInstance(Host.app()).enable();
		// Creates the services that enable started and hands them their intents.
		host.runStartedServices();
		// With a value that is always true, Host.await runs the main looper once and returns.
		Host.await(() -> true);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Services can be started while the connection is being made, so they are run on every
		// round of the wait.
		Host.await(() -> { try { host.runStartedServices(); } catch (Exception e) { throw new RuntimeException(e); }
			return server.devices().contains(deviceId); });

		// server.received lists what the device sent; the wait is for 4 before the alarm is
		// checked.
		Host.await(() -> server.received().contains("4"));
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm repeats every 300000 ms, which is five minutes.
		assertEquals(300000, Host.await(() -> shadowOf(alarms).peekNextScheduledAlarm()).interval);

		server.sendNotification(deviceId, "{\"type\":\"warning\",\"id\":7,\"title\":\"大风\",\"content\":\"大风蓝色预警\",\"detail\":\"0501\",\"cert\":\"cn.com.dallanor\"}");
		assertEquals("warning/7/大风/大风蓝色预警/0501", Host.await(shown::get));
		// Once the notification has been shown, the device is expected to have sent 8 back.
		assertTrue(server.received().contains("8"));

		// the alarm's ping gets its pong: the connection stays
		PNConfiguration.setPacketReplyTimeout(1000);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		host.runStartedServices();
		Host.await(() -> server.received().contains("6"));
		Thread.sleep(1500);
		// Still exactly one 2|deviceId, so the answered ping made no new connection.
		assertEquals(1, Collections.frequency(server.received(), "2|" + deviceId));

		// a server that closes the connection: the reconnection manager connects again
		server.drop(deviceId);
		// Each new connection adds one 2|deviceId, so the count goes to 2 here, 3 and then 4
		// below.
		Host.await(() -> Collections.frequency(server.received(), "2|" + deviceId) == 2);

		// a ping with no pong: the connection is closed and made again
		server.answerPings(false);
		// The alarm is waited for again because the reconnection scheduled a new one.
		Host.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		host.runStartedServices();
		Host.await(() -> Collections.frequency(server.received(), "2|" + deviceId) == 3);
		// Pongs are turned back on so later connections are not dropped.
		server.answerPings(true);

		// a network lost and back while the reconnection manager waits: the device is connected again
		Host.await(() -> !reconnecting());
		server.drop(deviceId);
		Host.await(PushTest::reconnecting);
		ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// First no active network, then the original network back; each change is followed by the
		// broadcast, one looper run and the started services.
		for (NetworkInfo active : new NetworkInfo[] {null, network}) {
			shadowOf(connectivity).setActiveNetworkInfo(active);
			Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			host.runStartedServices();
		}
		Host.await(() -> Collections.frequency(server.received(), "2|" + deviceId) == 4);
	}

	/**
	 * The reconnection manager is seen only as a live thread with this name.
	 */
	private static boolean reconnecting() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PN Reconnection Manager"));
	}
}
