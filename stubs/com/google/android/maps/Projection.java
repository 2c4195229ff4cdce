/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no
 * registry serves. It keeps the centre, zoom and overlays of a map and draws the overlays on a
 * plain background, without map tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Web Mercator projection of a MapView: its centre at the middle of the view, 256 px tiles. */
public class Projection {
	private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	static double mercatorX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize(zoom);
	}

	static double mercatorY(int latitudeE6, int zoom) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint centre = mapView.getMapCenter();
		int zoom = mapView.getZoomLevel();
		out.x = (int) Math.round(mercatorX(in.getLongitudeE6(), zoom) - mercatorX(centre.getLongitudeE6(), zoom) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(mercatorY(in.getLatitudeE6(), zoom) - mercatorY(centre.getLatitudeE6(), zoom) + mapView.getHeight() / 2.0);
		return out;
	}

	/** Pixels that the given metres cover at the equator at the current zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(mapView.getZoomLevel()) / EARTH_CIRCUMFERENCE_METERS);
	}
}
