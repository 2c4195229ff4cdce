/*
 * Holds the library's global state in static fields: a started flag, the app key and one launch
 * intent per screen. startup must run before the getters return anything. On its first call it
 * opens saved preferences, passes the social network keys on, creates default intents when no app
 * key is given, and starts movement tracking that feeds the device's location into the campaign
 * model. shutdown clears every intent and stops tracking, and the getters then return null until
 * startup runs again. Screens read the intents through the getters and may copy them before adding
 * flags.
 */
package com.quadelin.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.StrictMode;

import com.quadelin.android.gui.camera.CameraActivity;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.gui.featured.CampaignsGroupActivity;
import com.quadelin.android.gui.featured.FeaturedList;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.gui.reward.RewardActivity;
import com.quadelin.android.gui.reward.RewardsActivity;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.movement.MovementListener;
import com.quadelin.android.movement.MovementManager;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.TwitterManager;

public final class QuadeLinManager {
	
	/**
	 * Builder for startup settings; each setter returns the same object so calls can chain, and
	 * any field left unset keeps its initial value.
	 */
	public static final class StartupArgs {
		String facebookApplicationID = "";

		String twitterOAuthConsumerKey = "";
		String twitterOAuthConsumerSecret = "";
		String twitterMediaProviderAPIKey = "";

		/**
		 * Compared in startup against its initial value to decide whether the default intents are
		 * created.
		 */
		String appKey = "";

		public StartupArgs setFacebookApplicationID(String facebookApplicationID)
		{
			this.facebookApplicationID = facebookApplicationID;
			return this;
		}
		
		public StartupArgs setTwitterOAuthConsumerKey(String twitterOAuthConsumerKey)
		{
			this.twitterOAuthConsumerKey = twitterOAuthConsumerKey;
			return this;
		}
		public StartupArgs setTwitterOAuthConsumerSecret(String twitterOAuthConsumerSecret)
		{
			this.twitterOAuthConsumerSecret = twitterOAuthConsumerSecret;
			return this;
		}
		public StartupArgs setTwitterMediaProviderAPIKey(String twitterMediaProviderAPIKey)
		{
			this.twitterMediaProviderAPIKey = twitterMediaProviderAPIKey;
			return this;
		}

		public StartupArgs setAppKey(String appKey)
		{
			this.appKey = appKey;
			return this;
		}
		
	}
	

	public static String appKey;
	
	/**
	 * Makes repeated startup or shutdown calls return at once; it is a plain static field with no
	 * synchronization.
	 */
	private static boolean started = false;
	
	/**
	 * To startup the library
	 * 
	 * @param context We will use the context from the custom Application
	 */
	public static void startup(Context context, StartupArgs startupArgs) {
	
		// A second startup returns before reading startupArgs, so new keys passed then are ignored
		// until shutdown resets the flag.
		if (started == true)
			return;
		started = true;
		
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// Saved data is opened from private shared preferences named after the package and loaded
		// before the social managers start.
		PersistentData.Init(context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE));
		PersistentData.LoadAppData();
		
		FacebookManager.Init(startupArgs.facebookApplicationID);
		TwitterManager.Init(startupArgs.twitterOAuthConsumerKey, startupArgs.twitterOAuthConsumerSecret, startupArgs.twitterMediaProviderAPIKey);

		// Kept as a public static so other code can read the key given at startup.
		appKey = startupArgs.appKey;

