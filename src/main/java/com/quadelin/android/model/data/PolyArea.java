/*
 * Polygon given as an ordered vertex list, closed by joining the last vertex to the first.
 * isInside counts ray crossings along latitude, and the distance methods take the minimum over all
 * edges using GeoHelper's point-to-segment helpers.
 */
package com.quadelin.android.model.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PolyArea {
	private final List<GeoLocation> locations = new ArrayList<GeoLocation>();

	public PolyArea(final Collection<GeoLocation> locations) {
		this.locations.addAll(locations);
	}

	public Iterable<GeoLocation> getLocations() {
		return this.locations;
	}

	public boolean isInside(final GeoLocation location) {
		return isInside(location.getLatitude(), location.getLongitude());
	}

	public boolean isInside(double latitude, double longitude) {
		boolean inside = false;
		// j trails i and starts at the last vertex, so the first edge is last-to-first and each
		// (i, j) pair is one edge.
		for (int i = 0, j = this.locations.size() - 1; i < this.locations
				.size(); j = i++) {
			final GeoLocation iloc = this.locations.get(i);
			final GeoLocation jloc = this.locations.get(j);
			// An edge counts when it straddles the latitude (half-open, so a shared vertex counts
			// once) and its crossing longitude lies beyond the point; each crossing flips the
			// result, so an odd count means inside. Straddling needs different latitudes, so the
			// division never divides by zero.
			if (((iloc.getLatitude() <= latitude && latitude < jloc
					.getLatitude())
					|| (jloc.getLatitude() <= latitude && latitude < iloc
							.getLatitude()))
					&& longitude < (jloc.getLongitude() - iloc.getLongitude())
							* (latitude - iloc.getLatitude())
							/ (jloc.getLatitude() - iloc.getLatitude())
							+ iloc.getLongitude()) {
				inside = !inside;
			}
		}
		return inside;
	}

	public double getMinimalDistance(final GeoLocation p) {
		// An empty polygon returns Double.MAX_VALUE because the loop never runs.
		double minDistance = Double.MAX_VALUE;
		for (int i = 0, j = locations.size() - 1; i < locations.size(); j = i++) {
			final double distance = GeoHelper.getMinimalDistance(
					locations.get(i), locations.get(j), p);
			if (distance < minDistance) {
				minDistance = distance;
			}
		}
		return minDistance;
	}

	public double getMinimalDistance(final double latitude,
			final double longitude) {
		return getMinimalDistance(new GeoLocation(latitude, longitude));
	}

	public double getMinimalMetricDistance(final GeoLocation p) {
		// The distance is never negative: a point inside gets the distance to its nearest edge,
		// not 0.
		double minDistance = Double.MAX_VALUE;
		for (int i = 0, j = locations.size() - 1; i < locations.size(); j = i++) {
			final double distance = GeoHelper.getMinimalMetricDistance(
					locations.get(i), locations.get(j), p);
			if (distance < minDistance) {
				minDistance = distance;
			}
		}
		return minDistance;
	}
}
