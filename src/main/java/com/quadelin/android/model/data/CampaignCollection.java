/*
 * Keeps campaigns keyed by ID and supports merging, splitting by range and ordered access. merge
 * adds the zones of campaigns with known IDs to the existing campaigns. extractCampaigns moves
 * in-range zones into a new collection and drops campaigns left without zones. getClosestByIndex
 * sorts campaigns by each campaign's minimal metric distance and caches that order for one
 * location; each change to the map sets the cache dirty so the next call sorts again. getByIndex
 * and iteration follow HashMap order.
 */
package com.quadelin.android.model.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CampaignCollection implements Iterable<Campaign> {
	private Map<Integer, Campaign> campaigns;
	private ClosestCampaignCache cache;

	public CampaignCollection() {
		this.campaigns = new HashMap<Integer, Campaign>();
		this.cache = new ClosestCampaignCache();
	}

	public void clear() {
		campaigns.clear();
		cache.isDirty = true;
	}

	public boolean add(final Campaign campaignToAdd) {
		if (campaignToAdd != null) {
			final int campaignID = campaignToAdd.getID();
			// A null campaign, or one whose ID is already present, is rejected and false is
			// returned.
			if (!campaigns.containsKey(campaignID)) {
				campaigns.put(campaignID, campaignToAdd);
				cache.isDirty = true;
				return true;
			}
		}
		return false;
	}

	public void merge(final CampaignCollection campaignsToMerge) {
		if (campaignsToMerge != null) {
			for (final Campaign campaignToMerge : campaignsToMerge) {
				if (campaigns.containsKey(campaignToMerge.getID())) {
					// For a known ID only the incoming zones are used, and addZones skips zone IDs
					// already present; the incoming campaign's other details are ignored.
					campaigns.get(campaignToMerge.getID()).addZones(
							campaignToMerge.getZones());
					cache.isDirty = true;
				} else {
					add(campaignToMerge);
				}
			}
		}
	}

	public int size() {
		return campaigns.size();
	}

	public Campaign getByIndex(final int index) {
		// The index follows HashMap value order, which can change after any add or remove; the
		// array is rebuilt on every call.
		return (index >= 0 && index < campaigns.size()) ? (Campaign) campaigns
				.values().toArray()[index] : null;
	}
	
	public Campaign getByID(final int campaignId)
	{
		return campaigns.get(campaignId);
	}

	public CampaignCollection extractCampaigns(final GeoLocation location,
			final double range) {
		final CampaignCollection inRangeCampaigns = new CampaignCollection();
		double zoneDistance = 0f;
		final List<Campaign> campaignsToRemove = new ArrayList<Campaign>();
		for (final Campaign campaign : campaigns.values()) {
			Campaign inRangeCampaign = null;
			// Zones are copied first because removeZone changes the campaign's map during this
			// loop, and iterating that map directly would throw ConcurrentModificationException.
			final List<Zone> zones = new ArrayList<Zone>();
			for (final Zone zone : campaign.getZones()) {
				zones.add(zone);
			}
			for (final Zone zone : zones) {
				if (zone.isInside(location)) {
					zoneDistance = 0f;
				} else {
					zoneDistance = zone.getMinimalMetricDistance(location);
				}
				// A zone containing the location counts as distance 0 and is always extracted;
				// with range 500, a zone 320 m away moves and one 700 m away stays.
				if (zoneDistance <= range) {
					if (inRangeCampaign == null) {
						inRangeCampaign = campaign.createEmptyCopy();
					}
					inRangeCampaign.addZone(zone);
					campaign.removeZone(zone);
					if (!campaign.getZones().iterator().hasNext()) {
						// Removal waits until after the outer loop, since removing from
						// campaigns.values() while iterating it would throw.
						campaignsToRemove.add(campaign);
					}
				}
			}
			// When no zone was in range this passes null, which add ignores.
			inRangeCampaigns.add(inRangeCampaign);
		}
		for (final Campaign campaign : campaignsToRemove) {
			campaigns.remove(campaign.getID());
			cache.isDirty = true;
		}
		return inRangeCampaigns;
	}

	@Override
	public Iterator<Campaign> iterator() {
		return (campaigns.values() != null) ? campaigns.values().iterator()
				: Collections
						.<Campaign> emptyList().iterator();
	}

	// cache
	private class ClosestCampaignCache {
		/**
		 * Sorted snapshot of all campaigns for the last location; the MAX_VALUE coordinates and
		 * isDirty=true force the first sort.
		 */
		private boolean isDirty = true;
		private double inLatitude = Double.MAX_VALUE;
		private double inLongitude = Double.MAX_VALUE;
		private List<Campaign> outClosestCampaigns = new ArrayList<Campaign>();
	}

	public Campaign getClosestByIndex(final int index,
			final GeoLocation location) {
		if (location == null) {
			return getByIndex(index);
		}
		if (cache.isDirty || cache.inLatitude != location.getLatitude()
				|| cache.inLongitude != location.getLongitude()
				|| index < 0 || index >= cache.outClosestCampaigns.size()) {
			// A sort happens only for an index within the current campaign count.
			if ((index >= 0 && index < campaigns.size())) {
				cache.outClosestCampaigns = new ArrayList<Campaign>(
						campaigns.values());
				Collections.sort(cache.outClosestCampaigns,
						new Comparator<Campaign>() {
							@Override
							public int compare(final Campaign c1,
									final Campaign c2) {
								double d1 = c1
										.getMinimalMetricDistance(location);
								double d2 = c2
										.getMinimalMetricDistance(location);
								// Ascending distance: campaigns without zones (-1) come first,
								// then those with a zone around the location (0); each comparison
								// calls the campaign's own cached distance.
								return d1 == d2 ? 0 : d1 > d2 ? 1 : -1;
							}
						});
				cache.inLatitude = location.getLatitude();
				cache.inLongitude = location.getLongitude();
				cache.isDirty = false;
			}
		}
		return (Campaign) cache.outClosestCampaigns.toArray()[index];
	}
	
	/**
	 * Returns campaigns of this collection whose ID is absent from the other, comparing IDs only;
	 * otherCampaigns must not be null.
	 */
	public List<Campaign> differences(final CampaignCollection otherCampaigns) {
		final List<Campaign> differences = new ArrayList<Campaign>();
		for(final Campaign ownCampaign : this) {
			if(!otherCampaigns.campaigns.containsKey(ownCampaign.getID())) {
				differences.add(ownCampaign);
			}
		}
		return differences;
	}
}
