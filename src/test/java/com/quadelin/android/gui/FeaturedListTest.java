/*
 * Covers the featured screen: the flipper of featured pages, taps and swipes fed in as raw motion
 * events, the buttons on each page, reload, data that arrives late, and recovery after a failed
 * load. open places the device at LAT, LNG before starting the screen. touch builds a MotionEvent
 * at height 300 so onTouchEvent sees a tap or a swipe. Results are checked through the next
 * started intent and through the state held by ModelManager and MediaManager.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.gui.featured.CampaignsGroupActivity;
import com.quadelin.android.gui.featured.FeaturedList;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.ModelManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FeaturedListTest extends RunningApp {

	private FeaturedList open() throws Exception {
		moveTo(LAT, LNG);
		return start(QuadeLinManager.getFeaturedIntent());
	}

	private static void touch(FeaturedList featured, int action, float x) {
		// Down time and meta state are 0; only the action and x change between calls.
		featured.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0));
	}

	@Test
	public void showsFeaturedWithCachedImagesAndTapOpensTheCampaignExpanded() throws Exception {
		FeaturedList featured = open();
		ViewFlipper flipper = (ViewFlipper) featured.findViewById(R.id.gr_featured_flipper);
		assertEquals(2, flipper.getChildCount());
		// Featured campaign 4's image is cached, and the second page's image view has a drawable.
		assertTrue(MediaManager.containsFile(featured, ModelManager.getFeaturedCampaignById(4).getImageURL()));
		assertNotNull(((ImageView) flipper.getChildAt(1).findViewById(R.id.gr_featured_image)).getDrawable());

		// The shown page's tag holds its campaign id, which the tap's intent must carry.
		int shown = (Integer) flipper.getCurrentView().getTag();
		// Down and up at the same x form a tap, which starts the campaigns screen with that
		// campaign marked to expand.
		touch(featured, MotionEvent.ACTION_DOWN, 100);
		touch(featured, MotionEvent.ACTION_UP, 100);
		Intent campaigns = next(featured);
		assertTrue(campaigns.getBooleanExtra(CampaignsActivity.EXTRA_EXPAND_CAMPAIGN, false));
		assertEquals(shown, campaigns.getIntExtra(CampaignsActivity.EXTRA_CAMPAIGN_ID, 0));

		View row = row((ListView) start(campaigns).findViewById(R.id.gr_campaigns_list), ModelManager.getCampaignById(shown).getName());
		assertEquals(View.VISIBLE, row.findViewById(R.id.gr_campaign_description).getVisibility());
	}

	@Test
	public void swipeFlipsAndBackAsksToQuit() throws Exception {
		FeaturedList featured = open();
		ViewFlipper flipper = (ViewFlipper) featured.findViewById(R.id.gr_featured_flipper);
		View before = flipper.getCurrentView();
		// Going from x 600 to 50 is a leftward swipe of 550 pixels, which changes the page and
		// starts no screen.
		touch(featured, MotionEvent.ACTION_DOWN, 600);
		touch(featured, MotionEvent.ACTION_MOVE, 100);
		touch(featured, MotionEvent.ACTION_UP, 50);
		assertNotSame(before, flipper.getCurrentView());
		assertNull(next(featured));

		featured.onBackPressed();
		// Back does not leave at once; it shows a quit confirmation dialog.
		assertEquals("Would you like to quit QuadeLin?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void groupButtonOpensTheGroupAndArButtonTheCamera() throws Exception {
		FeaturedList featured = open();
		ViewFlipper flipper = (ViewFlipper) featured.findViewById(R.id.gr_featured_flipper);

		// Page 1's AR button opens the group for featured id 4.
		flipper.getChildAt(1).findViewById(R.id.gr_featured_arButton).performClick();
		Intent group = next(featured);
		assertEquals(CampaignsGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(4, group.getIntExtra(CampaignsGroupActivity.EXTRA_FEATURED_ID, 0));

		// Page 0's AR button opens the camera for campaign 1 and zone 11 once two visuals are
		// loaded.
		flipper.getChildAt(0).findViewById(R.id.gr_featured_arButton).performClick();
		waitFor(() -> ModelManager.getVisualsSize() == 2);
		Intent camera = next(featured);
		assertEquals(1, camera.getIntExtra(CameraActivity.EXTRA_CAMPAIGN_ID, 0));
		assertEquals(11, camera.getIntExtra(CameraActivity.EXTRA_ZONE_ID, 0));
		assertNotNull(ModelManager.getVisualByIndex(0).getImageData());
		// campaigns, featured, visuals and their images all came over HTTPS
		assertEquals(List.of(), backend.getPlainRequests());
	}

	@Test
	public void reloadFetchesTheFeaturedListAgain() throws Exception {
		FeaturedList featured = open();
		// Removing one featured entry from the backend and reloading leaves one page once the
		// model holds one.
		backend.getData().getJSONArray("featured").remove(0);
		featured.onReloadPressed(null);
		waitFor(() -> ModelManager.getFeaturedCampaignsSize() == 1);
		assertEquals(1, ((ViewFlipper) featured.findViewById(R.id.gr_featured_flipper)).getChildCount());
	}

	@Test
	public void featuredThatArriveAfterTheScreenOpensRotate() throws Exception {
		// Started before any location is set, the flipper has fewer than two pages; moveTo then
		// fills it and it starts rotating.
		ViewFlipper flipper = (ViewFlipper) start(QuadeLinManager.getFeaturedIntent()).findViewById(R.id.gr_featured_flipper);
		assertTrue(flipper.getChildCount() < 2);
		moveTo(LAT, LNG);
		assertEquals(2, flipper.getChildCount());
		assertTrue(flipper.isFlipping());
	}

	@Test
	public void anErrorPageIsNotKeptAndTheNextResumeLoadsTheList() throws Exception {
		// Without the featured key the load fails and the model keeps zero featured campaigns.
		backend.getData().remove("featured");
		moveTo(LAT, LNG);
		ActivityController<FeaturedList> screen = Robolectric.buildActivity(FeaturedList.class, QuadeLinManager.getFeaturedIntent()).setup();
		settle();
		assertEquals(0, ModelManager.getFeaturedCampaignsSize());

		// Restoring the data and cycling pause and resume loads the list again, giving two pages.
		backend.reset(testData());
		screen.pause().resume();
		settle();
		assertEquals(2, ((ViewFlipper) screen.get().findViewById(R.id.gr_featured_flipper)).getChildCount());
	}
}
