/*
 * Checks AuthorizeUtil.oauthWeather. With no WEATHER_APPKEY in the meta data it fails at once
 * without a request. With a key the stub refuses it, and the authorization then counts as expired.
 */
package cn.com.dallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dallanor.util.AuthorizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Test
	public void theLicenceServerRefusesAndNoKeyIsRefusedBeforeAnyRequest() throws Exception {
		new Host();
		Host.Answer noKey = new Host.Answer();
		AuthorizeUtil.oauthWeather(Host.app(), noKey);
		// now() is enough because this error comes before any request.
		assertEquals("appKey can't be empty", ((Host.Answer.Error) noKey.now()).content);

		Host.metaData("WEATHER_APPKEY", "an-app-key");
		Host.Answer refused = new Host.Answer();
		AuthorizeUtil.oauthWeather(Host.app(), refused);
		// error() runs the looper until the refusal arrives, and fails the test if a value came
		// instead.
		assertEquals("Authorize Failure", refused.error().content);
		assertTrue(AuthorizeUtil.isExpires(Host.app()));
	}
}
