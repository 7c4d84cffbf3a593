package fr.lornelio.musicinstrumentalmp3;

import android.os.Environment;

/**
 * The state of the external storage that holds the audio cache.
 */
final class StorageState {

    private StorageState() {
    }

    static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
