/*
 * Holds one AR image's id, name, caption, image address, scale limits and whether it may be
 * flipped or rotated, all fixed at construction. The image bytes are the one mutable part, filled
 * in later through setImageData.
 */
package com.quadelin.android.model.data;

import com.quadelin.android.util.VersionedURL;

/**
 * An AR image of a campaign, with the limits the camera screen applies to it. The image bytes are
 * set once they are loaded; the description is not shown anywhere.
 */
public class Visual {
	private final int id;
	private final String name;
	private final String caption;
	private final VersionedURL imageURL;
	/**
	 * The constructor takes maxScale before minScale, then defaultScale; all three are doubles, so
	 * a swapped argument still compiles.
	 */
	private final double maxScale;
	private final double minScale;
	private final double defaultScale;
	private final boolean canFlip;
	private final boolean canRotate;
	/**
	 * Null until setImageData is called; the getter returns this same array, so changes a caller
	 * makes to it show here too.
	 */
	private byte[] imageData;

	/**
	 * desc is accepted but stored in no field, so no getter can return it.
	 */
	public Visual(final int id, final String name, final String desc, final String caption,
			final VersionedURL imageURL, final double maxScale, final double minScale,
			final double defaultScale, final boolean canFlip, final boolean canRotate) {
		this.id = id;
		this.name = name;
		this.caption = caption;
		this.imageURL = imageURL;
		this.maxScale = maxScale;
		this.minScale = minScale;
		this.defaultScale = defaultScale;
		this.canFlip = canFlip;
		this.canRotate = canRotate;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public VersionedURL getImageURL() {
		return imageURL;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(final byte[] imageData) {
		this.imageData = imageData;
	}

	public boolean canFlip() {
		return canFlip;
	}

	public boolean canRotate() {
		return canRotate;
	}

	public double getMinScale() {
		return minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public double getDefaultScale() {
		return defaultScale;
	}
}
