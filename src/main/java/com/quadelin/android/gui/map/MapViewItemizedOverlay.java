/*
 * Keeps map pins in a list and hands them to the ItemizedOverlay base class, which asks for the
 * count through size and for each pin by index through createItem. AddOverlay appends a pin and
 * then calls populate.
 */
package com.quadelin.android.gui.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pins drawn with one marker, the marker's bottom centre on each item's point.
 */
public class MapViewItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MapViewItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public void AddOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate must follow every change to the list, or the base class keeps drawing the item
		// set it read before.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
