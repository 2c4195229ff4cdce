/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no
 * registry serves. It keeps the centre, zoom and overlays of a map and draws the overlays on a
 * plain background, without map tiles.
 */
package com.google.android.maps;

/** Moves and zooms a MapView, at once rather than animated. */
public class MapController {
	static final int MAX_ZOOM = 21;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.setZoom(Math.max(1, Math.min(MAX_ZOOM, zoomLevel)));
		return mapView.getZoomLevel();
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.setCenter(point);
		}
	}

	/** The highest zoom at which the spans, in microdegrees, fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
			return;
		}
		for (int zoom = MAX_ZOOM; zoom >= 1; zoom--) {
			double lonPixels = lonSpanE6 / 1E6 / 360.0 * Projection.worldSize(zoom);
			double latPixels = latSpanE6 / 1E6 / 360.0 * Projection.worldSize(zoom);
			if (lonPixels <= mapView.getWidth() && latPixels <= mapView.getHeight()) {
				mapView.setZoom(zoom);
				return;
			}
		}
		mapView.setZoom(1);
	}
}
