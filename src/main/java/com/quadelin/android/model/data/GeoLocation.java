package com.quadelin.android.model.data;

/**
 * A point given by its latitude and longitude in degrees.
 */
public class GeoLocation {
	private final double latitude;
	private final double longitude;

	public GeoLocation(final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
