package com.quadelin.android.gui.campaigns;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.client.http.RequestListener;
import com.quadelin.android.gui.MenuNavActivity;
import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsViewHolder.AlertType;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.client.CampaignsRequest;
import com.quadelin.android.model.client.DemoCampaignsRequest;
import com.quadelin.android.model.client.VisualsRequest;
import com.quadelin.android.model.client.VisualsRequestArgs;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignContentInfo;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** 
 * This activity display a list of Campaigns by user demand
 */
public class CampaignsActivity extends MenuNavActivity {
	final static int DIALOG_ID_LOADING_AR_IMAGES = NEXT_DIALOG_ID;
	public static String EXTRA_EXPAND_CAMPAIGN = "com.quadelin.android.gui.campaigns.expand_campaign";
	public static String EXTRA_CAMPAIGN_ID = "com.quadelin.android.gui.campaigns.campaign_id";
	
	// categories data, shared in the class
	// every time data is changed we have to notify also the adapter that
	// generates the view of the display data
	private static boolean[] categoriesActive = new boolean[10];
	private static List<String> categories = new ArrayList<String>(10);
	
	// the range of data which should be displayed
	private ArrayList<Campaign> campaigns;

	
	// DATA containers 

	private ListView campaignsView;
	private CampaignsAdapter campaignsAdapter;
	private Animation categoriesSlideInAnim;
	private Animation categoriesSlideOutAnim;
	
	// view that categories slide in and out
	private View categoriesSlideInBar;
	private View categoriesFooter;
	
	// view that contains the loading frame
	private FrameLayout frmLoaging;
	private Button btnReload;
	private Typeface typeFace;
	
	// buttons that switch between displayed campaigns
	private Button favoriteButton = null;
	private Button allButton = null;
	private Button categoriesButton = null;
	private Button []categoryButtons = new Button[10];
	
	private ModelManager.UpdateListener campaignListener = new ModelManager.UpdateListener() {
		@Override
		public void onBegin() { }
		
		@Override
		public void onFinished() {
			_updateProgress();
			((ImageButton)findViewById(R.id.gr_menunav_campaignsButton)).setImageResource(R.drawable.gr_menunav_campaigns_button_active);
			// Fresh data drops any pending expansion from the intent.
			campaignsAdapter.setExpandId(-1);
			updateCategoriesDisplay();
			updateDisplayedCampaigns();
		}
	};
	
	/** 
	 * This enum constant contains the type of content to display 
	 */
	private enum ActiveTab {
		All,
		Categories,
		Favorites
	};
	
	private ActiveTab activeTab = ActiveTab.All;

