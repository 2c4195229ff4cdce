/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no
 * registry serves. It keeps the centre, zoom and overlays of a map and draws the overlays on a
 * plain background, without map tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that holds a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
