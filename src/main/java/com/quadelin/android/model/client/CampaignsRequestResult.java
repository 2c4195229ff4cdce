package com.quadelin.android.model.client;

import com.quadelin.android.model.data.CampaignCollection;

/**
 * Immutable result of a CampaignsRequest: the server tile angle (0.0 without a location) and the
 * merged campaigns.
 */
public class CampaignsRequestResult {
	public final double tileAngle;
	public final CampaignCollection campaigns;
	
	public CampaignsRequestResult( double tileAngle, CampaignCollection campaigns ){
		this.tileAngle = tileAngle;
		this.campaigns = campaigns;
	}
}
