package com.quadelin.android.model.data;

/**
 * The origin (lower latitude and longitude corner) of one tile of the campaign tile map.
 */
public class Tile extends GeoLocation {

	public Tile(final double latitude, final double longitude) {
		super(latitude, longitude);
	}
}
