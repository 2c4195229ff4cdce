/*
 * Shows a live camera preview and ties the camera's life to the surface. The constructor opens the
 * default camera, surfaceCreated configures it and starts the preview through InitCam, and
 * surfaceDestroyed stops and releases it. InitCam reopens the camera whenever the field is null,
 * which is how swapCameras and a recreated surface get one back. Preview and picture sizes are the
 * largest offered, and onLayout fits the view's height to the picture's aspect ratio. Failures to
 * open or set up the camera show a toast and finish the host Activity.
 */
package com.quadelin.android.gui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{

  private static final String TAG       = "CameraView";
  public static final int     FLASH_MODE_COUNT = 3;

  private SurfaceHolder       _previewHolder;
  private Camera              _camera;

  private boolean             _useFrontCamera = false;
  private boolean             hasFlash;
  private int                 flashMode;
  private final String[]  FLASH_MODES = {"auto", "on", "off"};

  public CameraView(Context context)
  {
    super(context);
    Init();
  }

  public CameraView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Init();
  }

  public CameraView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    Init();
  }

  private void Init()
  {
    if (isInEditMode())
      return;

    try
    {
      _camera = Camera.open();
    } catch (Exception e)
    {
      e.printStackTrace();
      Toast.makeText((Activity) getContext(), "Unable to start Camera", Toast.LENGTH_LONG).show();
      ((Activity) getContext()).finish();
    }

    _previewHolder = getHolder();
    _previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    _previewHolder.addCallback(this);

    //check the camera has a flash.
    // Note - this isn't ideal. Not every connected camera is necessarily going to be a built-in one
    hasFlash = ((Activity) getContext()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    // Without a camera the activity is finishing: there are no sizes to lay out by.
    if (isInEditMode() || _camera == null)
      return;

    ViewGroup.LayoutParams lp = getLayoutParams();
    Camera.Size bestPictureSize = GetBestPictureSize();

    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Keeps the full screen width and derives the height from the picture's aspect ratio, with the
    // sides swapped in portrait. For example, a 3264x2448 picture on a 720-wide portrait screen
    // gives 3264*720/2448 = 960, and on a 1280-wide landscape screen it gives 2448*1280/3264 =
    // 960.
    if (dm.widthPixels < dm.heightPixels)
      lp.height = (int) ((float) bestPictureSize.width * (float) dm.widthPixels / (float) bestPictureSize.height);
    else
      lp.height = (int) ((float) bestPictureSize.height * (float) dm.widthPixels / (float) bestPictureSize.width);

    setLayoutParams(lp);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {

  }

  private void InitCam() throws Exception
  {
    // The field is null after surfaceDestroyed or swapCameras, so the camera is reopened here.
    // Newer than Froyo, index 1 opens the front camera and 0 the back. Otherwise the single
    // default camera is opened.
    if (_camera == null)
    {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        _camera = Camera.open((_useFrontCamera) ? 1 : 0);
      else
        _camera = Camera.open();
    }

    _camera.setPreviewDisplay(_previewHolder);

    Camera.Size bestPreviewSize = GetBestPreviewSize();
    Camera.Size bestPictureSize = GetBestPictureSize();

    Camera.Parameters params = _camera.getParameters();
    params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
    params.setPictureSize(bestPictureSize.width, bestPictureSize.height);
    params.setPictureFormat(ImageFormat.JPEG);

    // The stored flash mode is only applied to the back camera.
    if(!_useFrontCamera){
      if (hasFlashSupport()){
        params.setFlashMode(FLASH_MODES[flashMode]);
      } else {
        // Without a flash the mode is set to off, whatever flashMode holds.
        params.setFlashMode(FLASH_MODES[2]);
      }
    }

    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

    try
    {
      // Rotates the preview by 90 degrees. Any failure is ignored so the preview still starts.
      _camera.setDisplayOrientation(90);
    } catch (Exception e)
    {
    }

    _camera.setParameters(params);

    _camera.startPreview();
    _camera.autoFocus(null);
  }

  public boolean hasFlashSupport(){
    return hasFlash;
  }

  public int getFlashMode(){
    return flashMode;
  }

  /**
   * Stores the mode even for the front camera, so InitCam applies it after swapping back. A mode
   * outside 0 to 2 throws ArrayIndexOutOfBoundsException. Returns the mode's name.
   */
  public String setFlashMode(int mode){
    flashMode = mode;
    if (!_useFrontCamera){
      Camera.Parameters param = _camera.getParameters();
      param.setFlashMode(FLASH_MODES[mode]);
      _camera.setParameters(param);
    }
    return FLASH_MODES[mode];
  }

  /**
   * Turns the flash off without changing flashMode, so stopForceFlashOff can restore the chosen
   * mode.
   */
  public void forceFlashOff(){
    if (!_useFrontCamera){
      Camera.Parameters param = _camera.getParameters();
      param.setFlashMode(FLASH_MODES[2]);
      _camera.setParameters(param);
    }
  }

  public void stopForceFlashOff(){
    if (!_useFrontCamera){
      Camera.Parameters param = _camera.getParameters();
      param.setFlashMode(FLASH_MODES[flashMode]);
      _camera.setParameters(param);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    try
    {
      // Releasing on failure leaves _camera null, so a later surfaceDestroyed finds nothing to
      // stop.
      InitCam();
    } catch (Exception e)
    {
      if (_camera != null)
      {
        _camera.release();
        _camera = null;
      }
      Toast.makeText((Activity) getContext(), "Unable to start Camera", Toast.LENGTH_LONG).show();
      ((Activity) getContext()).finish();
    }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    if (_camera != null)
    {
      _camera.stopPreview();
      _camera.release();
      // A null field makes the next InitCam open a fresh camera.
      _camera = null;
    }
  }

  public Camera.Size GetBestPreviewSize()
  {
    return _getBestSize(_camera.getParameters().getSupportedPreviewSizes());
  }

  public Camera.Size GetBestPictureSize()
  {
    return _getBestSize(_camera.getParameters().getSupportedPictureSizes());
  }

  /**
   * Picks the size with the largest width times height, and a tie keeps the earlier entry because
   * the comparison is strict. For example, 640x480 (307200) loses to 1280x720 (921600). An empty
   * list gives a 0x0 size rather than null.
   */
  private Camera.Size _getBestSize(List<Camera.Size> sizes)
  {
    Camera.Size bestSize = null;
    int bestSurface = 0;

    for (Camera.Size size : sizes)
    {
      int surface = size.width * size.height;
      if (surface > bestSurface)
      {
        bestSize = size;
        bestSurface = surface;
      }
    }

    if (bestSize == null)
      bestSize = _camera.new Size(0, 0);

    return bestSize;
  }

  public Camera getCamera()
  {
    return _camera;
  }

  public boolean useFrontCamera()
  {
    return _useFrontCamera;
  }

  public void swapCameras()
  {
    // Does nothing on Froyo or older, where InitCam can only open the default camera.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
    {
      try
      {
        // Flipped before InitCam so that it opens the other camera index.
        _useFrontCamera = !_useFrontCamera;

        _camera.stopPreview();
        _camera.release();
        _camera = null;

        InitCam();
      } catch (Exception e)
      {
        e.printStackTrace();
        // Back to the camera that was open.
        _useFrontCamera = !_useFrontCamera;
        // A full destroy and create cycle releases any half-set-up camera and reopens the previous
        // one. If that fails too, surfaceCreated finishes the activity.
        surfaceDestroyed(_previewHolder);
        surfaceCreated(_previewHolder);
      }
    }
  }
}
