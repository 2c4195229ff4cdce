/*
 * Wraps FlurryAgent in static helpers so activities can report sessions and campaign events
 * without calling the agent directly. startSession and endSession bracket each activity's visible
 * lifetime. Every log method builds a fresh string map and sends it with a fixed event name. All
 * event methods share one parameter, the campaign title with its ID in parentheses, so events for
 * campaigns with the same name stay apart.
 */
package bhvr.QuadeLin;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics class to talk with Flurry class
 */
public class Analytics {
	/**
	 * Passed on every session start, so sessions from all screens report under this one key.
	 */
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	private static final String EVENT_VIEWED_CAMPAIGN = "Campaign Viewed";
	private static final String EVENT_SHARED_CAMPAIGN = "Campaign Shared";
	private static final String EVENT_ENTERED_CAMERA = "Camera Entered";
	private static final String EVENT_CAPTURED_IMAGE = "Image Captured";
	private static final String EVENT_SHARED_IMAGE = "Image Shared";

	public static final String METHOD_FACEBOOK = "Facebook";
	public static final String METHOD_TWITTER = "Twitter";
	public static final String METHOD_EMAIL = "email";

	public static void startSession(Context ctx) {
		FlurryAgent.onStartSession(ctx, FLURRY_API_KEY);
	}

	public static void endSession(Context ctx) {
		FlurryAgent.onEndSession(ctx);
	}

	public static void logCampaignViewed(int campaignID, String campaignTitle) {
		Map<String, String> campaignViewedParms = new HashMap<String, String>();
		// For a campaign named Spring with ID 42 the value is Spring (42); a null title becomes
		// null (42) through string concatenation.
		campaignViewedParms.put("Campaign Title", campaignTitle + " (" + campaignID + ")");
		FlurryAgent.logEvent(EVENT_VIEWED_CAMPAIGN, campaignViewedParms);
	}

	public static void logCampaignShared(int campaignID, String campaignTitle) {
		Map<String, String> campaignSharedParms = new HashMap<String, String>();
		campaignSharedParms.put("Campaign Title", campaignTitle + " (" + campaignID + ")");
		// The share method is fixed here and does not come from the caller.
		campaignSharedParms.put("Share Method", "Email");
		FlurryAgent.logEvent(EVENT_SHARED_CAMPAIGN, campaignSharedParms);
	}

	public static void logCameraEntered(int campaignID, String campaignTitle) {
		Map<String, String> cameraEnteredParms = new HashMap<String, String>();
		cameraEnteredParms.put("Campaign Title", campaignTitle + " (" + campaignID + ")");
		FlurryAgent.logEvent(EVENT_ENTERED_CAMERA, cameraEnteredParms);
	}

	public static void logPictureTaken(int campaignID, String campaignTitle) {
		Map<String, String> capturedImageParms = new HashMap<String, String>();
		capturedImageParms.put("Campaign Title", campaignTitle + " (" + campaignID + ")");
		FlurryAgent.logEvent(EVENT_CAPTURED_IMAGE, capturedImageParms);
	}

	public static void logImageShared(int campaignID, String campaignTitle, String visualName, String share_media) {
		Map<String, String> sharedImageParms = new HashMap<String, String>();
		sharedImageParms.put("Campaign Title", campaignTitle + " (" + campaignID + ")");
		sharedImageParms.put("AR Image Filename", visualName);
		// Stored as given; the camera screen passes the share medium its base class reports.
		sharedImageParms.put("ShareMethod", share_media);
		FlurryAgent.logEvent(EVENT_SHARED_IMAGE, sharedImageParms);
	}
}
