/*
 * Checks what the campaigns screen reports to analytics, reading the messages logged under the
 * FlurryAgent tag. After a location fix the screen is opened, one campaign row is tapped and its
 * share button pressed, and pausing then stopping the activity closes the session, leaving exactly
 * four messages in order.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import bhvr.QuadeLin.Activity.MyCampaignsActivity;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends RunningApp {

	/** What reached the analytics stand-in, in order. */
	static List<String> flurry() {
		// Gives every FlurryAgent message logged so far, in logging order.
		return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void campaignsScreenOpensASessionAndLogsViewsAndShares() throws Exception {
		// The fix comes first, so the campaign list is filled before the screen lays it out.
		moveTo(LAT, LNG);
		ActivityController<MyCampaignsActivity> controller = Robolectric.buildActivity(MyCampaignsActivity.class, QuadeLinManager.getCampaignsIntent()).setup();
		settle();
		ListView list = (ListView) controller.get().findViewById(R.id.gr_campaigns_list);
		row(list, "Far").performClick();
		row(list, "Far").findViewById(R.id.gr_campaign_shareButton).performClick();
		// Pausing then stopping the activity is what produces the closing session message expected
		// last.
		controller.pause().stop();
		assertEquals(List.of(
				"session start: " + MyCampaignsActivity.class.getName() + " key=YOUR_FLURRY_API_KEY",
				"event: Campaign Viewed {Campaign Title=Far (3)}",
				"event: Campaign Shared {Campaign Title=Far (3), Share Method=Email}",
				"session end: " + MyCampaignsActivity.class.getName()), flurry());
	}
}