		// Without an app key, fall back to the library's default activities
		if ("".equals(appKey)) {
			// If an app key was given, none of these are created, so each intent stays null unless
			// its setter runs.
			campaignsIntent = new Intent(context, CampaignsActivity.class);
			rewardsIntent = new Intent(context, RewardsActivity.class);
			rewardIntent = new Intent(context, RewardActivity.class);
			featuredIntent = new Intent(context, FeaturedList.class);

			campaignsGroupIntent = new Intent(context, CampaignsGroupActivity.class);
			settingsIntent = new Intent(context, SettingsActivity.class);
			mapIntent = new Intent(context, MapViewActivity.class);
			cameraIntent = new Intent(context, CameraActivity.class);
		}
		// On start and on elapsed time the listener updates the location and reloads campaigns and
		// featured campaigns; a short move only records the position, and a long move reloads
		// campaigns with true as the flag.
		MovementManager.start(context, new MovementListener() {
			
			public void onEnableChanged(boolean enabled) {
				
			}
			
			public void onStarting(Location location) {
				ModelManager.setMyLocation(location.getLatitude(), location.getLongitude());
				ModelManager.requestCampaigns(context, false);
				ModelManager.requestFeaturedCampaigns(context, false);
			}
			
			public void onTimeElapsed(Location location) {
				ModelManager.setMyLocation(location.getLatitude(), location.getLongitude());
				ModelManager.requestCampaigns(context, false);
				ModelManager.requestFeaturedCampaigns(context, false);
			}
			
			public void onShortDisplacement(Location location) {
				ModelManager.setMyLocation(location.getLatitude(), location.getLongitude());
			}
			
			public void onLongDisplacement(Location location) {
				ModelManager.setMyLocation(location.getLatitude(), location.getLongitude());
				ModelManager.requestCampaigns(context, true);
			}
		});
		// Requests campaigns once right away, independent of any location callback.
		ModelManager.requestCampaigns(context, false);
		
	}
	
	/**
	 * To shutdown the library
	 * 
	 * It is only needed if you would like to close the library
	 */
	public static void shutdown() {
		// Returns at once unless startup ran, so calling it twice or before startup does nothing.
		if (started == false)
			return;
		started = false;

		// Clear out the intent
		campaignsIntent = null;
		rewardsIntent = null;
		rewardIntent = null;
		featuredIntent = null;

		campaignsGroupIntent = null;
		settingsIntent = null;
		cameraIntent = null;
		mapIntent = null;
		
		MovementManager.stop();
	}
	

	/**
	 * One launch intent per screen; each starts null and is filled by startup, when no app key is
	 * given, or by its setter.
	 */
	private static Intent campaignsIntent;
	private static Intent rewardsIntent;
	private static Intent rewardIntent;
	private static Intent featuredIntent;

	private static Intent campaignsGroupIntent;
	private static Intent settingsIntent;
	private static Intent cameraIntent;
	private static Intent mapIntent;
	
	
	/**
	 * Setters keep the given object. Extras added through a getter, as QuadeLin does for settings
	 * and map, apply to every later launch.
	 */
	public static void setCampaignsIntent(Intent intent) {
		campaignsIntent = intent;
	}
	public static Intent getCampaignsIntent() {
		return campaignsIntent;
	}

	public static void setRewardsIntent(Intent intent) {
		rewardsIntent = intent;
	}
	public static Intent getRewardsIntent() {
		// Returns null before startup, after shutdown, or when an app key was given and no setter
		// ran, so callers check it before use.
		return rewardsIntent;
	}

	public static void setCampaignsGroupIntent(Intent intent) {
		campaignsGroupIntent = intent;
	}
	public static Intent getCampaignsGroupIntent() {
		return campaignsGroupIntent;
	}

	public static void setRewardIntent(Intent intent) {
		rewardIntent = intent;
	}
	public static Intent getRewardIntent() {
		return rewardIntent;
	}

	public static void setFeaturedIntent(Intent intent) {
		featuredIntent = intent;
	}
	public static Intent getFeaturedIntent() {
		return featuredIntent;
	}

	public static void setSettingsIntent(Intent intent) {
		settingsIntent = intent;
	}
	public static Intent getSettingsIntent() {
		return settingsIntent;
	}

	public static void setCameraIntent(Intent intent) {
		cameraIntent = intent;
	}
	public static Intent getCameraIntent() {
		return cameraIntent;
	}

	public static void setMapIntent(Intent intent) {
		mapIntent = intent;
	}
	public static Intent getMapIntent() {
		return mapIntent;
	}


	/**
	 * Always returns true.
	 */
	public static boolean isRelease() {
		return true;
	}
}
