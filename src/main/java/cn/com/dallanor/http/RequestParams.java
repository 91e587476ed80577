/*
 * Collects form fields and files and turns them into one request entity for AsyncClient.post.
 * String fields and files sit in separate insertion-ordered maps. getEntity uses url-encoding when
 * no file is held and multipart was not asked for, and multipart otherwise, with string fields
 * placed before files.
 */
package cn.com.dallanor.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters of a posted form: a multipart body when it holds a file or multipart is asked for,
 * a url-encoded form otherwise. A null value is left out.
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps fields in the order they were first put; putting a key again replaces
	 * its value in place.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private boolean useMultipartEntity = false;

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Fails early on a null, a missing path or a directory, so getEntity never meets a non-file;
	 * the key is not checked here.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	public void setUseMultipartEntity(boolean useMultipartEntity) {
		this.useMultipartEntity = useMultipartEntity;
	}

	HttpEntity getEntity() throws UnsupportedEncodingException {
		// For example, fields a=1 and b=2 with no files and the flag false give the form body
		// a=1&b=2; adding one file turns the same fields into multipart parts.
		if (!useMultipartEntity && fileParams.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		}
		MultipartEntity entity = new MultipartEntity();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			// Each string part is encoded as UTF-8, matching the charset of the url-encoded
			// branch.
			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
		}
		return entity;
	}
}
