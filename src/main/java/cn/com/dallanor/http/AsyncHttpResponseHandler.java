package cn.com.dallanor.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Turns a response into text and hands it to onSuccess or onFailure on the looper of the thread
 * that created this handler (directly, when that thread has none).<br>
 * The text is decrypted with DecStr when needDecrypt, then uncompressed with ZipStr when zipped.
 */
public class AsyncHttpResponseHandler {

	// message what: 0 = success, 1 = failure
	static final int SUCCESS_MESSAGE = 0;
	static final int FAILURE_MESSAGE = 1;

	boolean needDecrypt;
	boolean needUnzip;
	private Handler handler;

	public AsyncHttpResponseHandler(boolean isEncrypt, boolean isZip) {
		this.needDecrypt = isEncrypt;
		this.needUnzip = isZip;
		// Without a looper on this thread there is no Handler, and callbacks run on the request's
		// thread.
		if (Looper.myLooper() != null) {
			// Handler() binds to the looper of the thread running this constructor.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * Returns when request succeeds
	 * @param content the decoded response body.
	 */
	public void onSuccess(String content) {
	}

	/**
	 * Returns when the request fails: an I/O error or a status of 300 and above.
	 */
	public void onFailure(Throwable error, String content) {
	}

	void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, responseBody));
	}

	void sendFailureMessage(Throwable e, String responseBody) {
		// The error comes first, then the body; handleMessage reads them back at index 0 and 1.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	void handleSuccessMessage(String responseBody) {
		onSuccess(responseBody);
	}

	void handleFailureMessage(Throwable e, String responseBody) {
		onFailure(e, responseBody);
	}

	void handleMessage(Message msg) {
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				handleSuccessMessage((String) msg.obj);
				break;
			case FAILURE_MESSAGE:
				Object[] response = (Object[]) msg.obj;
				handleFailureMessage((Throwable) response[0], (String) response[1]);
				break;
			default:
				break;
		}
	}

	void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	Message obtainMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	/**
	 * Called on the request's thread with the server's answer.
	 */
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		try {
			// No entity is read as an empty body. With needUnzip, an empty body ends in onFailure,
			// since gzip cannot read an empty stream.
			byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			// An error answer's body is passed on as it came, neither decrypted nor uncompressed.
			if (status.getStatusCode() >= 300) {
				sendFailureMessage(new HttpResponseException(status.getStatusCode(),
						status.getReasonPhrase()), new String(body, "UTF-8"));
				return;
			}
			// Decrypts before uncompressing, the reverse of AsyncClient.encode.
			if (needDecrypt) {
				body = DecStr.decrypt(body);
			}
			if (needUnzip) {
				body = ZipStr.uncompress(body);
			}
			sendSuccessMessage(new String(body, "UTF-8"));
		} catch (IOException e) {
			sendFailureMessage(e, (String) null);
		}
	}
}
