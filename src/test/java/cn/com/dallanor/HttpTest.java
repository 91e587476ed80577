/*
 * Checks how failures are reported. A reply that is not JSON and an unreachable host must both
 * reach onFailure on the main looper with the matching exception type. Missing or empty arguments
 * must be refused through onError before any request is made.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.com.dallanor.api.SceneAPI;
import cn.com.dallanor.api.UserAPI;
import cn.com.dallanor.api.VASAPI;
import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	/**
	 * Builds a handler that stores the failure and asserts inside onFailure that it runs on the
	 * main looper, which is the looper of the test thread that made the request.
	 */
	private static JsonHttpResponseHandler failureOnMainLooper(AtomicReference<Throwable> failure) {
		return new JsonHttpResponseHandler(true, false) {
			@Override
			public void onFailure(Throwable error, String content) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				failure.set(error);
			}
		};
	}

	@Test
	public void failedRequestsReachOnFailureOnTheCallersLooper() throws Exception {
		new Host();
		// a body that is not JSON: the user id service answers plain text
		AtomicReference<Throwable> notJson = new AtomicReference<Throwable>();
		AsyncClient.post(Host.app(), "http://app.dallanor.com.cn/smartWeather", "{\"method\":\"uuid\"}", false, true,
				failureOnMainLooper(notJson));
		// Host.await runs the main looper until the failure is stored; parsing the plain-text body
		// must raise a JSONException.
		assertTrue(Host.await(notJson::get) instanceof JSONException);

		// a host that cannot be reached
		AtomicReference<Throwable> unreachable = new AtomicReference<Throwable>();
		AsyncClient.get(Host.app(), "http://nowhere.example/", failureOnMainLooper(unreachable));
		// A host that cannot be resolved or reached must surface as an IOException.
		assertTrue(Host.await(unreachable::get) instanceof IOException);
	}

	@Test
	public void badArgumentsAreRefusedBeforeAnyRequest() throws Exception {
		// No Host is created in this test, since these calls never reach a stub. now() reads the
		// answer without running the looper, so each error must already be stored when the call
		// returns.
		Host.Answer noFile = new Host.Answer();
		UserAPI.uploadPortrait(Host.app(), new File("missing.png"), "png", noFile);
		// A file that does not exist is reported as FileNotFoundException before anything is sent.
		assertTrue(((Host.Answer.Error) noFile.now()).error instanceof FileNotFoundException);

		Host.Answer noCity = new Host.Answer();
		// An empty array counts as no city id.
		UserAPI.bookCity(Host.app(), new JSONArray(), noCity);
		assertEquals("cityId is null or empty", ((Host.Answer.Error) noCity.now()).content);

		Host.Answer noImage = new Host.Answer();
		// A null image is refused with its own message, even though the other arguments are empty
		// or null as well.
		SceneAPI.uploadScene(Host.app(), "", null, "jpg", null, null, noImage);
		assertEquals("image is null or empty", ((Host.Answer.Error) noImage.now()).content);

		Host.Answer noServices = new Host.Answer();
		VASAPI.subscribeVAS(Host.app(), null, noServices);
		assertEquals("serviceIds is null or empty", ((Host.Answer.Error) noServices.now()).content);
	}
}