	/** 
	 * Looks up the views, sets the typeface and the category
	 * animations and registers the campaign listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaigns_view);
		campaigns = new ArrayList<Campaign>();
		activeTab = ActiveTab.All;
		
		// find the buttons
		categoryButtons[0] = (Button)findViewById(R.id.gr_campaigns_category1);
		categoryButtons[1] = (Button)findViewById(R.id.gr_campaigns_category2);
		categoryButtons[2] = (Button)findViewById(R.id.gr_campaigns_category3);
		categoryButtons[3] = (Button)findViewById(R.id.gr_campaigns_category4);
		categoryButtons[4] = (Button)findViewById(R.id.gr_campaigns_category5);
		categoryButtons[5] = (Button)findViewById(R.id.gr_campaigns_category6);
		categoryButtons[6] = (Button)findViewById(R.id.gr_campaigns_category7);
		categoryButtons[7] = (Button)findViewById(R.id.gr_campaigns_category8);
		categoryButtons[8] = (Button)findViewById(R.id.gr_campaigns_category9);
		categoryButtons[9] = (Button)findViewById(R.id.gr_campaigns_category10);
		
		// move the categories bar to the front
		findViewById(R.id.gr_campaigns_topLayout).bringToFront();
		
		// get references for the different buttons
		allButton = (Button)findViewById(R.id.gr_campaigns_allButton);
		categoriesButton = (Button)findViewById(R.id.gr_campaigns_categoriesButton);
		favoriteButton = (Button)findViewById(R.id.gr_campaigns_favoritesButton);
		
		// get reference to the list view
		campaignsView = (ListView) findViewById(R.id.gr_campaigns_list);
		btnReload = (Button) findViewById(R.id.gr_menunav_reloadButton);
		frmLoaging = (FrameLayout) findViewById(R.id.gr_campaigns_loadingFrame);
		
		// create type face for this activity elements
		try {
			typeFace = Typeface.createFromAsset(getAssets(),
					"fonts/HelveticaNeueLTCom-MdCn.ttf");
		} catch(RuntimeException runtimeEx) {
			// Don't crash in case the typeface can't be loaded.
			// We will just user the default typeface then.
			typeFace = null;
		}

		// animation for slide in categories
		categoriesSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.categories_slide_in);
		categoriesSlideInAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation a) {
				categoriesSlideInBar.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation a) {}
			public void onAnimationStart(Animation a) {}
		});
		
		// animation for slide out categories
		categoriesSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.categories_slide_out);
		categoriesSlideOutAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation a) {
				// The bar turns INVISIBLE only when the slide-out ends, so taps on rows stay
				// ignored during the animation.
				categoriesSlideInBar.setVisibility(View.INVISIBLE);
			}
			public void onAnimationRepeat(Animation a) {}
			public void onAnimationStart(Animation a) {}
		});
		
		// get reference to categories
		categoriesSlideInBar = findViewById(R.id.gr_campaigns_categoriesFrame);
		categoriesFooter = findViewById(R.id.gr_campaigns_categoryFooter);

		// instantiation of adapter and links to DATA
		campaignsAdapter = new CampaignsAdapter(this);
		// Paired with the removal in onDestroy. The listener touches this activity's views, so it
		// must not outlive the activity.
		ModelManager.addCampaignListener(campaignListener);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    ModelManager.removeCampaignListener(campaignListener);
	}
	
	/** 
	 * If the location servers are not enabled it shows the alert message
	 * which allows you to activate it.
	 * Updates campaigns according to ListView and initializes their expansion
	 */
	@Override
	public void onResume() {
		super.onResume();
		MovementManager.CheckLocationEnabled(this);
		
		btnReload.setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.gr_menunav_campaignsButton))
				.setImageResource(R.drawable.gr_menunav_campaigns_button_active);
		campaignsAdapter.setExpandId(-1);
		// getIntent returns the same starting intent on every resume, so these extras reapply the
		// expansion each time the activity comes back.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean expand = extras.getBoolean(EXTRA_EXPAND_CAMPAIGN);
			if (expand) {
				int campaignId = extras.getInt(EXTRA_CAMPAIGN_ID);
				campaignsAdapter.setExpandId(campaignId);
			}
		}
		_updateProgress();
		// before trying to display campaigns requests them first
		if(FacebookManager.isDemoUser() && PersistentData.getDemoMode()) {
			MovementManager.pause();
			ModelManager.requestDemoCampaigns(this, 
					FacebookManager.getEncodedEmail(), 
					false);
		} else {
			// Pausing when there are no campaigns makes the check below show the loading frame
			// before resume is called.
			if (ModelManager.getCampaignsSize() == 0) {
				MovementManager.pause();
			}
			if (MovementManager.isPaused()) {
				campaignsView.setVisibility(View.GONE);
				frmLoaging.setVisibility(View.VISIBLE);
			}
			MovementManager.resume();
			updateCategoriesDisplay();
			updateDisplayedCampaigns();
		}
	}
	
	private void _updateProgress() {
        // Loading is shown while either kind of request is running.
        if (DemoCampaignsRequest.isRequesting() || CampaignsRequest.isRequesting()) {
            campaignsView.setVisibility(View.GONE);
            frmLoaging.setVisibility(View.VISIBLE);
        } else {
            campaignsView.setVisibility(View.VISIBLE);
            frmLoaging.setVisibility(View.GONE);
        }
	}

	/** 
	 * Invokes superclass implementation of onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/** Empty method, meant to be overridden.
	 */
	protected void onCampaignExpanded(Campaign campaign) {
	}
	
	/** Empty method, meant to be overridden.
	 */
	protected void onCampaignShared(Campaign campaign) {
	}
	

	/** Shows the quit prompt.
	 */
	@Override
	public void onBackPressed() {
		showDialog(DIALOG_ID_QUIT_PROMPT);
	}
	
	/** 
	 * Action to execute when CategoriesButton is pressed
	 */
	public void onCategoriesPressed(View v) {
		activeTab = ActiveTab.Categories;
		allButton.setBackgroundResource(R.drawable.gr_campaigns_all_button_inactive);
		categoriesButton.setBackgroundResource(R.drawable.gr_campaigns_categories_button_active);
		favoriteButton.setBackgroundResource(R.drawable.gr_campaigns_favorites_button_inactive);
		// The list is not refreshed here; it keeps the previous tab's campaigns until the
		// categories are submitted.
		if (categoriesFooter.getVisibility() != View.VISIBLE) {
			categoriesFooter.setVisibility(View.VISIBLE);
			categoriesFooter.bringToFront();
			// Made visible before animating so the bar is drawn during the slide-in. Click
			// handlers ignore taps while the bar is visible.
			categoriesSlideInBar.setVisibility(View.VISIBLE);
			categoriesSlideInBar.startAnimation(categoriesSlideInAnim);
		}
	}
	
	/** 
	 * Action to execute when FavouritesButton is pressed
	 */
	public void onFavoritesPressed(View v) {
		activeTab = ActiveTab.Favorites;
		allButton.setBackgroundResource(R.drawable.gr_campaigns_all_button_inactive);
		categoriesButton.setBackgroundResource(R.drawable.gr_campaigns_categories_button_inactive);
		favoriteButton.setBackgroundResource(R.drawable.gr_campaigns_favorites_button_active);
		if (categoriesFooter.getVisibility() == View.VISIBLE) {
			categoriesFooter.setVisibility(View.GONE);
			if (categoriesSlideInBar.getVisibility() == View.VISIBLE) {
				categoriesSlideInBar.startAnimation(categoriesSlideOutAnim);
			}
		}
		updateDisplayedCampaigns();
	}
	
	/** 
	 * Action to execute when AllButton is pressed
	 */
	public void onAllPressed(View v) {
		activeTab = ActiveTab.All;
		allButton.setBackgroundResource(R.drawable.gr_campaigns_all_button_active);
		categoriesButton.setBackgroundResource(R.drawable.gr_campaigns_categories_button_inactive);
		favoriteButton.setBackgroundResource(R.drawable.gr_campaigns_favorites_button_inactive);
		if (categoriesFooter.getVisibility() == View.VISIBLE) {
			categoriesFooter.setVisibility(View.GONE);
			if (categoriesSlideInBar.getVisibility() == View.VISIBLE) {
				categoriesSlideInBar.startAnimation(categoriesSlideOutAnim);
			}
		}
		updateDisplayedCampaigns();
	}
	
	/** 
	 * Collects the categories that campaigns have and updates the
	 * category buttons
	 */
	private void updateCategoriesDisplay() {
		// add the category buttons for campaign categories
		for (int i=0; i<ModelManager.getCampaignsSize(); ++i) {
			// categories is static, so names accumulate across activity instances and are never
			// removed; a button stays visible even when no current campaign has that category.
			Campaign c = ModelManager.getClosestCampaignByIndex(i);
			for (String catName : c.getCategories()) {
				// only as many categories as there are buttons
				if (!categories.contains(catName) && categories.size() < categoryButtons.length) {
					// Adding at the end keeps categories, categoryButtons and categoriesActive
					// aligned. Once ten names are stored, further names are dropped.
					categories.add(catName);
				}
				// A name stored by an earlier instance of this activity gets its button here too.
				int idx = categories.indexOf(catName);
				if (idx >= 0) {
					categoryButtons[idx].setText(catName);
					categoryButtons[idx].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/** 
	 * Take to campaigns list the ones which should be shown, 
	 * according to the active tab
	 * 	All : All the campaigns
	 * 	Favorites: The tagged as favorite
	 *  Categories: Which belong to one of the selected categories
	 */
	private void updateDisplayedCampaigns() {
		// The adapter reads this list directly through context.campaigns, so it is cleared and
		// refilled in place rather than replaced.
		campaigns.clear();
		for (int i = 0; i < ModelManager.getCampaignsSize(); ++i) {
			Campaign c = ModelManager.getClosestCampaignByIndex(i);
			switch (activeTab) {
				case All:
					campaigns.add(c);
					break;
				case Categories: {
					for (String catName : c.getCategories()) {
						// The index in categories is the same as the button index in
						// categoriesActive. Names beyond the first ten give -1 and never match.
						// The break below leaves only the inner loop, so each campaign is added at
						// most once.
						int idx = categories.indexOf(catName);
						if (idx >= 0 && categoriesActive[idx]) {
							campaigns.add(c);
							break;
						}
					}
					break;
				}
				case Favorites:
					if (PersistentData.containsFavorite(c.getID())) {
						campaigns.add(c);
					}
					break;
			}
		}
		// Setting the adapter again makes the list rebuild every row from campaigns.
		campaignsView.setAdapter(campaignsAdapter);
	}
	
	/** 
	 * Creates the progress dialog shown while AR images are loading
	 */
    @Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_ID_LOADING_AR_IMAGES is built here; every other id, including the quit prompt
		// shown on back press, is left to the superclass.
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			switch (id) {
				 case DIALOG_ID_LOADING_AR_IMAGES:
					  dialog = ProgressDialog.show(this, "", 
							    		getString(R.string.ARImages_loading), true);
				      break;
			}
		}
		return dialog;
    }
    
	private void _onShowARClick(final Campaign campaign) {
		// do nothing if we are still displaying the slide-in frame
		if (categoriesSlideInBar.getVisibility() == View.VISIBLE || campaign == null) {
			return;
		}
		// load the visualizations for the selected campaign
		showDialog(DIALOG_ID_LOADING_AR_IMAGES);
		// Visuals are cleared before the request, so after a failure none remain from an earlier
		// campaign.
		ModelManager.clearVisuals();
		VisualsRequest.execute(
			new VisualsRequestArgs(this, campaign),
			new RequestListener<Collection<Visual>>() {

				@Override
				public void onRequestFailed(int errorCode) {
					// dismissDialog must use the same id as showDialog, or it throws
					// IllegalArgumentException.
					dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);
					Toast.makeText(CampaignsActivity.this, getString(R.string.ARImages_loadingFailed), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestSuccess(Collection<Visual> result) {
					dismissDialog(DIALOG_ID_LOADING_AR_IMAGES);
					if (result.isEmpty()) {
						Toast toast = Toast.makeText(CampaignsActivity.this, getString(R.string.ARImages_loadingEmpty), Toast.LENGTH_LONG);
						toast.show();
					} else {
						// determine the zone id from the current location
						ModelManager.setVisuals(result);
						GeoLocation location = ModelManager.getMyLocation();
						Zone zone = campaign.getZone(location);
						// 0 is used whenever getZone returns null.
						int zoneId = zone == null ? 0 : zone.getID();
						// Without a camera intent, the visuals are stored but nothing is launched.
						if (QuadeLinManager.getCameraIntent() != null) {
							// A copy is made so the extras are not written into the intent held by
							// QuadeLinManager.
							Intent cameraIntent = new Intent(QuadeLinManager.getCameraIntent());
							cameraIntent.putExtra(CameraActivity.EXTRA_CAMPAIGN_ID, campaign.getID());
							cameraIntent.putExtra(CameraActivity.EXTRA_ZONE_ID, zoneId);
							cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(cameraIntent);
						}
					}
				}
			}
		);
	}
	
	public void onReloadPressed(View v) {
		campaignsView.setVisibility(View.GONE);
		frmLoaging.setVisibility(View.VISIBLE);
		if (FacebookManager.isDemoUser() && PersistentData.getDemoMode()) {
			ModelManager.requestDemoCampaigns(this, 
					FacebookManager.getEncodedEmail(), 
					false);
		} else {
			ModelManager.requestCampaigns(this, false);
	    }
	}
	
	public void onSubmitCategoriesPressed(View v) {
		// The first tap only opens the bar. Category selections take effect only when the bar is
		// open and this is tapped again.
		if (categoriesSlideInBar.getVisibility() != View.VISIBLE) {
			categoriesSlideInBar.startAnimation(categoriesSlideInAnim);
		} else {
			updateDisplayedCampaigns();
			categoriesSlideInBar.startAnimation(categoriesSlideOutAnim);
		}
	}
	
	/** 
	 * Resets the selected categories.
	 */
	public void onResetPressed(View v) {
		// 10 matches the lengths of categoryButtons and categoriesActive. The displayed list is
		// not refreshed here.
		for (int i = 0; i < 10; ++i) {
			categoryButtons[i].setBackgroundResource(R.drawable.gr_campaigns_categories_button_inactive);
			categoriesActive[i] = false;
		}
		if (categoriesSlideInBar.getVisibility() != View.VISIBLE) {
			categoriesSlideInBar.startAnimation(categoriesSlideInAnim);
		}
	}
	
	
	/**
	 * This method updates the buttons state by category
	 * @param catId
	 */
	public void onCategoryPressed(int catId) {
		// catId is 0 to 9, from the onCategoryNPressed handlers. categoriesActive is static, so
		// selections survive into new activity instances.
		categoriesActive[catId] = !categoriesActive[catId];
		if (categoriesActive[catId]) {
			categoryButtons[catId].setBackgroundResource(R.drawable.gr_campaigns_categories_button_active);
		} else {
			categoryButtons[catId].setBackgroundResource(R.drawable.gr_campaigns_categories_button_inactive);
		}
	}
	
	public void onCategory1Pressed(View v) {
		onCategoryPressed(0);
	}
	
	public void onCategory2Pressed(View v) {
		onCategoryPressed(1);
	}
	
	public void onCategory3Pressed(View v) {
		onCategoryPressed(2);
	}
	
	public void onCategory4Pressed(View v) {
		onCategoryPressed(3);
	}
	
	public void onCategory5Pressed(View v) {
		onCategoryPressed(4);
	}
	
	public void onCategory6Pressed(View v) {
		onCategoryPressed(5);
	}
	
	public void onCategory7Pressed(View v) {
		onCategoryPressed(6);
	}
	
	public void onCategory8Pressed(View v) {
		onCategoryPressed(7);
	}
	
	public void onCategory9Pressed(View v) {
		onCategoryPressed(8);
	}
	
	public void onCategory10Pressed(View v) {
		onCategoryPressed(9);
	}
	
	class CampaignsAdapter extends BaseAdapter implements Filterable {
		private CampaignsActivity context;
		private LayoutInflater mInflater;
		private View lastExpandedView = null;
		private int expandId = -1;
		
		public CampaignsAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
			this.context = (CampaignsActivity) context;
		}

		public int getCount() {
			return context.campaigns.size();
		}

		public Object getItem(int position) {
			return context.campaigns.get(position);
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		/**
		 * The id is the list position, not the campaign ID.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public void setExpandId(int expandId) {
			this.expandId = expandId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View campaignView = convertView;
			if (campaignView == null) {
				campaignView = mInflater.inflate(R.layout.campaign_entry, null);
				CampaignsViewHolder campaignViewHolder = new CampaignsViewHolder();
				campaignViewHolder.name = (TextView) campaignView
						.findViewById(R.id.gr_campaign_name);
				campaignViewHolder.expire = (TextView) campaignView
						.findViewById(R.id.gr_campaign_expire);
				campaignViewHolder.description = (TextView) campaignView
						.findViewById(R.id.gr_campaign_description);
				campaignViewHolder.thumbnail = (ImageView) campaignView
						.findViewById(R.id.gr_campaign_icon);
				campaignViewHolder.alertImage = (ImageView) campaignView
						.findViewById(R.id.gr_campaign_alert_image);
				campaignViewHolder.alertText = (TextView) campaignView
						.findViewById(R.id.gr_campaign_alert_text);
				campaignViewHolder.btnMap = (ImageButton) campaignView
						.findViewById(R.id.gr_campaign_mapButton);
				campaignViewHolder.btnDist = (Button) campaignView
						.findViewById(R.id.gr_campaign_distanceButton);
				campaignViewHolder.btnFav = (ImageButton) campaignView
						.findViewById(R.id.gr_campaign_favoriteButton);
				campaignViewHolder.btnShare = (ImageButton) campaignView
						.findViewById(R.id.gr_campaign_shareButton);
				// initialize alert type, this will trigger UI update
				campaignViewHolder.alertType = AlertType.None;
				campaignView.setTag(campaignViewHolder);
			}

			final CampaignsViewHolder holder = (CampaignsViewHolder) campaignView
					.getTag();
			final Campaign campaign = context.campaigns
					.get(position);

			holder.name.setText(campaign.getName());

			// try to set the typeface for this text view
			if (typeFace != null) {
				holder.name.setTypeface(typeFace);
			}

			Date dateExpire = campaign.getExpires();
			if (dateExpire != null) {
				holder.expire.setText("EXPIRES "
						+ DateFormat.format("MM/dd/yy", dateExpire));
			} else {
				holder.expire.setText("");
			}

			holder.expire.setVisibility(View.GONE);

			OnClickListener showARClickAction = new OnClickListener() {
				@Override
				public void onClick(View view) {
					context._onShowARClick(campaign);
				}
			};

			// -1 stands for "no distance". It selects the global icon below and the camera mode in
			// updateDistButton.
			double distance = -1;

			if (ModelManager.getMyLocation() != null) {
				distance = campaign.getMinimalMetricDistance(ModelManager
						.getMyLocation());
			}
			updateDistButton(holder.btnDist, distance);
			holder.btnDist.setOnClickListener(showARClickAction);

			if (distance < 0) {
				holder.btnMap.setImageResource(R.drawable.gr_campaign_global_button);
				// A recycled row may hold another campaign's map listener.
				holder.btnMap.setOnClickListener(null);
			} else {
				holder.btnMap.setImageResource(R.drawable.gr_campaign_map_button);

				holder.btnMap.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// ignore the call if we are in the slide-in state
						if (context.categoriesSlideInBar.getVisibility() != View.VISIBLE) {
							if(QuadeLinManager.getMapIntent() != null) {
								Intent intent = new Intent(QuadeLinManager.getMapIntent());
								intent.putExtra(MapViewActivity.EXTRA_CAMPAIGN_ID, campaign.getID());
								context.startActivity(intent);
							}
						}
					}
				});
			}

			holder.description.setText(campaign.getDesc());

			// try to set the typeface for this text view
			if (typeFace != null) {
				holder.description.setTypeface(typeFace);
			}

			holder.description.setVisibility(View.GONE);

			// Favorite, share, description and expiry start hidden on every bind; only the
			// expandId row is reopened below.
			holder.btnFav.setVisibility(View.GONE);
			holder.btnShare.setVisibility(View.GONE);


			VersionedURL imageURL = campaign.getIconURL();
			if (imageURL != null && MediaManager.containsFile(context, imageURL)) {
				holder.thumbnail.setImageBitmap(MediaManager.getBitmap(context, imageURL));
			} else {
				holder.thumbnail.setImageResource(R.drawable.gr_campaign_dummy_icon);
			}

			holder.thumbnail.setScaleType(ScaleType.FIT_XY);

			_setupAlertUI(holder, campaign);

			// show the favorite state
			if (PersistentData.containsFavorite(campaign
					.getID())) {
				holder.btnFav.setImageResource(R.drawable.gr_campaign_favorite_button_active);
			} else {
				holder.btnFav.setImageResource(R.drawable.gr_campaign_favorite_button);
			}

			// create the listener for on click of the list view
			// show or hide information of each element
			campaignView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggleExpandCampaign(v, campaign, false);
				}
			});

			// listen to click on favorite button
			holder.btnFav.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// ignore the call if we are in the slide-in state
					if (context.categoriesSlideInBar.getVisibility() != View.VISIBLE) {
						Integer addId = campaign.getID();
						if (PersistentData.containsFavorite(addId)) {
							PersistentData.removeFavorite(addId);
							((ImageButton) v).setImageResource(R.drawable.gr_campaign_favorite_button);
						} else {
							PersistentData.addFavorite(campaign.getID(), campaign.getID());
							((ImageButton) v).setImageResource(R.drawable.gr_campaign_favorite_button_active);
						}
					}
				}
			});

			holder.btnShare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// ignore the call if we are in the slide-in state
					if (context.categoriesSlideInBar.getVisibility() != View.VISIBLE) {
						// The hook is called before the chooser opens.
						context.onCampaignShared(campaign);
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("plain/text");
						i.putExtra(android.content.Intent.EXTRA_SUBJECT, campaign.getName());
						i.putExtra(android.content.Intent.EXTRA_TEXT, campaign.getDesc());
						context.startActivity(Intent.createChooser(
						    	i, context.getResources().getString(
						    		R.string.sendMailTitle)));
					}
				}
			});

			// A recycled row that was open is bound collapsed, and no longer tracked as open.
			if (campaignView == lastExpandedView && expandId != campaign.getID()) {
				campaignView.setBackgroundResource(R.drawable.gr_campaign_background_collapsed);
				lastExpandedView = null;
			}

			// keepOpen is true so a rebind never closes this row.
			if (expandId == campaign.getID()) {
				toggleExpandCampaign(campaignView, campaign, true);
			}

			return campaignView;
		}

		private void _setupAlertUI(CampaignsViewHolder holder, Campaign campaign)
		{
			CampaignContentInfo cci = PersistentData.getCampaignContentInfo(campaign.getID());

			// The branches set priority: new content beats nearby, and nearby beats expiring soon.
			// Only one alert is shown per row.
			if (cci != null && cci.getCountDown() > 0)
			{
				// The background is replaced and the animation restarted only when the alert type
				// changes, so rebinding a recycled row with the same alert leaves its running
				// animation alone.
				if (holder.alertType != AlertType.NewContent) {
					holder.alertType = AlertType.NewContent;
					holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_new_content_animation);
					holder.alertText.setText(R.string.gr_campaign_new_content);
					_startAlertAnimation(holder.alertImage);
				}
			}
			else if (ModelManager.getMyLocation() != null
					&& (campaign.getMinimalMetricDistance(ModelManager.getMyLocation()) >= 0)
					&& (campaign.getMinimalMetricDistance(ModelManager.getMyLocation()) < 100)) {
				// getMinimalMetricDistance is in the same unit that updateDistButton divides by
				// 1000 to get kilometres, so this branch covers 0 up to just under 100 of that
				// unit. A negative distance never counts as nearby.
				if (holder.alertType != AlertType.Nearby) {
					holder.alertType = AlertType.Nearby;
					holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_nearby_animation);
					holder.alertText.setText(R.string.gr_campaign_nearby);
					_startAlertAnimation(holder.alertImage);
				}
			}
			else if (campaign.getExpires() != null
					&& ((campaign.getExpires().getTime() - System.currentTimeMillis()) < 5 * 24 * 3600 * 1000))
			{
				// Five days is 5 * 24 * 3600 * 1000 = 432,000,000 ms, which still fits in an int;
				// a longer span such as 25 days (2,160,000,000) would overflow before being
				// compared with the long difference. A campaign that has already expired gives a
				// negative difference and so also lands in this branch.
				if (holder.alertType != AlertType.ExpireSoon) {
					holder.alertType = AlertType.ExpireSoon;
					holder.alertImage.setBackgroundResource(R.drawable.gr_campaign_expires_soon_animation);
					holder.alertText.setText(R.string.gr_campaign_expire_soon);
					_startAlertAnimation(holder.alertImage);
				}
			}
			else
			{
				holder.alertType = AlertType.None;
				holder.alertImage.setBackgroundResource(0);
				holder.alertText.setText("");
			}
		}

		private void _startAlertAnimation(final View alertView)
		{
			// Starting is posted rather than done at once, so it runs after the view is attached
			// to a window. The background must be an AnimationDrawable; the ClassCastException is
			// not caught, only null is checked.
			alertView.post(new Runnable() {
			public void run() {
						AnimationDrawable thumbnailAnimation = (AnimationDrawable)alertView.getBackground();
						if (thumbnailAnimation != null)
							thumbnailAnimation.start();
					}
				});
		}
		
		public void toggleExpandCampaign(View v, Campaign campaign, boolean keepOpen) {
			// reset the last expanded element to default look
			if (lastExpandedView != null) {
				lastExpandedView.findViewById(R.id.gr_campaign_description).setVisibility(View.GONE);
				lastExpandedView.findViewById(R.id.gr_campaign_expire).setVisibility(View.GONE);
				lastExpandedView.findViewById(R.id.gr_campaign_favoriteButton).setVisibility(View.GONE);
				lastExpandedView.findViewById(R.id.gr_campaign_shareButton).setVisibility(View.GONE);
				lastExpandedView.setBackgroundResource(R.drawable.gr_campaign_background_collapsed);
			}

			// Clicking the row that is already open collapses it; keepOpen overrides this so a
			// rebind never closes it. At most one row is tracked as expanded.
			if (lastExpandedView == v && !keepOpen) {
				lastExpandedView = null;
			} else {
				// A user click clears expandId, so later rebinds of that campaign no longer reopen
				// it. The forced open from getView keeps expandId set.
				if (!keepOpen) {
					expandId = -1;
				}
				// open the selected view
				v.findViewById(R.id.gr_campaign_description).setVisibility(View.VISIBLE);
				v.findViewById(R.id.gr_campaign_expire).setVisibility(View.VISIBLE);
				v.findViewById(R.id.gr_campaign_favoriteButton).setVisibility(View.VISIBLE);
				v.findViewById(R.id.gr_campaign_shareButton).setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.gr_campaign_background_expanded);

				CampaignsViewHolder holder = (CampaignsViewHolder)v.getTag();
				// The countdown is decremented on every expansion, but not when getView rebinds the
				// row that is already open. That is how the new-content alert eventually gives way
				// to the others.
				if (lastExpandedView != v) {
					PersistentData.decCampaignContentInfoCountDown(campaign.getID());
				}
				_setupAlertUI(holder, campaign);

				context.onCampaignExpanded(campaign);

				lastExpandedView = v;
			}
		}
		
		private void updateDistButton(Button dstBtn, double distance) {
			// The -1 used when there is no location lands here too, so without a fix every
			// campaign shows the camera button.
			if (distance <= 0) {
				// if distance is 0 or below that (the campaign is globe
				// campaign)
				// we enable the camera and disable the distance label
				dstBtn.setEnabled(true);
				dstBtn.setBackgroundResource(R.drawable.gr_campaign_camera_button);
				dstBtn.setText("");
			} else {
				// get the distance and compute it into a text
				dstBtn.setEnabled(false);
				dstBtn.setBackgroundResource(R.drawable.gr_campaign_distance_button);
				String distanceText;
				// check if the imperial units have to be use in the toggle
				// button
				if (PersistentData.getIsUnitsAreImperial()) // imperial units
				{
					// compute the distance to miles
					// 1 km= 0,62137 miles
					double impDistance = (distance / 1000) * 0.62;
					if (impDistance < 3) {
						distanceText = String.format("%.02f", impDistance);
					} else if (impDistance < 25) {
						distanceText = String.format("%.0f", impDistance);
					} else {
						distanceText = "FAR";
					}
				} else {
					// For example 2500 shows "2.50", 12000 shows "12", and 30000 shows "FAR".
					// String.format uses the default locale, so the decimal separator may be a
					// comma.
					if (distance < 3000) {
						distanceText = String.format("%.02f", distance / 1000);
					} else if (distance < 25000) {
						distanceText = String.format("%.0f", distance / 1000);
					} else {
						distanceText = "FAR";
					}
				}
				dstBtn.setText(distanceText);
			}
		}
	};

}
