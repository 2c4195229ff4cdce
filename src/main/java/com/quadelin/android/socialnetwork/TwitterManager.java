/*
 * Keeps Twitter OAuth state in static fields shared with TwitterSignInActivity. Init stores the
 * app keys and restores a saved access token, and signIn starts that activity, which puts its
 * factory and request token here and hands the exchanged token to setAccessToken for storing and
 * persisting. publishPicture builds a fresh configuration from the keys and token for each upload.
 * Until Init runs, every other method does nothing or returns false or "".
 */
package com.quadelin.android.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import com.quadelin.android.persistent.PersistentData;

import java.io.InputStream;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class TwitterManager {

	private static boolean initialized = false;
	static String oAuthConsumerKey = "";
	static String oAuthConsumerSecret = "";
	static String mediaProviderAPIKey = "";

	/**
	 * The sign-in web view stops at any URL with this scheme to read the verifier; CALLBACK is
	 * sent when requesting the token.
	 */
	static final String CALLBACK_SCHEME = "x-oauthflow-twitter";
	static final String CALLBACK = CALLBACK_SCHEME + "://callback";

	/**
	 * Set by the sign-in activity's login task and read back when the verifier is exchanged, so
	 * both steps use the same token.
	 */
	static RequestToken requestToken = null;
	static AccessToken accessToken = null;
	static TwitterFactory factory = null;	
	static Twitter twitter = null;
	

	/**
	 * Only the first call takes effect. A saved access token is restored only when both token and
	 * secret were persisted, and its user becomes the one whose data is kept.
	 */
	public static void Init(String oAuthConsumerKey, String oAuthConsumerSecret, String mediaProviderAPIKey)
	{
		if(!initialized) {
			initialized = true;
			TwitterManager.oAuthConsumerKey = oAuthConsumerKey;
			TwitterManager.oAuthConsumerSecret = oAuthConsumerSecret;
			TwitterManager.mediaProviderAPIKey = mediaProviderAPIKey;
			String accessTokenString = PersistentData.getTwitterToken();
			String tokenSecret = PersistentData.getTwitterTokenSecret();
			if (accessTokenString != null && tokenSecret != null) {
				accessToken = new AccessToken(accessTokenString, tokenSecret);
				PersistentData.setTwitterUser(Long.toString(accessToken.getUserId()));
			}
		}
	}

	/**
	 * Does nothing if already signed in. The parent's onActivityResult gets requestCode with
	 * RESULT_FIRST_USER on success, RESULT_CANCELED on failure, and RESULT_OK when there was no
	 * network.
	 */
	public static void signIn(Activity parentActivity, int requestCode) {
		// Ask for permissions to operate on Twitter.
		if(initialized && !isSignedIn()) {
			
			Intent loginIntent = new Intent(parentActivity, TwitterSignInActivity.class);
			// SINGLE_TOP stops a second launch from stacking a new sign-in screen on top of one
			// already showing.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			parentActivity.startActivityForResult(loginIntent, requestCode);
		}
	}
	
	public static String getSecret() {
		return (isSignedIn() ? accessToken.getTokenSecret() : "");
	}
	
	public static String getToken() {
		return (isSignedIn() ? accessToken.getToken() : "");
	}

	public static boolean isSignedIn() {
		return initialized && (accessToken != null);
	}

	public static void logout() {
		if(initialized) {
			// setAccessToken(null) then also clears the saved token and user.
			twitter = null;
			setAccessToken(null);
		}
	}

	/**
	 * True only when upload returns without throwing. Called while signed out, the null token
	 * throws inside the try and yields false.
	 */
	public static boolean publishPicture(String imgName, InputStream img, String message) {
		boolean success = false;
		if(initialized) {
			try {
				ConfigurationBuilder cBuilder = new ConfigurationBuilder();

				cBuilder.setMediaProviderAPIKey(mediaProviderAPIKey)
				.setOAuthConsumerKey(oAuthConsumerKey)
				.setOAuthConsumerSecret(oAuthConsumerSecret)
				.setOAuthAccessToken(TwitterManager.accessToken.getToken())
				.setOAuthAccessTokenSecret(TwitterManager.accessToken.getTokenSecret());
						
				ImageUploadFactory factory = new ImageUploadFactory(cBuilder.build());

				ImageUpload upload = factory.getInstance();
				upload.upload(imgName, img, message);
				
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Null clears the stored token and user; otherwise both are saved, with the user id as text.
	 * The sign-in activity calls this from a background thread.
	 */
	public static void setAccessToken(AccessToken token) {
		if(initialized) {
			TwitterManager.accessToken = token;
			if(token==null) {
				PersistentData.setTwitterToken(null,null);
				PersistentData.setTwitterUser(null);
			}
			else {
				PersistentData.setTwitterToken(token.getToken(), token.getTokenSecret());
				PersistentData.setTwitterUser(Long.toString(token.getUserId()));
			}
		}
	}

}
