/*
 * On stop(), writes a plain text line rather than the encoded video a device MediaRecorder
 * produces, so the saved file cannot be played.
 */
package com.solvavo.stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the device's video recorder. Robolectric's ShadowMediaRecorder writes no file; this
 * shadow, on stop(), writes into the output path one line of what it was asked to record, so that
 * the widget saves real bytes. Register it with @Config(shadows = FileWritingMediaRecorder.class).
 */
@Implements(MediaRecorder.class)
public class FileWritingMediaRecorder extends ShadowMediaRecorder {

    private int orientationHint;

    @Implementation
    protected void setOrientationHint(int degrees) {
        orientationHint = degrees;
    }

    @Override
    @Implementation
    protected void stop() {
        try (FileWriter writer = new FileWriter(getOutputPath())) {
            writer.write("format " + getOutputFormat() + ", video " + getVideoWidth() + "x" + getVideoHeight()
                    + ", " + getVideoFrameRate() + " fps, orientation hint " + orientationHint + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + getOutputPath(), e);
        }
        super.stop();
    }
}
