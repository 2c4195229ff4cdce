package com.quadelin.android.persistent;

import android.content.SharedPreferences;

import com.quadelin.android.model.data.CampaignContentInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static store: Init must run before any preference access and LoadAppData before any list access,
 * since the static fields stay null until then. Lists and most settings are saved under keys
 * prefixed with the current user (see getPrefUserKey).
 */
public class PersistentData {

	private static SharedPreferences _prefs;
	
	private static PersistentList<String> rewards; // containing String
	private static PersistentList<String> campaigns; // containing serialized CampaignContentInfo
	private static PersistentList<Integer> favorites; // containing Integer
	private static PersistentList<Integer> capturedZones; // containing Integer
	
	private static String facebookUser = null;
	private static String twitterUser = null;
	private static final String DEMO_MODE_KEY = "demo_mode";
	private static final String AUTO_REMOVE_EXPIRED_KEY = "auto_remove_exp";
	private static final String SAVE_PHOTOS_ON_PHONE_KEY = "save_photo_on_phone";
	private static final String USE_IMPERIAL_UNITS_KEY = "use_imperial_units";
	
	// Initialisation with the SharedPreferences.
	public static void Init(SharedPreferences prefs) {	
		_prefs = prefs;
	}
	
	// Loading the different persistant list
	public static void LoadAppData()
	{
		// PersistentList is an inner, non-static class, so creating one needs an enclosing
		// instance; dummy exists only for that.
		PersistentData dummy = new PersistentData();
		rewards = dummy.new PersistentList<String>("REWARDS");
		campaigns = dummy.new PersistentList<String>("CAMPAIGNS");
		favorites = dummy.new PersistentList<Integer>("FAVORITES");
		capturedZones = dummy.new PersistentList<Integer>("CAPTURED_ZONES");
	}
	
	// adding a reward to the reward persistant list
	public static void addReward(Integer rewardId, String reward)
	{
		rewards.add(rewardId.toString(), reward);
	}
	
	// getting the number of reward in the rewards persistant list
	public static int getRewardsSize()
	{
		return rewards.getSize();
	}
	
	// getting a reward by its index in the peristant list
	public static String getRewardByPosition(int position)
	{
		return rewards.getValueByPosition(position);
	}
	
	// getting the id of a reward by its index in the persistant list
	public static Integer getRewardIdByPosition(int position)
	{
		// position must be below getRewardsSize(). Past the end the key is null, and
		// Integer.parseInt(null) throws NumberFormatException.
		return Integer.parseInt(rewards.getKeyByPosition(position));
	}
	
	// getting a reward by its id in the persistant list
	public static String getRewardById(Integer rewardId)
	{
		return rewards.getValueByKey(rewardId.toString());
	}
	
	// removing a reward from its id in the persistant list
	public static void removeReward(Integer rewardId)
	{
		rewards.remove(rewardId.toString());
	}
	
	// getting a campaign content by its id
	public static CampaignContentInfo getCampaignContentInfo(Integer campaignId)
	{
		String key = campaignId.toString();
		CampaignContentInfo cci = null;
		if (campaigns.contains(key)) {
			cci = CampaignContentInfo.fromString(campaigns.getValueByKey(key));
			
			// lets see if this info has expired
			long msdiff = System.currentTimeMillis() - cci.getDate().getTime();
			// Integer division on long happens before widening to double, so only whole days
			// count: 71 hours gives 2, 72 hours gives 3. 24 * 60 * 60 * 1000 = 86,400,000, which
			// fits in an int.
			double dayDiff = msdiff / (24 * 60 * 60 * 1000);
			
			// After three days, the countdown is cleared
			if (dayDiff >= 3) {
				cci.clearCountDown();
				// Writes the cleared info back, so later reads and the countdown methods see it
				// cleared.
				addCampaignContentInfo(campaignId, cci);
			}
			
		}
		return cci;
	}
	
	// adding a campaign information content to the persistant list
	public static boolean addCampaignContentInfo(Integer campaignId, CampaignContentInfo campaign)
	{
		return campaigns.add(campaignId.toString(), CampaignContentInfo.toString(campaign));
	}
	
	// decrementing the countdown of this info
	public static int decCampaignContentInfoCountDown(int id) {
				
		// Returns 0 when no info is stored for id.
		int countDown = 0; 
		CampaignContentInfo cci = getCampaignContentInfo(id);
		if (cci != null) {
			countDown = cci.decCountDown();
			addCampaignContentInfo(id, cci);
		}
		return countDown; 
	}
	
