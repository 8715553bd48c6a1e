/*
 * Runs the video widget once from start to finish under Robolectric, with no assertions. It
 * registers a back camera, a camcorder profile and MediaStore, then starts KonyMain and configures
 * a KonyVideoCamera inside it. It plays the surface callbacks, taps start, waits about two seconds
 * and taps stop. The capture listener passes the resulting URI to print, which reads back the file
 * or MediaStore row that the chosen save mode produced and writes it to standard output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyVideoCamera;
import com.solvavo.api.ui.MediaStoreProvider;
import com.solvavo.stubs.FileWritingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

import app.vm.callback.RecordingFiles;

/**
 * The widget recording and saving in KonyMain. Robolectric plays the device, with the recorder
 * stand-in of stubs/; the example plays the app's caller and the user. The system property "save"
 * picks the save mode (default 1):
 *
 *     mvn -B test -Dtest=VideoCameraExample -Dsurefire.failIfNoSpecifiedTests=false -Dsave=2
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileWritingMediaRecorder.class)
public class VideoCameraExample {

    @Test
    public void recordTwoSecondsAndSave() throws Exception {
        // The device: a back camera, its profile at the default quality, and MediaStore.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The rotation matters for the hint and for the preview rotation:
        // KonyCamera.getDisplayOrientation gives 90 for a back camera at 90 on an unrotated
        // screen.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The profile is keyed by camera 0 and DEFAULT_VIDEO_QUALITY (QUALITY_HIGH); the tests
        // show that a quality with no registered profile cannot record.
        ShadowCamcorderProfile.addProfile(0, RecordingFiles.DEFAULT_VIDEO_QUALITY, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        MediaStoreProvider mediaStore = MediaStoreProvider.register();

        // The app's caller: KonyMain runs, and the widget is configured and placed into it.
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        KonyVideoCamera camera = new KonyVideoCamera(activity);
        camera.setStartButtonText("Record");
        camera.setStopButtonText("Stop");
        // Integer.getInteger returns 1 when the property is missing or not a number, so a plain
        // run uses save mode 1.
        camera.setSaveMode(Integer.getInteger("save", 1));
        // The listener runs when a recording ends, here after the second tap.
        camera.setOnCameraCaptureListener((success, uri) -> {
            System.out.println("onCaptureComplete(" + success + ", " + uri + ")");
            print(uri, mediaStore, activity);
        });
        camera.setOnCameraFailureListener(code -> System.out.println("onCameraFailure(" + code + ")"));
        // Same order as the tests' show(): the layout is built and the display mode set before the
        // root view goes into the activity.
        camera.applyLayout();
        camera.setOverlayFormDisplayMode(7);
        activity.setContentView(camera.getViewObject());

        // The device creates the camera's surface, 1080x1920.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera)).getFakeSurfaceHolder();
        // surfaceCreated must come before the size change, because it opens the camera that
        // surfaceChanged then sets up.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // A portrait 1080x1920 surface; with 16:9 ratios KonyCamera.getBestPreviewSize picks the
        // 1920x1080 preview size against the shorter side of 1080.
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 1080, 1920);

        // The user taps the start button, lets the timer tick two seconds and taps it again.
        LinearLayout controlBar = (LinearLayout) ((LinearLayout) camera.getViewObject()).getChildAt(1);
        // The control bar is the root's second child; its first child is the start button and its
        // second the timer label, the same indices the tests use.
        TextView timer = (TextView) controlBar.getChildAt(1);
        controlBar.getChildAt(0).performClick();
        // A real sleep lets wall-clock time pass for the timer. 2.5 seconds leaves room for two
        // ticks.
        Thread.sleep(2500);
        // Runs the timer updates posted to the main looper during the sleep; without this the
        // label keeps its initial text.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("timer label: " + timer.getText() + " (spoken: " + timer.getContentDescription() + ")");
        // The second tap stops the recording and saves it by the save mode, which fires the
        // capture listener.
        controlBar.getChildAt(0).performClick();
    }

    /**
     * A file URI means the recording stayed a plain file, so its contents are printed. Any other
     * non-null URI is treated as a MediaStore row, and the first insert and first update are
     * printed with index 0, because this run records once. A null URI prints nothing.
     */
    private static void print(Uri uri, MediaStoreProvider mediaStore, KonyMain activity) {
        try {
            if (uri != null && "file".equals(uri.getScheme())) {
                System.out.println("saved file " + uri.getPath() + ": " + Files.readString(new File(uri.getPath()).toPath()).trim());
            } else if (uri != null) {
                ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
                System.out.println("MediaStore row: " + resolver.getInsertStatements().get(0).getContentValues());
                System.out.println("then updated: " + resolver.getUpdateStatements().get(0).getContentValues());
                System.out.println("row's file: " + Files.readString(mediaStore.rowFile().toPath()).trim());
            }
        } catch (Exception e) {
            // The checked exception from Files.readString is wrapped because onCaptureComplete
            // declares none and the listener lambda calls print directly.
            throw new IllegalStateException(e);
        }
    }
}
