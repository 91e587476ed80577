/*
 * Handles a response whose body packs several compressed parts. The body is buffered and split by
 * the value of the lengthn header, and each part is optionally XOR-decoded, uncompressed and read
 * as UTF-8. The resulting list is posted as a message, and handleMessage later unpacks it and
 * passes it down the onSuccess overloads or to onFailure. Subclasses override onSuccess(List) and
 * onFailure to receive results.
 */
package cn.com.dallanor.http;

import android.os.Message;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ZipFilesHttpResponseHandler extends AsyncHttpResponseHandler {

	public ZipFilesHttpResponseHandler(boolean isEncrypt, boolean isZip) {
		super(isEncrypt, isZip);
	}

	/**
	 * Returns when request succeeds
	 * @param content content will be parsed.
	 */
	public void onSuccess(List<String> content) {
	}

	/**
	 * The three-argument overload calls this one, which calls the one-argument form, so overriding
	 * any level catches the result.
	 */
	public void onSuccess(int statusCode, List<String> content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, Header[] headers, List<String> content) {
		onSuccess(statusCode, content);
	}
	
	@Override
	public void onFailure(Throwable e, String responseBody) {
	}
	
	void sendFailureMessage(Throwable e, List<String> responseBody) {
		// The Object[] order, exception then body, must match the positional reads in
		// handleMessage.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}
	
	void sendSuccessMessage(int statusCode, Header[] headers, List<String> responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, headers, responseBody }));
	}
	
	void handleSuccessMessage(int statusCode, Header[] headers, List<String> responseBody) {
		onSuccess(statusCode, headers, responseBody);
	}
	
	void handleFailureMessage(Throwable e, String responseBody) {
		onFailure(e, responseBody);
	}
	
	void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
			// The casts rely on the order status, headers, body set in sendSuccessMessage.
			case SUCCESS_MESSAGE:
				response = (Object[]) msg.obj;
				handleSuccessMessage((Integer) response[0],
						(Header[]) response[1], (List<String>) response[2]);
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				// the failure body may be a String or a List of parts
				handleFailureMessage((Throwable) response[0],
						response[1] == null ? null : response[1].toString());
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the last lengthn value read, and each response overwrites it.
	 */
	private String lengthn;
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		List<String> responseBody = null;
		byte[] responseArr = null;
		try {
			HttpEntity temp = response.getEntity();
			HttpEntity entity = null;
			if (temp != null) {
				entity = new BufferedHttpEntity(temp);
			}
			// A response without an entity yields an empty byte array instead of failing.
			responseArr = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			Header lengthHeader = response.getFirstHeader("lengthn");
			// HttpResponseException is an IOException, so the catch below reports a missing header
			// as a failure with a null body.
			if (lengthHeader == null) {
				// no parts to split: an error page, or an answer that is not this service's
				throw new HttpResponseException(status.getStatusCode(), "no lengthn header");
			}
			lengthn = lengthHeader.getValue();
			List<byte[]> responseTObyte = ZipStr.splitByte(responseArr, lengthn);
			responseBody = new ArrayList<String>();
			for (byte[] b:responseTObyte){
				// needDecrypt comes from the base handler. DecStr.decrypt XORs the part in place
				// with a repeating key, and uncompress then runs on the decoded bytes.
				if (needDecrypt) {
					b = DecStr.decrypt(b);
				}
				b = ZipStr.uncompress(b);
				responseBody.add(new String(b, "UTF-8"));
			}
		} catch (final IOException e) {
			sendFailureMessage(e, (String) null);
			return ;
		}
		// A status of 300 or more still parses the parts and sends them as the failure body, which
		// handleMessage turns into its toString text.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(),
					responseBody);
		}
	}
}
