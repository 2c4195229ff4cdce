/*
 * Point-to-segment geometry on latitude/longitude pairs. getClosestLocation projects a point onto
 * segment AB, treating degrees as flat plane coordinates. The two distance methods measure from
 * the point to that projection, in degrees or in meters through Android's
 * Location.distanceBetween.
 */
package com.quadelin.android.model.data;

import android.location.Location;

public class GeoHelper {
	public static double getMinimalDistance(final GeoLocation A,
			final GeoLocation B, final GeoLocation p) {
		final GeoLocation cl = getClosestLocation(A, B, p);
		final double dLat = cl.getLatitude() - p.getLatitude();
		final double dLon = cl.getLongitude() - p.getLongitude();
		// Plain Euclidean distance in degrees, mixing latitude and longitude degrees, not meters.
		return Math.sqrt(dLat * dLat + dLon * dLon);
	}

	public static double getMinimalMetricDistance(final GeoLocation A,
			final GeoLocation B, final GeoLocation location) {
		final GeoLocation closestLocation = getClosestLocation(A, B, location);
		return getMetricDistance(location, closestLocation);
	}

	public static GeoLocation getClosestLocation(final GeoLocation A,
			final GeoLocation B, final GeoLocation p) {
		final GeoLocation AP = new GeoLocation(p.getLatitude()
				- A.getLatitude(), p.getLongitude() - A.getLongitude());
		final GeoLocation AB = new GeoLocation(B.getLatitude()
				- A.getLatitude(), B.getLongitude() - A.getLongitude());
		final double ab = AB.getLatitude() * AB.getLatitude()
				+ AB.getLongitude() * AB.getLongitude();
		final double dp = AB.getLatitude() * AP.getLatitude()
				+ AB.getLongitude() * AP.getLongitude();
		// t = (AB·AP)/|AB|² is the projection's position along AB, clamped to A below 0 and to B
		// above 1; e.g. A=(0,0), B=(0,2), p=(1,1): dot 2, |AB|² 4, t=0.5, result (0,1).
		final double distance = dp / ab;
		if (distance < 0) {
			return A;
		}
		else if (distance > 1) {
			return B;
		}
		else {
			return new GeoLocation(A.getLatitude() + AB.getLatitude()
					* distance, A.getLongitude() + AB.getLongitude()
					* distance);
		}
	}

	public static double getMetricDistance(final GeoLocation A,
			final GeoLocation B) {
		final float[] distances = new float[1];
		Location.distanceBetween(A.getLatitude(), A.getLongitude(),
				B.getLatitude(), B.getLongitude(), distances);
		// distanceBetween writes the distance in meters into the first array slot.
		return distances[0];
	}
}
