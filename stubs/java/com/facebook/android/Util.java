package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the outside Facebook sign-in service: reads an answer, which is an error when it
 * carries one.
 */
public class Util {

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Reads only an "error" object; the SDK's parseJson also checks the error_code and
		// error_msg forms.
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		return json;
	}
}
