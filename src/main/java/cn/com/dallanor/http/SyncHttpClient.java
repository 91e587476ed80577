package cn.com.dallanor.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Posts on the calling thread and returns the answer's text; on failure it returns what
 * onRequestFailed returns. The flags encode the body as AsyncClient's do.
 */
public class SyncHttpClient {

	/**
	 * Blocks until the answer comes or the timeout ends. It shares AsyncClient's client and its
	 * limit of 10 connections per host.
	 */
	public String post(Context context, String url, String body, boolean isEncrypt, boolean isZip) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(AsyncClient.encode(body, isEncrypt, isZip));
			HttpResponse response = AsyncClient.getHttpClient().execute(post);
			// Read before the status check, so an error answer's text reaches onRequestFailed. The
			// answer is not decrypted or uncompressed.
			String content = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status >= 300) {
				return onRequestFailed(new HttpResponseException(status,
						response.getStatusLine().getReasonPhrase()), content);
			}
			return content;
		} catch (IOException e) {
			return onRequestFailed(e, null);
		}
	}

	/**
	 * Override to give a fallback answer; this one returns null.
	 */
	public String onRequestFailed(Throwable error, String content) {
		return null;
	}
}
