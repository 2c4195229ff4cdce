/*
 * Exercises the campaigns list screen: distance order and its kilometre or mile label, category
 * filters, favorites, expanded rows and their buttons, recycled rows, the new-content badge and
 * reloads from the backend. Each test starts through open, which places the device at LAT, LNG
 * before the screen starts so distances are known. The helpers read names and distance labels as
 * plain strings from the adapter and row views. Tests that change backend.getData() then call
 * onReloadPressed and settle, so the list is rebuilt from the edited data.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignContentInfo;
import com.quadelin.android.persistent.PersistentData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class CampaignsListTest extends RunningApp {

	private CampaignsActivity open() throws Exception {
		moveTo(LAT, LNG);
		return start(QuadeLinManager.getCampaignsIntent());
	}

	/**
	 * Collects names in adapter order, which is the order the rows are shown, so the result
	 * compares directly with a list literal.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Campaign) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Returns the distance button text of the row whose campaign has that name, as found by row.
	 */
	private static String distanceText(ListView list, String name) {
		return ((Button) row(list, name).findViewById(R.id.gr_campaign_distanceButton)).getText().toString();
	}

	@Test
	public void campaignsAreSortedByDistanceShownInKilometresOrMiles() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		// Expected order is Global first, then the located campaigns by increasing distance, with
		// Far last.
		assertEquals(List.of("Global", "Inside", "Polygon", "Far"), names(list));

		// Campaign id 3 is Far. Its minimal distance is in metres and is divided by 1000 for the
		// label, so 12340 m reads "12.34".
		double far = ModelManager.getCampaignById(3).getMinimalMetricDistance(ModelManager.getMyLocation());
		assertEquals(String.format("%.02f", far / 1000), distanceText(list, "Far"));
		// Inside shows an empty distance label instead of a number.
		assertEquals("", distanceText(list, "Inside"));
		// Switching to imperial units and redrawing with onAllPressed multiplies kilometres by
		// 0.62, so 12.34 km reads "7.65".
		PersistentData.setUnitsToImperial(true);
		campaigns.onAllPressed(null);
		assertEquals(String.format("%.02f", far / 1000 * 0.62), distanceText(list, "Far"));
	}

	@Test
	public void categoryButtonsAreNamedFromTheCampaignsAndFilterTheList() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		// Button 2 is named Food from the campaigns' categories; button 4 is visible while button
		// 5 is invisible.
		Button food = (Button) campaigns.findViewById(R.id.gr_campaigns_category2);
		assertEquals("Food", food.getText().toString());
		assertEquals(View.VISIBLE, campaigns.findViewById(R.id.gr_campaigns_category4).getVisibility());
		assertEquals(View.INVISIBLE, campaigns.findViewById(R.id.gr_campaigns_category5).getVisibility());

		// Opens the category panel, selects Food and submits; only Inside and Polygon remain.
		campaigns.findViewById(R.id.gr_campaigns_categoriesButton).performClick();
		food.performClick();
		campaigns.onSubmitCategoriesPressed(null);
		assertEquals(List.of("Inside", "Polygon"), names(list));

		// a new instance of the screen names its buttons from the names already collected
		Button again = (Button) start(QuadeLinManager.getCampaignsIntent()).findViewById(R.id.gr_campaigns_category2);
		assertEquals("Food", again.getText().toString());
		assertEquals(View.VISIBLE, again.getVisibility());
	}

	@Test
	public void favoriteIsKeptAndListedInTheFavoritesTab() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		// The row is expanded first, and then its favorite button stores campaign id 3, which is
		// Far.
		View far = row(list, "Far");
		far.performClick();
		far.findViewById(R.id.gr_campaign_favoriteButton).performClick();
		assertTrue(PersistentData.containsFavorite(3));

		// The favorites tab lists only Far, and pressing its favorite button again removes id 3
		// from storage.
		campaigns.findViewById(R.id.gr_campaigns_favoritesButton).performClick();
		assertEquals(List.of("Far"), names(list));
		row(list, "Far").findViewById(R.id.gr_campaign_favoriteButton).performClick();
		assertFalse(PersistentData.containsFavorite(3));
	}

	@Test
	public void expandedRowShowsDetailsAndItsButtonsShareMapAndOpenTheCamera() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		View inside = row(list, "Inside");
		// Before expansion, Inside's alert text reads Nearby.
		assertEquals("Nearby", ((TextView) inside.findViewById(R.id.gr_campaign_alert_text)).getText().toString());
		inside.performClick();
		assertEquals(View.VISIBLE, inside.findViewById(R.id.gr_campaign_description).getVisibility());
		// The expiry shows as EXPIRES followed by a two-digit day, month and year.
		assertEquals("EXPIRES 01/01/30", ((TextView) inside.findViewById(R.id.gr_campaign_expire)).getText().toString());

		inside.findViewById(R.id.gr_campaign_shareButton).performClick();
		// Share starts a chooser wrapping a mail intent whose subject is the campaign name.
		Intent chooser = next(campaigns);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Inside", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		inside.findViewById(R.id.gr_campaign_mapButton).performClick();
		// Inside's map button starts the map with campaign id 1, while Global's map button starts
		// nothing.
		assertEquals(1, next(campaigns).getIntExtra(MapViewActivity.EXTRA_CAMPAIGN_ID, 0));
		row(list, "Global").findViewById(R.id.gr_campaign_mapButton).performClick();
		assertEquals(null, next(campaigns));

		// The distance button loads visuals in the background; once two are loaded, the camera
		// starts for campaign 1 and zone 11.
		inside.findViewById(R.id.gr_campaign_distanceButton).performClick();
		waitFor(() -> ModelManager.getVisualsSize() == 2);
		Intent camera = next(campaigns);
		assertEquals(1, camera.getIntExtra(CameraActivity.EXTRA_CAMPAIGN_ID, 0));
		assertEquals(11, camera.getIntExtra(CameraActivity.EXTRA_ZONE_ID, 0));
	}

	@Test
	public void aRecycledOpenRowIsBoundClosedWithItsOwnCampaignsButtons() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		View row = row(list, "Inside");
		row.performClick();
		// scrolled away, the open row of a located campaign is handed to the global one
		list.getAdapter().getView(names(list).indexOf("Global"), row, list);
		// The map button now acts as Global's and starts nothing. A click then expands the row,
		// which shows it was rebound closed.
		row.findViewById(R.id.gr_campaign_mapButton).performClick();
		assertEquals(null, next(campaigns));
		row.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.gr_campaign_description).getVisibility());
	}

	@Test
	public void newVersionShowsNewContentUntilExpandedThriceOrThreeDaysOld() throws Exception {
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		// Raising the version of the first two backend campaigns, then reloading and settling,
		// marks campaigns 1 and 2 as new content.
		backend.getData().getJSONArray("campaigns").getJSONObject(0).put("version", 2);
		backend.getData().getJSONArray("campaigns").getJSONObject(1).put("version", 2);
		campaigns.onReloadPressed(null);
		settle();
		View inside = row(list, "Inside");
		TextView alert = (TextView) inside.findViewById(R.id.gr_campaign_alert_text);
		assertEquals("New content", alert.getText().toString());
		// Each pass opens and closes the row, so three expansions take campaign 1's countdown to 0
		// and its alert back to Nearby.
		for (int expansion = 0; expansion < 3; expansion++) {
			inside.performClick();
			inside.performClick();
		}
		assertEquals(0, PersistentData.getCampaignContentInfo(1).getCountDown());
		assertEquals("Nearby", alert.getText().toString());

		CampaignContentInfo polygon = PersistentData.getCampaignContentInfo(2);
		assertEquals(3, polygon.getCountDown());
		// Re-storing Polygon with a date 72 hours old and countdown 3 reads back as countdown 0,
		// so age alone ends the new state.
		PersistentData.addCampaignContentInfo(2, new CampaignContentInfo(2, new Date(System.currentTimeMillis() - 72 * 3600 * 1000L), 3));
		assertEquals(0, PersistentData.getCampaignContentInfo(2).getCountDown());
	}

	@Test
	public void theListAndItsContentDatesWorkOutsideUtc() throws Exception {
		TimeZone before = TimeZone.getDefault();
		// The default zone is switched to one that is off UTC and restored in finally, so later
		// tests keep the original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			ListView list = (ListView) open().findViewById(R.id.gr_campaigns_list);
			assertEquals("Nearby", ((TextView) row(list, "Inside").findViewById(R.id.gr_campaign_alert_text)).getText().toString());
			Date twoDaysAgo = new Date(System.currentTimeMillis() - 48 * 3600 * 1000L);
			PersistentData.addCampaignContentInfo(2, new CampaignContentInfo(2, twoDaysAgo, 3));
			// The stored date must read back equal, with no shift caused by the zone.
			assertEquals(twoDaysAgo, PersistentData.getCampaignContentInfo(2).getDate());
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void reloadShowsTheBackendsChangesAndACampaignWithoutAnIconComesAndGoes() throws Exception {
		// The campaign at index 2 loses its icon before the screen opens, yet all four names are
		// still listed.
		backend.getData().getJSONArray("campaigns").getJSONObject(2).remove("icon");
		CampaignsActivity campaigns = open();
		ListView list = (ListView) campaigns.findViewById(R.id.gr_campaigns_list);
		assertEquals(List.of("Global", "Inside", "Polygon", "Far"), names(list));
		row(list, "Far");
		// Index 3 is renamed before index 2 is removed, because removing first would shift the
		// renamed entry down. After the reload Far is gone and Global renamed leads.
		backend.getData().getJSONArray("campaigns").getJSONObject(3).put("name", "Global renamed");
		backend.getData().getJSONArray("campaigns").remove(2);
		campaigns.onReloadPressed(null);
		settle();
		assertEquals(List.of("Global renamed", "Inside", "Polygon"), names(list));
	}
}
