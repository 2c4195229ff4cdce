package bhvr.QuadeLin.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import bhvr.QuadeLin.Analytics;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.reward.RewardActivity;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.Visual;

/**
 * Camera screen that adds Flurry logging and reward handling on top of the library's
 * CameraActivity.
 */
public class MyCameraActivity extends CameraActivity {

	@Override
	public void onStart() {
		// A null campaign from getCampaign() would throw here on getID().
		super.onStart();

		// Campaign model data information
		Campaign campaign = getCampaign();

		// Start flurry session
		Analytics.startSession(this);

		// Log that the user entered the camera
		Analytics.logCameraEntered(campaign.getID(), campaign.getName());
	}

	@Override
	protected void onTakePicture(Campaign campaign, Visual visual) {
		super.onTakePicture(campaign, visual);

		int campaignID = campaign.getID();
		String campaignTitle = campaign.getName();
		Analytics.logPictureTaken(campaignID, campaignTitle);
	}

	@Override
	protected void onSharePicture(Campaign campaign, Visual visual, String share_media) {
		super.onSharePicture(campaign, visual, share_media);

		int campaignID = campaign.getID();
		String campaignTitle = campaign.getName();
		String arImageName = visual.getName();

		Analytics.logImageShared(campaignID, campaignTitle, arImageName, share_media);
	}

	@Override
	protected void onRewardEarned(String reward, boolean alreadyHas)
	{
		super.onRewardEarned(reward, alreadyHas);

		// Reward already owned: the dialog cannot be cancelled, so the user must pick a button.
		// The positive button only closes it, and the negative one opens the rewards list.
		if (alreadyHas) {
			// Show a warning pop up dialog that user already has this reward
			AlertDialog alert;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.gr_reward_already_earned_dialog_title)
				   .setMessage(R.string.gr_reward_already_earned_dialog_message)
				   .setCancelable(false)
				   .setPositiveButton(R.string.gr_reward_already_earned_dialog_positive, null)
				   .setNegativeButton(R.string.gr_reward_already_earned_dialog_negative, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   // This is null after QuadeLinManager.shutdown(); then the button only closes the
				   // dialog.
				   if (QuadeLinManager.getRewardsIntent() != null) {
					   // Copied so the added flags do not stick to the shared intent held by
					   // QuadeLinManager. REORDER_TO_FRONT brings an existing rewards screen
					   // forward instead of stacking a new one.
					   Intent rewards = new Intent(QuadeLinManager.getRewardsIntent());
						rewards.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						rewards.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					   startActivity(rewards);
					   // Together with FLAG_ACTIVITY_NO_ANIMATION this suppresses the switch
					   // animation.
					   overridePendingTransition(0, 0);
				   }
			}
		   });
			alert = builder.create();
			alert.show();
		} else {
			// Pass reward information to earned reward page
			if(QuadeLinManager.getRewardIntent()!=null){
			// Copied for the same reason; the reward string is passed unchanged under
			// KEY_REWARD_JSON.
			Intent earnedRewardIntent = new Intent(QuadeLinManager.getRewardIntent());
			earnedRewardIntent.putExtra(RewardActivity.KEY_REWARD_JSON,reward);
			startActivity(earnedRewardIntent);
			}
		}
	}

	/**
	 * Takes a View, so it does not override the no-argument Activity.onBackPressed().
	 */
	public void onBackPressed(View v) {
		if (QuadeLinManager.getCampaignsIntent() != null) {
			Intent campaigns = new Intent(QuadeLinManager.getCampaignsIntent());
			campaigns.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			campaigns.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(campaigns);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onStop() {
		// Ends the Flurry session opened in onStart, before the superclass stops.
		Analytics.endSession(this);
		super.onStop();
	}


}
