/*
 * Holds one campaign's fixed details and a map of zones keyed by zone ID, and answers distance and
 * containment questions over those zones. The map changes only through the protected add and
 * remove methods. Those methods mark a private distance cache dirty whenever the map really
 * changes. getMinimalMetricDistance reuses the cached result while the cache is clean and the
 * query point is unchanged. createEmptyCopy gives a campaign with the same details and no zones,
 * which callers then fill with a subset of zones.
 */
package com.quadelin.android.model.data;

import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Campaign {
	private final int id;
	private final String name;
	private final String desc;
	private final Date expires;
	private int version;
	private final VersionedURL iconURL;
	private final List<String> categories = new ArrayList<String>();
	private Map<Integer, Zone> zones = new HashMap<Integer, Zone>();
	private DistanceCache cache = new DistanceCache();
	private Watermark watermark;

	public Campaign(final int id, final String name, final String desc,
			final Date expires, final int version, final VersionedURL iconURL,
			final Iterable<String> categories,
			final Iterable<Zone> iterableZones, final Watermark watermark) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.expires = expires;
		this.version = version;
		// The icon URL and watermark are kept as clones rather than as the caller's instances; a
		// null argument stays null.
		this.iconURL = iconURL == null ? null : iconURL.clone();
		_addCategories(categories);
		addZones(iterableZones);
		this.watermark = watermark != null ? watermark.clone() : null;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getExpires() {
		return expires;
	}

	public int getVersion() {
		return version;
	}

	public VersionedURL getIconURL() {
		return iconURL;
	}

	public Iterable<String> getCategories() {
		return categories;
	}

	protected void addZone(final Zone zone) {
		if (zone != null) {
			final int zoneID = zone.getID();
			// A duplicate zone ID is ignored, so the first zone with that ID stays, and the cache
			// is marked dirty only when the map really changes.
			if (!zones.containsKey(zoneID)) {
				zones.put(zoneID, zone);
				cache.isDirty = true;
			}
		}
	}

	protected void addZones(final Iterable<Zone> iterableZones) {
		if (iterableZones != null) {
			for (final Zone zone : iterableZones) {
				addZone(zone);
			}
		}
	}

	protected void removeZone(final Zone zone) {
		// Removal matches by ID alone, so any zone with the same ID is removed; the zone argument
		// must not be null.
		if (zones.remove(zone.getID()) != null) {
			cache.isDirty = true;
		}
	}

	public Iterable<Zone> getZones() {
		return zones.values();
	}

	public Campaign createEmptyCopy() {
		// Passing null for the zones makes the copy start empty; the categories are copied into
		// the new campaign's own list.
		return new Campaign(id, name, desc, expires, version, iconURL,
				categories, null, getWatermark());
	}

	public double getMinimalMetricDistance(final GeoLocation location) {
		// Recomputes only when the cache is dirty or the coordinates differ by exact double
		// comparison; the initial infinite coordinates and isDirty=true force the first
		// computation.
		if (cache.isDirty || cache.inLatitude != location.getLatitude()
				|| cache.inLongitude != location.getLongitude()) {
			double outDistance = Double.MAX_VALUE;
			synchronized (this) {
				if (zones == null || zones.size() == 0) {
					// A campaign without zones reports -1, and that value is cached like any other
					// result.
					outDistance = -1;
				} else {
					for (final Zone zone : zones.values()) {
						if (zone.isInside(location)) {
							// Returning here skips the cache update, so a later call with the same
							// point scans the zones again.
							return 0;
						}
						// Keeps the smallest zone distance, e.g. zones 120 m and 45 m away give
						// 45.
						outDistance = Math.min(outDistance,
								zone.getMinimalMetricDistance(location));
					}
				}
			}
			cache.inLatitude = location.getLatitude();
			cache.inLongitude = location.getLongitude();
			cache.outDistance = outDistance;
			cache.isDirty = false;
		}
		return cache.outDistance;
	}
	
	public Zone getZone(final GeoLocation location) {
		if(location != null) {
			// Returns the first containing zone in HashMap iteration order, so with overlapping
			// zones which one is returned is not fixed.
			for (final Zone zone : zones.values()) {
				if (zone.isInside(location)) {
					return zone;
				}
			}
		}
		return null;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * inLatitude and inLongitude hold the point of the last computation and outDistance holds its
	 * result.
	 */
	private class DistanceCache {
		public boolean isDirty = true;
		public double inLatitude = Double.POSITIVE_INFINITY;
		public double inLongitude = Double.POSITIVE_INFINITY;
		public double outDistance;
	}
	
	public Watermark getWatermark() {
		return watermark;
	}

	// Helper Functions
	private void _addCategories(
			final Iterable<String> iterableCategories) {
		if (iterableCategories != null) {
			for (final String category : iterableCategories) {
				this.categories.add(category);
			}
		}
	}
}
