package com.quadelin.android.gui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadelin.android.R;
import com.quadelin.android.media.MediaManager;
import com.quadelin.android.model.ModelManager;
import com.quadelin.android.model.client.ShareImageRequest;
import com.quadelin.android.model.client.ShareImageRequestArgs;
import com.quadelin.android.model.client.ShareImageRequestResult;
import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Watermark;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.socialnetwork.FacebookManager;
import com.quadelin.android.socialnetwork.FacebookSignInError;
import com.quadelin.android.socialnetwork.FacebookSignInListener;
import com.quadelin.android.socialnetwork.TwitterManager;
import com.quadelin.android.util.VersionedURL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Acts as both the shutter callback and the JPEG callback passed to takePicture, so capture
 * results arrive in onShutter and onPictureTaken.
 */
public class CameraActivity extends Activity implements Camera.PictureCallback, Camera.ShutterCallback {

	private final static String TAG = "CameraActivity";

	/**
	 * Ids for the legacy managed-dialog API: showDialog builds each one through onCreateDialog,
	 * and dismissDialog and removeDialog look it up by the same id, so the values must stay
	 * distinct.
	 */
	static final int DIALOG_ID_SAVE_PICTURE_PROCESSING = 0;
	static final int DIALOG_ID_SEND_PICTURE_PROCESSING = 1;
	static final int DIALOG_ID_NOT_LOGGED_IN = 2;
	static final int DIALOG_ID_FACEBOOK_POST_PICTURE = 3;
	static final int DIALOG_ID_TWITTER_POST_PICTURE = 4;

	/**
	 * Request codes handed to TwitterManager.signIn; only CALLBACK_FROM_SHARE_TWITTER gets a
	 * follow-up in onActivityResult.
	 */
	static final int CALLBACK_FROM_SHARE_TWITTER = 0;
	static final int CALLBACK_FROM_LOGIN_TWITTER = 1;

	/**
	 * Static, so these flags outlive a single instance; onResume resets both. statePicInProgress
	 * is true from takePicture until PROCESS_END; stateWaitToShare is true from PROCESS_END until
	 * a share finishes or the user retakes.
	 */
	static boolean statePicInProgress = false;
	static boolean stateWaitToShare = false; // when a shot is made but awaiting for share or cancel
	
	/**
	 * Intent extra keys read with getInt in onCreate, which yields 0 when a key is absent from the
	 * extras.
	 */
	public static String EXTRA_CAMPAIGN_ID = "com.quadelin.android.gui.camera.campaign_id";
	public static String EXTRA_ZONE_ID = "com.quadelin.android.gui.camera.zone_id";


	private CameraView cameraView;

	private Animation shareSlideInAnim;
	private Animation shareSlideOutAnim;
	private View shareSlideInBar;


	/**
	 * Index into ModelManager's visuals; onPrevArPressed and onNextArPressed wrap it around both
	 * ends.
	 */
	private int currentImgIdx = 0;

	/**
	 * Bitmap decoded from pictureData. It is shown in _picturePreview and in the share dialog, and
	 * is recycled on share, retake, email and destroy.
	 */
	private Bitmap fbPreviewPic = null;

	private ViewGroup _helpOverlay;		// Help overlay
	private ViewGroup _cameraLayout;	// Layout that contain intermediate steps
	private ImageButton _flipCamera;	// Flip the front and back camera.

	private ImageButton _prevARButton;
	private ImageButton _nextARButton;

	private ImageView _arOverlay;
	private ImageView watermarkOverlay;
	private ImageView _picturePreview;

	/**
	 * Display size in pixels. It bounds the overlay's position during a drag, gives the overlay
	 * its starting centre, and sizes the share dialog.
	 */
	private float _screenWidth;
	private float _screenHeight;

	/**
	 * Merged JPEG bytes written by ProcessPicture; ShareImageTask uploads them and clears the
	 * field in onPostExecute.
	 */
	private byte[] pictureData;
	private String lastPicName = "";
	/**
	 * Gallery entry of the last shot. It stays null when the picture was not saved to the phone,
	 * and onShareEmailClick does nothing then.
	 */
	private Uri lastPicUri;

	/**
	 * True when the display rotation at start is 0 or 180; it picks the flip axis and the capture
	 * rotation tables.
	 */
	private boolean isPortraitDevice = true;
	/**
	 * Set when the email chooser is launched; the next onResume consumes it and reports an email
	 * share.
	 */
	private boolean isWaitingForEmailSharing = false;

	private Campaign campaign;
	private Watermark watermark;
	
	private int zoneId;
	/**
	 * Stay 0 when ModelManager has no location at onCreate time; both are sent with the share
	 * request.
	 */
	private double latitude;
	private double longitude;


	private boolean frontCamSupport;

	private SensorManager sensorManager;

	private Sensor orientationSensor;
	private Sensor accelerationSensor;
	private Sensor magneticSensor;
	// rotation of the display when the activity started: 0, 90, 180 or 270
	private int displayRotation; 
	/**
	 * Bucketed into 0, 90, 180 or 270 by the sensor listener.
	 */
	private int absoluteDeviceRotation; // device rotation, 0 is portrait
	/**
	 * Computed as (absoluteDeviceRotation + displayRotation) % 360, so an absolute 270 on a
	 * display rotated 90 gives 0.
	 */
	private int relativeDeviceRotation; // device rotation relative to the display rotation
	/**
	 * Makes the first _UpdateARButton call load the current visual once; later calls leave the
	 * overlay as it is.
	 */
	private boolean mustUpdateAR = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The campaign id is only used to fetch the campaign below, which the rest of the activity
		// dereferences freely.
		int campaignId = getIntent().getExtras().getInt(EXTRA_CAMPAIGN_ID);
		zoneId = getIntent().getExtras().getInt(EXTRA_ZONE_ID);
		
		if (ModelManager.getMyLocation() != null) {
			latitude = ModelManager.getMyLocation().getLatitude();
			longitude = ModelManager.getMyLocation().getLongitude();
		}

		campaign = ModelManager.getCampaignById(campaignId);
		
		// Runs on every creation of the screen for this campaign.
		PersistentData.clearCampaignContentInfoCountDown(campaign.getID());
		
		// Must be set before initUI, which loads the watermark bitmap from it.
		watermark = campaign.getWatermark();

		displayRotation = 0;		

		// Check if activity start in portrait or landscape mode and find display rotation
		Display display = getWindowManager().getDefaultDisplay();
		// Converts the Surface rotation constant to degrees; an unknown value keeps 0 and
		// portrait.
		switch (display.getRotation()) {
		case Surface.ROTATION_270:
			displayRotation = 270;
			isPortraitDevice = false;
			break;
		case Surface.ROTATION_180:
			displayRotation = 180;
			isPortraitDevice = true;
			break;
		case Surface.ROTATION_90:
			displayRotation = 90;
			isPortraitDevice = false;
			break;
		case Surface.ROTATION_0:
			displayRotation = 0;
			isPortraitDevice = true;
			break;
		default:
			break;
		}

		mustUpdateAR = true;

		// Orientation Sensor Management
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Only the accelerometer and magnetic readings are stored by sensorListener; the rotation
		// is derived from those two.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		accelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


