package com.quadelin.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bhvr.QuadeLin.Activity.MyCameraActivity;

import com.quadelin.android.QuadeLinManager;
import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.quadelin.android.gui.camera.CameraView;
import com.quadelin.android.gui.featured.FeaturedList;
import com.quadelin.android.gui.campaigns.CampaignsActivity;
import com.quadelin.android.gui.reward.RewardActivity;
import com.quadelin.android.gui.reward.RewardsActivity;
import com.quadelin.android.gui.signin.SignInActivity;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.FacebookSignInError;
import com.quadelin.android.socialnetwork.FacebookSignInListener;
import com.quadelin.android.socialnetwork.TwitterManager;
import com.quadelin.android.socialnetwork.TwitterSignInActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** The AR camera, pictures and their sharing, with Robolectric's camera and sensors as the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends RunningApp {

	/**
	 * Returns the intent the campaigns row's distance button started, without launching it, so
	 * each test can build the camera activity its own way.
	 */
	private Intent cameraIntent() throws Exception {
		moveTo(LAT, LNG);
		CampaignsActivity campaigns = start(QuadeLinManager.getCampaignsIntent());
		row((ListView) campaigns.findViewById(R.id.gr_campaigns_list), "Inside").findViewById(R.id.gr_campaign_distanceButton).performClick();
		// The intent is taken only after the model holds both visuals; waitFor fails the test if
		// that takes more than ten seconds.
		waitFor(() -> ModelManager.getVisualsSize() == 2);
		return next(campaigns);
	}

	/**
	 * Both listener callbacks are empty, so success is detected by the encoded email becoming
	 * non-empty instead.
	 */
	private void signInOnFacebook(Activity activity) {
		FacebookManager.signIn(activity, new FacebookSignInListener() {
			public void onComplete() {
			}

			public void onError(FacebookSignInError error) {
			}
		});
		waitFor(() -> FacebookManager.getEncodedEmail().length() > 0);
	}

	/** The shutter, then the JPEG the device hands over, processed until the share bar shows. */
	private static void takePicture(MyCameraActivity camera) {
		// The shutter is pressed with a null view, and the JPEG callback is then called directly,
		// with the camera that the CameraView holds.
		camera.SnapPicture(null);
		// An 800 by 600 frame of one flat colour, so any result pixel that differs from the corner
		// comes from something drawn over the frame.
		Bitmap frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(90, 140, 200));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		camera.onPictureTaken(jpeg.toByteArray(), ((CameraView) camera.findViewById(R.id.gr_camera_cameraView)).getCamera());
		// Processing counts as finished when the share bar turns visible; waitFor keeps running
		// the main looper until then.
		waitFor(() -> camera.findViewById(R.id.gr_camera_shareBar).getVisibility() == View.VISIBLE);
	}

	/** Signed in on Facebook, a picture taken on the camera screen of the campaign the user is in. */
	private ActivityController<MyCameraActivity> pictureTakenSignedIn() throws Exception {
		// The intent is built before signing in, and the log is cleared after, so later log checks
		// see only the camera activity's messages.
		Intent intent = cameraIntent();
		signInOnFacebook(Robolectric.setupActivity(SignInActivity.class));
		ShadowLog.clear();
		// The controller is returned so tests can drive pause, resume and stop themselves.
		ActivityController<MyCameraActivity> controller = Robolectric.buildActivity(MyCameraActivity.class, intent).setup();
		takePicture(controller.get());
		return controller;
	}

	private static Bitmap preview(Activity camera) {
		// After a retake the test expects this view still to hold a BitmapDrawable whose bitmap is
		// null; a null drawable would throw on getBitmap.
		return ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.gr_camera_picturePreview)).getDrawable()).getBitmap();
	}

	private static void submitShareDialog() {
		// Presses submit on whichever dialog opened last, which is the share dialog a share button
		// has just shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.gr_share_submitButton).performClick();
	}

	/**
	 * Builds one pointer per x,y pair with ids counting up from 0, a down time of 1000 ms and an
	 * event time of 1000 plus the offset; touch(10, ACTION_MOVE, 130, 150) gives one pointer at
	 * (130, 150) at 1010 ms.
	 */
	private static MotionEvent touch(long time, int action, float... xy) {
		// Integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// After the coords come metaState 0, buttonState 0, x and y precision 1, and deviceId,
		// edgeFlags, source and flags all 0.
		return MotionEvent.obtain(1000, 1000 + time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Nine values of the overlay's 3 by 3 image matrix, indexed by Matrix constants such as
	 * MTRANS_X.
	 */
	private static float[] overlay(Activity camera) {
		float[] values = new float[9];
		((ImageView) camera.findViewById(R.id.gr_camera_arOverlay)).getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void cameraShowsTheVisualsWatermarkHelpAndFlashModes() throws Exception {
		// Both sensors and the flash feature are registered before the camera activity is built,
		// so they already exist when it starts.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Intent intent = cameraIntent();
		MyCameraActivity camera = start(intent);
		ImageView visual = (ImageView) camera.findViewById(R.id.gr_camera_arOverlay);
		// The first visual is 200 pixels wide and the second 240, so the width tells which visual
		// is showing.
		assertEquals(200, visual.getDrawable().getIntrinsicWidth());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.gr_camera_help).getVisibility());
		camera.closeHelp(null);
		assertEquals(View.GONE, camera.findViewById(R.id.gr_camera_help).getVisibility());

		View watermark = camera.findViewById(R.id.gr_camera_watermarkOverlay);
		assertEquals(View.INVISIBLE, watermark.getVisibility());
		// the phone held upright
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 9.8f, 0 }).build());
		// Only after both an accelerometer and a magnetic reading arrive is the watermark expected
		// to turn visible.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] { 0, 40f, -20f }).build());
		assertEquals(View.VISIBLE, watermark.getVisibility());

		camera.onNextArPressed(null);
		assertEquals(240, visual.getDrawable().getIntrinsicWidth());
		// Starting on the 200-wide visual, next gives the 240 one, next wraps to the 200 one, and
		// previous wraps back to 240; with clamping at the ends the result would be 200, so the
		// test needs wrap-around both ways.
		camera.onNextArPressed(null);
		camera.onPrevArPressed(null);
		assertEquals(240, visual.getDrawable().getIntrinsicWidth());

		Button flash = (Button) camera.findViewById(R.id.gr_camera_flashButton);
		camera.onFlashPressed(flash);
		assertEquals("On", flash.getText().toString());
		// to the front camera and back: the back camera keeps the chosen mode
		camera.onFlipCameraPressed(null);
		camera.onFlipCameraPressed(null);
		// The camera parameter reads lower-case "on" while the button shows "On"; this proves the
		// mode was applied again to the reopened back camera.
		assertEquals("on", ((CameraView) camera.findViewById(R.id.gr_camera_cameraView)).getCamera().getParameters().getFlashMode());
		// Two more presses from On land on Auto.
		camera.onFlashPressed(flash);
		camera.onFlashPressed(flash);
		assertEquals("Auto", flash.getText().toString());

		// A new camera after the first still shows help, and the one after it does not, so whether
		// help shows depends on state kept between activity instances.
		assertEquals(View.VISIBLE, start(intent).findViewById(R.id.gr_camera_help).getVisibility());
		assertEquals(View.GONE, start(intent).findViewById(R.id.gr_camera_help).getVisibility());
	}

	@Test
	public void gesturesMoveScaleAndTurnTheVisualWithinItsLimitsAndDoubleTapFlipsIt() throws Exception {
		MyCameraActivity camera = start(cameraIntent());
		camera.closeHelp(null);
		float[] before = overlay(camera);
		camera.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 100));
		camera.onTouchEvent(touch(10, MotionEvent.ACTION_MOVE, 130, 150));
		float[] moved = overlay(camera);
		assertEquals(30, moved[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 1);
		assertEquals(50, moved[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 1);
		camera.onTouchEvent(touch(20, MotionEvent.ACTION_UP, 130, 150));

		// two fingers spread to four times their distance: the scale stops at the visual's 2
		camera.onTouchEvent(touch(100, MotionEvent.ACTION_DOWN, 100, 200));
		// The first two-finger move puts the fingers 50 apart; it is repeated with the same
		// points, so the second move is a change of zero.
		camera.onTouchEvent(touch(110, MotionEvent.ACTION_MOVE, 100, 200, 150, 200));
		camera.onTouchEvent(touch(120, MotionEvent.ACTION_MOVE, 100, 200, 150, 200));
		// The fingers end at (50,200) and (250,250): distance hypot(200,50) ≈ 206, about four
		// times 50, at a turn of atan(50/200) ≈ 14°, so an unclamped scale would be about 4.1.
		camera.onTouchEvent(touch(130, MotionEvent.ACTION_MOVE, 50, 200, 250, 250));
		float[] pinched = overlay(camera);
		// With uniform scale s and turn θ, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so their
		// hypot is s for any turn; at 14° and s = 2, MSKEW_Y ≈ 0.49.
		double scale = Math.hypot(pinched[Matrix.MSCALE_X], pinched[Matrix.MSKEW_Y]);
		assertEquals(2, scale, 0.01);
		assertTrue("turned", Math.abs(pinched[Matrix.MSKEW_Y]) > 0.1);
		camera.onTouchEvent(touch(140, MotionEvent.ACTION_UP, 50, 200));

		// The determinant of the matrix's 2 by 2 part stays positive under scaling and turning,
		// and a mirror makes it negative, so a sign change shows the flip.
		float determinant = pinched[Matrix.MSCALE_X] * pinched[Matrix.MSCALE_Y] - pinched[Matrix.MSKEW_X] * pinched[Matrix.MSKEW_Y];
		// Down at offset 1000, up at 1050, down at 1150 and up at 1200, all at (200,300): two
		// quick taps in one place, a double tap.
		for (long t : new long[] { 1000, 1050, 1150, 1200 }) {
			camera.onTouchEvent(touch(t, t == 1000 || t == 1150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 200, 300));
		}
		float[] flipped = overlay(camera);
		assertTrue("mirrored", determinant * (flipped[Matrix.MSCALE_X] * flipped[Matrix.MSCALE_Y] - flipped[Matrix.MSKEW_X] * flipped[Matrix.MSKEW_Y]) < 0);
	}

	@Test
	public void pictureTakenSignedOutAsksToLogIn() throws Exception {
		MyCameraActivity camera = start(cameraIntent());
		// Volume up serves as the shutter key; with no one signed in, an alert asking the user to
		// log in is expected.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("Login to share images and get rewards!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void pictureTakenSignedInIsMergedSavedPreviewedAndRetakenUnsavedWithoutMail() throws Exception {
		MyCameraActivity camera = pictureTakenSignedIn().get();
		Bitmap picture = preview(camera);
		// The 800 by 600 landscape frame comes back 600 wide and 800 tall, turned upright.
		assertEquals(600, picture.getWidth());
		assertEquals(800, picture.getHeight());
		// the visual, centred, and the watermark, at the bottom right, are drawn over the frame
		assertTrue(picture.getPixel(300, 400) != picture.getPixel(20, 20));
		assertTrue(picture.getPixel(590, 790) != picture.getPixel(20, 20));
		assertEquals(1, shadowOf(camera.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(camera.getContentResolver()).getInsertStatements().get(0).getUri());
		// upright as saved, and no storage-wide rescan, which apps may not ask for
		assertEquals(0, (int) shadowOf(camera.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.ORIENTATION));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(intent -> Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())));

		camera.onRetakeClick(null);
		assertNull(preview(camera));
		// With saving turned off, the second picture adds no insert, so the count stays at one.
		PersistentData.setSavePhotosOnPhone(false);
		takePicture(camera);
		assertEquals(1, shadowOf(camera.getContentResolver()).getInsertStatements().size());
		camera.onShareEmailClick(null);
		// With the picture unsaved, email share is expected to start no activity.
		assertNull(next(camera));
	}

	/** A media store that keeps no picture: it gives no row, or a row with no file to write to. */
	public static class MediaStoreWithoutFiles extends ContentProvider {
		/**
		 * Static, so a test can set the provider's answer before the camera inserts; it is never
		 * reset, so each test using the provider sets it first.
		 */
		static boolean givesRow;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The appended row has no file behind it: ContentProvider's default openFile throws
			// FileNotFoundException, so writing to the row fails.
			return givesRow ? Uri.withAppendedPath(uri, "1") : null;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPictureTheMediaStoreDoesNotKeepIsToldAndTheShareBarStillComes() throws Exception {
		MediaStoreWithoutFiles.givesRow = false;
		// Registering under MediaStore.AUTHORITY puts this provider in place of the media store
		// for this test.
		Robolectric.setupContentProvider(MediaStoreWithoutFiles.class, MediaStore.AUTHORITY);
		MyCameraActivity camera = pictureTakenSignedIn().get();
		// A null URI from insert gives this toast, and the share bar still appears, since
		// pictureTakenSignedIn waits for it.
		assertEquals("Unable to save image to the phone.", ShadowToast.getTextOfLatestToast());

		camera.onRetakeClick(null);
		MediaStoreWithoutFiles.givesRow = true;
		takePicture(camera);
		// A row with no writable file gives a different toast, so the two failure cases can be
		// told apart.
		assertEquals("Unable to save the picture.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookShareUploadsThePictureAndEarnsTheReward() throws Exception {
		MyCameraActivity camera = pictureTakenSignedIn().get();
		camera.onShareFacebookClick(null);
		submitShareDialog();
		// A started activity marks the end of the share; the reward screen it opens is checked
		// below.
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

		Map<String, String> share = backend.getShares().get(0);
		assertEquals("Facebook", share.get("share_method"));
		assertEquals(FacebookManager.getToken(), share.get("facebook_access_token"));
		assertEquals("11", share.get("zone_id"));
		// The Facebook picture is uploaded under a key starting with ugc/1/, and the zone the
		// share reported is then recorded as captured.
		assertTrue(backend.getUploads().keySet().iterator().next().startsWith("ugc/1/"));
		assertTrue(PersistentData.containsCapturedZone(11));
		Intent reward = next(camera);
		assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
		assertNotNull(PersistentData.getRewardById(7));
		// Reward 7 is stored before the reward screen is built from the intent, which then shows
		// its name.
		assertEquals("Free coffee", ((TextView) start(reward).findViewById(R.id.gr_reward_rewardName)).getText().toString());
	}

	@Test
	public void twitterSignInStoresTheTokenAndTheShareTweetsThePicture() throws Exception {
		Intent intent = cameraIntent();
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		signIn.findViewById(R.id.signin_twitter).performClick();
		TwitterSignInActivity login = start(next(signIn));
		WebView page = (WebView) login.findViewById(R.id.loginView);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
		// The callback address is fed to the page's WebViewClient as if Twitter had redirected
		// there, carrying verifier v123.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-oauthflow-twitter://callback?oauth_verifier=v123");
		waitFor(() -> login.isFinishing());
		assertTrue(TwitterManager.isSignedIn());
		assertTrue(PersistentData.getTwitterToken().startsWith("4242-"));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
		// The login finishes with RESULT_FIRST_USER, and handing that code to the sign-in screen
		// sends it on to the featured list.
		signIn.onActivityResult(0, shadowOf(login).getResultCode(), null);
		assertEquals(FeaturedList.class.getName(), next(signIn).getComponent().getClassName());

		MyCameraActivity camera = start(intent);
		takePicture(camera);
		camera.onShareTwitterClick(null);
		submitShareDialog();
		waitFor(() -> !backend.getShares().isEmpty() && shadowOf(camera).peekNextStartedActivity() != null);
		// The Twitter picture goes under twitter/1.jpg, not under the ugc/ prefix the Facebook
		// share uses.
		assertTrue(backend.getUploads().containsKey("twitter/1.jpg"));
		assertEquals(TwitterManager.getToken(), backend.getShares().get(0).get("twitter_access_token"));
		assertEquals("Twitter", backend.getShares().get(0).get("share_method"));
		assertNotNull(PersistentData.getRewardById(7));
	}

	@Test
	public void emailShareOpensTheChooserWithThePictureAndReportsTheShare() throws Exception {
		ActivityController<MyCameraActivity> controller = pictureTakenSignedIn();
		MyCameraActivity camera = controller.get();
		camera.onShareEmailClick(null);
		Intent chooser = next(camera);
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the picture is
		// carried in that intent's EXTRA_STREAM.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Pausing and resuming plays the return from the mail app, which the test relies on to
		// trigger the share report and the reward.
		controller.pause().resume();
		waitFor(() -> !backend.getShares().isEmpty() && PersistentData.getRewardById(7) != null);
		assertEquals("Email", backend.getShares().get(0).get("share_method"));
	}

	@Test
	public void cameraOpensAnAnalyticsSessionAndLogsEntryCaptureAndShare() throws Exception {
		ActivityController<MyCameraActivity> controller = pictureTakenSignedIn();
		controller.get().onShareEmailClick(null);
		controller.pause().stop();
		assertEquals(List.of(
				"session start: " + MyCameraActivity.class.getName() + " key=YOUR_FLURRY_API_KEY",
				"event: Camera Entered {Campaign Title=Inside (1)}",
				"event: Image Captured {Campaign Title=Inside (1)}",
				"event: Image Shared {ShareMethod=email, AR Image Filename=tag.png, Campaign Title=Inside (1)}",
				"session end: " + MyCameraActivity.class.getName()), AnalyticsTest.flurry());
	}

	@Test
	public void rewardAlreadyHeldShowsTheAlreadyEarnedDialogAndAFailedUploadCapturesNoZone() throws Exception {
		MyCameraActivity camera = pictureTakenSignedIn().get();
		// Reward 7 is already held, with the body "{}" that must survive unchanged.
		PersistentData.addReward(7, "{}");
		backend.getData().put("upload_url", "http://cms.backend.example:9/upload/");
		camera.onShareFacebookClick(null);
		submitShareDialog();
		// The title is compared through String.valueOf because getTitle gives a CharSequence,
		// which never equals a String.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Reward already earned".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("{}", PersistentData.getRewardById(7));
		assertFalse(PersistentData.containsCapturedZone(11));
		assertTrue(backend.getUploads().isEmpty());

		// The already-earned dialog's negative button leads to the rewards list.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		assertEquals(RewardsActivity.class.getName(), next(camera).getComponent().getClassName());
	}
}
