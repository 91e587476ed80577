/*
 * Exercises CommonAPI against the stub server: feedback, error and questionnaire reports, version
 * and plugin update checks, meta data download, splash screens, ads, notices and the daily push
 * setting. Each call goes through Host.call, which runs the main looper until the answer comes and
 * fails the test on onError. A FAILURE status therefore reaches these assertions as a normal JSON
 * answer, not through onError.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.CommonAPI;
import cn.com.dallanor.util.MetaDataUtil;
import cn.com.dallanor.util.StatisticUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	/**
	 * Runs before each test, so every test starts with the stubs running and READ_PHONE_STATE
	 * granted.
	 */
	@Before
	public void startStubs() throws Exception {
		// The instance is thrown away; only the constructor's side effects are needed.
		new Host();
	}


	@Test
	public void reportsAreKept() throws Exception {
		JSONObject first = Host.<JSONObject>call(a -> CommonAPI.uploadFeedBack(Host.app(), "雷达图打不开", "a@mail.example", "13800000000", a));
		JSONObject second = Host.<JSONObject>call(a -> CommonAPI.uploadFeedBack(Host.app(), "太慢了", "", "", a));
		// Each feedback answer carries a running count, and the second must be exactly one above
		// the first.
		assertEquals(first.getJSONObject("data").getInt("count") + 1, second.getJSONObject("data").getInt("count"));
		// Empty content is refused by the server with FAILURE rather than through onError.
		assertEquals("FAILURE", Host.<JSONObject>call(a -> CommonAPI.uploadFeedBack(Host.app(), "", "", "", a)).getString("status"));
		// quotes in the text reach the server as they are
		Host.<JSONObject>call(a -> CommonAPI.uploadFeedBack(Host.app(), "it's \"slow\" \\", "", "", a));
		// The stub keeps every feedback it received, and the last one must hold the text
		// unchanged, quotes and backslash included.
		assertEquals("it's \"slow\" \\", StubServer.feedback().get(StubServer.feedback().size() - 1).getString("content"));

		assertEquals("SUCCESS", Host.<JSONObject>call(a -> CommonAPI.reportError(Host.app(), "android_15", "2.6.8", "5", "10101",
				"1", "phone", "java.lang.NullPointerException", a)).getString("status"));
		assertEquals("SUCCESS", Host.<JSONObject>call(a -> CommonAPI.uploadQuestionnaire(Host.app(), "{\"q1\":\"don't know\"}",
				"a@mail.example", "13800000000", a)).getString("status"));
	}

	@Test
	public void versionsPluginsAndMetaData() throws Exception {
		assertTrue(Host.<JSONObject>call(a -> CommonAPI.updateVersion(Host.app(), a)).getJSONObject("data").getBoolean("update"));
		// Radar at version 1.2 is offered an update and at 1.3 it is not; an unknown plugin name
		// gives FAILURE.
		assertTrue(Host.<JSONObject>call(a -> CommonAPI.updatePlugin(Host.app(), "radar", "1.2", a)).getJSONObject("data").getBoolean("update"));
		assertFalse(Host.<JSONObject>call(a -> CommonAPI.updatePlugin(Host.app(), "radar", "1.3", a)).getJSONObject("data").getBoolean("update"));
		assertEquals("FAILURE", Host.<JSONObject>call(a -> CommonAPI.updatePlugin(Host.app(), "nothing", "1.0", a)).getString("status"));

		Host.Answer meta = new Host.Answer();
		// The answer is the plain string update completed, and afterwards MetaDataUtil holds
		// version 5 and province version 10101.
		CommonAPI.getMetaData(Host.app(), "", "10101", "", meta);
		assertEquals("update completed", meta.get());
		assertEquals("5", MetaDataUtil.getVersion(Host.app()));
		assertEquals("10101", MetaDataUtil.getProvinceVersion(Host.app()));
		String saved = MetaDataUtil.getMetaData(Host.app());
		// the same province and version again: nothing new, the saved meta data stays
		Host.Answer again = new Host.Answer();
		CommonAPI.getMetaData(Host.app(), "", "10101", "", again);
		// Only the answer's arrival matters here; what counts is that the saved meta data is
		// unchanged.
		again.get();
		assertEquals(saved, MetaDataUtil.getMetaData(Host.app()));
	}

	@Test
	public void splashAdsNoticesAndDailyPush() throws Exception {
		// Passing s1, the test expects exactly one splash back, with id s2.
		JSONArray splashes = Host.<JSONObject>call(a -> CommonAPI.getSplash(Host.app(), "s1", "101010100", a)).getJSONArray("data");
		assertEquals(1, splashes.length());
		assertEquals("s2", splashes.getJSONObject(0).getString("id"));

		assertEquals(0, Host.<JSONObject>call(a -> CommonAPI.getAds(Host.app(), new JSONArray().put("toplogo"), a)).getJSONArray("data").length());

		// The first notice request returns three notices and moves the saved notice id to 13. The
		// same request again returns none, so notices already received are not sent twice.
		assertEquals(3, Host.<JSONObject>call(a -> CommonAPI.getNotice(Host.app(), 0, 10, a)).getJSONArray("data").length());
		assertEquals(13, StatisticUtil.getNoticeId(Host.app()));
		assertEquals(0, Host.<JSONObject>call(a -> CommonAPI.getNotice(Host.app(), 0, 10, a)).getJSONArray("data").length());

		JSONObject set = Host.<JSONObject>call(a -> CommonAPI.setDailyPush(Host.app(), 7, 9, "101010100", a));
		assertEquals("101010100", set.getJSONObject("data").getString("pushCityId"));
		// Replacing 7 with 25 makes the server answer FAILURE.
		assertEquals("FAILURE", Host.<JSONObject>call(a -> CommonAPI.setDailyPush(Host.app(), 25, 9, "101010100", a)).getString("status"));
	}
}