	public static void clearCampaignContentInfoCountDown(int id) {
				
		CampaignContentInfo cci = getCampaignContentInfo(id);
		if (cci != null) {
			cci.clearCountDown();
			addCampaignContentInfo(id, cci);
		}
	}
	
	// adding a content into the favorite list
	public static void addFavorite(Integer favoritId, Integer favorite)
	{
		favorites.add(favoritId.toString(), favorite);
	}
	
	// getting the favorite size
	public static int getFavoritesSize()
	{
		return favorites.getSize();
	}
	
	// checking if a content is contained the favorite list with the specified id
	public static boolean containsFavorite(Integer favoriteId)
	{
		return favorites.contains(favoriteId.toString());
	}
	
	// removing a content from the favorite list
	public static void removeFavorite(Integer favoriteId)
	{
		favorites.remove(favoriteId.toString());
	}
	
	// checking if a specific zone is contained in the captured zone persistant list
	public static boolean containsCapturedZone(Integer zoneId)
	{
		return capturedZones.contains(zoneId.toString());
	}
	
	// adding a zone to the captured zone list
	public static void addCapturedZone(Integer zoneId, Integer zone)
	{
		capturedZones.add(zoneId.toString(), zone);
	}
	
	public static boolean getAutoRemoveExpired() {
		return getPrefBoolean(AUTO_REMOVE_EXPIRED_KEY, false);
	}
	
	public static void setAutoRemoveExpired(boolean value) {
		putPrefBoolean(AUTO_REMOVE_EXPIRED_KEY, value);
	}
	
	public static boolean getIsUnitsAreImperial() {
		return getPrefBoolean(USE_IMPERIAL_UNITS_KEY, false);
	}
	
	public static void setUnitsToImperial(boolean value) {
		putPrefBoolean(USE_IMPERIAL_UNITS_KEY, value);
	}
	
	public static boolean getSavePhotosOnPhone() {
		return getPrefBoolean(SAVE_PHOTOS_ON_PHONE_KEY, true);
	}
	
	public static void setSavePhotosOnPhone(boolean value) {
		putPrefBoolean(SAVE_PHOTOS_ON_PHONE_KEY, value);
	}
	
	// get if we are currently in demo mode
	public static boolean getDemoMode() {
		return getPrefBoolean(DEMO_MODE_KEY, false);
	}
	
	// set if we are currently in demo mode
	public static void setDemoMode(boolean value) {
		putPrefBoolean(DEMO_MODE_KEY, value);
	}
	
	// Getting the facebook token
	public static String getFacebookToken() {
		// Facebook and Twitter token keys bypass getPrefUserKey, so every user shares them.
		return _prefs.getString("facebook_token", null);
	}

	// Getting the facebook token expiration
	public static long getFacebookTokenExpiration() {
		return _prefs.getLong("facebook_token_expires", 0);
	}

