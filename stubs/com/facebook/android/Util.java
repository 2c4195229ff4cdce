/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), a sign-in service that no
 * registry serves. Signing in succeeds at once with a made-up token; the account's e-mail comes
 * from the system property "facebook.email"; uploaded pictures are kept as files in the folder
 * "facebook-uploads" of the device's external storage.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** Parses a Graph API answer; an answer carrying an "error" object throws FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
