/*
 * Handles one intent at a time on IntentService's worker thread. It reads the AudioItem, its asset
 * folder and a RingtoneManager type, copies the audio to the matching public folder, and registers
 * the copy in the media store flagged for that type. It then makes the copy the default and
 * broadcasts RINGTONE_SET, or ERROR after an IOException or SecurityException, in the default
 * category.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification or alarm sound: copies it to the shared
 * storage folder of that type, registers the copy with the media store and makes it the default.
 */
public final class SetRingtoneService extends IntentService {

    private static final String PREFIX = "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type means ringtone; in copy, any type other than notification or alarm also
        // goes to the ringtones folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = RINGTONE_SET;
        try {
            String path = copy(item, folder, type).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // For ringtone, notification or alarm exactly one of these flags is true; a type such
            // as TYPE_ALL sets none of them.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // A copy registered before under the same path is replaced.
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
            Uri uri = getContentResolver().insert(table, values);
            // insert returns null when the provider refuses the row; throwing here sends that case
            // to the ERROR broadcast.
            if (uri == null) {
                throw new IOException("not registered: " + path);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | SecurityException e) {
            result = ERROR;
        }
        sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    private File copy(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // The result of mkdirs is ignored; a folder that could not be made surfaces as
        // FileOutputStream throwing an IOException.
        dir.mkdirs();
        // The name is the URI's last path segment, e.g. song.mp3 from a/b/song.mp3, or the whole
        // URI when it has no slash; an existing file of that name is overwritten.
        File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
        // Bundled tracks come from the playlist's asset folder, the others from their URL.
        InputStream in = !item.isAsset() ? new URL(uri).openStream()
                : getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
        // The input stream is closed in the outer finally even when opening the output file fails.
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }
}
