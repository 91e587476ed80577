/*
 * Uploads one video for a signed-in user and reads it back from the newest-videos and my-videos
 * lists, then draws a lottery ticket and spends it on a wish. Services keeps videos newest first,
 * one ticket per userId and one wish per ticket, so the repeated lottery and the repeated wish
 * both fail.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;

import cn.com.dallanor.api.VideoAPI;
import cn.com.dallanor.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Test
	public void videosLotteryAndWishes() throws Exception {
		new Host();
		Host.signIn("video.user");
		RequestParams params = new RequestParams();
		params.put("title", "初雪");
		params.put("category", "1");
		params.put("video", Host.file("snow.mp4", "mp4 bytes"));
		long id = Host.<JSONObject>call(a -> VideoAPI.uploadVideo(Host.app(), params, a)).getJSONObject("data").getLong("id");

		assertEquals(id, Host.<JSONObject>call(a -> VideoAPI.getNewVideos(Host.app(), 0, 5, a))
				.getJSONArray("data").getJSONObject(0).getLong("id"));
		JSONObject mine = Host.<JSONObject>call(a -> VideoAPI.getMyVideos(Host.app(), 1, 0, 5, a)).getJSONArray("data").getJSONObject(0);
		assertEquals("初雪", mine.getString("title"));
		assertEquals("2", mine.getString("type"));
		// My videos are filtered by user and category, and the upload was category 1, so category
		// 2 gives 0.
		assertEquals(0, Host.<JSONObject>call(a -> VideoAPI.getMyVideos(Host.app(), 2, 0, 5, a)).getInt("total"));
		assertEquals(2, Host.<JSONObject>call(a -> VideoAPI.getVideos(Host.app(), 1, 0, 5, a)).getInt("total"));

		long ticket = Host.<JSONObject>call(a -> VideoAPI.lottery(Host.app(), a)).getJSONObject("data").getLong("id");
		assertEquals("FAILURE", Host.<JSONObject>call(a -> VideoAPI.lottery(Host.app(), a)).getString("status"));
		assertEquals("SUCCESS", Host.<JSONObject>call(a -> VideoAPI.uploadWish(Host.app(), ticket, 2, "小明", "明天晴天", "晴晴", a)).getString("status"));
		assertEquals("FAILURE", Host.<JSONObject>call(a -> VideoAPI.uploadWish(Host.app(), ticket, 2, "小明", "again", "晴晴", a)).getString("status"));
		JSONArray anchors = Host.<JSONObject>call(a -> VideoAPI.getAnchors(Host.app(), a)).getJSONArray("data");
		// An anchor's wishes count the stored wishes that name its id.
		assertEquals(1, anchors.getJSONObject(1).getInt("wishes"));
	}
}
