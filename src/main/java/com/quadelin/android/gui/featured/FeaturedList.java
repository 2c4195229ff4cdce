/*
 * Shows the featured campaigns as a carousel of images that rotates on its own and can be swiped
 * by hand, on top of the shared menu navigation. ModelManager supplies both the featured list and
 * the campaigns behind it, and one listener rebuilds the carousel whenever either finishes
 * updating; onResume rebuilds it as well. A touch on the carousel is tracked from press to
 * release. On press the start point is recorded and the neighbours are hidden, during the drag the
 * entries are moved by their margins, and on release the code flips, slides back or treats it as a
 * tap that opens the campaign. Each entry may also carry a blinking button that opens a campaign
 * group, or loads AR visuals and then starts the camera. Listeners are registered in onCreate and
 * must be removed in onDestroy.
 */
package com.quadelin.android.gui.featured;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.gui.MenuNavActivity;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.client.VisualsRequest;
import com.quadelin.android.model.client.VisualsRequestArgs;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.FeaturedCampaign;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.util.VersionedURL;

import java.util.Collection;

/**
 * This activity is the featured list activity which is in charge of handling
 * the featured list part of the application.
 * 
 */
public class FeaturedList extends MenuNavActivity {

	/**
	 * Handled by onCreateDialog below; showAR shows it before the visuals request and both request
	 * callbacks dismiss it.
	 */
	static final int DIALOG_ID_LOADING_AR_IMAGES = 65; 

	/**
	 * Milliseconds between automatic flips, applied to the flipper in both onCreate and onResume.
	 */
	private int AUTO_FLIP_DELAY = 3000;

	private ViewFlipper flipper;

	/**
	 * A release farther than this from the press point, in pixels, flips to another entry; set in
	 * onCreate to a fifth of the screen width.
	 */
	private float MINIMAL_MOVEMENT;

	/**
	 * A release this close to the press point, or closer, counts as a tap; set in onCreate to a
	 * thirtieth of the screen width.
	 */
	private float TAP_THRESHOLD;

	private int screenWidth;

	/**
	 * X position of the last press made while two or more entries were shown; drag and release
	 * distances are measured from it.
	 */
	private float _downXValue;
	
	private ProgressBar prbLoading;
	
	private Button btnReload;

	/**
	 * A single instance is registered for both campaign and featured updates, so a change in
	 * either list rebuilds the carousel.
	 */
	private ModelManager.UpdateListener modelListener = new ModelManager.UpdateListener() {

		@Override
		public void onBegin() {
		}

		@Override
		public void onFinished() {
			// Visibility is settled first so that the rebuilt entries appear only when no campaign
			// update is still running.
			_updateProgress();
			_UpdateView();
			// Views that arrive after onCreate rotate as they would have from there.
			if (flipper.getChildCount() > 1)
				flipper.startFlipping();
		}

	};

