/*
 * Runs HTTP requests on a shared cached thread pool and reports each outcome through the handler
 * passed in. The get and post methods build a request, and post encodes its body first;
 * sendRequest then submits it. The task runs it with one lazily built client, passes the response
 * to the handler unless the thread was interrupted, and drains the entity. Each future is filed
 * under the calling context so that cancel can stop that context's requests; the map holds its
 * contexts weakly.
 */
package cn.com.dallanor.http;

import android.content.Context;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends requests off the calling thread; the answer reaches the given response handler.<br>
 * The two flags of post say whether the body is zipped with ZipStr and encrypted with DecStr
 * (zipped first), the reverse of what a response handler undoes.
 */
public class AsyncClient {

	/**
	 * Milliseconds, used for both the connect timeout and the socket-read timeout: 20 * 1000 =
	 * 20000, so a stalled server fails the request after 20 seconds.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Built on first use by getHttpClient and then shared by every request here and by
	 * SyncHttpClient; it is guarded by the class lock.
	 */
	private static DefaultHttpClient httpClient;
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Keys are weak, so a context no longer referenced elsewhere drops out together with its list;
	 * every read and write locks the map itself.
	 */
	private static final Map<Context, List<Future<?>>> requestMap = new WeakHashMap<Context, List<Future<?>>>();

	/**
	 * Synchronized so that concurrent first calls build only one client; the thread-safe
	 * connection manager lets pool threads share it, with at most 10 connections per route.
	 */
	static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		}
		return httpClient;
	}

	/**
	 * Zips before encrypting, so the receiver must decrypt first and then unzip, as
	 * AsyncHttpResponseHandler.sendResponseMessage does; with both flags false the body goes out
	 * as plain UTF-8 bytes.
	 */
	static ByteArrayEntity encode(String body, boolean isEncrypt, boolean isZip) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		if (isZip) {
			bytes = ZipStr.compress(bytes);
		}
		if (isEncrypt) {
			bytes = DecStr.encrypt(bytes);
		}
		return new ByteArrayEntity(bytes);
	}

	public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
		sendRequest(context, new HttpGet(url), handler);
	}

	public static void post(Context context, String url, String body, boolean isEncrypt,
			boolean isZip, AsyncHttpResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(encode(body, isEncrypt, isZip));
		} catch (IOException e) {
			// Encoding failed, so the request is never submitted and the failure is reported with
			// no content.
			handler.sendFailureMessage(e, (String) null);
			return;
		}
		sendRequest(context, post, handler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		try {
			// RequestParams chooses here between a url-encoded and a multipart entity; the only
			// checked exception it throws is UnsupportedEncodingException, which is an
			// IOException.
			post.setEntity(params.getEntity());
		} catch (IOException e) {
			handler.sendFailureMessage(e, (String) null);
			return;
		}
		sendRequest(context, post, handler);
	}

	/**
	 * Cancels the requests that this context has started and that have not ended.
	 */
	public static void cancel(Context context, boolean mayInterruptIfRunning) {
		List<Future<?>> requests;
		synchronized (requestMap) {
			// Removing the whole list means later requests from this context start a fresh list;
			// cancel only reaches futures filed before it ran.
			requests = requestMap.remove(context);
		}
		if (requests != null) {
			for (Future<?> request : requests) {
				// A task that has not begun never runs; with mayInterruptIfRunning true a running
				// task is interrupted, so the checks after execute skip its handler even if the
				// call itself completes.
				request.cancel(mayInterruptIfRunning);
			}
		}
	}

	private static void sendRequest(Context context, final HttpUriRequest request,
			final AsyncHttpResponseHandler handler) {
		Future<?> future = threadPool.submit(new Runnable() {
			public void run() {
				try {
					HttpResponse response = getHttpClient().execute(request);
					try {
						// An interrupt set by cancel suppresses the callback, so a cancelled
						// request's handler is not called when its response arrives.
						if (!Thread.currentThread().isInterrupted()) {
							handler.sendResponseMessage(response);
						}
					} finally {
						// gives the connection back to the pool whatever the handler read
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					}
				} catch (IOException e) {
					// The same check applies to failures, so a cancelled request reports neither
					// success nor failure; only IOException is caught, and any other exception
					// ends the task and stays in its future.
					if (!Thread.currentThread().isInterrupted()) {
						handler.sendFailureMessage(e, (String) null);
					}
				}
			}
		});
		synchronized (requestMap) {
			List<Future<?>> requests = requestMap.get(context);
			if (requests == null) {
				requests = new ArrayList<Future<?>>();
				requestMap.put(context, requests);
			}
			// Prunes finished futures before adding the new one, so a long-lived context keeps
			// only the unfinished requests plus those that finished since its last call.
			requests.removeIf(Future::isDone);
			requests.add(future);
		}
	}
}
