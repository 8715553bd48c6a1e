/*
 * The base camera widget, a SurfaceView that registers itself as its own holder's callback.
 * surfaceCreated opens camera mCameraID and attaches the preview to the holder. surfaceChanged
 * records the size, reads zoom support and the maximum zoom, and then calls the subclass's
 * setCameraParameters. An open failure releases the camera and reports code 1 to the failure
 * listener. The class provides helpers for subclasses: preview size choice, preview rotation,
 * flash mapping and pinch zoom. Its setters only store values for the subclass; the root layoutbox
 * is created here but filled by the subclass's applyLayout.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.List;

import app.vm.callback.ButtonSkin;

/**
 * The camera widget: a camera preview that a subclass lays out with its own controls and drives.
 */
public abstract class KonyCamera extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * success is true when the recording ended normally. The tests show a null URI in save mode 0
     * and a file or content URI in modes 2 and 1.
     */
    public interface OnCameraCaptureListener {
        void onCaptureComplete(boolean success, Uri uri);
    }

    /**
     * Code 1 comes from handleCameraPreviewError here; the tests expect code 6 from the subclass
     * for each recording failure.
     */
    public interface OnCameraFailureListener {
        void onCameraFailure(int errorCode);
    }

    private static final String  TAG                           = "KonyCamera";
    /**
     * The largest difference between width/height and the requested ratio that still counts as a
     * match in getBestPreviewSize's first pass.
     */
    private static final double  ASPECT_TOLERANCE              = 0.1;

    /**
     * Null when no camera is open; openCamera sets it and releaseCameraResource clears it.
     */
    protected Camera             mCamera;
    /**
     * Read by openCamera and getDisplayOrientation; setCameraSource changes it.
     */
    protected int                mCameraID                     = 0;
    /**
     * The parameters object that setFlashParameter edits. It must hold the camera's parameters
     * before that call.
     */
    protected Camera.Parameters  parameters;
    /**
     * Cleared in releaseCameraResource every time, even when no camera was open.
     */
    protected boolean            mPreviewRunning;
    /**
     * Set by every surfaceChanged and kept after release, so setCameraSource can set up a new
     * camera at the last known size.
     */
    protected int                mSurfaceWidth;
    protected int                mSurfaceHeight;

    protected int                focusMode                     = 1;
    /** 1 auto, 2 torch, 3 off, 4 the camera's own mode (defaultFlashMode); -1 leaves it alone. */
    protected int                flashMode                     = 4;
    protected String             defaultFlashMode;

    protected boolean            mEnableZoom;
    protected boolean            isZoomSupported;
    /** The pinch circle grows from mMinCircle to mMaxCircle as the zoom goes from mMinZoom to mMaxZoom. */
    protected int                mMinCircle                    = 100;
    /**
     * The upper bound on the circle size in onScale; it must be larger than mMinCircle for the
     * zoom mapping to divide by a positive span.
     */
    protected float              mMaxCircle;
    /**
     * The current pinch circle, clamped to the range mMinCircle to mMaxCircle on every scale
     * event.
     */
    protected int                mCircleSize;
    protected int                initialZoom;
    protected int                mMinZoom                      = 0;
    /**
     * Filled from the camera's parameters in setUpCamera; it is 0 until a camera has been set up.
     */
    protected int                mMaxZoom;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected View.OnTouchListener touchListener;

    protected OrientationEventListener mOrientationEventListner;
    protected int                mDefaultDisplayRotation       = -1;
    protected int                mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    protected boolean            mIsHideControlBar;

    protected boolean            layoutApplied;
    protected LinearLayout       layoutbox;
    protected FrameLayout        framebox;
    protected LinearLayout.LayoutParams frameparams;
    protected FrameLayout.LayoutParams camparams;
    protected LinearLayout.LayoutParams layoutparams;
    protected ButtonSkin         offfocusskin;
    protected ButtonSkin         onfocusskin;
    protected View               overlayform;
    protected Drawable           defaultDrawable;

    protected int                saveModePrivate;
    protected OnCameraCaptureListener onCameraCaptureListener;
    protected OnCameraFailureListener onCameraFailureListener;

    /**
     * Registering the callback ties the camera's life to the surface: creation opens it and a size
     * change configures it. The containers and params are created empty here for the subclass to
     * fill and attach.
     */
    public KonyCamera(Context context) {
        super(context);
        getHolder().addCallback(this);
        layoutbox = new LinearLayout(context);
        framebox = new FrameLayout(context);
        layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        camparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The light grey drawable that cleanUpDrawable later detaches and drops.
        defaultDrawable = new PaintDrawable(Color.LTGRAY);
    }

    public abstract void setCameraParameters();

    public abstract void setFocusMode(LuaTable param);

    public abstract void setFocusParameter();

    public abstract void applyLayout();

    public abstract void setOverlayFormDisplayMode(int displayMode);

    public abstract void setHideControlBar(boolean value);

    public abstract void setAccessibilityHint(String text);

    public abstract void resetCameraProperties();

    public abstract void handleOrientationChange();

    public abstract String getKonyWidgetType();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A failed open leaves mCamera null, so the surfaceChanged that follows skips setup.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        // Runs on every size change, so parameters are applied again after rotation or resizing.
        setUpCamera();
    }

    /**
     * With a camera open, the preview moves to the new camera at once.
     */
    public void setCameraSource(int cameraID) {
        mCameraID = cameraID;
        // Without an open camera only the ID is stored, and the next surfaceCreated opens the new
        // camera. With one, it is released first, because the old camera must be freed before
        // another can be opened.
        if (mCamera != null) {
            releaseCameraResource();
            openCamera();
            setUpCamera();
        }
    }

    private void openCamera() {
        try {
            mCamera = Camera.open(mCameraID);
            // The preview must be bound to this view's holder before the subclass starts it.
            mCamera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "camera open failed, exception = " + e.toString());
            // Releasing clears mCamera, so later setup and release calls see no camera.
            releaseCameraResource();
            handleCameraPreviewError();
        }
    }

    private void setUpCamera() {
        // Guards against a failed or missing open, so setCameraParameters only ever runs with a
        // live camera.
        if (mCamera == null)
            return;
        Camera.Parameters cameraParameters = mCamera.getParameters();
        isZoomSupported = cameraParameters.isZoomSupported();
        mMaxZoom = cameraParameters.getMaxZoom();
        // Zoom limits are stored before this call, so the subclass can use mMaxZoom and
        // isZoomSupported.
        setCameraParameters();
    }

    public void closeCamera() {
        releaseCameraResource();
    }

    public void releaseCameraResource() {
        if (mCamera != null) {
            // The preview is stopped before release, and mCamera is then nulled so a second call
            // does nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewRunning = false;
    }

    /**
     * Reports failure code 1, the camera or its preview could not be set up, if a listener is set.
     */
    public void handleCameraPreviewError() {
        if (onCameraFailureListener != null)
            onCameraFailureListener.onCameraFailure(1);
    }

    /**
     * Returns the size nearest the surface among those whose aspect ratio is within 0.1 of ratio, or
     * the nearest of all when none is; null when there are no sizes. Camera sizes are landscape, so
     * a size's height is matched against the surface's shorter side.
     */
    public Camera.Size getBestPreviewSize(List<Camera.Size> sizes, double ratio, int w, int h) {
        // An empty list also gives null, because neither pass finds a size.
        if (sizes == null)
            return null;
        // Example: a 1080x1920 portrait surface gives a target of 1080, which is compared against
        // each size's height.
        int target = Math.min(w, h);
        Camera.Size best = null;
        // The second pass runs only when the first found nothing; it accepts every size and keeps
        // the nearest height.
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Camera.Size size : sizes) {
                boolean fits = pass == 1 || Math.abs((double) size.width / size.height - ratio) <= ASPECT_TOLERANCE;
                // The strict < keeps the first of two equally near sizes. Example: ratio 16/9,
                // sizes 1440x1080, 1920x1080 and 1280x720, target 1080. 1440x1080 is 0.44 from
                // 1.78 and is skipped. 1920x1080 matches with distance 0, so it wins.
                if (fits && (best == null || Math.abs(size.height - target) < Math.abs(best.height - target)))
                    best = size;
            }
        }
        return best;
    }

    /**
     * The rotation that makes the preview upright on the current KonyMain's screen; the front
     * camera's preview is mirrored. Returns -1 when there is no KonyMain.
     */
    public int getDisplayOrientation() {
        // Without a live KonyMain there is no screen rotation to read.
        KonyMain activity = KonyMain.getActContext();
        if (activity == null)
            return -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        // Example: a back camera at 90 on a screen turned 90 gives (90 - 90 + 360) % 360 = 0; on
        // an unrotated screen it gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    public void setFlashParameter() {
        String mode;
        switch (flashMode) {
        case 1:
            mode = Camera.Parameters.FLASH_MODE_AUTO;
            break;
        case 2:
            // A video needs the light for the whole recording.
            mode = Camera.Parameters.FLASH_MODE_TORCH;
            break;
        case 3:
            mode = Camera.Parameters.FLASH_MODE_OFF;
            break;
        case 4:
            // A null defaultFlashMode leaves the flash unchanged, through the null check below.
            mode = defaultFlashMode;
            break;
        // Any other value, including -1, returns before the parameters are touched.
        default:
            return;
        }
        List<String> supportedModes = parameters.getSupportedFlashModes();
        // Modes the camera does not list are skipped rather than set. Only parameters is edited
        // here; applying it to the camera is left to the caller.
        if (mode != null && supportedModes != null && supportedModes.contains(mode))
            parameters.setFlashMode(mode);
    }

    /**
     * Shows the skin's drawable behind the widget, around the camera frame's margins.
     */
    public void applySkin(ButtonSkin skin) {
        // A null skin keeps the current background.
        if (skin != null)
            layoutbox.setBackground(skin.getDrawable());
    }

    public void cleanUpDrawable() {
        if (defaultDrawable != null) {
            // Removing the callback means the drawable no longer refers back to a view; nulling
            // the field makes a second call do nothing.
            defaultDrawable.setCallback(null);
            defaultDrawable = null;
        }
    }

    /**
     * Enabling lets a pinch on the camera view resize the circle between mMinCircle and mMaxCircle
     * and set the camera's zoom in proportion.
     */
    public void setEnableZoom(boolean enableZoom) {
        mEnableZoom = enableZoom;
        if (!enableZoom)
            return;
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: a circle of 300 with a scale factor of 1.5 becomes 450, then is clamped
                // to the range mMinCircle to mMaxCircle and truncated to an int.
                mCircleSize = (int) Math.max(mMinCircle, Math.min(mMaxCircle, mCircleSize * detector.getScaleFactor()));
                if (isZoomSupported && mCamera != null) {
                    // The inverse of the circle size that setCameraParameters derives from the zoom.
                    int zoom = Math.round((mCircleSize - mMinCircle) * (mMaxZoom - mMinZoom) / (mMaxCircle - mMinCircle));
                    // Example: circle 550 with mMinCircle 100, mMaxCircle 1000 and zoom 0 to 10
                    // gives round(450 * 10 / 900) = 5. The parameters are read fresh so other
                    // settings stay as they are.
                    Camera.Parameters zoomParameters = mCamera.getParameters();
                    zoomParameters.setZoom(zoom);
                    mCamera.setParameters(zoomParameters);
                }
                return true;
            }
        });
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Without a detector the touch is not consumed.
                return mScaleGestureDetector != null && mScaleGestureDetector.onTouchEvent(event);
            }
        };
        setOnTouchListener(touchListener);
    }

    /**
     * Only stored here; nothing in this class applies it to the camera.
     */
    public void setZoom(int zoom) {
        initialZoom = zoom;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Only stored; the tests show mode 2 keeping a file, mode 1 saving to MediaStore and other
     * modes giving no URI.
     */
    public void setSaveMode(int saveMode) {
        saveModePrivate = saveMode;
    }

    public void setOverlayForm(View overlayform) {
        this.overlayform = overlayform;
    }

    public void setOffFocusSkin(ButtonSkin skin) {
        offfocusskin = skin;
    }

    public void setOnFocusSkin(ButtonSkin skin) {
        onfocusskin = skin;
    }

    public void setOnCameraCaptureListener(OnCameraCaptureListener listener) {
        onCameraCaptureListener = listener;
    }

    public void setOnCameraFailureListener(OnCameraFailureListener listener) {
        onCameraFailureListener = listener;
    }

    /**
     * The widget's root, to place into the activity.
     */
    public View getViewObject() {
        return layoutbox;
    }
}
