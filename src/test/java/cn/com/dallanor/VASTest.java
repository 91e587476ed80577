/*
 * Subscribes and unsubscribes value-added services for a signed-in user through VASAPI, relying on
 * the vas rule of Services. With a province it lists the services of that province or of no
 * province, each marked subscribed or not; without a province it lists only the subscribed
 * services.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.VASAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VASTest {

	@Test
	public void servicesAreSubscribedAndUnsubscribed() throws Exception {
		new Host();
		Host.signIn("vas.user");
		assertEquals(2, Host.<JSONObject>call(a -> VASAPI.getVAS(Host.app(), "10101", "116.39", "39.90", "101010100",
				new JSONArray(), a)).getJSONArray("data").length());

		Host.call(a -> VASAPI.subscribeVAS(Host.app(), new JSONArray().put(201).put(203), a));
		JSONArray subscribed = Host.<JSONObject>call(a -> VASAPI.subscribedVAS(Host.app(), a)).getJSONArray("data");
		assertEquals(2, subscribed.length());
		JSONArray inShanghai = Host.<JSONObject>call(a -> VASAPI.getVAS(Host.app(), "10102", "121.47", "31.23",
				"101020100", new JSONArray(), a)).getJSONArray("data");
		// Province 10102 is offered three services, and the third is one of the two just
		// subscribed.
		assertEquals(3, inShanghai.length());
		assertTrue(inShanghai.getJSONObject(2).getBoolean("subscribed"));

		Host.call(a -> VASAPI.unsubscribeVAS(Host.app(), new JSONArray().put(201), a));
		subscribed = Host.<JSONObject>call(a -> VASAPI.subscribedVAS(Host.app(), a)).getJSONArray("data");
		assertEquals(1, subscribed.length());
		assertEquals(203, subscribed.getJSONObject(0).getInt("id"));
	}
}
