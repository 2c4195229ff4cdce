/*
 * Exercises the settings screen and the shared navigation bar through the RunningApp base, whose
 * start, next and waitFor helpers launch activities, read the intents they start and poll for
 * delayed changes. Each test clicks real views and then reads back both the widgets and the static
 * PersistentData, FacebookManager and TwitterManager state, so each check depends on the clicks
 * before it in the same method. The checks cover settings that survive a fresh activity, sign-in
 * buttons that relabel, help and legal pages that swap in, and menu buttons that open their
 * screens while the active one shows its highlighted drawable.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.featured.FeaturedList;
import com.quadelin.android.gui.reward.RewardsActivity;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.TwitterManager;
import com.quadelin.android.socialnetwork.TwitterSignInActivity;

import org.junit.Test;

public class SettingsAndNavigationTest extends RunningApp {

	/**
	 * Reads the visible text of the view with that id; the id must belong to a TextView, or the
	 * cast fails.
	 */
	private static String label(Activity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowTheVersionAndKeepEachBox() throws Exception {
		SettingsActivity settings = start(QuadeLinManager.getSettingsIntent());
		assertEquals("1.0.0", label(settings, R.id.gr_settings_version));
		// Auto-save starts checked, so one click turns it off, while the asserts below expect
		// auto-delete and imperial units to end up on after their clicks.
		assertTrue(((CheckBox) settings.findViewById(R.id.gr_settings_autoSave)).isChecked());
		settings.findViewById(R.id.gr_settings_autoSave).performClick();
		settings.findViewById(R.id.gr_settings_autoDelete).performClick();
		settings.findViewById(R.id.gr_settings_units).performClick();
		assertFalse(PersistentData.getSavePhotosOnPhone());
		assertTrue(PersistentData.getAutoRemoveExpired() && PersistentData.getIsUnitsAreImperial());

		// A second SettingsActivity has to read the boxes back from stored data, which shows the
		// clicks were saved and not only held by the first activity's widgets.
		SettingsActivity again = start(QuadeLinManager.getSettingsIntent());
		assertFalse(((CheckBox) again.findViewById(R.id.gr_settings_autoSave)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.gr_settings_autoDelete)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.gr_settings_units)).isChecked());
		// The top bar's back handler is expected to finish the whole activity.
		again.onTopBackPressed(null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void signInAndOutRelabelTheButtons() throws Exception {
		SettingsActivity settings = start(QuadeLinManager.getSettingsIntent());
		// Facebook sign-in completes within the click, so state and label can be checked at once;
		// Twitter instead launches TwitterSignInActivity and relies on a result coming back.
		settings.findViewById(R.id.gr_settings_facebookSignin).performClick();
		assertTrue(FacebookManager.isSignedIn());
		assertEquals("Sign out of Facebook", label(settings, R.id.gr_settings_facebookSignin));
		settings.findViewById(R.id.gr_settings_facebookSignin).performClick();
		assertFalse(FacebookManager.isSignedIn());
		assertEquals("Sign in with Facebook", label(settings, R.id.gr_settings_facebookSignin));

		settings.findViewById(R.id.gr_settings_twitterSignin).performClick();
		assertEquals(TwitterSignInActivity.class.getName(), next(settings).getComponent().getClassName());
		// The sign-in result is delivered by hand; RESULT_FIRST_USER is the code that relabels the
		// button to sign out.
		settings.onActivityResult(0, Activity.RESULT_FIRST_USER, null);
		assertEquals("Sign out of Twitter", label(settings, R.id.gr_settings_twitterSignin));
		// An access token is set directly so the next click has a signed-in Twitter account to
		// sign out of.
		TwitterManager.setAccessToken(new twitter4j.auth.AccessToken("4242-token", "secret"));
		settings.findViewById(R.id.gr_settings_twitterSignin).performClick();
		assertFalse(TwitterManager.isSignedIn());
		assertEquals("Sign in with Twitter", label(settings, R.id.gr_settings_twitterSignin));
	}

	@Test
	public void helpAndLegalPagesOpenAndGoBack() throws Exception {
		SettingsActivity settings = start(QuadeLinManager.getSettingsIntent());
		View page = settings.findViewById(R.id.gr_settings_settingsPage);
		// Help opens inside the settings page, which stays visible while the help layout is
		// present.
		settings.onHelpPressed(null);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(settings.findViewById(R.id.gr_help_topLayout) != null);
		settings.onBackPressed(null);
		// Going back hides the page only after a delay, so the test polls, then checks that the
		// menu page is showing again.
		waitFor(() -> page.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.gr_settings_menuPage).getVisibility());

		settings.onPrivacyPolicyPressed(null);
		// The WebView's shadow records the last URL loaded, which tells which legal page each
		// handler asked for.
		assertEquals("http://app-maker.example/privacy-policy/", shadowOf((WebView) settings.findViewById(R.id.gr_legal_webView)).getLastLoadedUrl());
		settings.onTermsOfUsePressed(null);
		assertEquals("http://app-maker.example/terms-of-use/", shadowOf((WebView) settings.findViewById(R.id.gr_legal_webView)).getLastLoadedUrl());
	}

	@Test
	public void navButtonsOpenTheirScreensTheActiveOneHighlightedAndProgressSlides() throws Exception {
		// On the featured screen its own nav button must carry the active drawable and the rewards
		// button the inactive one.
		FeaturedList featured = start(QuadeLinManager.getFeaturedIntent());
		assertEquals(R.drawable.gr_menunav_featured_button_active,
				shadowOf(((ImageButton) featured.findViewById(R.id.gr_menunav_featuredButton)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gr_menunav_rewards_button_inactive,
				shadowOf(((ImageButton) featured.findViewById(R.id.gr_menunav_rewardsButton)).getDrawable()).getCreatedFromResId());
		// Parallel arrays: the button at index i must open the screen class at the same index.
		int[] buttons = { R.id.gr_menunav_campaignsButton, R.id.gr_menunav_rewardsButton };
		String[] screens = { QuadeLinManager.getCampaignsIntent().getComponent().getClassName(), RewardsActivity.class.getName() };
		for (int i = 0; i < buttons.length; i++) {
			featured.findViewById(buttons[i]).performClick();
			Intent opened = next(featured);
			assertEquals(screens[i], opened.getComponent().getClassName());
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the screen forward
			// instead of stacking a new one.
			assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		}
		// The settings button is reached through its handler rather than a click on a view.
		featured.OnSettingsButtonClick(null);
		assertEquals(SettingsActivity.class.getName(), next(featured).getComponent().getClassName());

		RewardsActivity rewards = start(QuadeLinManager.getRewardsIntent());
		rewards.findViewById(R.id.gr_menunav_featuredButton).performClick();
		assertEquals(FeaturedList.class.getName(), next(rewards).getComponent().getClassName());
		// showProgress reveals the frame and sets the caption at once, while hideProgress hides
		// the frame only after a delay, hence the wait.
		rewards.showProgress("Loading");
		assertEquals(View.VISIBLE, rewards.findViewById(R.id.gr_menunav_progressFrame).getVisibility());
		assertEquals("Loading", ((TextView) rewards.findViewById(R.id.progressCaption)).getText().toString());
		rewards.hideProgress();
		waitFor(() -> rewards.findViewById(R.id.gr_menunav_progressFrame).getVisibility() == View.GONE);
	}
}
