/*
 * Robolectric tests that act as device, app caller and user of KonyVideoCamera. setUp registers
 * two cameras with fixed preview sizes, focus, flash and zoom settings, a camcorder profile each
 * and an accelerometer. It then builds the widget in save mode 2 with listeners that append to
 * captured and failures. Most tests start with show, whose fake surface callbacks open the camera,
 * and then read the widget's private camera and recorder by reflection. Each saved file holds a
 * line describing the recorder's settings, which stopAndReadSaved reads back.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.FileWritingMediaRecorder;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.vm.callback.ButtonSkin;

/**
 * Every test gets the recorder that writes files and the stricter profile lookup below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileWritingMediaRecorder.class, KonyVideoCameraTest.DeviceProfiles.class})
public class KonyVideoCameraTest {

    /** As on a device, CamcorderProfile.get rejects a quality level below the platform's range. */
    @Implements(CamcorderProfile.class)
    public static class DeviceProfiles extends ShadowCamcorderProfile {
        @Implementation
        protected static CamcorderProfile get(int cameraId, int quality) {
            // QUALITY_LOW is the lowest level accepted, so -1, as used in
            // failuresReportAndRelease, throws here.
            if (quality < CamcorderProfile.QUALITY_LOW)
                throw new IllegalArgumentException("Unsupported quality level: " + quality);
            return ShadowCamcorderProfile.get(cameraId, quality);
        }
    }

    private KonyMain activity;
    private KonyVideoCamera camera;
    private SensorManager sensors;
    // One entry per capture callback: the URI, null, or the string "failed" when success is false.
    private final List<Object> captured = new ArrayList<>();
    // The error codes reported to the failure listener, in order.
    private final List<Integer> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // Camera 0 faces back at 90 and camera 1 faces front at 270, so both give a preview
        // rotation of 90 on the unrotated test screen.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        // Camera 1's profile differs in every field from camera 0's, so a saved line shows which
        // camera recorded.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H263,
                3000000, 15, 640, 480, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
        activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        // An accelerometer lets the widget's orientation listener receive the events that tilt
        // sends.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        camera = new KonyVideoCamera(activity);
        camera.setStartButtonText("Record");
        camera.setStopButtonText("Stop");
        // Mode 2 keeps recordings in the app's files dir, which most tests read through the
        // returned file URI.
        camera.setSaveMode(2);
        // A failed capture adds "failed", so a test can tell it apart from a null URI.
        camera.setOnCameraCaptureListener((success, uri) -> captured.add(success ? uri : "failed"));
        camera.setOnCameraFailureListener(failures::add);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // 1920x1080 is the only 16:9 size in the list, and max-zoom 10 bounds the pinch test.
        configure(id, "preview-size-values=1440x1080,1920x1080,1280x720,800x600,640x480;preferred-preview-size-for-video=1920x1080;"
                + "focus-mode-values=auto,continuous-video;flash-mode-values=auto,on,off,torch;"
                + "video-stabilization-supported=true;zoom-supported=true;max-zoom=10");
    }

    private static void configure(int id, String settings) {
        // The camera is opened only to store the parameters and is released at once, so the widget
        // can open it later.
        Camera device = Camera.open(id);
        Camera.Parameters parameters = device.getParameters();
        for (String setting : settings.split(";"))
            parameters.set(setting.split("=")[0], setting.split("=")[1]);
        device.setParameters(parameters);
        device.release();
    }

    /** Lays the widget out in KonyMain in portrait, then plays the surface's creation and change. */
    private void show() {
        camera.applyLayout();
        camera.setOverlayFormDisplayMode(7);
        activity.setContentView(camera.getViewObject());
        surface();
    }

    private void surface() {
        // Calls the callbacks directly, since Robolectric creates no real surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // Recording releases the camera when it stops, so tests call surface() again to reopen it
        // before the next start.
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 1080, 1920);
    }

    private LinearLayout controlBar() {
        return (LinearLayout) ((LinearLayout) camera.getViewObject()).getChildAt(1);
    }

    private Button startButton() {
        return (Button) controlBar().getChildAt(0);
    }

    private TextView timerLabel() {
        return (TextView) controlBar().getChildAt(1);
    }

    private Camera device() {
        // These fields are read by name, so renaming mCamera or mediaRecorder in the widget breaks
        // these helpers only at run time.
        return ReflectionHelpers.getField(camera, "mCamera");
    }

    private MediaRecorder recorder() {
        return ReflectionHelpers.getField(camera, "mediaRecorder");
    }

    private ShadowMediaRecorder shadowRecorder() {
        return Shadow.extract(recorder());
    }

    /** Tilts the device so that OrientationEventListener reads this clockwise rotation. */
    private void tilt(int degrees) {
        // Example: 90 degrees gives an angle of 0 and values (-9.8, 0, 0), and 0 degrees gives (0,
        // 9.8, 0). Z stays 0, so the listener never treats the device as lying flat.
        double angle = Math.toRadians(90 - degrees);
        float[] values = {(float) (-9.8 * Math.cos(angle)), (float) (9.8 * Math.sin(angle)), 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
    }

    /** Taps stop and returns the recorder's line from the saved file (save mode 2). */
    private String stopAndReadSaved() throws Exception {
        startButton().performClick();
        // Reads the last entry as a Uri, so it must follow a successful save mode 2 capture;
        // "failed" or null would throw here.
        return new String(Files.readAllBytes(new File(((Uri) captured.get(captured.size() - 1)).getPath()).toPath())).trim();
    }

    private void waitForTick(String previous) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and runs the main looper each time
        // so timer updates posted there are applied.
        for (int i = 0; i < 100 && timerLabel().getText().toString().equals(previous); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void layoutPutsCameraAndOverlayInFrameBesideControlBar() {
        FrameLayout earlierParent = new FrameLayout(activity);
        View overlay = new View(activity);
        earlierParent.addView(overlay);
        camera.setOverlayForm(overlay);
        camera.setOffFocusSkin(new ButtonSkin(new ColorDrawable(Color.BLUE), 8));
        camera.setOnFocusSkin(new ButtonSkin(new ColorDrawable(Color.GREEN), 12));
        show();
        camera.applyLayout();

        LinearLayout root = (LinearLayout) camera.getViewObject();
        assertEquals(2, root.getChildCount());
        FrameLayout frame = (FrameLayout) root.getChildAt(0);
        assertEquals(camera, frame.getChildAt(0));
        assertEquals(overlay, frame.getChildAt(1));
        // The overlay must be moved out of its earlier parent, because a view can have only one
        // parent.
        assertEquals(0, earlierParent.getChildCount());
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(0.85f, frameParams.weight, 0f);
        // 12 is the on-focus skin's padding, used as the frame margin; the off-focus skin's
        // drawable becomes the root background.
        assertEquals(12, frameParams.leftMargin);
        assertEquals(0.15f, ((LinearLayout.LayoutParams) controlBar().getLayoutParams()).weight, 0f);
        assertEquals(0.5f, ((LinearLayout.LayoutParams) startButton().getLayoutParams()).weight, 0f);
        assertEquals(0.5f, ((LinearLayout.LayoutParams) timerLabel().getLayoutParams()).weight, 0f);
        assertEquals("Record", startButton().getText().toString());
        assertEquals(KonyVideoCamera.TIMER_CONTROL_DEFAULT_TEXT, timerLabel().getText().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void displayModeSetsPortraitOrLandscape() {
        show();
        LinearLayout root = (LinearLayout) camera.getViewObject();
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, controlBar().getOrientation());
        // A height of 0 with a weight means the frame's height comes from its 0.85 share.
        assertEquals(0, root.getChildAt(0).getLayoutParams().height);
        assertEquals(0, startButton().getLayoutParams().width);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        camera.setOverlayFormDisplayMode(2);
        // Destroying and recreating the surface makes the new display mode take effect.
        camera.surfaceDestroyed(null);
        surface();
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(LinearLayout.VERTICAL, controlBar().getOrientation());
        assertEquals(0, root.getChildAt(0).getLayoutParams().width);
        assertEquals(0, startButton().getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void previewOpensCameraWithChosenParameters() {
        camera.setFlashMode(2);
        camera.setVideoStabilization(true);
        show();

        assertTrue(shadowOf(device()).isPreviewing());
        Camera.Parameters parameters = device().getParameters();
        // 1920x1080 is the only size within 0.1 of 16:9, as traced in getBestPreviewSize.
        assertEquals("1920x1080", parameters.get("preview-size"));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertTrue(parameters.getVideoStabilization());
        // 90 is the back camera's 90 minus a screen rotation of 0.
        assertEquals(90, shadowOf(device()).getDisplayOrientation());
        assertTrue(startButton().isEnabled());
    }

    @Test
    public void previewDropsSizesLargerThanPreferredAndRestoresDefaultFlash() {
        // Camera 0 now prefers 1024x768 and has the flash off, which becomes its default flash
        // mode.
        configure(0, "preferred-preview-size-for-video=1024x768;flash-mode=off");
        camera.setFlashMode(2);
        show();
        // No 16:9 size is left, so the nearest of all is taken.
        assertEquals("800x600", device().getParameters().get("preview-size"));
        // Flash mode 4 takes the camera's own mode, which was off before torch was set.
        camera.setFlashMode(4);
        camera.setCameraParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device().getParameters().getFlashMode());
    }

    @Test
    public void focusModeComesFromLuaTable() {
        LuaTable table = new LuaTable();
        // Lua numbers are Doubles, so the value is given as 0.0.
        table.setTable("focusMode", 0.0);
        camera.setFocusMode(table);
        show();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device().getParameters().getFocusMode());

        // A table without focusMode falls back to continuous video.
        camera.setFocusMode(new LuaTable());
        camera.setCameraParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, device().getParameters().getFocusMode());
    }

    @Test
    public void startButtonStartsRecordingWithProfile() {
        ColorDrawable stopLook = new ColorDrawable(Color.RED);
        camera.setStopButtonSkin(new ButtonSkin(stopLook, 4));
        camera.setAccessibilityHintForStopButton("stops recording");
        camera.setVideoDuration(5000);
        show();
        startButton().performClick();

        assertTrue(camera.isVideoRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder().getState());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadowRecorder().getOutputFormat());
        assertEquals(1920, shadowRecorder().getVideoWidth());
        // setVideoDuration's 5000 reaches the recorder as its maximum duration.
        assertEquals(5000, shadowRecorder().getMaxDuration());
        // Save mode 2 writes under the app's files dir.
        assertTrue(shadowRecorder().getOutputPath().startsWith(activity.getFilesDir().getPath()));
        assertEquals("Stop", startButton().getText().toString());
        assertEquals(stopLook, startButton().getBackground());
        assertEquals("stops recording", startButton().getContentDescription());
    }

    @Test
    public void timerShowsElapsedTimeAndSpokenText() throws Exception {
        show();
        camera.startVideoCapture();
        waitForTick(KonyVideoCamera.TIMER_CONTROL_DEFAULT_TEXT);
        assertEquals("00:00:01", timerLabel().getText().toString());
        // The spoken text is the second count followed by "seconds", with no space.
        assertEquals("1seconds", timerLabel().getContentDescription());

        LuaTable a11y = new LuaTable();
        a11y.setTable("a11yLabel", "Elapsed ");
        // a11yLabel goes before the count and a11yHint after it.
        a11y.setTable("a11yHint", " so far");
        camera.setAccessibilityHintForTimerControl(a11y, "timer", 2);
        waitForTick("00:00:01");
        assertEquals("Elapsed 2seconds so far", timerLabel().getContentDescription());
        assertEquals(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE, timerLabel().getAccessibilityLiveRegion());

        // The table is changed after it was passed in, and the next tick reflects it, so the
        // widget reads the table at each tick.
        a11y.setTable("a11yHidden", Boolean.TRUE);
        waitForTick("00:00:02");
        // Waiting from 00:00:02 lands on 00:00:03, and the hidden flag removes the description.
        assertEquals("00:00:03", timerLabel().getText().toString());
        assertNull(timerLabel().getContentDescription());
        camera.stopVideoCapture();
    }

    @Test
    public void stopSavesBySaveMode() throws Exception {
        show();
        startButton().performClick();
        // The line matches camera 0's profile: 1920x1080 at 30 fps. The hint is 0 because no tilt
        // was sent.
        assertEquals("format 2, video 1920x1080, 30 fps, orientation hint 0", stopAndReadSaved());
        assertFalse(camera.isVideoRecording());
        // Stopping releases the camera and disables start, so each later step calls surface()
        // before starting.
        assertNull(device());
        assertFalse(startButton().isEnabled());

        // Save mode 1 under scoped storage: a pending MediaStore row that the file is copied into.
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        camera.setSaveMode(1);
        surface();
        camera.startVideoCapture();
        camera.stopVideoCapture();
        assertEquals("content", ((Uri) captured.get(1)).getScheme());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The row is inserted as pending and published by the update below, once the copy is done.
        assertEquals(1, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("Movies", row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.Video.Media.DISPLAY_NAME).endsWith(".mp4"));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(new String(Files.readAllBytes(mediaStore.rowFile().toPath())).startsWith("format 2"));

        // Android 10 has scoped storage too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        surface();
        camera.startVideoCapture();
        camera.stopVideoCapture();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        assertEquals("Movies", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Video.Media.RELATIVE_PATH));

        // A copy that fails is a failure, and its row is removed, not published.
        mediaStore.rowFile().delete();
        // A directory in place of the row's file makes the copy fail.
        mediaStore.rowFile().mkdir();
        surface();
        camera.startVideoCapture();
        camera.stopVideoCapture();
        // The failed copy adds failure 6 and no capture entry; its row is deleted, and only the
        // two earlier rows were updated.
        assertEquals(List.of(6), failures);
        assertEquals(3, captured.size());
        assertEquals(2, resolver.getUpdateStatements().size());
        assertEquals(1, resolver.getDeleteStatements().size());

        // Save mode 1 with legacy storage: the row points at the file in the public Movies folder.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        surface();
        camera.startVideoCapture();
        camera.stopVideoCapture();
        String path = resolver.getInsertStatements().get(3).getContentValues().getAsString(MediaStore.Video.Media.DATA);
        assertTrue(path, path.contains("Movies") && new File(path).length() > 0);

        // Any other save mode gives no URI; here the recorder stops at its maximum duration.
        camera.setSaveMode(0);
        surface();
        camera.startVideoCapture();
        // Hitting the maximum duration stops the recording as a success; save mode 0 gives a null
        // URI, stored as null rather than "failed".
        shadowRecorder().getInfoListener().onInfo(recorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(camera.isVideoRecording());
        assertEquals(5, captured.size());
        assertNull(captured.get(4));
    }

    @Test
    public void failuresReportAndRelease() {
        show();
        camera.startVideoCapture();
        shadowRecorder().getErrorListener().onError(recorder(), MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertEquals(List.of(6), failures);
        assertFalse(camera.isVideoRecording());
        assertNull(device());
        // The timer field is also cleared when the recorder fails.
        assertNull(ReflectionHelpers.getField(camera, "timer"));

        // No camera open: the recorder cannot be prepared.
        camera.startVideoCapture();
        assertEquals(List.of(6, 6), failures);

        // The recorder's folder is gone, so stop() fails.
        surface();
        camera.startVideoCapture();
        // The recorder's output folder is removed, so the stop fails; it adds the third 6 and no
        // capture entry.
        new File(shadowRecorder().getOutputPath()).getParentFile().delete();
        camera.stopVideoCapture();
        assertTrue(captured.isEmpty());

        // A quality with no profile for the camera: the preview runs, recording cannot start.
        camera.setVideoQualityLevel(CamcorderProfile.QUALITY_2160P);
        surface();
        assertTrue(shadowOf(device()).isPreviewing());
        camera.startVideoCapture();
        assertEquals(List.of(6, 6, 6, 6), failures);

        // A quality that CamcorderProfile.get rejects: the preview fails and the camera is released.
        camera.setVideoQualityLevel(-1);
        surface();
        assertEquals(List.of(6, 6, 6, 6, 1), failures);
        assertNull(device());
    }

    @Test
    public void orientationHintFollowsDeviceRotationUntilRecording() throws Exception {
        show();
        // A tilt of 100 before the start sets the hint to 180 for the back camera at 90. The tilt
        // to 180 after the start must not change it.
        tilt(100);
        startButton().performClick();
        tilt(180);
        assertTrue(stopAndReadSaved().endsWith("orientation hint 180"));
    }

    @Test
    public void switchingCameraReopensAndRecomputesHint() throws Exception {
        show();
        tilt(90);
        camera.setCameraSource(1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device()).isPreviewing());
        // The front camera at 270 on an unrotated screen gives (360 - 270) % 360 = 90.
        assertEquals(90, shadowOf(device()).getDisplayOrientation());
        // Robolectric's camera takes the display orientation as its sensor orientation: 90 here.
        tilt(100);
        startButton().performClick();
        // Camera 1's profile: 640x480 at 15 fps; with the front camera and this tilt, the expected
        // hint is 0.
        assertEquals("format 1, video 640x480, 15 fps, orientation hint 0", stopAndReadSaved());
    }

    @Test
    public void pinchChangesZoom() {
        camera.setEnableZoom(true);
        // Pinching starts from zoom 5, inside the 0 to 10 range set in setUp.
        camera.setZoom(5);
        show();
        pinch(200, 600);
        int zoomedIn = device().getParameters().getZoom();
        // Spreading the fingers raises the zoom, but never past max-zoom 10.
        assertTrue("zoom " + zoomedIn, zoomedIn > 5 && zoomedIn <= 10);
        pinch(600, 200);
        assertTrue(device().getParameters().getZoom() < zoomedIn);
    }

    /** Two fingers on the camera view move from fromSpan to toSpan pixels apart. */
    private void pinch(int fromSpan, int toSpan) {
        // POINTER_DOWN carries the index of the new pointer in the bits above
        // ACTION_POINTER_INDEX_SHIFT; here it is pointer 1.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        camera.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, fromSpan, 1));
        camera.dispatchTouchEvent(touch(0, secondDown, fromSpan, 2));
        for (int step = 1; step <= 4; step++)
            camera.dispatchTouchEvent(touch(20 * step, MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 4, 2));
        camera.dispatchTouchEvent(touch(100, MotionEvent.ACTION_UP, toSpan, 1));
    }

    private static MotionEvent touch(long time, int action, int span, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The two fingers sit at 540 ∓ span/2 on the same row. Example: span 200 gives x = 440
            // and 640, which are 200 apart.
            coords[i].x = 540 + (i == 0 ? -span : span) / 2;
            coords[i].y = 960;
        }
        // Up to pointer count and coords, the remaining arguments are all zeros and ones: no meta
        // or button state, precision 1 and no device, edge, source or flags.
        return MotionEvent.obtain(0, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void closeIsIgnoredWhileRecordingAndSurfaceDestroyedSaves() {
        show();
        camera.startVideoCapture();
        ShadowCamera recordingCamera = shadowOf(device());
        // closeCamera is ignored while recording, so the camera stays open and is not released.
        camera.closeCamera();
        assertTrue(camera.isVideoRecording());
        assertFalse(recordingCamera.isReleased());

        // Losing the surface during a recording stops it, saves it and releases the camera.
        camera.surfaceDestroyed(null);
        assertFalse(camera.isVideoRecording());
        assertTrue(recordingCamera.isReleased());
        assertTrue(captured.get(0) instanceof Uri);
    }

    @Test
    public void resetRestoresInitialValuesAndCleanUpDropsDrawables() {
        camera.setVideoQualityLevel(CamcorderProfile.QUALITY_2160P);
        camera.setVideoDuration(2000);
        camera.setHideControlBar(true);
        camera.setAccessibilityHint("starts recording");
        // The reset undoes the quality, duration, hidden bar and hint set above, so recording
        // works and has no maximum duration.
        camera.resetCameraProperties();
        show();
        assertEquals(View.VISIBLE, controlBar().getVisibility());
        assertNull(startButton().getContentDescription());
        camera.startVideoCapture();
        assertTrue(camera.isVideoRecording());
        assertEquals(0, shadowRecorder().getMaxDuration());
        camera.stopVideoCapture();

        camera.cleanUpDrawable();
        // cleanUpDrawable also detaches the button's and label's backgrounds.
        assertNull(startButton().getBackground().getCallback());
        assertNull(timerLabel().getBackground().getCallback());
    }

    @Test
    public void skinsTextsAndHintsApply() {
        ColorDrawable startLook = new ColorDrawable(Color.GREEN);
        ColorDrawable timerLook = new ColorDrawable(Color.WHITE);
        camera.setStartButtonSkin(new ButtonSkin(startLook, 6));
        camera.setTimerControlSkin(new ButtonSkin(timerLook, 3));
        camera.setAccessibilityHint("starts recording");
        // A null table still sets the plain hint, with live region 2, assertive.
        camera.setAccessibilityHintForTimerControl(null, "elapsed time", 2);
        show();
        assertEquals(startLook, startButton().getBackground());
        assertEquals(6, startButton().getPaddingLeft());
        assertEquals(timerLook, timerLabel().getBackground());
        assertEquals(3, timerLabel().getPaddingTop());
        assertEquals("starts recording", startButton().getContentDescription());
        assertEquals("elapsed time", timerLabel().getContentDescription());
        assertEquals(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE, timerLabel().getAccessibilityLiveRegion());

        // The bar is hidden immediately, without calling applyLayout again.
        camera.setHideControlBar(true);
        assertEquals(View.GONE, controlBar().getVisibility());
    }
}
