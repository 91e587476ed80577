/*
 * Reads the show types, a filtered list, one detail and the update check from the show data of
 * Services; none of these calls changes state, so their order does not matter.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;

import cn.com.dallanor.api.ShowAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	@Test
	public void typesListDetailAndUpdates() throws Exception {
		new Host();
		assertEquals(2, Host.<JSONObject>call(a -> ShowAPI.getShowTypes(Host.app(), a)).getJSONArray("data").length());

		// Only shows whose type is in the list and whose gender equals the one asked are listed,
		// which leaves show 102.
		JSONArray list = Host.<JSONObject>call(a -> ShowAPI.getShowList(Host.app(), new JSONArray().put("1"), 2, a)).getJSONArray("data");
		assertEquals(1, list.length());
		assertEquals("102", list.getJSONObject(0).getString("id"));

		assertEquals("暖色大衣", Host.<JSONObject>call(a -> ShowAPI.getShowDetail(Host.app(), "102", a))
				.getJSONObject("data").getString("title"));
		assertEquals("FAILURE", Host.<JSONObject>call(a -> ShowAPI.getShowDetail(Host.app(), "999", a)).getString("status"));

		JSONArray asked = new JSONArray().put(new JSONObject().put("type", "1").put("id", "101"));
		JSONObject updates = Host.<JSONObject>call(a -> ShowAPI.updateShow(Host.app(), asked, a)).getJSONArray("data").getJSONObject(0);
		// The updates for type 1 after id 101 are the type-1 shows with a numerically larger id.
		assertEquals("[\"102\"]", updates.getJSONArray("ids").toString());
	}
}
