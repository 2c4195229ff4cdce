/*
 * Links a campaign ID with an image URL and a list of related campaign IDs copied at construction.
 */
package com.quadelin.android.model.data;

import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.List;

public class FeaturedCampaign {
	private final int campaignID;
	private final VersionedURL imageURL;
	private final List<Integer> relatedCampaignsID = new ArrayList<Integer>();

	public FeaturedCampaign(final int campaignID, final VersionedURL imageURL,
			final Iterable<Integer> relatedCampaignsID) {
		this.campaignID = campaignID;
		// imageURL and relatedCampaignsID must not be null, and a null element throws
		// NullPointerException when unboxed to int.
		this.imageURL = imageURL.clone();
		for (final int relatedCampaignID : relatedCampaignsID) {
			this.relatedCampaignsID.add(relatedCampaignID);
		}
	}

	public int getCampaignID() {
		return campaignID;
	}

	public VersionedURL getImageURL() {
		return imageURL;
	}

	public Iterable<Integer> getRelatedCampaignsID() {
		return relatedCampaignsID;
	}
	
	public int getRelatedCampaignsCount() {
		return relatedCampaignsID.size();
	}
}
