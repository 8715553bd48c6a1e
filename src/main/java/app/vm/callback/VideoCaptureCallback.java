/*
 * The recording calls that a video widget offers to the script side: start, stop and query.
 */
package app.vm.callback;

/**
 * The capture calls that the app's script side makes on a video widget.
 */
public interface VideoCaptureCallback {

    void startVideoCapture();

    void stopVideoCapture();

    boolean isVideoRecording();
}