		// Runs after the campaign, watermark and rotation fields are set, because initUI reads
		// them.
		initUI();

	}

	private void initUI() {

		// The layout must be inflated before any findViewById below, or the lookups return null.
		setContentView(R.layout.camera_activity);

		shareSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.share_bar_slide_in);
		shareSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.share_bar_slide_out);
		// A view animation leaves the view's real visibility unchanged, so the bar is set to GONE
		// once sliding out ends; otherwise it would reappear in place.
		shareSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareSlideInBar.setVisibility(View.GONE);

			}
		});

		shareSlideInBar = findViewById(R.id.gr_camera_shareBar);


		_helpOverlay = (ViewGroup) findViewById(R.id.gr_camera_help);
		_cameraLayout = (ViewGroup) findViewById(R.id.gr_camera_cameraLayout);

		_flipCamera = (ImageButton) findViewById(R.id.gr_camera_flipCamera);

		_prevARButton = (ImageButton) findViewById(R.id.gr_camera_prevAR);
		_nextARButton = (ImageButton) findViewById(R.id.gr_camera_nextAR);

		cameraView = (CameraView) findViewById(R.id.gr_camera_cameraView);

		_arOverlay = (ImageView) findViewById(R.id.gr_camera_arOverlay);
		watermarkOverlay = (ImageView) findViewById(R.id.gr_camera_watermarkOverlay);
		_picturePreview = (ImageView) findViewById(R.id.gr_camera_picturePreview);


		// Kept hidden until refreshArMatrix has positioned it with a matrix.
		watermarkOverlay.setVisibility(View.INVISIBLE);
		_picturePreview.bringToFront();
		shareSlideInBar.bringToFront();


		// The watermark is shown only if its image is already in the MediaManager cache; nothing
		// here downloads it.
		if (watermark != null) {
			VersionedURL imageURL = watermark.getImageURL();
			if (MediaManager.containsFile(this, imageURL)) {
				byte[] bytes = MediaManager.getBinaryObject(this, imageURL);
				Bitmap staticBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				watermarkOverlay.setImageBitmap(staticBmp);
			}
		}

		// Uses the deprecated Display.getWidth/getHeight, which report pixels for the current
		// orientation.
		@SuppressWarnings("deprecation")
		Display display = this.getWindowManager().getDefaultDisplay();
		_screenWidth = display.getWidth();
		_screenHeight = display.getHeight();

		_prevARButton.bringToFront();
		_nextARButton.bringToFront();
		findViewById(R.id.gr_camera_navigationBar).bringToFront();

		findViewById(R.id.gr_camera_flashButton).bringToFront();
		_flipCamera.bringToFront();

		// Camera.getNumberOfCameras only exists above Froyo, so older systems never show the flip
		// button.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			frontCamSupport = Camera.getNumberOfCameras() >= 2;
		} else {
			frontCamSupport = false;
		}


		boolean showHelp = PersistentData.getCameraHelpViewedCount() < 2; // Show help the first two times
		if (showHelp) {
			PersistentData.setCameraHelpViewed();
			_helpOverlay.setVisibility(View.VISIBLE);
		} else {
			_helpOverlay.setVisibility(View.GONE);
		}

		// Receives every touch event that reaches the end of onTouchEvent; it only reacts to
		// double taps.
		gestureDetector = new GestureDetector(cameraView.getContext(), new GestureListener());

	}


	@Override
	public void onDestroy() {

		// recycle fbPreviewbitmap
		_picturePreview.setImageBitmap(null);
		_picturePreview.setBackgroundColor(0);
		if (fbPreviewPic != null){
			fbPreviewPic.recycle();
			fbPreviewPic = null;
		}

		isWaitingForEmailSharing = false;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// unregistering unnecessary handlers to save battery
		sensorManager.unregisterListener(sensorListener);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The flags are static and can hold values from an earlier instance or an interrupted
		// shot, so a resumed screen always starts idle.
		statePicInProgress = false;
		stateWaitToShare = false;
		
		// Restores the buttons for the idle state and, on the first resume, loads the current
		// visual into the overlay.
		_UpdateARButton();

		// register sensor listener
		sensorManager.registerListener(sensorListener, orientationSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		sensorManager.registerListener(sensorListener, accelerationSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		sensorManager.registerListener(sensorListener, magneticSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		// Coming back from the email chooser counts as an email share: ShareImageTask reports it
		// with an empty message and dismisses the sending dialog opened in onShareEmailClick.
		if(isWaitingForEmailSharing){
			isWaitingForEmailSharing = false;

			ShareImageTask shareImageTask = new ShareImageTask(ShareImageRequestArgs.ShareMethod.email, "");
			shareImageTask.execute((Void) null);

		}
	}

	/**
	 * Hides every overlay control first, then re-shows them only when no shot is in progress or
	 * waiting. Prev and next appear only with two or more visuals, and flip only when a front
	 * camera exists.
	 */
	private void _UpdateARButton() {
		_prevARButton.setVisibility(View.GONE);
		_nextARButton.setVisibility(View.GONE);
		_flipCamera.setVisibility(View.GONE);
		if (!statePicInProgress && !stateWaitToShare) {
			if (ModelManager.getVisualsSize() > 0) {
				if (mustUpdateAR) {
					mustUpdateAR = false;
					updateDisplayedAR();
				}

				if (ModelManager.getVisualsSize() > 1) {
					_prevARButton.setVisibility(View.VISIBLE);
					_nextARButton.setVisibility(View.VISIBLE);
				}
			}
			if (frontCamSupport) {
				_flipCamera.setVisibility(View.VISIBLE);
			}
		}

	}

	/* Dialogs management */

	@Override
	protected Dialog onCreateDialog(int id) {
		// ProgressDialog.show already displays the dialog, and the framework then manages it under
		// the given id.
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_SAVE_PICTURE_PROCESSING:
			dialog = ProgressDialog.show(this, "", getString(R.string.ProcessPicture_saving), true);
			break;
		case DIALOG_ID_SEND_PICTURE_PROCESSING:
			dialog = ProgressDialog.show(this, "", getString(R.string.ProcessPicture_sending), true);
			break;
		case DIALOG_ID_NOT_LOGGED_IN:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Login to share images and get rewards!")
			.setCancelable(true)
			.setPositiveButton("Facebook", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Sign-in results are ignored here; the user presses the shutter again once
					// signed in.
					FacebookManager.signIn(CameraActivity.this, new FacebookSignInListener() {
						@Override
						public void onComplete() {
						}
						@Override
						public void onError(FacebookSignInError error) {
						}
					});
				}
			})
			.setNeutralButton("Twitter", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This request code gets no retry in onActivityResult, so only the sign-in
					// happens.
					TwitterManager.signIn(CameraActivity.this, CALLBACK_FROM_LOGIN_TWITTER);
				}
			})
			.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ID_FACEBOOK_POST_PICTURE:
			dialog = createPreviewDialog(true);
			break;
		case DIALOG_ID_TWITTER_POST_PICTURE:
			dialog = createPreviewDialog(false);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Builds the post dialog shared by both networks; isFacebook picks the icons, the text limit
	 * and which dialog id is dismissed afterwards.
	 */
	private Dialog createPreviewDialog(final boolean isFacebook){
		final Dialog postPreviewDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		// The bitmap is bound on show, so the dialog always displays the current fbPreviewPic,
		// capped at 40% of the screen (432 pixels on a 1080-wide display).
		postPreviewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ImageView image = (ImageView) ((Dialog)dialog).findViewById(R.id.gr_share_picture);
				image.setMaxWidth((int)(_screenWidth * 0.4f));
				image.setMaxHeight((int)(_screenHeight * 0.4f));
				image.setImageBitmap(fbPreviewPic);

			}
		});

		postPreviewDialog.setContentView(R.layout.gr_share_view);
		postPreviewDialog.setTitle("Share picture");

		ImageView postIcon = (ImageView) postPreviewDialog.findViewById(R.id.gr_share_icon);
		final EditText postText = (EditText) postPreviewDialog.findViewById(R.id.gr_share_postText);
		// Pre-fills the caption of the visual selected when the dialog is created; removeDialog
		// after each use makes the next showDialog rebuild it with the current visual.
		postText.setText(ModelManager.getVisualByIndex(currentImgIdx).getCaption());
		final ImageButton submitButton = (ImageButton)postPreviewDialog.findViewById(R.id.gr_share_submitButton);
		if(isFacebook){
			postIcon.setImageResource(R.drawable.gr_share_facebook_icon);
			submitButton.setImageResource(R.drawable.gr_share_facebook_button);
			// An empty filter array removes any length limit for Facebook, while Twitter posts are
			// cut to 110 characters.
			postText.setFilters(new InputFilter[]{});
		} else {
			postIcon.setImageResource(R.drawable.gr_share_twitter_icon);
			submitButton.setImageResource(R.drawable.gr_share_twitter_button);
			postText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});	
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the share hook, reads the edited text from the dialog view and starts the
				// upload; postImage captures pictureData before the preview bitmap is recycled
				// below.
				onSharePicture(campaign, ModelManager.getVisualByIndex(currentImgIdx), isFacebook ? "Facebook" : "Twitter");
				View parent = (View) v.getParent();
				EditText postText = (EditText) parent.findViewById(R.id.gr_share_postText);
				String message = postText.getText().toString();
				postImage(message, isFacebook);

				// removeDialog follows dismissDialog so the next showDialog calls onCreateDialog
				// again instead of reusing this instance.
				dismissDialog(isFacebook ? DIALOG_ID_FACEBOOK_POST_PICTURE : DIALOG_ID_TWITTER_POST_PICTURE);
				removeDialog(isFacebook ? DIALOG_ID_FACEBOOK_POST_PICTURE : DIALOG_ID_TWITTER_POST_PICTURE);

				shareSlideInBar.startAnimation(shareSlideOutAnim);

				// recycle fbPreviewbitmap
				_picturePreview.setImageBitmap(null);
				_picturePreview.setBackgroundColor(0);
				if (fbPreviewPic != null){
					fbPreviewPic.recycle();
					fbPreviewPic = null;
				}
			}
		});

		Button buttonCancel = (Button) postPreviewDialog.findViewById(R.id.gr_share_cancelButton);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and restarts the preview; stateWaitToShare and the
				// share bar stay as they are, so another share choice remains possible.
				dismissDialog(isFacebook ? DIALOG_ID_FACEBOOK_POST_PICTURE : DIALOG_ID_TWITTER_POST_PICTURE);
				removeDialog(isFacebook ? DIALOG_ID_FACEBOOK_POST_PICTURE : DIALOG_ID_TWITTER_POST_PICTURE);
				if (cameraView.getCamera() != null) {
					cameraView.stopForceFlashOff();
					cameraView.getCamera().startPreview();
				}
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(postPreviewDialog.getWindow().getAttributes());

		// The window is 90% of the screen wide and 70% high, pinned to the top with a 20 pixel
		// offset.
		lp.width = (int)(_screenWidth * 0.9f);
		lp.height = (int)(_screenHeight * 0.7f);
		lp.gravity = Gravity.TOP;
		lp.y = 20;

		postPreviewDialog.show();
		// The attributes are applied after show, once the dialog window has been set up.
		postPreviewDialog.getWindow().setAttributes(lp);



		postPreviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {


			}
		});

		return postPreviewDialog;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Volume keys act as a shutter: only ACTION_DOWN snaps, so one press takes one picture.
		// Both down and up are consumed, so the volume does not change.
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action==KeyEvent.ACTION_DOWN) SnapPicture(null);
			break;
		default:
			consumed = super.dispatchKeyEvent(event);
			break;
		}
		return consumed;
	}

	/**
	 * Maximum JPEG quality, used for both the gallery file and the in-memory copy.
	 */
	private static final int COMPRESSION_QUALITY = 100;

	/**
	 * Gesture state: the _ori* fields hold the committed overlay transform, and the _last* fields
	 * hold the change made by the current gesture relative to the reference fingers. The effective
	 * transform is translate _ori+_last, rotate _ori+_last, scale _ori*_last.
	 */
	private int _lastNbFingers = 0;
	private Hashtable<Integer, float[]> _lastPos = new Hashtable<Integer, float[]>(2); // The position of fingers as a (x,y) float array

	private float[] _oriPos = new float[]{0,0};
	private float _oriRotate = 0;
	private float _oriScale = 1;

	private float[] _lastTranslate = new float[]{0,0};
	private float _lastRotate = 0;
	private float _lastScale = 1;

	/**
	 * Screen positions of the two reference fingers when the current gesture baseline was taken;
	 * _refFinger2Id is -1 when only one finger counts.
	 */
	private float[] _refFinger1 = new float[]{0,0};
	private float[] _refFinger2 = new float[]{0,0};

	private int _refFinger1Id = 0;
	private int _refFinger2Id = 0;

	private GestureDetector gestureDetector;
	
	/**
	 * Per-visual limits copied from the selected visual in updateDisplayedAR.
	 */
	private boolean canFlip;
	private boolean shouldFlip;
	private boolean canRotate;
	private float minScale;
	private float maxScale;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no overlay, or while a shot awaits sharing, touches are swallowed so the overlay
		// and gesture state do not change.
		if (_arOverlay.getDrawable() == null) return true; // Don't touch the preview if nothing

		if (stateWaitToShare) return true;
		
		// ACTION_MASK strips the pointer index, so pointer down and up events match neither case
		// and only reach the gesture detector; finger changes are detected in ACTION_MOVE by
		// comparing pointer ids instead.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN :
			_lastPos.clear();
			_lastNbFingers = ev.getPointerCount();

			// A new gesture first folds the previous gesture's delta into the committed transform,
			// then starts from zero delta.
			_oriPos[0] += _lastTranslate[0];
			_oriPos[1] += _lastTranslate[1];
			_oriRotate+=_lastRotate;
			_oriScale*=_lastScale;

			_lastTranslate[0] = 0;
			_lastTranslate[1] = 0;
			_lastRotate = 0;
			_lastScale = 1;

			for (int i = 0 ; i < _lastNbFingers; i++) {
				_lastPos.put(ev.getPointerId(i), new float[]{ev.getX(i), ev.getY(i)});
			}

			_refFinger1Id = 0;
			_refFinger2Id = -1;
			_refFinger1[0] = ev.getX(0);
			_refFinger1[1] = ev.getY(0);

			if (_lastNbFingers > 1) {
				_refFinger2Id = 1;
				_refFinger2[0] = ev.getX(1);
				_refFinger2[1] = ev.getY(1);
			}

			break;
		case MotionEvent.ACTION_MOVE :

			// Collects the ids present both in the last event and in this one; at most
			// _lastNbFingers can match, so that size is enough.
			int[] usableFingers = new int[_lastNbFingers];
			int newNbFingers = ev.getPointerCount();
			Hashtable<Integer, float[]> newPos = new Hashtable<Integer, float[]>(newNbFingers); 

			int usableFingersSize = 0;
			for (int i = 0; i < newNbFingers; i++) {
				newPos.put(ev.getPointerId(i), new float[]{ev.getX(i), ev.getY(i)});
				if (_lastPos.containsKey(ev.getPointerId(i))) {
					usableFingers[usableFingersSize] = ev.getPointerId(i);
					usableFingersSize++;
				}
			}

			// With no finger in common there is no baseline to measure from, so only the finger
			// set is stored and the overlay does not move.
			if (usableFingersSize==0) {
				_lastPos = newPos;
				_lastNbFingers = newNbFingers;
				return false;
			}

			boolean changedRefFingers = false;

			// If reference finger 1 lifted, it is replaced by the first shared finger that isn't
			// reference 2, else the second shared finger, else reference 2's id.
			if (!newPos.containsKey(_refFinger1Id)) {
				if (usableFingers[0] != _refFinger2Id) {
					_refFinger1Id = usableFingers[0];
				} else {
					if (usableFingersSize > 1) {
						_refFinger1Id = usableFingers[1];
					} else {
						_refFinger1Id = _refFinger2Id;
					}
				}
				changedRefFingers = true;
			}

			// Reference 2 is replaced the same way when it lifted, and dropped to -1 when fewer
			// than two shared fingers remain.
			if (usableFingersSize > 1 && !newPos.containsKey(_refFinger2Id)) {
				if (usableFingers[0] != _refFinger1Id) {
					_refFinger2Id = usableFingers[0];
				} else {
					_refFinger2Id = usableFingers[1];
				}
				changedRefFingers = true;
			} else if (usableFingersSize <= 1 && _refFinger2Id != -1){
				changedRefFingers = true;
				_refFinger2Id = -1;
			}

			// After a reference change the running delta is committed and the baseline moved to
			// the new finger positions, so the overlay does not jump when a finger is added or
			// lifted.
			if (changedRefFingers) {
				_oriPos[0] += _lastTranslate[0];
				_oriPos[1] += _lastTranslate[1];
				_oriRotate+=_lastRotate;
				_oriScale*=_lastScale;

				_lastTranslate[0] = 0;
				_lastTranslate[1] = 0;
				_lastRotate = 0;
				_lastScale = 1;

				float[] fingerPos = newPos.get(_refFinger1Id);
				_refFinger1[0] = fingerPos[0];
				_refFinger1[1] = fingerPos[1];

				if (usableFingersSize >= 2) {
					fingerPos = newPos.get(_refFinger2Id);
					_refFinger2[0] = fingerPos[0];
					_refFinger2[1] = fingerPos[1]; 
				}
			}

			float[] p1 = newPos.get(_refFinger1Id);
			float[] p2;

			if (usableFingersSize >= 2) {
				p2 = newPos.get(_refFinger2Id);

				// v1 is the vector between the reference fingers at the baseline and v2 is the
				// vector between them now; rotation and scale come from how v2 differs from v1.
				float[] v1 = new float[]{_refFinger2[0] - _refFinger1[0], _refFinger2[1] - _refFinger1[1]};
				float[] v2 = new float[]{p2[0] - p1[0], p2[1] - p1[1]};

				// Based on the change in direction of the line between the two fingers, turned
				// from radians into degrees; a quarter turn (pi/2) gives 90.
				float angle = ((float)Math.atan2(v2[1], v2[0])) - ((float)Math.atan2(v1[1], v1[0]));

				_lastRotate = (float) Math.toDegrees(angle);

				// refreshArMatrix applies the flip after the rotation, which reverses its apparent
				// direction, so the angle is negated to keep the overlay turning with the fingers.
				if(shouldFlip){
					_lastRotate*=-1;
				}

				// The scale is the ratio of the finger spacings: going from 100 to 150 pixels
				// apart gives 1.5. A zero length or ratio keeps the previous _lastScale instead of
				// dividing by zero or collapsing the image.
				float v1Length = FloatMath.sqrt(v1[0]*v1[0] + v1[1]*v1[1]);
				float v2Length = FloatMath.sqrt(v2[0]*v2[0] + v2[1]*v2[1]);

				if (v1Length != 0) {
					float scale = v2Length / v1Length;
					if (scale != 0) _lastScale =  scale;
				}

				// Translation is the shift of the midpoint between the fingers: references at
				// (100,100) and (200,100) moving to (120,110) and (220,110) give (20,10).
				_lastTranslate[0] = ((p1[0]+p2[0])-(_refFinger1[0]+_refFinger2[0]))/2;
				_lastTranslate[1] = ((p1[1]+p2[1])-(_refFinger1[1]+_refFinger2[1]))/2; 

			} else {
				// With one finger the gesture is a pure drag by that finger's offset from its
				// baseline.
				_lastRotate = 0;
				_lastScale = 1;
				_lastTranslate[0] = p1[0] - _refFinger1[0];
				_lastTranslate[1] = p1[1] - _refFinger1[1]; 
			}

			// Ensure that the scale is between the min and max authorized scales
			float curScale = _lastScale * _oriScale;
			if (curScale < minScale) {			
				curScale = minScale;
				_lastScale = curScale / _oriScale;
			} else if (curScale > maxScale) {
				curScale = maxScale;
				_lastScale = curScale / _oriScale;
			}

			// Ensure that the posX is inside the screen
			float curPosX = _lastTranslate[0] + _oriPos[0];
			if (curPosX > _screenWidth) {
				curPosX = _screenWidth;
				_lastTranslate[0] = curPosX - _oriPos[0];
			} else if (curPosX < 0) {
				curPosX = 0;
				_lastTranslate[0] = curPosX - _oriPos[0];
			}

			// Ensure that the posY is inside the screen
			float curPosY = _lastTranslate[1] + _oriPos[1];
			if (curPosY > _screenHeight) {
				curPosY = _screenHeight;
				_lastTranslate[1] = curPosY - _oriPos[1];
			} else if (curPosY < 0) {
				curPosY = 0;
				_lastTranslate[1] = curPosY - _oriPos[1];
			}

			refreshArMatrix();


			// Stores this event's fingers so the next move can find which ones persisted.
			_lastPos = newPos;
			_lastNbFingers = newNbFingers;

			break;
		}


		// The detector also sees the down and move events; its result becomes the return value,
		// while the early returns above bypass it.
		return gestureDetector.onTouchEvent(ev);
	}
	
	/**
	 * A double tap toggles mirroring only when the current visual allows flipping; otherwise the
	 * tap is left unhandled.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// event when double tap occurs
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (canFlip) {
				shouldFlip = !shouldFlip;
				
				refreshArMatrix();
				return true;
			} else {
				return false;
			}
		}

	}
	
	/**
	 * Composes the overlay matrix step by step: centre the image on the origin, counter the device
	 * rotation, add the user's rotation when allowed, mirror if flipped, apply the combined scale,
	 * then move to the combined position. The order matters because each post step acts on the
	 * result of the previous ones.
	 */
	private void refreshArMatrix() {
		// Apply the matrix to the preview.
		if (_arOverlay.getDrawable() != null) {
			float halfW = _arOverlay.getDrawable().getIntrinsicWidth() /2.f;
			float halfH = _arOverlay.getDrawable().getIntrinsicHeight() /2.f;

			Matrix curMx = new Matrix();
			curMx.postTranslate(-halfW, -halfH);
			curMx.postRotate(-relativeDeviceRotation);
			if (canRotate) curMx.postRotate(_oriRotate + _lastRotate);
			if (shouldFlip) {
				// The mirror axis depends on the display orientation and the device rotation, so
				// the flip is along one of the two image axes chosen by these cases.
				if (isPortraitDevice) {
					if (relativeDeviceRotation == 0 || relativeDeviceRotation == 180) {	// Flip horizontaly	
						curMx.postScale(-1.f, 1.f, 1f, -1.f);
					} else {	// Flip verticaly
						curMx.postScale(1.f, -1.f, -1.f, 1f);
					}
				} else {
					if (relativeDeviceRotation == 0 || relativeDeviceRotation == 180) {	// Flip verticaly
						curMx.postScale(1.f, -1.f, -1.f, 1f);
					} else { // Flip horizontaly	
						curMx.postScale(-1.f, 1.f, 1f, -1.f);
					}
				}
			}
			
			curMx.postScale(_oriScale*_lastScale, _oriScale*_lastScale);				
			curMx.postTranslate(_lastTranslate[0] + _oriPos[0], _lastTranslate[1] + _oriPos[1]);


			_arOverlay.setImageMatrix(curMx);    	
			_arOverlay.postInvalidate();
			
			
			// The watermark is placed by the Watermark's own matrix for the camera view's size and
			// rotation, then shifted by the view's offset in its parent; this is also where it
			// first becomes visible.
			if (watermark != null) {
				Drawable watermarkDrawable = watermarkOverlay.getDrawable();
				Matrix ovlMx = watermark.createPositioningMatrix(watermarkDrawable.getIntrinsicWidth(),
						watermarkDrawable.getIntrinsicHeight(), cameraView.getWidth(), cameraView.getHeight(), relativeDeviceRotation);
				ovlMx.postTranslate(cameraView.getLeft(), cameraView.getTop());
				watermarkOverlay.setImageMatrix(ovlMx);
				watermarkOverlay.setVisibility(View.VISIBLE);
			}
		}
	}

	// HELP OVERLAY
	public void closeHelp(View v) {
		// Hides the help overlay and reveals the camera controls underneath.
		_helpOverlay.setVisibility(View.GONE);
		_cameraLayout.setVisibility(View.VISIBLE);
	}


	// PICTURE MANAGEMENT //

	// SnapPicture: This function is called when the shutter button is pressed
	public void SnapPicture(View v) {
		// Ignored while a shot is already processing. A signed-in Facebook or Twitter account is
		// required first; otherwise the login dialog opens instead.
		if (!statePicInProgress) {
			if (FacebookManager.isSignedIn() || TwitterManager.isSignedIn()) {
				try {
					// Get picture from camera
					onTakePicture(campaign, ModelManager.getVisualByIndex(currentImgIdx));
					// takePicture returns before its callbacks run, so the flag set just after it
					// is already true when onPictureTaken arrives. If the call throws, the flag
					// stays false and a toast reports the failure.
					cameraView.getCamera().takePicture(this, null, null, this);
					statePicInProgress = true;
					_UpdateARButton();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.ProcessPicture_savingFailed), Toast.LENGTH_LONG).show();
				}
			} else {
				showDialog(DIALOG_ID_NOT_LOGGED_IN);	
			}
		}
	}

	// Called when shutter is opened
	public void onShutter() {
		Log.d(TAG, "Shutter callback");
	}

	/**
	 * The camera stops its preview after taking a picture, and the merge work runs on a separate
	 * thread to keep the UI thread free; the preview restarts on share, cancel or retake.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d(TAG, "jpeg picture callback");
		cameraView.forceFlashOff();

		ProcessPicture picThread = new ProcessPicture(data, camera);
		picThread.start();
	}


	/**
	 * Worker thread that turns the raw JPEG into the final upright, overlaid picture; it reports
	 * progress to the UI thread through its handler.
	 */
	final class ProcessPicture extends java.lang.Thread {

		/**
		 * Message codes 0 to 3 sent to the handler below; PROCESS_END is always the last one sent.
		 */
		static final int PROCESS_BEGIN = 0;
		static final int PROCESS_SUCCESS = PROCESS_BEGIN + 1;
		static final int PROCESS_FAILED = PROCESS_SUCCESS + 1;
		static final int PROCESS_END = PROCESS_FAILED + 1;

		byte[] data;


		public ProcessPicture(byte[] data, Camera cam) {
			this.data = data;
		}

		public void run() {
			// Dialogs may only be shown from the UI thread, so the progress dialog is requested
			// through the handler.
			handler.sendMessage(handler.obtainMessage(ProcessPicture.PROCESS_BEGIN));

			Camera.Size sz = cameraView.GetBestPictureSize();

			// Downsamples toward about 500 pixels using integer division: a 3264x2448 size gives
			// max(6,4)=6, which BitmapFactory rounds down to a power of two, 4, decoding 816x612.
			// Sizes under 500 give 0, which decodes at full size.
			int maxRatio = Math.max(sz.width/500, sz.height/500);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = maxRatio;

			Bitmap pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			data = null; // Release memory allocated by data

			// The final size of the image
			int pictureWidth = (relativeDeviceRotation == 0 || relativeDeviceRotation == 180) ? pictureBitmap.getHeight() : pictureBitmap.getWidth();
			int pictureHeight = (relativeDeviceRotation == 0 || relativeDeviceRotation == 180) ? pictureBitmap.getWidth() : pictureBitmap.getHeight();


			// Each case rotates (and for the front camera also mirrors about the centre) and then
			// translates the result back into the positive quadrant. For example, postRotate(90)
			// maps x to -y, so the image spans x from -pictureWidth to 0 until
			// postTranslate(pictureWidth, 0). An unlisted rotation keeps the identity matrix.
			Matrix mx = new Matrix();
			if (isPortraitDevice) {
				if (cameraView.useFrontCamera()) {
					switch (relativeDeviceRotation) {
					case 0:	// flip vertical then portrait (90)		
						mx.postScale(1f, -1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(-90);
						mx.postTranslate(0, pictureHeight);
						break;
					case 180:	// flip vertical then landscape (0)			
						mx.postScale(1f, -1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(90);
						mx.postTranslate(pictureWidth, 0);
						break;
					case 90:	// flip horizontal then portrait (270)
						mx.postScale(-1f, 1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(180);
						mx.postTranslate(pictureWidth, pictureHeight);
						break;
					case 270:	// flip horizontal then landscape (180)
						mx.postScale(-1f, 1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						break;
					default:
						break;
					}
				} else {
					switch (relativeDeviceRotation) {		
					case 0:  // top is right then portrait (90)
						mx.postRotate(90);
						mx.postTranslate(pictureWidth, 0);
						break;
					case 90:  // top is bottom then portrait (270)
						mx.postRotate(180);
						mx.postTranslate(pictureWidth, pictureHeight);
						break;
					case 180: // top is left then landscape (0)
						mx.postRotate(270);
						mx.postTranslate(0, pictureHeight);
						break;
					default:
						break;
					}
				}
			} else {
				if (cameraView.useFrontCamera()) {
					switch (relativeDeviceRotation) {
					case 0:	// flip vertical then landscape (180)			
						mx.postScale(1f, -1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(270);
						mx.postTranslate(0, pictureHeight);
						break;
					case 180:	// flip vertical then portrait (270)		
						mx.postScale(1f, -1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(90);
						mx.postTranslate(pictureWidth, 0);
						break;
					case 90:	// flip horizontal then portrait (0)
						mx.postScale(-1f, 1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						mx.postRotate(180);
						mx.postTranslate(pictureWidth, pictureHeight);
						break;
					case 270:	// flip horizontal then landscape (90)
						mx.postScale(-1f, 1f, pictureBitmap.getWidth()/2, pictureBitmap.getHeight()/2);
						break;
					default:
						break;
					}
				} else {
					switch (relativeDeviceRotation) {		
					case 0:  // top is left then landscape (180)
						mx.postRotate(90);
						mx.postTranslate(pictureWidth, 0);
						break;
					case 90:  // top is right then landscape (0)
						mx.postRotate(180);
						mx.postTranslate(pictureWidth, pictureHeight);
						break;
					case 180: // top is bottom then landscape (90)
						mx.postRotate(270);
						mx.postTranslate(0, pictureHeight);
						break;
					default:
						break;
					}
				}
			}

			// RGB_565 stores no alpha and uses two bytes per pixel, which suits an opaque JPEG.
			Bitmap mergedBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.RGB_565);
			Canvas mergeCanvas = new Canvas(mergedBitmap);

			mergeCanvas.drawBitmap(pictureBitmap, mx, null);
			// The source bitmap is released right after being drawn to limit memory during the
			// merge.
			pictureBitmap.recycle();

			// Draw the filter above the picture
			float halfW = _arOverlay.getDrawable().getIntrinsicWidth() /2.f;				// width of the image / 2
			float halfH = _arOverlay.getDrawable().getIntrinsicHeight() /2.f;				// height of the image / 2

			float arOriPosX, arOriPosY;
			int previewWidth, previewHeight;

			// Converts the overlay's screen position into preview coordinates oriented like the
			// final picture. The camera view's top offset is removed, and for 90 and 270 the axes
			// swap, with one axis mirrored against the preview size.
			if (relativeDeviceRotation == 0 || relativeDeviceRotation == 180) {
				previewWidth = cameraView.getWidth();
				previewHeight = cameraView.getHeight();
				arOriPosX = _lastTranslate[0] + _oriPos[0];
				arOriPosY = _lastTranslate[1] + _oriPos[1] - cameraView.getTop();
			} else {
				previewWidth = cameraView.getHeight();
				previewHeight = cameraView.getWidth();
				if (relativeDeviceRotation == 90) {
					arOriPosX = previewWidth - (_lastTranslate[1] + _oriPos[1] - cameraView.getTop());
					arOriPosY = _lastTranslate[0] + _oriPos[0];
				} else {
					arOriPosX = _lastTranslate[1] + _oriPos[1] - cameraView.getTop();
					arOriPosY = previewHeight - (_lastTranslate[0] + _oriPos[0]);
				}
			}

			// Ratios from preview pixels to picture pixels, for example 612/1080 = 0.567
			// horizontally.
			float scaleHoriz = ((float) pictureWidth) / previewWidth;
			float scaleVert = ((float) pictureHeight) / previewHeight;

			// Apply transform matrix
			Matrix mxImgTransform = new Matrix();
			mxImgTransform.postTranslate(-halfW, -halfH);
			if (canRotate) mxImgTransform.postRotate(_oriRotate + _lastRotate);
			mxImgTransform.postScale(_oriScale*_lastScale, _oriScale*_lastScale);				
			mxImgTransform.postTranslate(arOriPosX, arOriPosY);

			mxImgTransform.postScale(scaleHoriz, scaleVert);

			mergeCanvas.drawBitmap(((BitmapDrawable) _arOverlay.getDrawable()).getBitmap(), mxImgTransform, null);
			
			// The watermark is positioned against the whole picture with rotation 0, since the
			// merged picture is already upright.
			if (watermark != null) {
				Drawable watermarkDrawable = watermarkOverlay.getDrawable();
				Matrix ovlMx = watermark.createPositioningMatrix(watermarkDrawable.getIntrinsicWidth(),
						watermarkDrawable.getIntrinsicHeight(), pictureWidth, pictureHeight, 0);
				mergeCanvas.drawBitmap(((BitmapDrawable) watermarkOverlay.getDrawable()).getBitmap(), ovlMx, null);
			}

			Calendar cal = Calendar.getInstance();

			// Set up date and time in file name
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
			lastPicName = sdf.format(cal.getTime())+".jpg";
			
			ContentValues cv = null;
			// The user setting decides whether the picture also goes to the gallery; pictureData
			// is produced either way.
			boolean saveToPhone = PersistentData.getSavePhotosOnPhone();
			
			if (saveToPhone) {
				// Set up the pictures adapter values
				cv = new ContentValues();
				cv.put(MediaStore.Images.Media.TITLE, "quadelin img");
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, lastPicName);
				cv.put(MediaStore.Images.Media.DESCRIPTION, "quadelin");
				cv.put(MediaStore.Images.Media.DATE_ADDED, cal.getTimeInMillis() / 1000);
				cv.put(MediaStore.Images.Media.DATE_TAKEN, cal.getTimeInMillis() / 1000);
				cv.put(MediaStore.Images.Media.DATE_MODIFIED, cal.getTimeInMillis() / 1000);
				cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// The merged picture is already upright.
				cv.put(MediaStore.Images.Media.ORIENTATION, 0);
			}

			// Gallery path
			String mediaDirPath = String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "quadelin"); 
			String mediaFilePath = String.format("%s/%s", mediaDirPath, lastPicName);
			try {
				// Both stay null unless this picture is saved to the phone, so email sharing never
				// attaches an earlier one. The SIZE update below only runs while saveToPhone is still
				// true.
				Uri uriTarget=null;
				lastPicUri = null;
				if (saveToPhone) {

					File path = new File(mediaDirPath);
									

					if (!path.exists()) {
						path.mkdirs();
					}
					File outFile = new File(mediaFilePath);
					
					// From API 29 the media store picks the file itself and refuses a given path.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) cv.put(MediaStore.Images.Media.DATA, outFile.getPath());
        			// Insert returns null when the media store refuses the entry, and that case
        			// switches saving off for this picture.
        			uriTarget = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        			lastPicUri = uriTarget;
        			
        			if(lastPicUri != null){
	        			// try-with-resources closes the stream even if compress throws.
	        			try (OutputStream imageFileOS = getContentResolver().openOutputStream(uriTarget, "w")) {
	        				mergedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, imageFileOS);
	        				imageFileOS.flush();
	        			}
        			} else {
        				saveToPhone = false;
        				// Toasts only show from the UI thread; this is the picture's worker thread.
        				runOnUiThread(new Runnable() {
        					public void run() {
        						Toast.makeText(CameraActivity.this, "Unable to save image to the phone.", Toast.LENGTH_LONG).show();
        					}
        				});
        			}
				}
				// Transform the final picture in JPEG
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 

				mergedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, baos);
				baos.flush();
				baos.close();

				pictureData = baos.toByteArray();

				// Both encodes are done, so the merged bitmap is no longer needed.
				mergedBitmap.recycle();

				// recycle fbPreviewbitmap
				if (fbPreviewPic != null){
					_picturePreview.setImageBitmap(null);
					_picturePreview.setBackgroundColor(0);
					fbPreviewPic.recycle();
					fbPreviewPic = null;
				}
				fbPreviewPic = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);

				if (saveToPhone) {
					// The saved JPEG is compressed from the same bitmap as pictureData.
					cv.put(MediaStore.Images.Media.SIZE, pictureData.length);
					getContentResolver().update(uriTarget, cv, null, null);         
		        	
					// Below API 19 asks the system to rescan external storage, which later versions
					// forbid to apps; galleryAddPic below scans the single file.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));	
				
					// Lets the media scanner pick up the new file so galleries list it.
					galleryAddPic(mediaFilePath);
				}
				handler.sendMessage(handler.obtainMessage(ProcessPicture.PROCESS_SUCCESS));
			} catch (final FileNotFoundException fnfe) {
				System.out.println(fnfe.getMessage());
				Log.d("err", fnfe.getMessage());
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CameraActivity.this, fnfe.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				handler.sendMessage(handler.obtainMessage(ProcessPicture.PROCESS_FAILED));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(ProcessPicture.PROCESS_FAILED));

			}
			// Sent after success or failure alike, so the progress dialog is always dismissed and
			// the screen moves to the share-waiting state.
			handler.sendMessage(handler.obtainMessage(ProcessPicture.PROCESS_END));
		}

		/**
		 * Created when the ProcessPicture is constructed in onPictureTaken on the UI thread, so
		 * its messages are handled there. PROCESS_SUCCESS has no case and does nothing.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message m) {
				switch (m.what) {
				case PROCESS_BEGIN:
					showDialog(DIALOG_ID_SAVE_PICTURE_PROCESSING);
					break;
				case PROCESS_END:
					// The share bar appears only for signed-in users, and the captured picture is
					// shown full-size on black in front of the preview.
					if (FacebookManager.isSignedIn() || TwitterManager.isSignedIn()) {
						shareSlideInBar.startAnimation(shareSlideInAnim);
						shareSlideInBar.setVisibility(View.VISIBLE);
					}



					dismissDialog(DIALOG_ID_SAVE_PICTURE_PROCESSING);
					removeDialog(DIALOG_ID_SAVE_PICTURE_PROCESSING);

					statePicInProgress = false;
					stateWaitToShare = true;
					_UpdateARButton();
					_picturePreview.setImageBitmap(fbPreviewPic);
					_picturePreview.setBackgroundColor(0xFF000000);
					_picturePreview.bringToFront();
					break;
				case PROCESS_FAILED:
					Toast.makeText(CameraActivity.this,
							getString(R.string.ProcessPicture_savingFailed),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}


	// This function is called to add this image to our gallery
	private void galleryAddPic(String photoPath) {
		// Asks the media scanner to index a single file by its file URI.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(photoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}


	/* SHARING CLASSES/METHODS */

	private class SendImageToSocialNetworkTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds its own references to the message, picture bytes and name taken at creation, so
		 * later changes to the activity fields do not alter what is posted.
		 */
		private boolean _targetIsFacebook;
		private String _message;
		private byte[] _pictureData;
		private String _lastPicName;

		public SendImageToSocialNetworkTask(boolean targetIsFacebook, String message, byte[] pictureData, String lastPicName) {
			_targetIsFacebook = targetIsFacebook;
			_message = message;
			_pictureData = pictureData;
			_lastPicName = lastPicName;
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			Boolean b = false;
			// Facebook receives the raw bytes for an album; Twitter receives a stream plus the
			// picture's file name.
			if (_targetIsFacebook) {
				b = FacebookManager.submitPictureToAlbum(_pictureData, _message);
			} else {
				ByteArrayInputStream is = new ByteArrayInputStream(_pictureData);
				b = TwitterManager.publishPicture(_lastPicName, is, _message);
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the sending dialog closes and stateWaitToShare stays true, so the user
			// can pick another share. On success the dialog stays open until ShareImageTask
			// finishes.
			if (!result) {
				dismissDialog(DIALOG_ID_SEND_PICTURE_PROCESSING);
				Toast.makeText(CameraActivity.this,
						getString(R.string.ProcessPicture_sendingFailed),
						Toast.LENGTH_LONG).show();
			} else {
				ShareImageRequestArgs.ShareMethod method = _targetIsFacebook ? ShareImageRequestArgs.ShareMethod.facebook : ShareImageRequestArgs.ShareMethod.twitter;
				ShareImageTask shareImageTask = new ShareImageTask(method, _message);
				shareImageTask.execute((Void) null);
			}
		}
	}
	




	/**
	 * Reports a share to the server, then uploads pictureData to the storage URL and form fields
	 * returned with the result. It also records any reward and marks the campaign's zones as
	 * captured.
	 */
	public class ShareImageTask extends AsyncTask<Void, Void, String> {

		
		private final ShareImageRequestArgs.ShareMethod sharedMethod;
		private final String message;

		private boolean rewardAlreadyEarned = false;
		private boolean isShared = false;
		
		public ShareImageTask(ShareImageRequestArgs.ShareMethod sharedMethod, String message) {	
			this.sharedMethod = sharedMethod;
			this.message = message;
		}
		
		@Override
		protected String doInBackground(Void... v) {
			// Uses the visual selected when the task runs, not when the picture was taken.
			int visualId = ModelManager.getVisualByIndex(currentImgIdx).getId();
			int campaignId = campaign.getID();
			String accessToken;
			String accessSecret;
			// Credentials come from Facebook when signed in there, otherwise from Twitter;
			// Facebook sends an empty secret. Email shares use whichever account is signed in.
			boolean isFacebookSignedIn = FacebookManager.isSignedIn();
			if(isFacebookSignedIn){
				accessToken = FacebookManager.getToken();
			} else {				
				accessToken = TwitterManager.getToken();
			}
			if(isFacebookSignedIn){
				accessSecret = "";
			} else{							
				accessSecret = TwitterManager.getSecret();
			}

			ShareImageRequestArgs requestArgs = new ShareImageRequestArgs(CameraActivity.this, isFacebookSignedIn,
					accessToken, accessSecret, campaignId, visualId, zoneId, latitude, longitude, message, sharedMethod);
			// Runs the request synchronously on this background thread; a null result means the
			// share was not recorded and nothing is uploaded.
			ShareImageRequestResult requestResult = ShareImageRequest.syncExec(requestArgs);
			String jReward = null;
			if (requestResult != null) {
				isShared = true;
				// register reward if any
				if (requestResult.reward != null) {
					try {
						jReward = ModelParser.fromReward(requestResult.reward);
					} catch (JSONException jse) {
						return null;
					}

					int rewardId = requestResult.reward.getId();
					
					// A reward id already stored is not added again; onRewardEarned is still told
					// whether it was new.
					rewardAlreadyEarned = PersistentData.getRewardById(rewardId) != null;
					if (!rewardAlreadyEarned) {
						PersistentData.addReward(rewardId, jReward);
					}
				}
				try {

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(requestResult.s3url);
					MultipartEntity httpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					// The server's form fields are copied in order, except that Content-Type is
					// forced to image/jpg and the field named file carries the picture bytes.
					for (NameValuePair nvp : requestResult.s3data) {

						if (nvp.getName().equalsIgnoreCase("Content-Type")) {
							httpEntity.addPart(nvp.getName(), new StringBody("image/jpg"));
						} else if (nvp.getName().equalsIgnoreCase("file")) {
							httpEntity.addPart(nvp.getName(), new ByteArrayBody(pictureData, "dummy.jpg"));
						} else {
							httpEntity.addPart(nvp.getName(), new StringBody(nvp.getValue()));
						}

					}
					httppost.setEntity(httpEntity);
					// The upload's response is not inspected; only an exception counts as failure,
					// and it skips the zone update below.
					httpclient.execute(httppost);
				} catch (Exception e) {

					return jReward;						
				}
				// There's been a success, then update the zone status
				for (Zone cmpnZone : campaign.getZones()) {
					PersistentData.addCapturedZone(cmpnZone.getID(), cmpnZone.getID());
				}
				
				return jReward;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String jReward) {
			// The picture bytes are released once the report is done, whatever the outcome.
			pictureData = null;
			dismissDialog(DIALOG_ID_SEND_PICTURE_PROCESSING);
			Toast.makeText(CameraActivity.this, getString(isShared ? R.string.ProcessPicture_sendingSuccess : R.string.ProcessPicture_sendingFailed), Toast.LENGTH_LONG).show();

			if (jReward != null) {
				onRewardEarned(jReward, rewardAlreadyEarned);
			}

			// Ends the share-waiting state and restarts the preview, then restores the overlay
			// controls.
			stateWaitToShare = false;
			if (cameraView.getCamera() != null) {
				cameraView.stopForceFlashOff();
				cameraView.getCamera().startPreview();
			}
			_UpdateARButton();
		}
	}

	/**
	 * The sending dialog shown here is dismissed by SendImageToSocialNetworkTask on failure, or by
	 * ShareImageTask otherwise.
	 */
	private void postImage(String message, boolean targetIsFacebook) {
		showDialog(DIALOG_ID_SEND_PICTURE_PROCESSING);

		SendImageToSocialNetworkTask sharingTask = new SendImageToSocialNetworkTask(targetIsFacebook, message, pictureData, lastPicName);
		sharingTask.execute((Void) null);
	}

	public void UpdateOverlay() {
	}

	public void onFlashPressed(View v) {
		// Cycles through the flash modes and wraps to 0: with a count of 3, mode 2 goes back to 0.
		int flashMode = cameraView.getFlashMode()+1;
		
		if (flashMode >= CameraView.FLASH_MODE_COUNT) flashMode = 0;
		String newMode = cameraView.setFlashMode(flashMode);
		// Upper-cases the first letter of the mode name returned by setFlashMode before showing it
		// on the button.
		char[] stringArray = newMode.toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        String displayMode = new String(stringArray);
        
        Button flashButton = (Button) findViewById(R.id.gr_camera_flashButton);
        flashButton.setText(displayMode);
        
	}

	public void onOptionsPressed(View v) {

	}

	public void onFlipCameraPressed(View v) {
		// The same API level check as frontCamSupport, since swapping needs several cameras.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) cameraView.swapCameras();
	}

	public void onPrevArPressed(View view) {
		if(ModelManager.getVisualsSize() > 0){
			// Steps back with wrap-around: with 3 visuals, index 0 goes to 2.
			currentImgIdx--;
			if (currentImgIdx < 0) {
				currentImgIdx = ModelManager.getVisualsSize() - 1;
			}
			updateDisplayedAR();
		}
	}

	public void onNextArPressed(View view) {
		if(ModelManager.getVisualsSize() > 0){
			// Steps forward with wrap-around: with 3 visuals, index 2 goes to 0.
			currentImgIdx++;
			if (currentImgIdx >= ModelManager.getVisualsSize()) {
				currentImgIdx = 0;
			}
			updateDisplayedAR();
		}
	}

	private void updateDisplayedAR() {
		// A visual without image data leaves the current overlay and its transform unchanged.
		if (ModelManager.getVisualByIndex(currentImgIdx).getImageData() != null) {
			Drawable drawable = _arOverlay.getDrawable();
			// The old overlay bitmap is recycled before a new one is decoded, to bound memory use.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable= (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

			Visual visual = ModelManager.getVisualByIndex(currentImgIdx);
			byte [] imageData = visual.getImageData();
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			_arOverlay.setImageBitmap(bitmap);
			float halfW = bitmap.getWidth() /2.0f;
			float halfH = bitmap.getHeight() /2.0f;
			float halfControlW = _screenWidth /2.0f;
			float halfControlH = _screenHeight /2.0f;

			// Each new visual resets the flip and takes its own flip, rotate and scale limits.
			shouldFlip = false;
			canFlip = visual.canFlip();
			canRotate = visual.canRotate();
			minScale = (float) visual.getMinScale();
			maxScale = (float) visual.getMaxScale();
			
			// Reset the overlay transform, centered on the screen
			_oriRotate = 0;
			_lastRotate = 0;
			_oriScale = (float) visual.getDefaultScale();
			_lastScale = 1;
			_oriPos[0] = halfControlW;
			_oriPos[1] = halfControlH;
			_lastTranslate[0] = 0;
			_lastTranslate[1] = 0;			
			// This matrix only centres the image on the screen centre; the default scale in
			// _oriScale takes effect at the next refreshArMatrix, which the sensor listener
			// triggers.
			Matrix mx = new Matrix();
			mx.setTranslate(_oriPos[0]-halfW, _oriPos[1]-halfH);
			_arOverlay.setImageMatrix(mx);
		}
	}

	private final SensorEventListener sensorListener = new SensorEventListener() {

		// Latest readings, cloned because the system reuses the event's values array. The rotation
		// is only computed once both have arrived.
		private float[] accelerometerValues = null;
		private float[] geomagneticMatrix = null;

		@Override
		public void onSensorChanged(SensorEvent event) {

			// try to get array from sensor
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerValues = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagneticMatrix = event.values.clone();
				break;
			}

			// While a shot is processing or waiting to share, the rotation is frozen so the
			// overlay matches the captured picture.
			if(!statePicInProgress && !stateWaitToShare && accelerometerValues != null && geomagneticMatrix != null) {

				float[] R = new float[16];
				float[] R2 = new float[16];
				float[] I = new float[16];
				float[] actual_orientation = new float[3];

				// getRotationMatrix returns false when the readings cannot give an orientation,
				// for example during free fall; the last rotation is then kept.
				if (SensorManager.getRotationMatrix(R, I, accelerometerValues, geomagneticMatrix)) {
					// Remapping X and -Z treats the device as held upright, so the roll in
					// actual_orientation[2] measures rotation around the screen's normal.
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R2);
					SensorManager.getOrientation(R2, actual_orientation);
					int orientationDegrees = (int) Math.toDegrees(actual_orientation[2]);
					// Map the roll angle to one of the four device rotations
					if (orientationDegrees < 135 && orientationDegrees >= -135) {
						if (orientationDegrees >= 45 && orientationDegrees < 135) {
							absoluteDeviceRotation = 90;
						} else if (orientationDegrees >= -45 && orientationDegrees < 45){
							absoluteDeviceRotation = 180;
						} else {
							absoluteDeviceRotation = 270;
						}
					} else {
						absoluteDeviceRotation = 0;
					}
					relativeDeviceRotation = (absoluteDeviceRotation + displayRotation) % 360;
					refreshArMatrix();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	public void onShareEmailClick(View view){
		// Email needs the gallery URI to attach, so without a saved picture the button does
		// nothing.
		if (lastPicUri != null) {
			onSharePicture(campaign, ModelManager.getVisualByIndex(currentImgIdx), "email");
			
			
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");          
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, campaign.getName());				
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ModelManager.getVisualByIndex(currentImgIdx).getCaption());
			emailIntent.putExtra(Intent.EXTRA_STREAM, lastPicUri);
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendMailTitle)));				

			// The share is reported after the chooser returns; onResume starts ShareImageTask,
			// which also dismisses the sending dialog shown below.
			isWaitingForEmailSharing = true;

			shareSlideInBar.startAnimation(shareSlideOutAnim);
			// recycle fbPreviewbitmap
			_picturePreview.setImageBitmap(null);
			_picturePreview.setBackgroundColor(0);
			if (fbPreviewPic != null){
				fbPreviewPic.recycle();
				fbPreviewPic = null;
			}
			cameraView.getCamera().startPreview();
			showDialog(DIALOG_ID_SEND_PICTURE_PROCESSING);
		}		
	}

	public void onShareFacebookClick(View view) {
		if (!FacebookManager.isSignedIn()) {

			// After a successful sign-in the click is replayed with a null view, which then opens
			// the post dialog.
			FacebookManager.signIn(CameraActivity.this, new FacebookSignInListener() {
				@Override
				public void onComplete() {
					onShareFacebookClick(null);
				}

				@Override
				public void onError(FacebookSignInError error) {
				}

			});
		} else {
			showDialog(DIALOG_ID_FACEBOOK_POST_PICTURE);
		}
	}

	public void onShareTwitterClick(View view) {
		if (!TwitterManager.isSignedIn()) {
			// Sign-in returns through onActivityResult, where this request code replays the click.
			TwitterManager.signIn(this, CALLBACK_FROM_SHARE_TWITTER);
		} else {
			showDialog(DIALOG_ID_TWITTER_POST_PICTURE);
		}
	}

	public void onRetakeClick(View view) {
		// Discards the captured preview and restarts the camera, returning to the idle state
		// without sharing.
		cameraView.stopForceFlashOff();
		shareSlideInBar.startAnimation(shareSlideOutAnim);
		// recycle fbPreviewbitmap
		_picturePreview.setImageBitmap(null);
		_picturePreview.setBackgroundColor(0);
		if (fbPreviewPic != null){
			fbPreviewPic.recycle();
			fbPreviewPic = null;
		}
		cameraView.getCamera().startPreview();
		stateWaitToShare = false;
		_UpdateARButton();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful Twitter sign-in (RESULT_FIRST_USER) retries the share; a sign-in started
		// from the login dialog needs no follow-up.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			switch (requestCode) {
			case CALLBACK_FROM_SHARE_TWITTER:
				onShareTwitterClick(null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empty hooks called at capture, at each share choice and on a reward, which subclasses can
	 * override to track these events.
	 */
	protected void onTakePicture(Campaign campaign, Visual visual){}
	protected void onSharePicture(Campaign campaign, Visual visual, String shareMode){}
	protected void onRewardEarned(String jReward, boolean alreadyEarned){}
	
	protected Campaign getCampaign() {
		return campaign;
	}
}
