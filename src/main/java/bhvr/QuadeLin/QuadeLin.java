/*
 * Runs once when the application process starts. It reads the app's version name, starts
 * QuadeLinManager with the social network keys, swaps in the analytics-enabled campaign and camera
 * screens, and starts the push notification SDK. The intent changes must follow startup, because
 * startup creates the default intents that the getters here then modify.
 */
package bhvr.QuadeLin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import bhvr.QuadeLin.Activity.MyCameraActivity;
import bhvr.QuadeLin.Activity.MyCampaignsActivity;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.gui.map.MapViewActivity;
import com.quadelin.android.gui.settings.SettingsActivity;
import com.ralnevan.sdk.api.RalnevanSDK;

public class QuadeLin extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Google API Key for map support
		String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";

		// Getting displayed version number
		String displayedVersion = "x.x.x";
		// If the package lookup fails, the version shown in settings stays at the initial text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			displayedVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If can't get the version, use default one
		}

		// Providing information needed startup QuadeLin
		QuadeLinManager.StartupArgs startArgs = new QuadeLinManager.StartupArgs();
		
		startArgs = startArgs.setFacebookApplicationID("YOUR_FACEBOOK_APP_ID");
		startArgs.setTwitterOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		startArgs.setTwitterOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		startArgs.setTwitterMediaProviderAPIKey("YOUR_TWITTER_MEDIA_PROVIDER_API_KEY");
		
		// No app key is set on these arguments, so startup builds the default intents that the
		// next lines replace or extend.
		QuadeLinManager.startup(this, startArgs);

		// Configuring different activities for QuadeLin
		QuadeLinManager.setCampaignsIntent(new Intent(this, MyCampaignsActivity.class));
		QuadeLinManager.setCameraIntent(new Intent(this, MyCameraActivity.class));
		// Extras go onto the shared intent object, so every later settings or map launch carries
		// them.
		QuadeLinManager.getSettingsIntent().putExtra(SettingsActivity.EXTRA_DISPLAYED_VERSION, displayedVersion);
		QuadeLinManager.getMapIntent().putExtra(MapViewActivity.EXTRA_API_KEY, apiKey);

		//initialize Ralnevan SDK
		RalnevanSDK.start(getApplicationContext(),
        getString((R.string.ralnevan_app_key_release)),
        getString((R.string.ralnevan_c2dm_sender_release)));

		RalnevanSDK.setNotificationIcon(R.drawable.ralnevan_app_logo, getApplicationContext());

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Clears the shared intents and stops movement tracking, after which screens that read the
		// intents get null.
		QuadeLinManager.shutdown();
	}
}
