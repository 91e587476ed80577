/*
 * Drives one signed-in user through SceneAPI against the scene handlers of Services: a portrait,
 * then a scene with an image and a voice, then a query, a comment and two lauds, each step reading
 * the state the earlier ones left. The portrait must come before the scene, because uploadScene
 * copies the uploader's portrait into memberInfo only when an uploaded one exists. The comment and
 * the lauds need the scene, since Services refuses both for an unknown imageName.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.api.SceneAPI;
import cn.com.dallanor.api.UserAPI;
import cn.com.dallanor.util.LoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	@Test
	public void scenesCommentsAndLauds() throws Exception {
		new Host();
		Host.signIn("scene.user");
		Host.call(a -> UserAPI.uploadPortrait(Host.app(), Host.file("me.jpg", "jpg"), "jpg", a));
		String imageName = Host.<JSONObject>call(a -> SceneAPI.uploadScene(Host.app(), "雪景",
				Host.file("snow.jpg", "jpg bytes"), "jpg", Host.file("wind.amr", "amr"), "amr", a)).getString("imageName");

		JSONObject scenes = Host.call(a -> SceneAPI.getSecne(Host.app(), LoginUtil.getUID(Host.app()), 10, "0", "10101", "101010100", a));
		JSONObject scene = scenes.getJSONArray("scenes").getJSONObject(0);
		assertTrue(scene.getString("imageName"), scene.getString("imageName")
				.matches("http://myspace0[1-3]\\.forecast-host\\.example/" + imageName + "\\.jpg"));
		assertTrue(scene.getString("voiceName").matches("http://myspace0[1-3]\\.forecast-host\\.example/voice/v\\d+\\.amr"));
		assertTrue(scene.getJSONObject("memberInfo").getString("icon").matches("http://myspace0[1-3]\\.forecast-host\\.example/p\\d+\\.jpg"));
		// A uid other than the uploader's filters every scene out, so the page is empty rather
		// than an error.
		assertEquals(0, Host.<JSONObject>call(a -> SceneAPI.getSecne(Host.app(), "someone-else", 10, "0", "", "", a))
				.getJSONArray("scenes").length());

		Host.call(a -> SceneAPI.uploadComment(Host.app(), imageName, "text", "好美", null, null, "", a));
		JSONArray comments = Host.<JSONObject>call(a -> SceneAPI.getComment(Host.app(), imageName, 10, "0", a)).getJSONArray("comments");
		assertEquals("好美", comments.getJSONObject(0).getString("content"));

		// The laud set of an image holds each uid once, so the first laud gives result 1, the
		// repeat gives result 0, and the count below stays 1.
		assertEquals("1", Host.<JSONObject>call(a -> SceneAPI.uploadLaud(Host.app(), imageName, a)).getString("result"));
		assertEquals("0", Host.<JSONObject>call(a -> SceneAPI.uploadLaud(Host.app(), imageName, a)).getString("result"));
		JSONArray names = new JSONArray().put(imageName);
		JSONObject counts = Host.<JSONObject>call(a -> SceneAPI.getComments(Host.app(), names, a)).getJSONArray("data").getJSONObject(0);
		assertEquals(1, counts.getInt("comments"));
		assertEquals(1, counts.getInt("lauds"));
		assertTrue(Host.<JSONObject>call(a -> SceneAPI.inspectLauded(Host.app(), names, a))
				.getJSONArray("data").getJSONObject(0).getBoolean("lauded"));
	}
}
