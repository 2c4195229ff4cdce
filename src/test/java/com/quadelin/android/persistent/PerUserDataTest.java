/*
 * Checks that favorites, rewards, captured zones and the units setting belong to whichever
 * Facebook or Twitter user is signed in, and come back when that user's saved session is restored.
 * keepData writes one of each for an id and hasData requires all four, so a partial restore fails
 * the check.
 */
package com.quadelin.android.persistent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.quadelin.android.gui.signin.SignInActivity;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.TwitterManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import twitter4j.auth.AccessToken;

public class PerUserDataTest extends RunningApp {

	private static void keepData(int id) {
		PersistentData.addFavorite(id, id);
		PersistentData.addReward(id, "{}");
		PersistentData.addCapturedZone(id, id);
		PersistentData.setUnitsToImperial(true);
	}

	private static boolean hasData(int id) {
		return PersistentData.containsFavorite(id) && PersistentData.getRewardById(id) != null
				&& PersistentData.containsCapturedZone(id) && PersistentData.getIsUnitsAreImperial();
	}

	@Test
	public void dataFollowsTheSignedInUserAndItsSavedSessionAfterARestart() throws Exception {
		// Facebook sign-in takes its e-mail from this system property; the wait lasts until an
		// encoded e-mail exists.
		System.setProperty("facebook.email", "alice@example.com");
		Robolectric.setupActivity(SignInActivity.class).findViewById(R.id.signin_facebook).performClick();
		waitFor(() -> FacebookManager.getEncodedEmail().length() > 0);
		keepData(1);

		// the app starts again with Facebook's saved session
		PersistentData.setFacebookUser(null);
		// Clearing the user and the manager's static instance, then calling Init again, acts as a
		// restart that restores the saved session and, with it, the user's data.
		setStatic(FacebookManager.class, "_fb", null);
		FacebookManager.Init("YOUR_FACEBOOK_APP_ID");
		waitFor(() -> hasData(1));

		SettingsActivity settings = start(QuadeLinManager.getSettingsIntent());
		// Signing out from settings must leave no favorite, reward or imperial units belonging to
		// the Facebook user.
		settings.findViewById(R.id.gr_settings_facebookSignin).performClick();
		assertFalse(PersistentData.containsFavorite(1) || PersistentData.getIsUnitsAreImperial());
		assertNull(PersistentData.getRewardById(1));

		TwitterManager.setAccessToken(new AccessToken("4242-token", "secret"));
		keepData(2);
		assertFalse(PersistentData.containsFavorite(1));
		// The same restart for Twitter: resetting the initialized flag lets Init run again and
		// bring back the data kept under id 2.
		PersistentData.setTwitterUser(null);
		setStatic(TwitterManager.class, "initialized", false);
		TwitterManager.Init("key", "secret", "");
		assertTrue(hasData(2));
	}
}
