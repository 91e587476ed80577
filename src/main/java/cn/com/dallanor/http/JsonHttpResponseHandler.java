package cn.com.dallanor.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the decoded text as JSON and calls the onSuccess that fits it; text that is neither a
 * JSON object nor an array ends in onFailure.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public JsonHttpResponseHandler(boolean isEncrypt, boolean isZip) {
		super(isEncrypt, isZip);
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	@Override
	void handleSuccessMessage(String responseBody) {
		Object json;
		try {
			// nextValue reads only the first JSON value, so text after it is ignored.
			json = new JSONTokener(responseBody.trim()).nextValue();
		} catch (JSONException e) {
			onFailure(e, responseBody);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess((JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess((JSONArray) json);
		} else {
			// A bare number or quoted string, e.g. 42, parses without error and ends here.
			onFailure(new JSONException("Unexpected response: " + responseBody), responseBody);
		}
	}
}
