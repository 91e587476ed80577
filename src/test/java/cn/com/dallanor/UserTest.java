/*
 * Exercises UserAPI's sign-in, account, portrait, booking and score calls against the user
 * handlers of Services, and checks what LoginUtil and StatisticUtil keep on the client. Each test
 * builds a fresh Host and signs in its own user name. The /mobile handlers that act on an account
 * look the user up by uId and accessToken together and fail when the two disagree.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.UserAPI;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.StatisticUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	@Before
	public void startStubs() throws Exception {
		new Host();
	}


	@Test
	public void signInAndOut() throws Exception {
		JSONObject result = Host.signIn("li.lei");
		assertEquals("success", result.getString("status"));
		assertEquals("li.lei", LoginUtil.getUserName(Host.app()));
		assertEquals(result.getJSONObject("data").getString("uId"), LoginUtil.getUID(Host.app()));
		assertEquals("ChinaWeather", LoginUtil.getUserType(Host.app()));
		assertFalse(UserAPI.isExpired(Host.app()));
		// Registering a user name that is taken fails inside the nested result object.
		assertEquals("failure", Host.<JSONObject>call(a -> UserAPI.register(Host.app(), "li.lei", "x", "", "", a))
				.getJSONObject("result").getString("status"));

		UserAPI.logout(Host.app());
		assertEquals("", LoginUtil.getUID(Host.app()));
		assertTrue(UserAPI.isExpired(Host.app()));
		// A wrong password fails and leaves the access token empty, as logout left it.
		assertEquals("failure", Host.<JSONObject>call(a -> UserAPI.login(Host.app(), "li.lei", "wrong", a)).getString("status"));
		assertEquals("", LoginUtil.getAccessToken(Host.app()));

		// Any third-party account is accepted, and Services builds its uId from the type and the
		// openId, here tp2_open-1.
		assertEquals("success", Host.<JSONObject>call(a -> UserAPI.thirdPartyLogin(Host.app(), 2, "open-1", "token", a)).getString("status"));
		assertEquals("SinaWeibo", LoginUtil.getUserType(Host.app()));
	}

	@Test
	public void passwordInfoAndEmail() throws Exception {
		Host.signIn("han.meimei");
		// Only a matching old password succeeds, and after the change login accepts the new
		// password.
		assertEquals("FAILURE", Host.<JSONObject>call(a -> UserAPI.changePassword(Host.app(), "wrong", "new", a)).getString("status"));
		assertEquals("SUCCESS", Host.<JSONObject>call(a -> UserAPI.changePassword(Host.app(), "secret", "n3w", a)).getString("status"));
		assertEquals("success", Host.<JSONObject>call(a -> UserAPI.login(Host.app(), "han.meimei", "n3w", a)).getString("status"));

		// NickName replaces the user's nick name, while other keys such as sex go into the info
		// object that getInfo merges with the email and the other fields.
		Host.<JSONObject>call(a -> UserAPI.updateUserInfo(Host.app(), new JSONObject().put("nickName", "梅梅").put("sex", "female"), a));
		Host.<JSONObject>call(a -> UserAPI.bindingEmail(Host.app(), "mm@mail.example", a));
		JSONObject info = Host.<JSONObject>call(a -> UserAPI.getUserInfo(Host.app(), a)).getJSONObject("data");
		assertEquals("梅梅", info.getString("nickName"));
		assertEquals("female", info.getString("sex"));
		assertEquals("mm@mail.example", info.getString("email"));
	}

	@Test
	public void portraits() throws Exception {
		Host.signIn("portrait.user");
		JSONObject uploaded = Host.<JSONObject>call(a -> UserAPI.uploadPortrait(Host.app(), Host.file("me.png", "png bytes"), "png", a));
		JSONObject portrait = Host.<JSONObject>call(a -> UserAPI.getPortrait(Host.app(), "", a));
		assertTrue(portrait.getString("imageName"), portrait.getString("imageName")
				.matches("http://avatar0[1-3]\\.userservice\\.example/" + uploaded.getString("imageName") + "\\.png"));

		// A local portrait replaces the uploaded one for the uid, so the query now answers mode
		// local with the tag.
		Host.<JSONObject>call(a -> UserAPI.uploadLocalPortrait(Host.app(), "avatar-3", a));
		portrait = Host.<JSONObject>call(a -> UserAPI.getPortrait(Host.app(), "", a));
		assertEquals("local", portrait.getString("mode"));
		assertEquals("avatar-3", portrait.getString("imageTag"));
	}

	@Test
	public void bookedCitiesIndexesAndScores() throws Exception {
		Host.signIn("booker");
		Host.<JSONObject>call(a -> UserAPI.bookCity(Host.app(), new JSONArray().put("101010100").put("101020100"), a));
		Host.<JSONObject>call(a -> UserAPI.unBookCity(Host.app(), new JSONArray().put("101010100"), a));
		// Booking adds both ids to an ordered set and unbooking removes one, so one city remains.
		assertEquals(new HashSet<String>(Arrays.asList("101020100")), StatisticUtil.getBookedCityId(Host.app()));

		Host.<JSONObject>call(a -> UserAPI.bookIndex(Host.app(), new JSONArray().put("ct").put("uv"), a));
		// The unbook answer lists what is still booked, in booking order.
		assertEquals("[\"uv\"]", Host.<JSONObject>call(a -> UserAPI.unBookIndex(Host.app(), new JSONArray().put("ct"), a))
				.getJSONArray("data").toString());

		Host.<JSONObject>call(a -> UserAPI.addScore(Host.app(), 5, "signed in", "login", a));
		Host.<JSONObject>call(a -> UserAPI.addScore(Host.app(), 3, "shared", "share", a));
		JSONObject history = Host.<JSONObject>call(a -> UserAPI.getScoreHistory(Host.app(), 1, 10, a));
		// The total adds up every stored score, 5 + 3 = 8, whatever page is asked.
		assertEquals(8, history.getInt("total"));
		assertEquals("share", history.getJSONArray("data").getJSONObject(0).getString("action"));
	}
}
