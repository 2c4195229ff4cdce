package com.quadelin.android.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadelin.android.R;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shows the Twitter login page in a WebView and turns the OAuth callback redirect into an access
 * token.
 */
public class TwitterSignInActivity extends Activity {

	protected WebView loginView;

	@Override
	public void onCreate(Bundle savedInstanceState)  {
		
		super.onCreate(savedInstanceState);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
	
			setContentView(R.layout.twitter_login);
	
			loginView = (WebView)findViewById(R.id.loginView);
			loginView.setVisibility(View.VISIBLE);
	
			loginView.getSettings().setJavaScriptEnabled(true); // turn on java script for the login page.
			loginView.setWebViewClient(new WebViewClient() { // attach a web view client to the web view so we can capture the responses for getting access to the users account.

				@Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
					Uri uri = Uri.parse(url);
					
					// Only the callback scheme carries the verifier; any other URL is loaded in
					// this same view.
					if(uri!=null && uri.getScheme().equals(TwitterManager.CALLBACK_SCHEME)){
						
						view.setVisibility(View.GONE);
						final String verifier = uri.getQueryParameter("oauth_verifier");
						
						// The network is not used from the UI thread.
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								try {
									// Trades the request token from LoginTask plus the verifier for an
									// access token, which TwitterManager persists.
									TwitterManager.setAccessToken(TwitterManager.factory.getInstance().getOAuthAccessToken(TwitterManager.requestToken, verifier));
									return Activity.RESULT_FIRST_USER;
								} catch(Exception e) {	// if anything throws an exception, we automatically fail.
									e.printStackTrace();
									return Activity.RESULT_CANCELED;
								}
							}

							@Override
							protected void onPostExecute(Integer result) {
								TwitterSignInActivity.this.setResult(result);
								TwitterSignInActivity.this.finish();
							}
						}.execute();
					}
					else {
						view.loadUrl(url);
					}
					return true;
			    }
			});
	
			new LoginTask().execute(this);
		}
		else {
			// Here RESULT_OK means no network, not success; success is reported as
			// RESULT_FIRST_USER.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Fetches the request token off the UI thread, then opens its authorization page on the UI
	 * thread, which WebView requires. Without a token the caller is told the sign-in failed.
	 */
	private class LoginTask extends AsyncTask<Activity, Void, String> {
		@Override
		protected String doInBackground(Activity... params) {
			
			ConfigurationBuilder cb = new ConfigurationBuilder();
			// Connect and read timeouts are 30 seconds each, given in milliseconds.
			cb.setDebugEnabled(true)
			.setOAuthConsumerKey(TwitterManager.oAuthConsumerKey)
			.setOAuthConsumerSecret(TwitterManager.oAuthConsumerSecret)
			.setHttpConnectionTimeout(30000)
			.setHttpReadTimeout(30000);
			
			try {
				TwitterManager.factory = new TwitterFactory(cb.build());
				TwitterManager.twitter = TwitterManager.factory.getInstance();
				// Stored before the page loads because the callback handler reads it.
				TwitterManager.requestToken = TwitterManager.twitter.getOAuthRequestToken(TwitterManager.CALLBACK);
	
				return TwitterManager.requestToken.getAuthorizationURL();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String authorizationURL) {
			if (authorizationURL != null) {
				loginView.loadUrl(authorizationURL);
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}
}
