/*
 * Drives the campaigns-group screen and the demo-mode path in Robolectric, using the helpers
 * inherited from RunningApp. The group test places the device at LAT, LNG, opens the group for
 * featured id 4, and checks which rows appear, in what order, and which row is expanded. Both demo
 * tests go through signInAndOpenSettings. It sets the e-mail, clicks the Facebook sign-in, waits
 * for the background work to finish and only then opens settings. Which e-mail was set before the
 * click therefore decides whether the demo box shows.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.featured.CampaignsGroupActivity;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.quadelin.android.gui.signin.SignInActivity;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CampaignsGroupAndDemoTest extends RunningApp {

	@Test
	public void groupShowsTheFeaturedCampaignExpandedThenItsRelatedOnes() throws Exception {
		// The position is set before the screen starts, so the screen is built with a known
		// location.
		moveTo(LAT, LNG);
		// Featured id 4 selects the group; the three expected names are its campaigns, with
		// Global, the featured one, first.
		Intent intent = new Intent(QuadeLinManager.getCampaignsGroupIntent()).putExtra(CampaignsGroupActivity.EXTRA_FEATURED_ID, 4);
		ListView list = (ListView) start(intent).findViewById(R.id.gr_campaigns_list);
		assertEquals(3, list.getAdapter().getCount());
		String[] expected = { "Global", "Far", "Polygon" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Campaign) list.getAdapter().getItem(i)).getName());
		}
		// Only Global's description is visible, so the featured row starts expanded and the
		// related row Far stays collapsed.
		assertEquals(View.VISIBLE, row(list, "Global").findViewById(R.id.gr_campaign_description).getVisibility());
		assertEquals(View.GONE, row(list, "Far").findViewById(R.id.gr_campaign_description).getVisibility());
	}

	private SettingsActivity signInAndOpenSettings(String email) throws Exception {
		// The address must be set before the sign-in click, because the sign-in flow started by
		// that click works with it.
		System.setProperty("facebook.email", email);
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		signIn.findViewById(R.id.signin_facebook).performClick();
		// the e-mail is known first, then the demo check answers, both in the sign-in's background task
		waitFor(() -> FacebookManager.getEncodedEmail().length() > 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Settings opens only after the wait, so the demo status the tests check is already
		// decided when the screen is built.
		return start(QuadeLinManager.getSettingsIntent());
	}

	@Test
	public void demoUserTurnsOnDemoModeAndSeesTheDemoCampaigns() throws Exception {
		moveTo(LAT, LNG);
		SettingsActivity settings = signInAndOpenSettings("demo@example.com");
		assertTrue(FacebookManager.isDemoUser());
		// For a demo user, settings shows the demo layout.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.gr_settings_demoLayout).getVisibility());
		// Clicking the demo switch persists demo mode, and the campaigns list then holds only the
		// Demo campaign.
		settings.findViewById(R.id.gr_settings_demoMode).performClick();
		assertTrue(PersistentData.getDemoMode());

		ListView list = (ListView) start(QuadeLinManager.getCampaignsIntent()).findViewById(R.id.gr_campaigns_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Demo", ((Campaign) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void plainUserHasNoDemoBox() throws Exception {
		// No moveTo here, because only settings is inspected; a plain address leaves the demo
		// layout gone.
		SettingsActivity settings = signInAndOpenSettings("someone@example.com");
		assertEquals(View.GONE, settings.findViewById(R.id.gr_settings_demoLayout).getVisibility());
	}
}
