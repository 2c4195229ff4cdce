/*
 * Wraps one shared Facebook session kept in static state. Init builds it once and restores a saved
 * token and expiry, signIn authorizes through a dialog and saves the new token, and logout clears
 * both the saved and the live token. Whenever a valid session appears, user info loads on a
 * background thread and sets the hashed email key and demo flag that getEncodedEmail and
 * isDemoUser read. Before Init runs, the other methods do nothing or return false, "" or OK.
 */
package com.quadelin.android.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.quadelin.android.model.client.IsDemoUserRequest;
import com.quadelin.android.model.client.IsDemoUserRequestArgs;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.util.BytesConverter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;

public class FacebookManager {

	/**
	 * Written by the background user-info load; read only through isDemoUser(), which also
	 * requires a valid session.
	 */
	private static boolean isDemoUser = false;
	private static Facebook _fb = null;
	/**
	 * Key derived from the hashed email by the background load; "" until that load succeeds, and
	 * reset to "" when it fails.
	 */
	private static String encodedEMail = "";
	
	/**
	 * signIn returns OK on every path.
	 */
	public static final int OK = 0;
	public static final int MISC_ERROR = 1;
	public static final int NOT_SIGNED_IN = 2;
	

	/**
	 * Only the first call builds the session, so later calls with another key are ignored. An
	 * expiry of 0 means none was saved and is left unset.
	 */
	public static void Init(String facebookApplicationKey) {
		
		if (_fb == null) {
			_fb = new Facebook(facebookApplicationKey);
			isDemoUser = false;
			String access_token = PersistentData.getFacebookToken();
			long expires = PersistentData.getFacebookTokenExpiration();
			if (access_token != null) {
				_fb.setAccessToken(access_token);
			}
			if (expires != 0) {
				_fb.setAccessExpires(expires);
			}
			// A restored, still-valid token starts the user-info load at once, so the key and demo
			// flag fill in without a new sign-in.
			if(isSignedIn()) {
				_loadUserInfo();
			}
		}
	}

	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {

		if (_fb != null) {
			_fb.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Uploads the bytes with the caption through the REST method photos.upload, blocking the
	 * calling thread. Returns true once any response arrives, and false with no valid session or
	 * on any exception; the response text is only logged, not parsed.
	 */
	public static boolean submitPictureToAlbum(byte[] data, String message) {

		try {
			if (_fb != null && _fb.isSessionValid()) {

				Bundle params = new Bundle();
				params.putString("access_token", _fb.getAccessToken());
				params.putString("method", "photos.upload");
				params.putByteArray("picture", data);
				params.putString("caption", message);

				// request is blocking.

				String response = _fb.request(null, params, "POST");
				Log.d("FB_MAN", response);
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isSignedIn() {
		if (_fb != null) {
			return _fb.isSessionValid();
		}
		return false;
	}
	
	public static boolean isDemoUser() {
		// All three must hold, so a demo flag left over after the session expires reads as false.
		return (_fb != null && _fb.isSessionValid() && isDemoUser);
	}
	
	public static String getEncodedEmail() { 
		if (_fb != null) {
			return encodedEMail;
		}
		return "";		
	}
	
	/**
	 * Returns before the fields are set, so callers can briefly see "" and false after sign-in.
	 */
	private static void _loadUserInfo() {
		if (_fb != null) {
			new AsyncTask<Void, Void, Void>()
			{
				protected Void doInBackground(Void ... params)
				{
					try
					{
						// Blocking network call, which is why it runs in doInBackground.
						String responseToMe = _fb.request("me");
						// pick up email address
						String email = Util.parseJson(responseToMe).getString("email");
						//hash and encode it so we have a name for backend to use
						MessageDigest md = MessageDigest.getInstance("SHA-1");
						// Base64.DEFAULT appends a newline; trim removes it along with the spaces
						// that replace the '=' padding, and '/' and '+' become 'a', so the key
						// holds only letters and digits.
						byte[] digested = md.digest(email.getBytes());
	            		String hexaString = BytesConverter.toHexaString(digested);
	            		encodedEMail = Base64.encodeToString(hexaString.getBytes(), Base64.DEFAULT)
	            				.replace('/', 'a').replace('+', 'a')
	            				.replace('=', ' ').trim();    
	            		PersistentData.setFacebookUser(encodedEMail);
	            		
	            		// Only an explicit TRUE from the backend marks a demo user; null or any
	            		// other result counts as false.
	            		isDemoUser = Boolean.TRUE.equals(IsDemoUserRequest.syncExec(new IsDemoUserRequestArgs(encodedEMail)));
					}
	            	catch (Exception e) {
	            		// Any failure here, such as a network error, a response without email or a
	            		// backend error, resets both values.
	            		encodedEMail = "";
	            		isDemoUser = false;
	            	}
					// Runs on success and failure alike, so every user-info load turns stored demo
					// mode off.
					PersistentData.setDemoMode(false);
					return null;
				}
			}.execute();
		}
	}
		
	/**
	 * Does nothing when a session is already valid or Init has not run, and the listener then gets
	 * no callback. Without a connected network it shows a toast and reports the error
	 * synchronously.
	 */
	public static int signIn(Activity containerActivity, final FacebookSignInListener listener) {

		if (_fb != null && !_fb.isSessionValid()) {
			
			// check if connected before attempting
			ConnectivityManager cm = (ConnectivityManager) containerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
			
				_fb.authorize(containerActivity,
						new String[] { "user_photos", "publish_actions", "publish_stream", "user_birthday" }, -1,
						new Facebook.DialogListener() {
					
					@Override
					public void onComplete(Bundle values) { 
						
						// User info loads asynchronously and sets the user whose data is kept.
						_loadUserInfo();
						// The token is saved right away, while the user key may still be loading.
						PersistentData.setFacebookToken(_fb.getAccessToken(), _fb.getAccessExpires());
						listener.onComplete(); 
					}
					
					@Override
					public void onFacebookError(FacebookError e) { listener.onError(new FacebookSignInError(e.getMessage())); }
					
					@Override
					public void onError(DialogError e) { listener.onError(new FacebookSignInError(e.getMessage())); }
					
					// Cancelling reaches neither listener method, so a caller waiting on the
					// result gets no callback.
					@Override
					public void onCancel() { } // user clicked the 'x' icon.
				});
			}
			else {
				Toast.makeText(containerActivity, "Unable to establish connection to the internet. Please check your connection.", Toast.LENGTH_LONG).show();
				listener.onError(new FacebookSignInError("Connection not found"));
			}
		}
		return OK;
	}
	
	/**
	 * Saved token and user are cleared before the server logout, so even if it throws, the next
	 * Init restores nothing; the live token is cleared afterwards either way.
	 */
	public static void logout(Context context) {
		
		if (_fb != null) {
			PersistentData.setFacebookToken(null, 0);
			PersistentData.setFacebookUser(null);
			
			try {
				_fb.logout(context);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_fb.setAccessToken(null);
			_fb.setAccessExpires(0);
		}
	}
	
	public static String getToken() {
		if (_fb != null) {
			return _fb.getAccessToken();
		}
		return "";	
	}
}
