/*
 * Follows one statistics session from StatAgent.onResume, through two events and onPause, to
 * onStop, then reads the upload that the /statInterface handler of Services records. Before onStop
 * the app is put in the background through the shadow ActivityManager, and both isAppOnForeground
 * asserts confirm that setup.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import cn.com.dallanor.api.StatAgent;
import cn.com.dallanor.util.StatisticUtil;
import cn.com.dallanor.util.UserIdUtil;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatAgentTest {

	@Test
	public void theSessionIsUploadedWhenTheAppLeavesTheForeground() throws Exception {
		Host host = new Host();
		UserIdUtil.saveUserIdAll(Host.app(), "100000000000042");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StatAgent.onResume(activity);
		host.runStartedServices();
		StatAgent.onEvent(activity, "share");
		StatAgent.onEvent(activity, "share");
		StatAgent.onPause(activity, "201");

		// the app goes to the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = Host.app().getPackageName();
		// A cached importance on the app's own process name puts it outside the foreground.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager activityManager = shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setProcesses(Collections.singletonList(process));
		assertFalse(StatisticUtil.isAppOnForeground(Host.app()));
		// newer platforms list the app's own task even while it is in the background
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = activity.getComponentName();
		ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
		recent.baseIntent = new Intent().setComponent(activity.getComponentName());
		activityManager.setTasks(Collections.singletonList(task));
		activityManager.setRecentTasks(Collections.singletonList(recent));
		assertFalse(StatisticUtil.isAppOnForeground(Host.app()));
		// The upload count is taken before onStop, so the wait below picks the upload this call
		// adds and not an older one.
		int before = StubServer.statUploads().size();
		StatAgent.onStop(activity);

		JSONObject upload = Host.await(() -> StubServer.statUploads().size() > before
				? StubServer.statUploads().get(before) : null);
		assertEquals("100000000000042", upload.getString("userId"));
		// Two onEvent calls with the same name give a count of 2, and the page view carries the
		// activity's simple class name and the service id passed to onPause.
		assertEquals(2, upload.getJSONObject("event").getJSONObject("share").getInt("num"));
		JSONObject page = upload.getJSONArray("pageViewInfo").getJSONObject(0);
		assertEquals("Activity", page.getString("activities"));
		assertEquals("201", page.getString("serviceId"));
		assertEquals(2, upload.getJSONObject("appTraffic").length());
	}
}
