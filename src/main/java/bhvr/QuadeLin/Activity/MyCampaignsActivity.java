/*
 * Adds analytics to the library's campaign list screen. A session opens in onStart and closes in
 * onStop, and sharing or expanding a campaign logs its ID and name after the base class has
 * handled it.
 */
package bhvr.QuadeLin.Activity;

import bhvr.QuadeLin.Analytics;

import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.model.data.Campaign;

public class MyCampaignsActivity extends CampaignsActivity {

	@Override
	public void onStart() {
		super.onStart();

		Analytics.startSession(this);
	}
	
	@Override
	public void onStop() {
		Analytics.endSession(this);
		super.onStop();
	}
	
	@Override
	public void onCampaignShared(Campaign campaign) {
		super.onCampaignShared(campaign);

		Analytics.logCampaignShared(campaign.getID(), campaign.getName());
	}

	@Override
	public void onCampaignExpanded(Campaign campaign) {
		super.onCampaignExpanded(campaign);

		Analytics.logCampaignViewed(campaign.getID(), campaign.getName());
	}
}
