/*
 * Records video from the device camera into a file with MediaRecorder, showing the camera preview
 * next to a control bar that holds one start/stop button and an elapsed-time label. Surface
 * callbacks and setCameraParameters set up the preview, using a CamcorderProfile picked from the
 * quality level to choose the preview size, and the button is enabled only once the preview runs.
 * Starting a recording (button or startVideoCapture) prepares a recorder that borrows the unlocked
 * camera, then starts it and a one-second label timer. Stopping a recording (button,
 * stopVideoCapture, maximum duration reached, or surface destruction) finalizes the file,
 * publishes it according to the save mode and releases the recorder and the camera. The
 * isRecording flag is the shared state that gates toggling, parameter changes and closing the
 * camera.
 */
package com.solvavo.api.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.vm.callback.LuaFieldNames;
import app.vm.callback.StorageFeatures;
import app.vm.callback.RecordingFiles;
import app.vm.callback.VideoCaptureCallback;
import app.vm.callback.ButtonSkin;

/**
 * Camera widget specialised for video; most preview, flash, zoom and layout state (mCamera,
 * parameters, layoutbox, framebox, saveModePrivate) is inherited from KonyCamera and is driven
 * here through its overridden hooks.
 */
public class KonyVideoCamera extends KonyCamera implements VideoCaptureCallback {
    public static final String   TAG                           = "KonyVideoCamera";
    /**
     * Starts as MP4 and is switched to 3GP in prepareRecorder when the profile's file format is
     * THREE_GPP; it is read only when the file is registered with MediaStore.
     */
    private String               mimeType                      = KONY_CAMERA_VIDEO_MIME_TYPE_MP4;
    public static final String   KONY_CAMERA_VIDEO_MIME_TYPE_MP4   = "video/mp4";
    public static final String   KONY_CAMERA_VIDEO_MIME_TYPE_3GPP  = "video/3gp";
    public static final String   TIMER_CONTROL_DEFAULT_TEXT = "00:00:00";

    private MediaRecorder        mediaRecorder;
    private File                 outputFile;
    private Timer                timer;

    /**
     * Becomes true only after MediaRecorder.start and startTimer both succeed, and is cleared by
     * every release path.
     */
    private boolean              isRecording;

    /**
     * A value of -1 (or 0) means no limit; a positive value is passed to
     * MediaRecorder.setMaxDuration as milliseconds.
     */
    private int                  videoDuration                 = -1;
    /**
     * Passed with mCameraID to CamcorderProfile.get, so it must be a quality level that the
     * selected camera accepts.
     */
    private int                  videoQuality                  = RecordingFiles.DEFAULT_VIDEO_QUALITY;

    private boolean              videoStabilization;

    private LinearLayout         controlLayout;
    private LinearLayout.LayoutParams controlLayoutParams;

    private LinearLayout.LayoutParams startButtonLayoutParams;
    private ButtonSkin           startButtonSkin;
    private String               stopButtonText;
    private String               stopAccessibilityHint;

    private LinearLayout.LayoutParams timerLayoutParams;
    private KonyLabel            timerLabel;
    private ButtonSkin           timerControlSkin;
    private LuaTable             timerControlTable;

    private Drawable             timerLabelBackground;
    /**
     * Passed along with every timer accessibility hint to the label.
     */
    private int                  timerHintMode                 = 1;

    private int                  backgroundColor               = Color.YELLOW;

    private KonyButton           startButton;
    private ButtonSkin           stopButtonSkin;

    private OrientationListener  orientationListener;
    /**
     * The last device rotation rounded to 0, 90, 180, 270 or 360; -1 forces the next orientation
     * event to recompute orientationHint.
     */
    private int                  lastOrientation               = -1;
    /**
     * Rotation in degrees, 0 to 359, that prepareRecorder writes into the recorded file as its
     * orientation hint.
     */
    private int                  orientationHint               = 0;
    /**
     * Filled by chooseVideoPreviewSize; prepareRecorder and saveRecordingToStorage depend on it
     * being set first.
     */
    private CamcorderProfile  camcorderProfile;

