/*
 * Circle given by a center and a radius in meters, measured with GeoHelper's metric distance.
 */
package com.quadelin.android.model.data;

public class CircleArea {
	private final double radius;
	private final GeoLocation center;

	public CircleArea(final GeoLocation center, final double radius) {
		this.center = center;
		this.radius = radius;
	}
	
	public CircleArea(final double latitude,final double longitude,final double radius) {
		this.center = new GeoLocation(latitude,longitude);
		this.radius = radius;
	}

	public double getMinimalMetricDistance(final GeoLocation p) {
		// Distance from the edge, negative inside: a point 30 m from the center of a 100 m circle
		// gives -70.
		return GeoHelper.getMetricDistance(center, p) - radius;
	}

	public boolean isInside(final GeoLocation p) {
		final double distance = GeoHelper.getMetricDistance(center, p);
		// A point exactly on the edge counts as inside.
		return distance <= radius;
	}

	public GeoLocation getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
