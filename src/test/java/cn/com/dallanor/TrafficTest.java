/*
 * Starts the traffic service through TrafficStatsUtil and checks that TrafficStatsService books
 * traffic under the network type in use: mobile first, then Wi-Fi after a connectivity broadcast.
 * Stopping the service must unregister its ServiceReceiver.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.com.dallanor.util.ServiceReceiver;
import cn.com.dallanor.util.TrafficStatsService;
import cn.com.dallanor.util.TrafficStatsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	/**
	 * True while any receiver registered with the application, as Robolectric's shadow records it,
	 * is a ServiceReceiver.
	 */
	private static boolean serviceReceiverRegistered() {
		return shadowOf(Host.app()).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.broadcastReceiver instanceof ServiceReceiver);
	}

	@Test
	public void trafficIsCountedForTheCurrentNetworkType() throws Exception {
		Host host = new Host();
		// the Wi-Fi radio is on, but the phone uses its mobile network
		((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		TrafficStatsUtil.startService(Host.app());
		host.runStartedServices();
		assertTrue(serviceReceiverRegistered());
		JSONObject traffic = TrafficStatsService.getTraffic();
		assertEquals("0", traffic.getString("wifi"));
		assertEquals("10", traffic.getString("mobile"));

		// the phone moves to its Wi-Fi network
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The factory call passes no type name, so it is set by reflection and getTypeName reads
		// WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
		Host.app().sendBroadcast(change);
		Host.await(() -> true);
		// After the change the same amount is counted under wifi and none under mobile.
		host.runStartedServices();
		traffic = TrafficStatsService.getTraffic();
		assertEquals("10", traffic.getString("wifi"));
		assertEquals("0", traffic.getString("mobile"));

		TrafficStatsUtil.stopService(Host.app());
		host.runStartedServices();
		assertFalse(serviceReceiverRegistered());
	}
}
