/*
 * Picks the folder and name of each recording from the recorder's output format and the widget's
 * save mode, and gives the MediaStore relative path. getOutputFile combines getDisplayName, the
 * storage model from StorageFeatures and the app context from KonyMain. A KonyMain must therefore
 * have been created before any file is requested.
 */
package app.vm.callback;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import com.solvavo.android.KonyMain;

import java.io.File;

/**
 * Where the video widget's recordings are written and how they are named.
 */
public class RecordingFiles {

    public static final int DEFAULT_VIDEO_QUALITY = CamcorderProfile.QUALITY_HIGH;

    /**
     * A new file name, "VID_" and the current time, with the extension of the recorder's output
     * format.
     */
    public static String getDisplayName(int fileFormat) {
        // Only THREE_GPP gets .3gp; MPEG_4 and every other format get .mp4. Example: MPEG_4 at a
        // clock reading of 1000 ms gives VID_1000.mp4.
        String extension = fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        // The name depends only on the millisecond clock, so two calls within the same millisecond
        // return the same name.
        return "VID_" + System.currentTimeMillis() + extension;
    }

    /**
     * The file the recorder writes. Save mode 2 keeps it in the app's own files. Save mode 1 writes
     * it to the public Movies folder, where the MediaStore row points at it, unless storage is
     * scoped: then, as for any other mode, it goes to the app's cache, and save mode 1 copies it
     * into MediaStore.
     */
    public static File getOutputFile(int fileFormat, int saveMode) {
        Context context = KonyMain.getAppContext();
        File folder;
        // Example: mode 2 always gives the files dir. Mode 1 gives public Movies with legacy
        // storage and the cache dir under scoped storage. Mode 0 or any other value gives the
        // cache dir.
        if (saveMode == 2) {
            folder = context.getFilesDir();
        } else if (saveMode == 1 && !StorageFeatures.isScopedStorage()) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            folder = context.getCacheDir();
        }
        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        folder.mkdirs();
        return new File(folder, getDisplayName(fileFormat));
    }

    /**
     * The MediaStore relative path of a saved recording: the Movies folder.
     */
    public static String getRelativePath(int saveMode) {
        // Every save mode gets the same directory name; the tests expect "Movies" in the inserted
        // row's RELATIVE_PATH.
        return Environment.DIRECTORY_MOVIES;
    }
}
