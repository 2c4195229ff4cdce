/*
 * Opens the map from the Inside campaign's map button and checks its overlays, its centring on a
 * GPS fix, and cleanup on stop. Native graphics mode lets the map actually be drawn and saved. A
 * captured zone is stored before the screens start, and the pins are expected in two itemized
 * overlays holding one pin each. The location overlay must come last, and after stop it must no
 * longer be registered for location updates.
 */
package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bhvr.QuadeLin.Screens;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.gui.map.MapViewCircleOverlay;
import com.quadelin.android.gui.map.MapViewItemizedOverlay;
import com.quadelin.android.gui.map.MapViewPolyOverlay;
import com.quadelin.android.persistent.PersistentData;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends RunningApp {

	@Test
	public void mapShowsTheZonesAreasPinsByCaptureAndTheLocationLast() throws Exception {
		moveTo(LAT, LNG);
		// The captured zone is stored before the campaigns and map screens are built, so the pins
		// are split by capture.
		PersistentData.addCapturedZone(11, 11);
		CampaignsActivity campaigns = start(QuadeLinManager.getCampaignsIntent());
		row((ListView) campaigns.findViewById(R.id.gr_campaigns_list), "Inside").findViewById(R.id.gr_campaign_mapButton).performClick();
		// The map is built from the intent the map button started, through a controller kept so
		// the screen can be stopped later.
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, next(campaigns)).setup();
		MapViewActivity map = controller.get();
		assertEquals("Inside", ((TextView) map.findViewById(R.id.gr_topbar_title)).getText().toString());

		MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.gr_map_mainlayout)).getChildAt(0);
		List<Overlay> overlays = mapView.getOverlays();
		// Expected order: circle area, polygon area, two itemized pin overlays, then the location
		// overlay.
		assertEquals(5, overlays.size());
		assertTrue(overlays.get(0) instanceof MapViewCircleOverlay);
		assertTrue(overlays.get(1) instanceof MapViewPolyOverlay);
		assertEquals(1, ((MapViewItemizedOverlay) overlays.get(2)).size());
		assertEquals(1, ((MapViewItemizedOverlay) overlays.get(3)).size());
		assertTrue(overlays.get(4) instanceof MyLocationOverlay);

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		// A simulated GPS fix at LAT, LNG must move the map centre there, compared in
		// microdegrees: 45.5 becomes 45500000.
		shadowOf(locations).simulateLocation(fix);
		waitFor(() -> mapView.getMapCenter().getLatitudeE6() == (int) (LAT * 1E6));
		System.out.println("Screen: " + Screens.save(map, "map"));

		controller.stop();
		// After stop, no registered location listener may be the location overlay.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().stream().noneMatch(l -> l == overlays.get(4)));
		// Back takes a null argument here and finishes the screen.
		map.onBackPressed(null);
		assertTrue(map.isFinishing());
	}
}