    /**
     * Builds the button and timer label up front, but they only join controlLayout in applyLayout.
     */
    public KonyVideoCamera(Context context) {
        super(context);
        // The base-class orientation listener is cleared; rotation for recording is tracked by
        // this class's own OrientationListener below.
        mOrientationEventListner = null;
        controlLayout = new LinearLayout(context);
        controlLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        startButton = new KonyButton(context, 0);
        timerLabel = new KonyLabel(context);
        timerLabel.setText(TIMER_CONTROL_DEFAULT_TEXT);
        // The same drawable is reused by applyLayout and resetCameraProperties whenever no timer
        // skin has been set.
        timerLabelBackground = createBackground(backgroundColor);
        timerLabel.setBackgroundDrawable(timerLabelBackground);
        // OrientationListener calls Camera.getCameraInfo, which exists only from API 9, so on
        // older devices the listener stays null and every use checks for null.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD){
          orientationListener = new OrientationListener(context);
        }
    }

    /**
     * Creates a solid background drawable with the given color
     */
    private Drawable createBackground(int backgroundColor) {
        return new PaintDrawable(backgroundColor);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " surfaceCreated called ");
        super.surfaceCreated(holder);
        // Runs after the base class has set up the surface, so the requested orientation and the
        // hint tracking begin with a live preview surface.
        KonyMain app = KonyMain.getActContext();
        // SCREEN_ORIENTATION_UNSPECIFIED means no orientation is requested for the overlay form, so
        // the activity is left as it is.
        if(app != null && mOverlayFormDisplayOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
         app.setRequestedOrientation(mOverlayFormDisplayOrientation);
        }
        // Enabling here lets orientationHint follow the device before a recording starts;
        // prepareRecorder disables it again.
        if (orientationListener != null){
          orientationListener.enable();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "surfaceChanged called ");
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " surfaceDestroyed called ");
        // An active recording is stopped first so its file is saved, then the recorder and camera
        // are released whether or not anything was recording.
        stopVideoCapture();
        releaseVideoResources();
    }

    @Override
    public void setCameraSource(int cameraID) {
        super.setCameraSource(cameraID);
        // Switching between the front and back camera changes how the hint is computed, so the
        // next orientation event must recompute it even if the device has not rotated.
        lastOrientation = -1;
    }

    @Override
    public void setCameraParameters() {
        // While recording, the camera is unlocked and in use by MediaRecorder, so no parameters
        // are changed.
        if (mCamera == null || isRecording)
            return;
        // A fresh parameters object is fetched, changed by the helpers below, and applied all at
        // once by setParameters further down.
        parameters = mCamera.getParameters();
        chooseVideoPreviewSize();
        // chooseVideoPreviewSize releases the camera when CamcorderProfile.get rejects the quality.
        if (mCamera == null)
            return;
        setFocusParameter();
        // Only the first call records the device's own flash mode, so later calls do not replace
        // it with a mode this class has set.
        if (defaultFlashMode == null)
            defaultFlashMode = parameters.getFlashMode();
        // A flashMode of -1 leaves the flash setting untouched.
        if (flashMode != -1) {
            setFlashParameter();
        }
        if (mEnableZoom && isZoomSupported) {
            // Circle sizing for pinch zoom, for example a 1080x1920 surface with mMinCircle 100
            // gives mMaxCircle (1080-100)/2 = 490, and initialZoom 10 over a 0 to 30 zoom range
            // gives 100 + 10*390/30 = 230.
            mMaxCircle = Math.min(mSurfaceWidth, mSurfaceHeight);
            mMaxCircle = (mMaxCircle - mMinCircle) / 2.0f;
            mCircleSize = (int) (mMinCircle + ((initialZoom * (mMaxCircle - mMinCircle)) / (mMaxZoom - mMinZoom)));
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "Surface changed : width = " + mSurfaceWidth + " height = " + mSurfaceHeight + "  mCircleSize = " + mCircleSize + "  mMaxZoom = "
                            + mMaxZoom + "  initialZoom = " + initialZoom);
        }

        // Camera.Parameters video stabilization methods exist only from API 15.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(videoStabilization);
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "VideoStabilization is not supported ");
        }
        }else{
          KonyApplication.getKonyLoggerInstance().log(0, TAG, "Vidoe stabilization property is supported from API level 15,current device OS version is "+KonyMain.mSDKVersion+"so videoStabilization is ignored" );
        }
        // A new preview size must not be applied while the preview is running, so the preview is
        // stopped and then restarted after setParameters.
        if (mPreviewRunning) {
            mCamera.stopPreview();
        }
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD) {
          KonyMain mainactivity = KonyMain.getActContext();
          // The display orientation is recomputed only when the current screen rotation differs
          // from mDefaultDisplayRotation; a result of -1 leaves it as it is.
          if (mainactivity != null && mDefaultDisplayRotation != mainactivity.getWindowManager().getDefaultDisplay().getRotation()) {
            int displayRotation = getDisplayOrientation();
            if(displayRotation != -1){
                mCamera.setDisplayOrientation(displayRotation);
            }
        }
}
        mCamera.setParameters(parameters);
        mCamera.startPreview();
        mPreviewRunning = true;
        // The start button is enabled only here, once the preview is running;
        // releaseVideoResources disables it again.
        startButton.setEnabled(true);
    }

    @Override
    public void setFocusMode(LuaTable param) {
        Object value = null;
        // Lua numbers arrive as Double; when FOCUS_MODE is absent the mode defaults to 1, which
        // asks for continuous video focus.
        if ((value = param.getTable(LuaFieldNames.FOCUS_MODE)) != LuaNil.nil)
            focusMode = ((Double) value).intValue();
        else
            focusMode = 1;
    }

    @Override
    public void setFocusParameter() {
        if (parameters == null)
            return;
        // The raw comma-separated list of supported modes is read, and each mode is then checked
        // by substring; a null list means the camera reports none, so focus is left unchanged.
        String supportedModes = parameters.get("focus-mode-values");
        if (supportedModes == null) {
            return;
        } else {
            // Mode 1 picks continuous video focus when the API level and camera allow it;
            // otherwise, or for any other mode, auto focus is used if supported, and else nothing
            // is set.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.GINGERBREAD && focusMode == 1
                    && supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "focusMode =  FOCUS_MODE_AUTO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    private void chooseVideoPreviewSize() {
        Camera.Size previewSize = null;
        List<Camera.Size> prevSizes = parameters.getSupportedPreviewSizes();
        // If no profile exists for this camera and quality, the error is reported, resources are
        // released, and the parameters keep their previous preview size.
        try {
            camcorderProfile = CamcorderProfile.get(mCameraID, videoQuality);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "exception = " + e.toString());
            handleCameraPreviewError();
            releaseVideoResources();
            return;
        }
        // getPreferredPreviewSizeForVideo exists only from API 11.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB){
            Camera.Size preferredPreviewSize = parameters.getPreferredPreviewSizeForVideo();
            if (preferredPreviewSize != null) {
                // Sizes above the preferred area are dropped, for example with a preferred size of
                // 1920x1080 (2,073,600 pixels) a 2560x1440 size (3,686,400) is removed and
                // 1280x720 is kept.
                int maximumSize = preferredPreviewSize.width * preferredPreviewSize.height;
                Iterator<Camera.Size> it = prevSizes.iterator();
                // remove the preview sizes which are larger than preferredPreviewSize
                while(it.hasNext()){
                    Camera.Size size = it.next();
                    if(size.width * size.height > maximumSize){
                        it.remove();
                    }
                }
                // The target aspect ratio comes from the profile's frame size, for example
                // 1280x720 gives about 1.78; the preferred size supplies it only when there is no
                // profile.
                if (camcorderProfile != null) {
                    previewSize = getBestPreviewSize(prevSizes, (double) camcorderProfile.videoFrameWidth/camcorderProfile.videoFrameHeight, mSurfaceWidth, mSurfaceHeight);
                } else {
                    previewSize = getBestPreviewSize(prevSizes, (double) preferredPreviewSize.width/preferredPreviewSize.height, mSurfaceWidth, mSurfaceHeight);
                }
                } else if (camcorderProfile != null) {
                previewSize = getBestPreviewSize(prevSizes, (double) camcorderProfile.videoFrameWidth/camcorderProfile.videoFrameHeight, mSurfaceWidth, mSurfaceHeight);
                }
        }else {
            // for api levels below 11
            if(camcorderProfile != null){
                previewSize = getBestPreviewSize(prevSizes, (double) camcorderProfile.videoFrameWidth/camcorderProfile.videoFrameHeight, mSurfaceWidth, mSurfaceHeight);
            }
        }
        // When no size was chosen, the preview size is left as the camera had it.
        if (previewSize != null) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "preview size set is width = " + previewSize.width + "x height" + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
    }

    @Override
    public void applyLayout() {
        // The views are added only once; later calls do nothing, so a second call cannot add the
        // same child twice.
        if (layoutApplied) {
            return;
        }
        int padding = 0;
        // The frame margin is the larger padding of the two skins, or the padding of whichever
        // skin exists; for example off-focus 8 and on-focus 12 give 12 on all sides.
        if (offfocusskin != null && onfocusskin != null) {
            if (offfocusskin.getPadding() > onfocusskin.getPadding())
                padding = offfocusskin.getPadding();
            else
                padding = onfocusskin.getPadding();
        } else if (offfocusskin != null)
            padding = offfocusskin.getPadding();
        else if (onfocusskin != null)
            padding = onfocusskin.getPadding();

        frameparams.setMargins(padding, padding, padding, padding);
        applySkin(offfocusskin);
        framebox.addView(this, camparams);
        if (overlayform != null) {
            if (overlayform.getParent() != null) {
                ((ViewGroup) overlayform.getParent()).removeView(overlayform);
            }
            framebox.addView(overlayform);
        }
        // The preview gets 85% and the control bar 15% of the space along the main axis, and the
        // button and timer split the bar equally; setOverlayFormDisplayMode sets the weighted
        // dimension to 0 so that these weights decide the sizes.
        frameparams.weight = 0.85f;
        controlLayoutParams.weight = 0.15f;
        startButton.setWeight(0.5f);
        startButton.setAlign(Gravity.CENTER);
        startButton.applyLayout();
        if(startButtonSkin == null){
            startButton.setBackgroundDrawable(defaultDrawable);
        }
        // The layout params taken here are later changed by setOverlayFormDisplayMode, so
        // applyLayout has to run before that call.
        startButtonLayoutParams = (LinearLayout.LayoutParams) startButton.getViewObject().getLayoutParams();
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleRecording();
            }
        });
        timerLabel.setWeight(0.5f);
        timerLabel.setAlign(Gravity.CENTER);
        timerLabel.applyLayout();
        if (timerControlSkin == null) {
            timerLabel.setBackgroundDrawable(timerLabelBackground);
        }
        timerLayoutParams = (LinearLayout.LayoutParams) timerLabel.getViewObject().getLayoutParams();
        // The button is added before the timer, so it sits above it in landscape and to its left
        // in portrait.
        controlLayout.addView(startButton.getViewObject());
        controlLayout.addView(timerLabel.getViewObject());
        layoutbox.setLayoutParams(layoutparams);
        layoutbox.addView(framebox, frameparams);
        layoutbox.addView(controlLayout, controlLayoutParams);
        layoutApplied = true;
    }

    @Override
    public void setOverlayFormDisplayMode(int displayMode) {
        layoutparams.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutparams.height = LinearLayout.LayoutParams.FILL_PARENT;
        // Modes 2 and 6 place the preview and the control bar side by side in landscape, with the
        // button stacked above the timer; mode 7 stacks them in portrait, with the button beside
        // the timer. Any other value only resets the outer size, and the chosen orientation is
        // applied to the activity in surfaceCreated.
        switch (displayMode) {
        case 6:
        case 2:
            mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            frameparams.width = 0;
            controlLayoutParams.width = 0;
            frameparams.height = LinearLayout.LayoutParams.FILL_PARENT;
            controlLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            controlLayout.setOrientation(LinearLayout.VERTICAL);
            startButtonLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            timerLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            startButtonLayoutParams.height = 0;
            timerLayoutParams.height = 0;
            layoutbox.setOrientation(LinearLayout.HORIZONTAL);
            break;

        case 7:
            mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            frameparams.height = 0;
            controlLayoutParams.height = 0;
            frameparams.width = LinearLayout.LayoutParams.FILL_PARENT;
            controlLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            controlLayout.setOrientation(LinearLayout.HORIZONTAL);
            startButtonLayoutParams.width = 0;
            timerLayoutParams.width = 0;
            startButtonLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            timerLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
            layoutbox.setOrientation(LinearLayout.VERTICAL);
            break;
        }
        layoutbox.invalidate();
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Returns true only when the recorder reached the prepared state; on false, the caller's
     * failure path releases the recorder and relocks the camera.
     */
    private boolean prepareRecorder() {

        if (mCamera == null) {
            return false;
        }
        try {
        	mediaRecorder = new MediaRecorder();
            // The camera has to be unlocked before MediaRecorder can use it; releaseMediaRecorder
            // locks it again afterwards.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            // MediaRecorder needs its sources set before setProfile, which sets the output format
            // and encoders, and the output file and preview before prepare, so these steps must
            // stay in this order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(camcorderProfile);
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Quality = " + videoQuality + 
            		"fileFormat = " +camcorderProfile.fileFormat + " width x height =" +camcorderProfile.videoFrameWidth + " x " + camcorderProfile.videoFrameHeight +
            		" videoCodec =" + camcorderProfile.videoCodec + " videoBitRate = " +camcorderProfile.videoBitRate + " videoFrameRate = " +camcorderProfile.videoFrameRate +
            		" audioCodec =" + camcorderProfile.audioCodec + " audioBitRate =" +camcorderProfile.audioBitRate + " audioSampleRate =" + camcorderProfile.audioSampleRate +
            		" no of audioChannels =" + camcorderProfile.audioChannels );
            if(camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP){
                mimeType = KONY_CAMERA_VIDEO_MIME_TYPE_3GPP;
            }
            // The output file is chosen from the profile's container format and the save mode, and
            // that same file is later published by saveRecordingToStorage.
            outputFile = RecordingFiles.getOutputFile(camcorderProfile.fileFormat, saveModePrivate);
            mediaRecorder.setOutputFile(outputFile.toString());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            if(videoDuration > 0 ){
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "video duration set in mili seconds  = " +videoDuration);
                mediaRecorder.setMaxDuration(videoDuration);
            }
            // The hint is fixed at this moment for the whole recording, and the listener is then
            // switched off so it no longer updates the hint.
            mediaRecorder.setOrientationHint(orientationHint);
            if(orientationListener != null){
             orientationListener.disable();
            }
            // A recorder error ends the timer and takes the failure path, which releases both the
            // recorder and the camera without saving.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                public void onError(MediaRecorder mr, int what, int extra) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "OnError is called what = " + what + " extra = " + extra);
                    stopTimer();
                    handleRecordingFailure();
                }
            });
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // When the maximum duration is reached, recording stops through the normal
                    // path, so the partial file is still saved and reported.
                    if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                        stopTimer();
                        stopRecording();
                    }
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "onInfo is called what = " + what + " extra = " + extra);
                }
            });
            mediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Exception : " + e.toString());
            return false;
        }
    }

    /**
     * Tracks the device rotation to compute the orientation hint used for recording.
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN)
                return;
 
            // Rounds to the nearest multiple of 90, for example 44 becomes 0, 46 becomes 90 and
            // 350 becomes 360.
            int currOrientation = (orientation + 45) / 90 * 90;
            // Camera info is queried only when the rounded value changes, not on every sensor
            // event.
            if (currOrientation != lastOrientation) {
                lastOrientation = currOrientation;
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraID, info);
                int currRotationInDegrees = 0;
                // With the back camera's sensor at 90 and the device at 360, the hint is
                // (90+360)%360 = 90; with a front sensor at 270 and the device at 90, it is
                // (270-90+360)%360 = 180.
                if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    currRotationInDegrees = (info.orientation - lastOrientation + 360) % 360;
                }else{
                    currRotationInDegrees = (info.orientation + lastOrientation) % 360;
                }
                orientationHint = currRotationInDegrees;
            }
        }
    }

    /**
     * Left empty, so base-class rotation handling does nothing here; rotation for recording is
     * handled by OrientationListener.
     */
    @Override
    public void handleOrientationChange() {
    }

    /**
     * The recorder is released, and the camera relocked, before the camera itself is released; the
     * button stays disabled until setCameraParameters runs again.
     */
    private void releaseVideoResources() {
        isRecording = false;
        startButton.setEnabled(false);
        releaseMediaRecorder();
        releaseCameraResource();
        if (orientationListener != null){
        	orientationListener.disable();
        }
    }

    /**
     * The counters live in the task and count timer ticks, not real recording time: the first tick
     * comes after one second, then one every second, and the count wraps back to zero after 24
     * hours.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            public int hours   = 0;
            public int minutes = 0;
            public int seconds = 0;

            @Override
            public void run() {
                seconds += 1;
                if (seconds == 60) {
                    seconds = 0;
                    minutes += 1;
                    if (minutes == 60) {
                        minutes = 0;
                        hours += 1;
                        if (hours == 24) {
                            hours = 0;
                        }
                    }
                }
                // After 3725 ticks the label shows 01:02:05 and the spoken text is
                // 1hours2minutes5seconds.
                final String timeText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                StringBuilder builder = new StringBuilder();
                if(hours > 0){
          			builder.append(""+hours+"hours");
                }
                if(minutes > 0){
                    builder.append(""+minutes+"minutes");
                }
                builder.append(""+seconds+"seconds");
                final String accessibilityText;
                if(timerControlTable != null){
                    accessibilityText = buildAccessibilityText(timerControlTable,builder.toString());
                }else{
                    accessibilityText = builder.toString();
                }
                // TimerTask runs on the Timer's background thread, so the label is updated on the
                // main thread.
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        timerLabel.setText(timeText);
                        timerLabel.setAccessibilityHint(accessibilityText, timerHintMode);
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Can be called repeatedly; the label keeps its last text until resetCameraProperties restores
     * the default text.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // The recorder is reset before it is released, and the camera is locked again only
            // when a recorder existed, which returns control of the camera to this process.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void startRecording() {
        if (prepareRecorder()) {
            try {
                // The button switches to its stop text and skin before start is called, and
                // isRecording is set only after both the recorder and the timer have started.
                startButton.setText(stopButtonText);
                startButton.setAccessibilityHint(stopAccessibilityHint);
                if(stopButtonSkin != null){
                    startButton.setOffFocusSkin(stopButtonSkin);
                    startButton.setBackgroundDrawable(stopButtonSkin.getDrawable());
                }else{
                    startButton.setBackgroundDrawable(defaultDrawable);
                }
                mediaRecorder.start();
                startTimer();
                isRecording = true;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "MediaRecorder.start() exception  = " + e.toString());
                handleRecordingFailure();
            }
        } else {
            handleRecordingFailure();
        }
    }

    private void saveRecordingToStorage() {
        // A missing or empty file counts as a failed recording.
        if (outputFile != null && outputFile.length() >= 1) {
            Uri uri = null;
            // Mode 1 registers the video with MediaStore, and mode 2 reports a plain file Uri; any
            // other mode still reports success, with a null Uri.
            switch (saveModePrivate) {
            case 1:
                Context context = KonyMain.getAppContext();
                ContentResolver resolver = context.getContentResolver();
                ContentValues videoContentValues = new ContentValues(9);
                videoContentValues.put(MediaStore.Video.Media.TITLE, "App Recorded Video");
                // From Android 10 with scoped storage, a pending MediaStore row is created, the
                // file bytes are copied into it, and the row is then marked as no longer pending
                // so other apps can see it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && StorageFeatures.isScopedStorage()) {
                    String relativePath = RecordingFiles.getRelativePath(saveModePrivate);
                    String fileName = RecordingFiles.getDisplayName(camcorderProfile.fileFormat);
                    videoContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                    videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                    videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                    videoContentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    videoContentValues.put(MediaStore.Video.Media.RESOLUTION, camcorderProfile.videoFrameWidth+"x"+camcorderProfile.videoFrameHeight);
                    videoContentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    videoContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), videoContentValues);
                    // The streams are closed whether or not the copy succeeds.
                    try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
                         FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                         FileInputStream fis = new FileInputStream(outputFile)) {

                        // Copies in 8 KB chunks until read returns end of stream.
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = fis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }

                    } catch (Exception e) {
                        System.out.println("exception while saving video file ::" + e.getMessage());
                        // A failed copy is not published: the pending row is removed and the failure reported.
                        resolver.delete(uri, null, null);
                        handleRecordingFailure();
                        return;
                    }
                    // The values are cleared so that the update changes only IS_PENDING.
                    videoContentValues.clear();
                    videoContentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, videoContentValues, null, null);
                } else {
                // On the older path the MediaStore row points DATA at the recorded file itself, so
                // no copy is made.
                videoContentValues.put(MediaStore.Video.Media.DESCRIPTION, "Recorded via application");
                videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                videoContentValues.put(MediaStore.Video.Media.DATA, outputFile.toString());
                videoContentValues.put(MediaStore.Video.Media.RESOLUTION, camcorderProfile.videoFrameWidth+"x"+camcorderProfile.videoFrameHeight);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
                }
                break;
            case 2:
                uri = Uri.fromFile(outputFile);
                break;
            }
            onCameraCaptureListener.onCaptureComplete(true, uri);
        } else {
            handleRecordingFailure();
        }
    }

    public void setVideoQualityLevel(int qualityLevel) {
        // Takes effect at the next setCameraParameters, where chooseVideoPreviewSize fetches the
        // profile.
        videoQuality = qualityLevel;
    }

    public void setVideoStabilization(boolean videoStabilization) {
        // Applied at the next setCameraParameters; while recording, parameters are not changed.
        this.videoStabilization = videoStabilization;
    }

    public void setVideoDuration(int videoDuration) {
        // Read by prepareRecorder, so a new value applies to the next recording only.
        this.videoDuration = videoDuration;
    }

    /**
     * Unlike the button, this does not wait for the button to be enabled; prepareRecorder's camera
     * check is the only guard.
     */
    public void startVideoCapture() {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "startVideoCapture() is caleld ");
        if (!isRecording) {
            startRecording();
        }
    }

    public void stopVideoCapture() {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "stopVideoCapture is called");
        if (isRecording) {
            stopRecording();
        }
    }

    /**
     * The recorder must stop, which finalizes the file, before the file is saved, and saving must
     * come before the release. MediaRecorder.stop throws when no valid data was recorded, which
     * sends the call down the failure path.
     */
    private void stopRecording() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
            stopTimer();
            startButton.setEnabled(false);
            saveRecordingToStorage();
            releaseVideoResources();
            isRecording = false;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "exception while stoping the media recorder , exception = " + e.toString());
            stopTimer();
            handleRecordingFailure();
        }
    }

    public void setStartButtonSkin(ButtonSkin startButtonSkin) {
        // Remembered so that applyLayout keeps this skin instead of the default drawable.
        this.startButtonSkin = startButtonSkin;
        if (startButtonSkin != null){
            startButton.setOffFocusSkin(startButtonSkin);
            startButton.setBackgroundDrawable(startButtonSkin.getDrawable());
        }
    }

    public void setStartButtonText(String startButtontext) {
        startButton.setText(startButtontext);
    }

    public void setStopButtonSkin(ButtonSkin stopButtonSkin) {
        // Applied only when a recording starts.
        this.stopButtonSkin = stopButtonSkin;
    }

    public void setStopButtonText(String stopButtonText) {
        this.stopButtonText = stopButtonText;
    }

    public void setTimerControlSkin(ButtonSkin timerControlSkin) {
        // Remembered so that applyLayout does not replace the skin with the plain yellow
        // background.
        this.timerControlSkin = timerControlSkin;
        if (timerControlSkin != null){
            timerLabel.setOffFocusSkin(timerControlSkin);
            timerLabel.setBackgroundDrawable(timerControlSkin.getDrawable());
        }
    }

    @Override
    public void setHideControlBar(boolean value) {
        // GONE removes the bar from the layout entirely, not just from view.
        if (mIsHideControlBar != value) {
            mIsHideControlBar = value;
            controlLayout.setVisibility(mIsHideControlBar ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void closeCamera() {
        // While recording, the recorder still holds the camera, so the request is ignored; the
        // recording has to be stopped first.
        if(!isRecording){
            super.closeCamera();
        }
    }

    @Override
    public void setAccessibilityHint(String text){
        // Applies only to the start button; the stop state uses stopAccessibilityHint.
        startButton.setAccessibilityHint(text);
    }

    public void setAccessibilityHintForStopButton(String hint){
        this.stopAccessibilityHint = hint;
    }

    public void setAccessibilityHintForTimerControl(LuaTable a11yTable,String hint,int hintMode){
        // The table is kept so that each timer tick can rebuild the spoken text from it; the plain
        // hint is applied right away.
        timerControlTable = a11yTable;
        timerHintMode = hintMode;
        timerLabel.setAccessibilityHint(hint, timerHintMode);
    }

    /**
     * Returns the widget to construction-time defaults so it can be reused, setting flashMode to 4
     * and focus mode to 1 and clearing all skins, hints and recording settings.
     */
    @Override
    public void resetCameraProperties() {
        layoutbox.setVisibility(View.VISIBLE);
        flashMode = 4;
        setHideControlBar(false);
        mDefaultDisplayRotation = -1;
        mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mEnableZoom = false;
        mScaleGestureDetector = null;
        touchListener = null;
        onCameraFailureListener = null;
        startButton.setOffFocusSkin(null);
        if (defaultDrawable != null){
            startButton.setBackgroundDrawable(defaultDrawable);
        }
        stopButtonSkin = null;
        stopTimer();
        timerLabel.setText(TIMER_CONTROL_DEFAULT_TEXT);
        startButtonSkin = null;
        timerLabel.setBackgroundDrawable(timerLabelBackground);
        focusMode = 1;
        videoQuality = RecordingFiles.DEFAULT_VIDEO_QUALITY;
        videoStabilization = false;
        videoDuration = -1;
        mimeType = KONY_CAMERA_VIDEO_MIME_TYPE_MP4;
        lastOrientation = -1;
        orientationHint = 0;
        camcorderProfile = null;
        isRecording = false;
        startButton.setAccessibilityHint(null);
        stopAccessibilityHint = null;
        timerLabel.setAccessibilityHint(null, 1);
        timerControlTable = null;
        timerHintMode = 1;
    }

    public boolean isVideoRecording(){
        return this.isRecording;
    }

    /**
     * Failure code 6 is reported to the listener, if one is set, before everything is released.
     */
    private void handleRecordingFailure(){
        if(onCameraFailureListener != null)
            onCameraFailureListener.onCameraFailure(6);
        releaseVideoResources();
    }
    
    /**
     * A null table gives an empty string, and a11yHidden set to true gives null; otherwise label,
     * timer text and hint are joined with no separator, for example "Timer" + "5seconds" +
     * "elapsed" gives Timer5secondselapsed.
     */
    private String buildAccessibilityText(LuaTable a11yTable, String timerString){
    	if(a11yTable == null){
            return "";
        }
        String s = "";
        Object text = a11yTable.getTable("a11yHidden");
        if(text != LuaNil.nil){
            if((Boolean)text){
                return null;
            }
        }
        text = a11yTable.getTable("a11yLabel");
        if(text != LuaNil.nil){
            s = s + (String)text;
        }
            if(timerString != null){
            s = s + timerString;
            }
        text = a11yTable.getTable("a11yHint");
        if(text != LuaNil.nil){
            s = s + (String)text;
        }
        return s;
        }

    @Override
    public void cleanUpDrawable(){
        super.cleanUpDrawable();
        // Clears the drawable's callback so that it no longer refers to the view.
        if (timerLabelBackground != null){
            timerLabelBackground.setCallback(null);
            timerLabelBackground = null;
        }
    }

    @Override
    public String getKonyWidgetType(){
        return "KonyVideoCamera";	
    }


}
