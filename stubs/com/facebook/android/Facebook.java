/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), a sign-in service that no
 * registry serves. Signing in succeeds at once with a made-up token; the account's e-mail comes
 * from the system property "facebook.email"; uploaded pictures are kept as files in the folder
 * "facebook-uploads" of the device's external storage.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static final String EMAIL_PROPERTY = "facebook.email";
	static final long SESSION_LENGTH_MS = 60L * 24 * 3600 * 1000;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token is held and its expiry, if any, lies ahead. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Signs in at once: a new token, valid for 60 days, then onComplete with both. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(SESSION_LENGTH_MS / 1000));
		listener.onComplete(values);
	}

	/** Nothing to finish: authorize has already called its listener. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Answers "me" with the signed-in account's e-mail. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		try {
			JSONObject answer = new JSONObject();
			if (!isSessionValid()) {
				answer.put("error", new JSONObject().put("message", "An active access token must be used"));
			} else if ("me".equals(graphPath)) {
				answer.put("email", System.getProperty(EMAIL_PROPERTY, "user@example.com"));
			} else {
				answer.put("error", new JSONObject().put("message", "Unknown path " + graphPath));
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Keeps the "picture" parameter as a file and answers with the photo's id. */
	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException, IOException {
		byte[] picture = params.getByteArray("picture");
		if (!isSessionValid() || picture == null || !"POST".equals(httpMethod)) {
			return "{\"error\":{\"message\":\"Bad photo upload\"}}";
		}
		String id = UUID.randomUUID().toString();
		File folder = new File(Environment.getExternalStorageDirectory(), "facebook-uploads");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, id + ".jpg"));
		try {
			out.write(picture);
		} finally {
			out.close();
		}
		return "{\"id\":\"" + id + "\"}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