	/**
	 * Activity creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured_view);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Integer division happens before the float assignment, so a 1080 px screen gives 216 here
		// and 36 for the tap threshold.
		MINIMAL_MOVEMENT = screenWidth / 5;
		TAP_THRESHOLD = screenWidth / 30;

		// Setting the reload button
		btnReload = (Button) findViewById(R.id.gr_menunav_reloadButton);

		prbLoading = (ProgressBar)findViewById(R.id.gr_featured_progressBar);
		
		// Get the flipper of the featured campaign.
		flipper = (ViewFlipper) findViewById(R.id.gr_featured_flipper);
		flipper.setFlipInterval(AUTO_FLIP_DELAY);
		// Rotation is started only with at least two entries; the same check recurs wherever
		// flipping is restarted.
		if (flipper.getChildCount() > 1)
			flipper.startFlipping();

		// Adding listener to both featured and campaigns.
		ModelManager.addCampaignListener(modelListener);
		// Matching removals are in onDestroy; without them the static ModelManager would keep
		// calling into a destroyed activity.
		ModelManager.addFeaturedListener(modelListener);

		// Setting the correct button image.
		((ImageButton) findViewById(R.id.gr_menunav_featuredButton))
				.setImageResource(R.drawable.gr_menunav_featured_button_active);
	}

	/**
	 * Activity destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removing the listeners
		ModelManager.removeCampaignListener(modelListener);
		ModelManager.removeFeaturedListener(modelListener);
	}

	/**
	 * Insert data to features view flipper.
	 */
	private void _UpdateView() {
		
		// Removing old featured views.
		flipper.removeAllViews();

		// Inflating service to add views
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Adding all new featured campaigns as views.
		int index = 0;
		// Entries whose featured campaign or campaign lookup returns null are skipped, so the
		// flipper can end up with fewer children than fcSize; index counts only added views, which
		// keeps child positions contiguous.
		int fcSize = ModelManager.getFeaturedCampaignsSize();
		for (int i = 0; i < fcSize; i++) {
			final View featured = inflater.inflate(R.layout.featured_entry, null);
			
			final FeaturedCampaign fc = ModelManager.getFeaturedCampaignByIndex(i);
			if (fc == null)
				continue;
			
			final int campID = fc.getCampaignID();
			final Campaign campaign = ModelManager.getCampaignById(campID);
			if (campaign == null)
				continue;
			
			// The campaign ID stored in the tag below is what a tap in onTouchEvent reads back to
			// open the campaign.
			VersionedURL url = fc.getImageURL();
			// Assign url to the image view.
			((ImageView) featured.findViewById(R.id.gr_featured_image)).setImageBitmap(MediaManager.getBitmap(this, url));
			// Assigning the campaign ID to the tag.
			featured.setTag(Integer.valueOf(campID));
			flipper.addView(featured, index);
			index++;

			// Configure buttons
			final ViewFlipper arButton = (ViewFlipper) featured.findViewById(R.id.gr_featured_arButton);
			// Related campaigns take priority, so an entry with them never shows the AR button
			// even when the user is inside the AR area.
			if (fc.getRelatedCampaignsCount() > 0)
			{// When this featured campaign has related campaigns, the group button will be shown.
				arButton.setVisibility(View.VISIBLE);

				// The button is itself a flipper alternating an active and an inactive image every
				// 300 ms, which makes it blink.
				arButton.removeAllViews();
				arButton.setFlipInterval(300);
				arButton.startFlipping();
				ImageView arBtnActiveImg = new ImageView(this);
				arBtnActiveImg.setImageResource(R.drawable.gr_featured_group_button_active);
				arButton.addView(arBtnActiveImg);
				ImageView arBtnInactiveImg = new ImageView(this); 
				arBtnInactiveImg.setImageResource(R.drawable.gr_featured_group_button_inactive);
				arButton.addView(arBtnInactiveImg);

				arButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (campaign != null)
						{
							flipper.stopFlipping();
							// The campaign's ID is what openSubCampaign sends as the featured ID
							// extra.
							openSubCampaign(campaign.getID());
						}
					}
				});
				
			}
			else if (ModelManager.getMyLocation() != null && campaign.getMinimalMetricDistance(ModelManager.getMyLocation()) <= 0.0)
			{// When the campaign is a ar campaign and the user is in a valid AR region, the AR button will be shown.
				// This branch is reached only when a location is known and the campaign's minimal
				// metric distance from it is zero or less.
				arButton.setVisibility(View.VISIBLE);
				
				arButton.removeAllViews();
				arButton.setFlipInterval(300);
				arButton.startFlipping();
				ImageView arBtnActiveImg = new ImageView(this);
				arBtnActiveImg.setImageResource(R.drawable.gr_featured_ar_button_active);
				arButton.addView(arBtnActiveImg);
				ImageView arBtnInactiveImg = new ImageView(this); 
				arBtnInactiveImg.setImageResource(R.drawable.gr_featured_ar_button_inactive);
				arButton.addView(arBtnInactiveImg);

				arButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAR(campaign);
					}
				});
			}
			else
				// Another case, the AR button is not shown.
				arButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Responsible for updating data on the resume and configure activity
	 * upon starting as well as resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Check that location is enabled.
		MovementManager.CheckLocationEnabled(this);
		
		btnReload.setVisibility(View.VISIBLE);

		// A request is made here only when nothing is loaded yet; onReloadPressed requests even
		// when entries already exist.
		if (ModelManager.getFeaturedCampaignsSize() == 0)
			ModelManager.requestFeaturedCampaigns(this, true);
		
		_updateProgress();
		_UpdateView();

		// These are the default animations for automatic rotation: the outgoing entry slides one
		// width to the right and the incoming one enters from one width to the left, each over
		// 1000 ms. A swipe replaces them, and each resume restores them.
		TranslateAnimation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(1000);

		TranslateAnimation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(1000);

		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.setFlipInterval(AUTO_FLIP_DELAY);

		if (flipper.getChildCount() > 1)
			flipper.startFlipping();
	}

	private void _updateProgress()
	{
		// While campaigns are updating, the spinner takes the carousel's place.
		if (ModelManager.isCampaignsUpdateInProgress())
		{
			flipper.setVisibility(View.GONE);
			prbLoading.setVisibility(View.VISIBLE);
		}
		else
		{
			flipper.setVisibility(View.VISIBLE);
			prbLoading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (flipper.getChildCount() > 1) {

				_downXValue = event.getX();
				flipper.stopFlipping();

				View previousView = null;
				View nextView = null;

				// Neighbours wrap around. With three children and entry 0 shown, previous is child
				// 2 and next is child 1. The getChildAt fallbacks return null for out-of-range
				// positions.
				int dp = flipper.getDisplayedChild();

				if (dp == 0) {
					previousView = flipper.getChildAt(flipper.getChildCount() - 1);
				} else if (dp == flipper.getChildCount() - 1) {
					nextView = flipper.getChildAt(0);
				}

				if (previousView == null) {
					previousView = flipper.getChildAt(dp - 1);
				}
				if (nextView == null) {
					nextView = flipper.getChildAt(dp + 1);
				}

				// Neighbours stay hidden until the first move places them beside the current
				// entry, so they do not show stacked behind it.
				if (previousView != null)
					previousView.setVisibility(View.INVISIBLE);
				if (nextView != null)
					nextView.setVisibility(View.INVISIBLE);

			}
			break;
		}
		case MotionEvent.ACTION_UP: {

			View previousView = null;
			View nextView = null;

			// The release recomputes the same neighbours as the press. All three margins go back
			// to zero so the entries are at rest before any animation.
			int dp = flipper.getDisplayedChild();

			if (dp == 0) {
				previousView = flipper.getChildAt(flipper.getChildCount() - 1);
			} else if (dp == flipper.getChildCount() - 1) {
				nextView = flipper.getChildAt(0);
			}

			if (previousView == null) {
				previousView = flipper.getChildAt(dp - 1);
			}
			if (nextView == null) {
				nextView = flipper.getChildAt(dp + 1);
			}

			// Reset the view margins.
			if (previousView != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previousView.getLayoutParams();

				params.leftMargin = 0;
				params.rightMargin = 0;
				previousView.setLayoutParams(params);
			}
			if (nextView != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nextView.getLayoutParams();

				params.leftMargin = 0;
				params.rightMargin = 0;
				nextView.setLayoutParams(params);
			}

			View msgEntry = flipper.getCurrentView();
			if (msgEntry != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) msgEntry.getLayoutParams();
				params.leftMargin = 0;
				params.rightMargin = 0;
				msgEntry.setLayoutParams(params);
			}

			int xMovement = (int) (event.getX() - _downXValue);
			// Drag as a fraction of the screen width, clamped to -1..1; a 540 px drag to the right
			// on a 1080 px screen gives 0.5.
			float dir = (float) xMovement / screenWidth;

			if (dir > 1.0f) {
				dir = 1.0f;
			} else if (dir < -1.0f) {
				dir = -1.0f;
			}

			if (_downXValue < event.getX()) {
				// A right drag past the minimal movement shows the previous entry. With dir 0.5
				// both animations last 250 ms and the incoming entry starts half a width to the
				// left.
				if ((_downXValue + MINIMAL_MOVEMENT) < event.getX() && flipper.getChildCount() > 1) {

					TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1f - dir, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					outAnimation.setDuration((long) ((1.0f - dir) * 500.0f));

					TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f + dir,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					inAnimation.setDuration((long) ((1.0f - dir) * 500.0f));

					flipper.setInAnimation(inAnimation);
					flipper.setOutAnimation(outAnimation);
					flipper.showPrevious();
				}
				// A short swipe slides the current view back into place.
				else if ((_downXValue + TAP_THRESHOLD) < event.getX() && flipper.getChildCount() > 1) {

					// Here dir is positive but small; with dir 0.1 both durations are 50 ms. The
					// animations are only set, and they stay on the flipper for its next flip.
					TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f - dir, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					outAnimation.setDuration((long) (500.0f * (dir)));

					TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dir,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					inAnimation.setDuration((long) (500.0f * (dir)));

					flipper.setInAnimation(inAnimation);
					flipper.setOutAnimation(outAnimation);
				} else {
					// The movement has been nearly none, so it will be considered as a tap.
					int index = flipper.getDisplayedChild();
					View currentView = flipper.getChildAt(index);

					if (currentView != null) {
						int id = (Integer) currentView.getTag();
						openCampaign(id);
					}
				}
			} else {
				// This mirrors the right drag with dir negative. At dir -0.5 the durations are (1
				// - 0.5) * 500 = 250 ms and the incoming entry starts half a width to the right
				// before showNext.
				if ((_downXValue - MINIMAL_MOVEMENT) > event.getX() && flipper.getChildCount() > 1) {

					TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1f - dir, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					outAnimation.setDuration((long) ((1.0f + dir) * 500.0f));

					TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f + dir,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					inAnimation.setDuration((long) ((1.0f + dir) * 500.0f));

					flipper.setInAnimation(inAnimation);
					flipper.setOutAnimation(outAnimation);
					flipper.showNext();
				} else if ((_downXValue - TAP_THRESHOLD) > event.getX() && flipper.getChildCount() > 1) {

					TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f - dir, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					// Negating dir keeps the duration positive for a left drag; for example, dir
					// -0.1 gives 50 ms.
					outAnimation.setDuration((long) (500.0f * (0.0f - dir)));

					TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dir,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					inAnimation.setDuration((long) (500.0f * (0.0f - dir)));

					flipper.setInAnimation(inAnimation);
					flipper.setOutAnimation(outAnimation);
				} else {
					// The movement has been nearly none, so it will be considered as a tap.
					int index = flipper.getDisplayedChild();
					View currentView = flipper.getChildAt(index);

					if (currentView != null) {
						int id = (Integer) currentView.getTag();
						openCampaign(id);
					}
				}
			}

			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// During a drag the current entry is shifted by the drag distance through a left
			// margin and an opposite right margin, which keeps its width. The neighbours sit one
			// screen width to either side. With a 100 px drag on a 1080 px screen, previous gets
			// left margin -980 and next gets 1180.
			if (flipper.getChildCount() > 1) {
				View currentView = flipper.getCurrentView();
				View previousView = null;
				View nextView = null;

				int dp = flipper.getDisplayedChild();

				if (dp == 0) {
					previousView = flipper.getChildAt(flipper.getChildCount() - 1);
				} else if (dp == flipper.getChildCount() - 1) {
					nextView = flipper.getChildAt(0);
				}

				if (previousView == null) {
					previousView = flipper.getChildAt(dp - 1);
				}
				if (nextView == null) {
					nextView = flipper.getChildAt(dp + 1);
				}

				int xMovement = (int) (event.getX() - _downXValue);

				if (currentView != null) {

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
					params.leftMargin = xMovement;
					params.rightMargin = -xMovement;
					currentView.setLayoutParams(params);
				}

				if (previousView != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previousView.getLayoutParams();
					params.leftMargin = -screenWidth + xMovement;
					params.rightMargin = -(-screenWidth + xMovement);
					previousView.setLayoutParams(params);
				}

				// With two views the one neighbour is both; it stays on the left for a drag to the
				// right.
				if (nextView != null && (nextView != previousView || xMovement < 0)) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nextView.getLayoutParams();
					params.leftMargin = screenWidth + xMovement;
					params.rightMargin = -(screenWidth + xMovement);
					nextView.setLayoutParams(params);
				}

				// Neighbours hidden on the press are revealed once they have been positioned.
				if (previousView != null)
					if (previousView.getVisibility() == View.INVISIBLE)
						previousView.setVisibility(View.VISIBLE);
				if (nextView != null)
					if (nextView.getVisibility() == View.INVISIBLE)
						nextView.setVisibility(View.VISIBLE);
			}

			break;
		}
		}

		// Every event is consumed so that the press, move and release sequence keeps reaching this
		// method.
		return true;
	}

	/**
	 * Does nothing when no campaigns intent is configured; otherwise a copy of that intent asks
	 * the campaigns screen to expand the given campaign.
	 */
	private void openCampaign(int id) {
		if (QuadeLinManager.getCampaignsIntent() != null) {
			Intent intent = new Intent(QuadeLinManager.getCampaignsIntent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra(CampaignsActivity.EXTRA_EXPAND_CAMPAIGN, true); 
			intent.putExtra(CampaignsActivity.EXTRA_CAMPAIGN_ID, id);
			
			startActivity(intent);
			// Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the window transition.
			overridePendingTransition(0, 0); 
		}
	}
	
	private void openSubCampaign(int featuredID){
		if (QuadeLinManager.getCampaignsGroupIntent() != null) {
			Intent intent = new Intent(QuadeLinManager.getCampaignsGroupIntent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra(CampaignsGroupActivity.EXTRA_FEATURED_ID, featuredID);			
			startActivity(intent);
			overridePendingTransition(0, 0); 
		}		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The superclass is asked first, so its dialogs take precedence; this class builds only
		// the AR loading dialog and returns null for other ids.
		Dialog dialog = super.onCreateDialog(id);

		if (dialog == null) {
			switch (id) {
			case DIALOG_ID_LOADING_AR_IMAGES:
				// The last argument makes the progress indeterminate; ProgressDialog.show both
				// builds and displays the dialog.
				dialog = ProgressDialog.show(this, "", getString(R.string.ARImages_loading), true);
				break;

			default:
				dialog = null;
				break;
			}
		}
		
		return dialog;
	}

	/**
	 * Load AR images and show the AR view as soon as load is finished, if successful 
	 * 
	 * @param campaign Campaign to be loaded
	 */
	private void showAR(final Campaign campaign)
	{
		if (campaign != null)
		{
			flipper.stopFlipping();
			
			// Display the loading dialog and start loading images.
			showDialog(DIALOG_ID_LOADING_AR_IMAGES);
			
			// Visuals are cleared before the request, and only a non-empty result is stored back
			// through setVisuals.
			ModelManager.clearVisuals();
			
			VisualsRequestArgs args = new VisualsRequestArgs(FeaturedList.this, campaign);
			VisualsRequest.execute(args, new RequestListener<Collection<Visual>>() {
				@Override
				public void onRequestSuccess(Collection<Visual> data) {
					// The loading has finished, close the dialog.
					dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);
					
					if (data.isEmpty())
					{
						// Inform the user that the collection is empty.
						Toast.makeText(
								FeaturedList.this, 
								getString(R.string.ARImages_loadingEmpty), 
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// Set the new visuals in the ModelManager.
						ModelManager.setVisuals(data);
						
						// Since the visuals are ready, go to camera.
						GeoLocation position = ModelManager.getMyLocation();
						Zone closestZone = campaign.getZone(position);
						// Zone ID 0 is passed when the campaign finds no zone for the current
						// position.
						int zoneId = (closestZone == null) ? 0 : closestZone.getID();
						
						// Without a camera intent the visuals stay stored but no activity is
						// started.
						if (QuadeLinManager.getCameraIntent() != null)
						{
							// Create the intent for the camera.
							Intent intent = new Intent(QuadeLinManager.getCameraIntent());
							
							// Pass in some extras to be used once the camera is created,
							// namely the zone and campaign to fetch visuals (if any)
							// from.
							intent.putExtra(CameraActivity.EXTRA_CAMPAIGN_ID, campaign.getID());
							intent.putExtra(CameraActivity.EXTRA_ZONE_ID, zoneId);
							
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							
							// Start the camera activity using the intent crafted.
							startActivity(intent);
						}
					
					}
				}
				
				@Override
				public void onRequestFailed(int errorCode) {
					// The dialog is dismissed on failure too; otherwise it would stay on screen.
					dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);

					// Display a "failed" message.
					Toast.makeText(
							FeaturedList.this, 
							getString(R.string.ARImages_loadingFailed), 
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * The back key shows the quit prompt instead of finishing the activity.
	 */
	@Override
	//Call to this function overrides default back button behavior
	public void onBackPressed() {		
		// The quit prompt is not built in this class. It depends on the superclass's onCreateDialog.
		showDialog(DIALOG_ID_QUIT_PROMPT);
	}
	
	@Override
	public void OnFeaturedButtonClick(View v) {
		// Not used in this context		
	}

	/**
	 * The carousel is not rebuilt here; only the spinner is updated, and the model listener's
	 * onFinished rebuilds the entries when the request completes.
	 */
	public void onReloadPressed(View v)
	{
		ModelManager.requestFeaturedCampaigns(this, false);
		_updateProgress();
	}	
}
