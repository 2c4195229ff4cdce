/*
 * Shows one campaign's zones on a map. onCreate builds a MapView from the API key extra and adds
 * it to the layout. It then adds each zone's circle or polygon area overlays, pin overlays split
 * by whether the zone ID is stored as captured, and finally the my-location overlay, so later
 * overlays draw on top. Location tracking is enabled in onResume and disabled in onStop, and the
 * first location fix centers and zooms the map.
 */
package com.quadelin.android.gui.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadelin.android.R;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CircleArea;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.PolyArea;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.persistent.PersistentData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MapViewActivity extends MapActivity {

	public static String EXTRA_CAMPAIGN_ID = "com.quadelin.android.gui.map.campaign_id";
	public static String EXTRA_API_KEY = "com.quadelin.android.gui.map.api_key";

	List<Overlay> mapOverlays;
	MapViewItemizedOverlay itemizedOverlayUncaptured;
	MapViewItemizedOverlay itemizedOverlayCaptured;
	private MapView mapView;
    private MyLocationOverlay myLocationOverlay;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		// args
		String apiKey = getIntent().getExtras().getString(EXTRA_API_KEY);
		// Bundle.getInt returns 0 when the extra is absent, so a missing ID is looked up as
		// campaign 0.
		int campaignId = getIntent().getExtras().getInt(EXTRA_CAMPAIGN_ID);
		
		// The MapView constructor takes the API key, so the view is built here and added to
		// gr_map_mainlayout instead of being inflated from the layout.
		mapView = new MapView(this,apiKey);
		mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mapView.setClickable(true);
		mapView.setEnabled(true);
		ViewGroup mapViewLayout = (ViewGroup) findViewById(R.id.gr_map_mainlayout);
		mapViewLayout.addView(mapView);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// The runnable fires once, on the first fix. It centers on the user and then zooms so the
		// visible span covers one tile angle.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
    			mapView.getController().animateTo(myLocationOverlay.getMyLocation());

    			double tileAngle = ModelManager.getTileAngle();
    			// zoomToSpan takes microdegrees, so a tile angle of 0.005 degrees gives a span of
    			// 5000 on each axis.
    			mapView.getController().zoomToSpan((int)(tileAngle*1E6),(int)(tileAngle*1E6));
			}
		});
		
		// map settings
		mapView.getController().setZoom(18);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		// This is the map's live overlay list, so adding to it adds to what the map draws.
		mapOverlays = mapView.getOverlays();
		
		// draw zones for this campaign
		Campaign campaign = ModelManager.getCampaignById(campaignId);
		// With no matching campaign, the title is left as is and only the location overlay is
		// added.
		if (campaign != null)
		{
			// set title to show campaign title
			TextView topBarTitle  = (TextView)findViewById(R.id.gr_topbar_title);
			topBarTitle.setText(campaign.getName());

			itemizedOverlayCaptured = new MapViewItemizedOverlay(getResources().getDrawable(R.drawable.gr_map_black_pin));
			itemizedOverlayUncaptured = new MapViewItemizedOverlay(getResources().getDrawable(R.drawable.gr_map_blue_pin));
			for (Zone zone: campaign.getZones()) {
				GeoLocation l = zone.getCenter();
				// GeoPoint takes integer microdegrees, and the cast truncates toward zero, so
				// 52.3702157 becomes 52370215.
				GeoPoint gp = new GeoPoint((int)(l.getLatitude()*1E6), (int)(l.getLongitude()*1E6));
				OverlayItem overlayitem = new OverlayItem(gp, zone.getName(), "");
				
				// Captured zones get the black pin and all others the blue pin.
				if (PersistentData.containsCapturedZone(zone.getID())) {
					itemizedOverlayCaptured.AddOverlay(overlayitem);
				} else {
					itemizedOverlayUncaptured.AddOverlay(overlayitem);
				}
				
				// A zone may have a circle, a polygon, both or neither. Each non-null area becomes
				// its own overlay, added before the pins so the pins draw above the areas.
				CircleArea ca = zone.getCircle();
				if (ca != null) {
					mapOverlays.add(new MapViewCircleOverlay(ca));
				}
				PolyArea pa = zone.getPoly();
				if (pa != null) {
					mapOverlays.add(new MapViewPolyOverlay(pa));
				}				
			}
			
			// add pin overlays
			if (itemizedOverlayCaptured.size() > 0) {
				// Pin overlays are only added when they hold at least one item.
				mapOverlays.add(itemizedOverlayCaptured);
			}
			if (itemizedOverlayUncaptured.size() > 0) {
				mapOverlays.add(itemizedOverlayUncaptured);
			}
		}
		
		// my location should be shown last
		mapOverlays.add(myLocationOverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is paired with disableMyLocation in onStop.
		myLocationOverlay.enableMyLocation();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// disable window animations
		getWindow().setWindowAnimations(0);
	}
	
	@Override
	protected void onStop() {
		myLocationOverlay.disableMyLocation();
		super.onStop();
	}

	@Override
	public void onPause() {
		 super.onPause(); //Always call the superclass method first
		 // Passing zeros suppresses the exit transition animation.
		 overridePendingTransition(0, 0);
	}

	/**
	 * It takes a View, so it is a click handler and not an override of the system back-key
	 * callback.
	 */
	public void onBackPressed(View v) {
		finish();
	}
}