	// Setting the facebook token
	public static void setFacebookToken(String token, long expiration) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString("facebook_token", token);
		editor.putLong("facebook_token_expires", expiration);
		editor.commit();
	}

	public static String getTwitterToken() {
		return _prefs.getString("twitter_token", null);
	}

	public static String getTwitterTokenSecret() {
		return _prefs.getString("twitter_token_secret", null);
	}
	
	public static void setTwitterToken(String token, String secret) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString("twitter_token", token);
		editor.putString("twitter_token_secret", secret);
		editor.commit();
	}

	public static int getCameraHelpViewedCount() {
		return getPrefInteger("camera_help_view_count", 0);
	}
	
	public static void setCameraHelpViewed() {
		
		//Cap the counter at 32000
		int value = getCameraHelpViewedCount() + 1;
		if (value > 32000)
			value = 32000;

		putPrefInteger("camera_help_view_count", value);
	}

	// JSON key/value list stored in the preferences of the current user
	private class PersistentList<T> {
		/**
		 * The whole list is one JSONObject stored as a string under TAG for the current user.
		 * Every change rewrites the full string with commit().
		 */
		private JSONObject listJson = null;
		/**
		 * lastUser starts empty, which never matches getPrefUser() (at least "default"), so the
		 * first access reloads the list once more.
		 */
		private String lastUser = "";
		private final String TAG;

		PersistentList(String tag)
		{
			TAG = tag;
			//Load the stored list
			loadList();
		}
		
		// reload the list when the current user has changed
		private JSONObject getupdatedJson()
		{
			String currentUser = getPrefUser();
			if(!lastUser.equalsIgnoreCase(currentUser))
			{
				lastUser = currentUser;
				loadList();
			}
			return listJson;
		}

		// add an element to the persistant list with the specified key
		private boolean add(String key, T value)
		{
			boolean ok = false;
				
			try {
				// getupdatedJson() must run before listJson is read, because a user change
				// replaces listJson. A JSONException leaves ok false and nothing is saved.
				getupdatedJson().put(key, value);
				putPrefString(TAG, listJson.toString());
				ok = true;
			} catch (JSONException e) {
			}
			return ok;
		}

		// removing an element from the list based on its key
		private void remove(String key)
		{
			getupdatedJson().remove(key);
			putPrefString(TAG, listJson.toString());
		}

		// Load the current list
		private void loadList()
		{
			// First read the data from the local storage (Json as a String)
			String jsonString = getPrefString(TAG, null);
			if (jsonString != null) {
				try {
					listJson = new JSONObject(jsonString);
				}
				catch (Exception e) {
					//Data is corrupted, prevent crash by removing tag
					listJson = new JSONObject();
					removePref(TAG);
				}
			}
			else {
				listJson = new JSONObject();
			}
		}

		// check whether the peristant list contains a json value for the specified key
		private boolean contains(String key)
		{
			return getupdatedJson().has(key);
		}
		
		// get the size of the persistant list
		private int getSize()
		{
			return getupdatedJson().length();
		}
		
		// get the key of the value of item at the specified position
		private String getKeyByPosition(int position)
		{
			int cmpt = 0;
			// Positions follow the iteration order of keys(), so a position stays stable only
			// while the list is unchanged; every lookup walks the keys from the start.
			for(Iterator<?> iterator = getupdatedJson().keys(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				if(cmpt == position) return key;
				cmpt++;
			}
			return null;
		}
		
		// get the value from the specified position
		@SuppressWarnings("unchecked")
		private T getValueByPosition(int position)
		{
			int cmpt = 0;
			for(Iterator<?> iterator = getupdatedJson().keys(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				if(cmpt == position)
				{
					try {
						return (T) listJson.get(key);
					} catch (JSONException e) {
						// do nothing
					}
				}
				cmpt++;
			}
			// Null means the position is out of range or the value could not be read.
			return null;
		}
		
		// get the value for the specified key
		@SuppressWarnings("unchecked")
		private T getValueByKey(String key)
		{
			try
			{
				return (T) getupdatedJson().get(key);
			}catch(JSONException e)
			{

			}
			return null;
		}
	
	}
	
	public static void setFacebookUser(String user) {
		facebookUser = user;
	}
	public static void setTwitterUser(String user) {
		twitterUser = user;
	}
	
	private static String getPrefUser() {
		// The Facebook user takes precedence over the Twitter user. Null or empty names fall
		// through, ending at "default".
		if (facebookUser != null && facebookUser.length() > 0)
			return facebookUser;
		if (twitterUser != null && twitterUser.length() > 0)
			return twitterUser;
		
		return "default";
	}
	private static String getPrefUserKey(String key) {
		// The stored key is "<user>.<key>", e.g. "default.REWARDS" when no social user is set.
		return String.format("%s.%s", getPrefUser(), key);
	}
	
	private static void putPrefInteger(String key, int value) {
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.putInt(getPrefUserKey(key), value);
		prefEditor.commit();
	}
	private static int getPrefInteger(String key, int defaultValue) {
		return _prefs.getInt(getPrefUserKey(key), defaultValue); 
	}

	private static void putPrefBoolean(String key, boolean value) {
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.putBoolean(getPrefUserKey(key), value);
		prefEditor.commit();
	}
	private static boolean getPrefBoolean(String key, boolean defaultValue) {
		return _prefs.getBoolean(getPrefUserKey(key), defaultValue); 
	}

	private static void putPrefString(String key, String value) {
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.putString(getPrefUserKey(key), value);
		prefEditor.commit();
	}
	private String getPrefString(String key, String defaultValue) {
		return _prefs.getString(getPrefUserKey(key), defaultValue); 
	}
	private void removePref(String key) {
		SharedPreferences.Editor prefEditor = _prefs.edit();
		prefEditor.remove(getPrefUserKey(key));
		prefEditor.commit();		
	}
}
